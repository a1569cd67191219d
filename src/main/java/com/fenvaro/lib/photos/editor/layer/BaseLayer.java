/*
 * Holds the state shared by editor layers: the context, the editor that receives render requests,
 * a lock flag and the crop rectangle behind getCropWidth and getCropHeight. The rectangle starts
 * as CropController.UNIT_RECT. applyBounds, or an applyTransform that came from the user, replaces
 * it and sets dirty. Subclasses read the size while drawing, and rotate, scale and overlay
 * defaults are delegated to ImageLayerDefaults.
 */
package com.fenvaro.lib.photos.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.ScaleGestureDetector;

import com.fenvaro.lib.photos.editor.CropperBase;
import com.fenvaro.photos.imageprocs.ImageLayer;
import com.fenvaro.photos.imageprocs.ImageLayerDefaults;
import com.fenvaro.photos.imageprocs.crop.CropController;
import com.fenvaro.photos.imageprocs.pipeline.Request;

import com.almeros.android.multitouch.RotateGestureDetector;

public abstract class BaseLayer<FirstReq extends Request, Req> implements ImageLayer<FirstReq, Req> {

    /**
     * Set whenever the crop rectangle is replaced; nothing in this class clears it.
     */
    private boolean dirty;

    @Override
    public boolean isEditing() {
        return false;
    }

    private RectF cropBounds = new RectF(CropController.UNIT_RECT);

    private boolean locked = false;

    protected final Context context;
    protected final CropperBase editor;

    public BaseLayer(Context context, CropperBase editor) {
        this.context = context;
        this.editor = editor;
        this.dirty = false;
    }

    @Override
    public void requestRender() {
        if (editor != null) {
            editor.requestRender();
        }
    }

    @Override
    public final boolean isLocked() {
        return locked;
    }

    @Override
    public boolean applyTransform(boolean fromUser, float left, float top, float right, float bottom, Matrix matrix, boolean animate) {
        if (fromUser) {
            cropBounds.set(left, top, right, bottom);
            dirty = true;
        }
        return false;
    }


    protected final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public Context getContext() {
        return context;
    }

    public CropperBase releaseModel() {
        return editor;
    }

    public float getCropHeight() {
        return cropBounds.height();
    }

    public boolean isDirty() {
        return dirty;
    }

    @Override
    public boolean onRotateBegin(RotateGestureDetector detector) {
        return ImageLayerDefaults.onRotateBegin(this, detector);
    }

    public float getCropWidth() {
        return cropBounds.width();
    }

    @Override
    public void onRotateEnd(RotateGestureDetector detector) {
        ImageLayerDefaults.onRotateEnd(this, detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        return ImageLayerDefaults.onScaleBegin(this, scaleGestureDetector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        ImageLayerDefaults.onScaleEnd(this, scaleGestureDetector);
    }

    @Override
    public boolean applyBounds(RectF cropRect, RectF clipRect, RectF outerClipRect, boolean fromUser) {
        if (!cropBounds.equals(cropRect)) {
            cropBounds.set(cropRect);
            dirty = true;
        }
        return false;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        ImageLayerDefaults.drawOverlay(this, canvas);
    }


}
