package com.fenvaro.lib.photos.editor.crop;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.ScaleGestureDetector;

import com.fenvaro.photos.imageprocs.listener.Listener;

/**
 * An overlay layer that gets processing results and scale gestures, and draws in three passes:
 * base, content, top.
 */
public interface OverlayElement<Request> extends Listener<Request>, ScaleGestureDetector.OnScaleGestureListener {

    int getState();

    void setState(int state);

    void drawBase(Canvas canvas);

    void draw(Canvas canvas);

    void drawTop(Canvas canvas);

    RectF getBounds2();
}
