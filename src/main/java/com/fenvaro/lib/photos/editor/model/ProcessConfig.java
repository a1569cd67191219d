/*
 * Bundles an Effect with a CropRatio, exposed through getCrop and setCrop over the cropConfig
 * field. setReserved accepts a value and discards it.
 */
package com.fenvaro.lib.photos.editor.model;

import com.fenvaro.photos.imageprocs.Effect;
import com.fenvaro.photos.imageprocs.crop.CropRatio;

public class ProcessConfig {
    private Effect effect;
    private CropRatio cropConfig;

    public Effect getEffect() {
        return effect;
    }

    public CropRatio getCrop() {
        return cropConfig;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    public void setCrop(CropRatio crop) {
        this.cropConfig = crop;
    }

    public void setReserved(int reserved) {
    }
}
