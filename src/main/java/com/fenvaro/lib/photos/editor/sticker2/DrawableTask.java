package com.fenvaro.lib.photos.editor.sticker2;

import android.graphics.drawable.Drawable;

import com.fenvaro.photos.imageprocs.ResultTask;

/**
 * 获取 Drawable 的 Task
 *
 */
public abstract class DrawableTask extends ResultTask<Drawable> {
}
