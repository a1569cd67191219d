/*
 * Adjusts vibrance in place by passing the params' integer value, widened to float, to a native
 * routine. apply casts incoming params to SharpenParams.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;

public class ImageFilterVibrance extends ImageFilter {

    ImageFilterVibrance() {
    }

    @Override
    public Bitmap apply(Bitmap bitmap, BaseParams param) {
        applyVibrance(bitmap, (SharpenParams) param);
        return bitmap;
    }

    public Bitmap applyVibrance(Bitmap bitmap, final SharpenParams params) {
        if (params == null) {
            return bitmap;
        }

        int imageW = bitmap.getWidth();
        int imageH = bitmap.getHeight();
        // No scaling is applied, so 30 reaches native code as 30.0.
        float value = params.getValue();

        nativeApplyFilter(bitmap, imageW, imageH, value);

        return bitmap;
    }

    protected native void nativeApplyFilter(Bitmap bitmap, int w, int h, float value);

    @Override
    public String getName() {
        return "VIBRANCE";
    }
}
