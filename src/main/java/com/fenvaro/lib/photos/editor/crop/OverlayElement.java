/*
 * Contract for a canvas overlay with an int state, bounds and three drawing passes; the base and
 * top passes default to ElementRenderer.draw, and implementers also take listener and
 * scale-gesture callbacks.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.ScaleGestureDetector;

import com.fenvaro.photos.imageprocs.listener.Listener;

public interface OverlayElement<Request> extends Listener<Request>, ScaleGestureDetector.OnScaleGestureListener {

    int getState();

    void setState(int state);

    default void drawBase(Canvas canvas) {
        ElementRenderer.draw(this, canvas);
    }

    void draw(Canvas canvas);

    default void drawTop(Canvas canvas) {
        ElementRenderer.draw(this, canvas);
    }

    RectF getBounds();
}
