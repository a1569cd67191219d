/*
 * Drawing-touch callbacks: raw MotionEvents, the end of drawing, selecting or deselecting one
 * layer, and an x/y move with the list of layers it concerns.
 */
package com.fenvaro.lib.photos.editor.layout;

import android.view.MotionEvent;

import com.fenvaro.lib.photos.editor.layer.crop.ImageLayer;

import java.util.List;

public interface DrawTouchListener {
    void onDrawTouch(MotionEvent ev);
    void onDrawEnd();
    void onSelectItem(ImageLayer item, boolean select);
    void onDragItems(float moveX, float moveY, List<ImageLayer> items);
}
