/*
 * Supplies the host activity's default ViewModel factory as a no-argument Kotlin function.
 * createViewModelLazy pairs it with the activity store supplier, so the view model is built by the
 * activity's factory.
 */
package com.fenvaro.photos.gallery.ui.timeline;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the default ViewModel factory of the fragment's host activity.
 */
public final class ActivityFactoryLambda extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    final Fragment fragment;

    public ActivityFactoryLambda(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    @NotNull
    public final ViewModelProvider.Factory invoke() {
        // requireActivity() throws when the fragment is unattached, so invoke must only run after
        // attachment.
        ComponentActivity activity = this.fragment.requireActivity();
        ViewModelProvider.Factory factory = activity.getDefaultViewModelProviderFactory();
        return factory;
    }
}
