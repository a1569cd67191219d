/*
 * Adjust-tool callbacks that take dual-exposure filter params, a TimedItem update, int value, mode
 * and step settings, and enable and visibility flags.
 */
package com.fenvaro.lib.photos.editor.layout;

import app.item.TimedItem;

import com.fenvaro.lib.photos.editor.model.ImageLayer;
import com.fenvaro.photos.imagefilters.ImageFilterDualExposure;

public interface AdjustCallback {

    /**
     * ImageLayer here is the model-package type, not the layer.crop ImageLayer that
     * DrawTouchListener uses.
     */
    void applyAdjust(ImageLayer layer, ImageFilterDualExposure.Params value);

    void onAdjustUpdate(TimedItem item);

    void setAdjustEnabled(boolean flag);

    void setAdjustFilter(ImageFilterDualExposure.Params filter);

    void resetAdjust();

    void setAdjustVisible(boolean visible);

    void setAdjustValue(int value);

    void setAdjustMode(int mode);

    void setAdjustStep(int step);
}
