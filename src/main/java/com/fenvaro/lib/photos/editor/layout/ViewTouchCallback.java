/*
 * Touch down with its MotionEvent, touch up, and selecting or deselecting a CropImageLayer.
 */
package com.fenvaro.lib.photos.editor.layout;

import android.view.MotionEvent;

import com.fenvaro.lib.photos.editor.crop.CropImageLayer;

public interface ViewTouchCallback {
    void onTouchDown(MotionEvent event);

    void onTouchUp();

    void onTouchSelect(CropImageLayer imageLayer, boolean select);
}
