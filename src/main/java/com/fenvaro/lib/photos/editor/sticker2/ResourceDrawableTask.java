/*
 * Declares an abstract ResultTask that yields a Drawable and adds no members.
 */
package com.fenvaro.lib.photos.editor.sticker2;

import android.graphics.drawable.Drawable;

import com.fenvaro.photos.imageprocs.ResultTask;

public abstract class ResourceDrawableTask extends ResultTask<Drawable> {

}
