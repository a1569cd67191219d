/*
 * Rectangle callbacks: enable changes, a start and end RectF passed with a Request, a
 * CropFilter.Parameter, and reset.
 */
package com.fenvaro.lib.photos.editor.layout;

import android.graphics.RectF;

import com.fenvaro.photos.imagefilters.CropFilter;
import com.fenvaro.photos.imageprocs.pipeline.Request;

public interface RectCallback {
    void onEnableChange(boolean enabled);

    void onRectChange(RectF start, RectF end, Request gesture);

    void setParamValue(CropFilter.Parameter param);

    void resetRect();
}
