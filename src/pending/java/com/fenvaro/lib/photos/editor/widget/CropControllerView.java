package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.lib.photos.editor.RectCallback;
import com.fenvaro.photos.imageprocs.crop.CropController;
import com.fenvaro.photos.imageprocs.crop.CropRatio;

/**
 * The crop frame drawn over the editor view: it follows the editor's size, lets the frame be
 * dragged and tells its listener the crop rectangle each time a drag ends.
 */
public class CropControllerView extends View implements RectCallback {
    private CropController controller;
    private com.fenvaro.lib.photos.editor.layout.RectCallback listener;
    private final RectF lastCropRect = new RectF(CropController.UNIT_RECT);
    private CropRatio cropRatio = CropRatio.Free;
    private int saveImageSize;
    private int mirror;
    private float strength;

    public CropControllerView(Context context) {
        this(context, null);
    }

    public CropControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onRectChanged(float left, float top, float right, float bottom) {
        RectF bounds = new RectF(left, top, right, bottom);
        if (controller == null) {
            controller = new CropController(getContext(), bounds);
        } else {
            controller.setBounds(bounds);
        }
        invalidate();
    }

    public void setOnCropParamsChangeListener(com.fenvaro.lib.photos.editor.layout.RectCallback listener) {
        this.listener = listener;
    }

    public RectF getCropRectF() {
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
            return false;
        }
        RectF before = new RectF(controller.getCropRect());
        boolean handled = controller.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastCropRect.set(controller.getCropRect());
            if (listener != null) {
                listener.onRectChange(before, new RectF(lastCropRect), null);
            }
        }
        invalidate();
        return handled;
    }
}
