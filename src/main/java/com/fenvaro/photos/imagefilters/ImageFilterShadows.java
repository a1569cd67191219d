/*
 * Adjusts a bitmap's shadows in place by passing the integer setting, unscaled, to a native
 * routine. The factory creates NamedParams in the range -100 to 100 under the key SHADOWS, and
 * apply casts incoming params to SharpenParams.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.params.NamedParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;

public class ImageFilterShadows extends ImageFilter {

    ImageFilterShadows() {
    }

    @Override
    public Bitmap apply(Bitmap bitmap, BaseParams param) {
        applyShadows(bitmap, (SharpenParams) param);
        return bitmap;
    }

    public Bitmap applyShadows(Bitmap bitmap, final SharpenParams params) {
        if (params == null) {
            return bitmap;
        }

        int imageW = bitmap.getWidth();
        int imageH = bitmap.getHeight();
        // The integer value is widened to float without scaling, so 40 reaches native code as
        // 40.0.
        float value = params.getValue();
        nativeApplyFilter(bitmap, imageW, imageH, value);
        return bitmap;
    }

    protected native void nativeApplyFilter(Bitmap bitmap, int w, int h, float value);


    static class ShadowsFactory implements FilterInfo<SharpenParams> {

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterShadows.class;
        }

        @Override
        public String getKey() {
            return "SHADOWS";
        }

        @Override
        public int getNameResId() {
            return ResIdsSecondary.shadows;
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.shadows;
        }

        @Override
        public SharpenParams createParams() {
            // NamedParams is returned where SharpenParams is declared, so it must be a subclass of
            // SharpenParams.
            return new NamedParams("SHADOWS", 0, -100, 100);
        }
    }

    @Override
    public String getName() {
        return "SHADOWS";
    }
}
