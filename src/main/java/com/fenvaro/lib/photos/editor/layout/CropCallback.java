/*
 * Crop callbacks: RectF bounds with a forward flag, crop parameters that are set or previewed, a
 * Request to apply, a CropRatio to crop with, and cancel or reset.
 */
package com.fenvaro.lib.photos.editor.layout;

import android.graphics.RectF;

import com.fenvaro.photos.imagefilters.CropFilter;
import com.fenvaro.photos.imageprocs.crop.CropRatio;
import com.fenvaro.photos.imageprocs.pipeline.Request;

public interface CropCallback {
    void setCropBounds(RectF bounds, boolean forward);

    void reset();

    void setParam(CropFilter.Parameter params);

    void previewParam(CropFilter.Parameter params);

    void applyImage(Request request);

    void applyCrop(CropRatio ratio);

    void cancelCrop();

    void setCropState(boolean state);

    void setEnabled(boolean enabled);

    /**
     * Returns the same CropFilter.Parameter type that setParam and previewParam take.
     */
    CropFilter.Parameter getCurrentParameter();
}
