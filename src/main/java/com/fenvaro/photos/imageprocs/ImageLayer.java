package com.fenvaro.photos.imageprocs;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.almeros.android.multitouch.RotateGestureDetector;
import com.fenvaro.photos.imageprocs.listener.Listener;
import com.fenvaro.photos.imageprocs.pipeline.Request;

/**
 * One layer of a LayerStack. Its type places it in the stack (1 background, 2 image, others on
 * top); its state follows the stack's selection (8 selected, 4 hidden above the selection, 0
 * shown). It draws itself, follows the editor's bounds, takes the touches the editor passes on and
 * writes itself into the saved edit.
 */
public interface ImageLayer<FirstReq extends Request, Req> extends Listener<Req>,
        GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener,
        RotateGestureDetector.OnRotateGestureListener {
    /** String resource of the layer's name in the layer list, 0 for none. */
    int getName();

    int getType();

    int getLayerState();

    void setLayerState(int state);

    void draw(Canvas canvas);

    void drawOverlay(Canvas canvas);

    boolean applyTransform(boolean fromUser, float left, float top, float right, float bottom, Matrix matrix, boolean animate);

    boolean applyBounds(RectF bounds, RectF preview, RectF crop, boolean fromUser);

    FirstReq createPreviewRequest();

    boolean onTouchEvent(MotionEvent event);

    /** True when the layer took the touch itself, so no gesture is detected from it. */
    boolean handleTouch(MotionEvent event);

    /** The end of a touch. */
    void dispatchTouch(MotionEvent event);

    boolean isEditing();

    boolean isLocked();

    void requestRender();
}
