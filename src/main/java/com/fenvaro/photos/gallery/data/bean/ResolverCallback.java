package com.fenvaro.photos.gallery.data.bean;

import android.content.ContentResolver;

import org.jetbrains.annotations.NotNull;

/**
 * Lets a holder register its observers with the given ContentResolver.
 */
public interface ResolverCallback {
    void registerObserver(@NotNull ContentResolver contentResolver);
}
