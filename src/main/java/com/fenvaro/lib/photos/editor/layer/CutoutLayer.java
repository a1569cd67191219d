/*
 * Holds cutout elements made from bitmaps as children of a layer group. addCutout configures each
 * element with centring and touch turned on and all visual aids off, adds it as a child and also
 * records it in a separate list. applyTransform and applyBounds share the pendingRequest flag, so
 * only the first of those calls can report that work is needed. serialize writes the children's
 * own output under a fixed key.
 */
package com.fenvaro.lib.photos.editor.layer;

import app.shop.listener.RetryListener;
import com.almeros.android.multitouch.RotateGestureDetector;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.crop.CutoutElement;
import com.fenvaro.lib.photos.editor.crop.OverlayElement;
import com.fenvaro.lib.photos.editor.crop.TransformableLayer;
import com.fenvaro.lib.photos.editor.sticker2.DrawableTask;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.ImageProcessor;
import com.fenvaro.photos.imageprocs.ResultCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CutoutLayer extends LayerGroup<CutoutElement, List<DrawableTask>> implements ResultCallback<Drawable> {
    /**
     * Set by the first applyTransform or applyBounds call and never cleared here, so at most one
     * of those calls returns true.
     */
    private boolean pendingRequest = false;
    /**
     * Nothing in this class changes it, so it stays true.
     */
    private boolean autoEnable = true;
    /**
     * Gets each element added by addCutout, in addition to its being added to children.
     */
    private List<CutoutElement> cutoutLayers = new ArrayList();

    public CutoutLayer(Context context, ImageProcessor processor) {
        super(context, processor);
        context.getAssets();
    }

    @Override
    public int getName() {
        return EditorStrings.CUTOUT;
    }

    @Override
    public void onStart2() {
    }

    /**
     * The element is added as a child before its source bitmap is set. Always returns null.
     */
    public DrawableTask addCutout(Bitmap drawable, boolean collage, int width, int height) {
        CutoutElement element = new CutoutElement(this);
        element.setViewSize(width, height);
        element.setNeedsCentering(true);
        element.setShowHandles(false);
        element.setTouchEnabled(true);
        element.setPreviewEnabled(false);
        element.setShowResult(false);
        element.setShowBackground(false);
        element.setShowTouchPoint(false);
        element.setShowBorder(false);
        element.setCollage(collage);
        addChild(element);
        element.setSourceBitmap(drawable);
        cutoutLayers.add(element);
        return null;
    }

    /**
     * Results are ignored.
     */
    @Override
    public void onResult(Drawable d) {
    }

    @Override
    public FilterTask createPreviewRequest() {
        return null;
    }

    public String getLayerName() {
        return "CutoutLayer";
    }

    public void setCallback(CutoutLayerCallback callback) {
    }

    // Reports true only on the first call, when there are elements to process
    @Override
    public boolean applyTransform(boolean displayChanged, float scale, float offsetX, float offsetY, float focusX, Matrix cropMatrix, boolean usePreviewFilter) {
        // The base transform runs even on calls that return false. Example: the first call with
        // two children returns true; every later call returns false.
        super.applyTransform(displayChanged, scale, offsetX, offsetY, focusX, cropMatrix, usePreviewFilter);
        if (!this.pendingRequest) {
            this.pendingRequest = true;
            return this.autoEnable && this.children.size() > 0;
        } else {
            return false;
        }
    }

    /**
     * true disables the layer and locks touch; false enables it and unlocks touch.
     */
    public void setVisibleState(boolean visibleState) {
        if (visibleState) {
            setEnabled(false);
        } else {
            setEnabled(true);
        }
        setTouchLocked(visibleState);
    }

    /**
     * Only attaches the listener to each current child; elements added later do not get it.
     */
    public void applyFilter(RetryListener callbackRef) {
        for (CutoutElement element : children) {
            element.setCallbackRef(callbackRef);
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
    }

    @Override
    public void dispatchTouch(MotionEvent event) {
        if (this.children != null) {
            for (OverlayElement element : children) {
                if (element instanceof TransformableLayer) {
                    ((TransformableLayer) element).resetTouchState(event);
                }
            }
        }
    }

    /**
     * Claims every down event without touching the children.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    @Override
    public boolean applyBounds(RectF outBounds, RectF cropRect, RectF panRect, boolean force) {
        // Shares pendingRequest with applyTransform, so whichever runs first takes the single true
        // result.
        super.applyBounds(outBounds, cropRect, panRect, force);
        if (!this.pendingRequest) {
            this.pendingRequest = true;
            return this.autoEnable && this.children.size() > 0;
        } else {
            return false;
        }
    }

    @Override
    public boolean onRotate(RotateGestureDetector filter) {
        return false;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Writes nothing when there are no children; the array key is "DualExposureElement".
        if (children.size() > 0) {
            writer.beginObject();
            writer.name("LAYER").value(getLayerName());
            writer.name("DualExposureElement");
            writer.beginArray();
            for (CutoutElement element : children) {
                element.serialize(writer);
            }
            writer.endArray();
            writer.endObject();
        }
    }

    public interface CutoutLayerCallback {
    }
}
