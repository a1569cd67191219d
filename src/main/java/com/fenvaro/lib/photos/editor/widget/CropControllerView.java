/*
 * Puts a CropController over the editor view and links it to the editor through two callback
 * interfaces. The editor reports its rectangle to onRectChanged, which moves this view onto it and
 * creates the controller on the first call. Until then touches are refused and the crop reads as
 * the unit rectangle. A ratio or save size set earlier is kept and applied when the controller is
 * made. When a drag ends or an image is applied, the crop rectangle is stored and sent to the
 * listener with the frame's bounds, and filter parameters are stored and passed on as they arrive.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.lib.photos.editor.RectCallback;
import com.fenvaro.lib.photos.editor.layout.CropCallback;
import com.fenvaro.photos.imagefilters.CropFilter;
import com.fenvaro.photos.imageprocs.crop.CropController;
import com.fenvaro.photos.imageprocs.crop.CropRatio;
import com.fenvaro.photos.imageprocs.pipeline.Request;

/**
 * The crop frame drawn over the editor view: it follows the editor's size, lets the frame be
 * dragged and tells its listener the crop rectangle each time a drag ends.
 */
public class CropControllerView extends View implements RectCallback, CropCallback {
    private CropController controller;
    /**
     * Written out in full because the RectCallback this view implements is a different type.
     */
    private com.fenvaro.lib.photos.editor.layout.RectCallback listener;
    /**
     * The crop as last reported to the listener; it starts at the unit rectangle and reset returns
     * it there.
     */
    private final RectF lastCropRect = new RectF(CropController.UNIT_RECT);
    private final RectF bounds = new RectF(CropController.UNIT_RECT);
    private CropRatio cropRatio = CropRatio.Free;
    /**
     * Kept so that a controller created later in onRectChanged receives it.
     */
    private int saveImageSize;
    private int mirror;
    private float strength;
    private CropFilter.Parameter currentParameter = new CropFilter.Parameter();

    public CropControllerView(Context context) {
        this(context, null);
    }

    public CropControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onRectChanged(float left, float top, float right, float bottom) {
        // the frame stands where the editor view stands in the layout they share, and measures
        // the crop from the picture's corner
        setTranslationX(left);
        setTranslationY(top);
        // Bounds start at 0, 0 because the translation already places the view; an editor at 50,
        // 100, 550, 900 gives bounds of 0, 0, 500, 800.
        bounds.set(0, 0, right - left, bottom - top);
        if (controller == null) {
            // The controller is created here because it needs the first real bounds, and the ratio
            // and max size set before this point are applied to it now.
            controller = new CropController(getContext(), bounds);
            controller.setRatio(cropRatio);
            controller.setMaxSize(saveImageSize);
        } else {
            // Later calls reuse the same controller and only hand it the new bounds.
            controller.setBounds(bounds);
        }
        // the picture's bounds, which the frame may not outgrow and which are dimmed around it
        controller.setMinRect(bounds);
        invalidate();
    }

    public void setOnCropParamsChangeListener(com.fenvaro.lib.photos.editor.layout.RectCallback listener) {
        this.listener = listener;
    }

    public RectF getCropRectF() {
        // Returns a copy, so callers can't change the controller's rectangle; before the first
        // onRectChanged it is the unit rectangle.
        return controller == null ? new RectF(CropController.UNIT_RECT) : new RectF(controller.getCropRect());
    }

    public RectF getLastCropRect() {
        return lastCropRect;
    }

    public CropRatio getCropRatio() {
        return cropRatio;
    }

    public void setCropRatio(CropRatio cropRatio) {
        this.cropRatio = cropRatio;
        if (controller != null) {
            controller.setRatio(cropRatio);
            invalidate();
        }
    }

    public void setSaveImageSize(int saveImageSize) {
        this.saveImageSize = saveImageSize;
        if (controller != null) {
            controller.setMaxSize(saveImageSize);
        }
    }

    public int getMirror() {
        return mirror;
    }

    public float getStrength() {
        return strength;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (controller != null) {
            controller.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller == null) {
            // Without a controller the touch is declined, so it goes on to the views beneath.
            return false;
        }
        boolean handled = controller.onTouchEvent(event);
        int action = event.getActionMasked();
        // The crop is reported only when the gesture ends or is cancelled, not on every move.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastCropRect.set(controller.getCropRect());
            if (listener != null) {
                // Copies are sent so the listener can't change this view's bounds or stored crop;
                // the null request marks a drag, unlike the call in applyImage.
                listener.onRectChange(new RectF(bounds), new RectF(lastCropRect), null);
            }
        }
        // Redraws after every event, whether the controller handled it or not.
        invalidate();
        return handled;
    }

    @Override
    public void setCropBounds(RectF bounds, boolean forward) {
        // A null or empty rectangle is ignored, and so is any call made before the controller
        // exists.
        if (controller != null && bounds != null && !bounds.isEmpty()) {
            controller.setCropRect(bounds);
            invalidate();
        }
    }

    @Override
    public void reset() {
        // The stored crop returns to the unit rectangle before the listener is told through
        // resetRect.
        lastCropRect.set(CropController.UNIT_RECT);
        if (listener != null) {
            listener.resetRect();
        }
    }

    @Override
    public void setParam(CropFilter.Parameter params) {
        // The parameters are stored for getCurrentParameter and then handled like a preview.
        currentParameter = params;
        previewParam(params);
    }

    @Override
    public void previewParam(CropFilter.Parameter params) {
        if (params != null) {
            // mirror holds the flip's ordinal, which getMirror reads back.
            mirror = params.getFlip().ordinal();
            strength = params.getStrength();
        }
        if (listener != null) {
            // The listener is told even when params is null.
            listener.setParamValue(params);
        }
    }

    @Override
    public void applyImage(Request request) {
        // Takes the controller's crop, or the unit rectangle when no controller exists yet, so the
        // listener always gets a rectangle.
        lastCropRect.set(getCropRectF());
        if (listener != null) {
            // the crop in the frame's bounds, which the whole picture fills
            listener.onRectChange(new RectF(bounds), new RectF(lastCropRect), request);
        }
    }

    @Override
    public void applyCrop(CropRatio ratio) {
        // Works like setCropRatio: it reaches the controller at once if one exists, otherwise when
        // the controller is created.
        setCropRatio(ratio);
    }

    @Override
    public void cancelCrop() {
        setCropState(false);
    }

    @Override
    public void setCropState(boolean state) {
        // GONE also takes the view out of layout, so it stops receiving touches.
        setVisibility(state ? VISIBLE : GONE);
        if (listener != null) {
            listener.onEnableChange(state);
        }
    }

    @Override
    public CropFilter.Parameter getCurrentParameter() {
        return currentParameter;
    }
}
