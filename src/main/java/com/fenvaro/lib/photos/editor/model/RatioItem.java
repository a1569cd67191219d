package com.fenvaro.lib.photos.editor.model;

import com.fenvaro.photos.imageprocs.AspectRatio;
import com.fenvaro.photos.imageprocs.crop.CropRatio;

/**
 * One entry of the crop screen's ratio list: its icon set and the crop ratio it applies.
 */
public class RatioItem {
    private AspectRatio aspectRatio;
    private CropRatio cropRatio;
    private int index;

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public CropRatio getCropRatio() {
        return cropRatio;
    }

    public void setCropRatio(CropRatio cropRatio) {
        this.cropRatio = cropRatio;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
