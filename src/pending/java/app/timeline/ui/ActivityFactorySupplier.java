package app.timeline.ui;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import i.z.c.a;
import i.z.d.l_2;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the activity's default factory, matching the activity-scoped store; throws if the
 * fragment is not attached.
 */
public final class ActivityFactorySupplier extends l_2<ViewModelProvider.Factory> implements a<ViewModelProvider.Factory> {
    final Fragment fragment;
    
    public ActivityFactorySupplier(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
    
    @Override
    @NotNull
    public final ViewModelProvider.Factory invoke() {
        ComponentActivity requireActivity = fragment.requireActivity();
        ViewModelProvider.Factory factory = requireActivity.getDefaultViewModelProviderFactory();
        return factory;
    }
}
