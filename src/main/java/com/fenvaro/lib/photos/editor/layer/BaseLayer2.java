/*
 * Abstract layer base that holds the owning image processor and an Android context, and passes
 * render requests up to the processor. Scale-begin, scale-end and rotate-end gestures go to the
 * shared handlers in ImageLayerDefaults. isLocked reports the enabled flag set through setEnabled,
 * and get/setLayerState read and write a plain int held in the index field.
 */
package com.fenvaro.lib.photos.editor.layer;

import com.almeros.android.multitouch.RotateGestureDetector;
import android.content.Context;
import android.view.ScaleGestureDetector;

import com.fenvaro.lib.photos.editor.crop.OverlayElement;
import com.fenvaro.photos.imageprocs.ImageLayer;
import com.fenvaro.photos.imageprocs.ImageLayerDefaults;
import com.fenvaro.photos.imageprocs.ImageProcessor;
import com.fenvaro.photos.imageprocs.pipeline.Request;

public abstract class BaseLayer2<T extends OverlayElement, Req> implements ImageLayer<Request, Req> {

    protected final ImageProcessor host;
    private final Context context;
    private boolean enabled = false;
    private int index = 0;

    public BaseLayer2(Context context, ImageProcessor host) {
        this.context = context;
        this.host = host;
    }

    @Override
    public void requestRender() {
        // The host may be null, and then the render request is dropped.
        if (host != null) {
            host.requestRender();
        }
    }

    @Override
    public final boolean isLocked() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final Context getContext() {
        return context;
    }

    @Override
    public void onRotateEnd(RotateGestureDetector filter) {
        ImageLayerDefaults.onRotateEnd(this, filter);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return ImageLayerDefaults.onScaleBegin(this, detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        ImageLayerDefaults.onScaleEnd(this, detector);
    }

    @Override
    public final int getType() {
        // The method is final, so every subclass reports type 3.
        return 3;
    }

    @Override
    public void setLayerState(int value) {
        index = value;
    }

    @Override
    public int getLayerState() {
        return index;
    }
}
