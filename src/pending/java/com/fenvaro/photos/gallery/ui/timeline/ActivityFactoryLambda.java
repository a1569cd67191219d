package com.fenvaro.photos.gallery.ui.timeline;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.j0;

import i.z.d.l_2;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the default ViewModel factory of the fragment's host activity.
 */
public final class ActivityFactoryLambda extends l_2<j0.b> implements i.z.c.a<j0.b> {
    final Fragment fragment;

    public ActivityFactoryLambda(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    @NotNull
    public final j0.b invoke() {
        // Like the store supplier, it reads from the host activity, so the ViewModel outlives this
        // fragment.
        ComponentActivity activity = this.fragment.L3();
        j0.b factory = activity.U();
        return factory;
    }
}
