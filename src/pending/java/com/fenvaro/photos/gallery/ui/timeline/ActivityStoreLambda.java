package com.fenvaro.photos.gallery.ui.timeline;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.l0;

import i.z.d.l_2;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the ViewModelStore of the fragment's host activity.
 */
public final class ActivityStoreLambda extends l_2<l0> implements i.z.c.a<l0> {
    final Fragment fragment;

    public ActivityStoreLambda(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    @NotNull
    public final l0 invoke() {
        // L3() needs an attached activity, so the store is only requested once the fragment is
        // attached.
        ComponentActivity activity = this.fragment.L3();
        l0 store = activity.q0();
        return store;
    }
}
