package com.fenvaro.photos.gallery.data.bean;

import android.content.ContentResolver;

import org.jetbrains.annotations.NotNull;

/**
 * Lets an item delete its MediaStore row and public file through the given ContentResolver.
 */
public interface ResolverCallback {
    void deleteFromMediaStore(@NotNull ContentResolver contentResolver);
}
