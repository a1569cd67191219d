/*
 * A Kotlin zero-argument function object that returns the hosting activity's default
 * ViewModelProvider.Factory, so a fragment can create activity-scoped view models with the same
 * factory the activity uses.
 */
package app.timeline.ui;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import org.jetbrains.annotations.NotNull;

public final class ActivityFactorySupplier extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    final Fragment fragment;
    
    public ActivityFactorySupplier(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
    
    @Override
    @NotNull
    public final ViewModelProvider.Factory invoke() {
        // requireActivity throws IllegalStateException when the fragment is not attached, so
        // invoke must only run while it has an activity.
        ComponentActivity requireActivity = fragment.requireActivity();
        ViewModelProvider.Factory factory = requireActivity.getDefaultViewModelProviderFactory();
        return factory;
    }
}
