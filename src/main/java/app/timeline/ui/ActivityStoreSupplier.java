/*
 * A Kotlin zero-argument function object that returns the hosting activity's ViewModelStore, so
 * view models requested through it are shared by every fragment of that activity.
 */
package app.timeline.ui;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import org.jetbrains.annotations.NotNull;

public final class ActivityStoreSupplier extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    final Fragment fragment;
    
    public ActivityStoreSupplier(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
    
    @Override
    @NotNull
    public final ViewModelStore invoke() {
        // requireActivity throws IllegalStateException if the fragment is detached, so this may
        // only be invoked while attached.
        ComponentActivity requireActivity = fragment.requireActivity();
        ViewModelStore store = requireActivity.getViewModelStore();
        return store;
    }
}
