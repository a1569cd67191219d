/*
 * Changes a bitmap's saturation in place by turning an integer setting into a multiplier and
 * passing it to a native routine. The factory creates NamedParams in the range -100 to 100, and
 * apply casts incoming params to SharpenParams.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.params.NamedParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;

public class ImageFilterSaturated extends ImageFilter {

    ImageFilterSaturated() {
    }

    @Override
    public Bitmap apply(Bitmap bitmap, BaseParams param) {
        applySaturated(bitmap, (SharpenParams) param);
        return bitmap;
    }

    public Bitmap applySaturated(Bitmap bitmap, final SharpenParams params) {
        if (params == null) {
            return bitmap;
        }

        int imageW = bitmap.getWidth();
        int imageH = bitmap.getHeight();

        // Float division then an offset of 1 maps the setting to a factor: -100 gives 0, 0 gives
        // 1, 50 gives 1.5 and 100 gives 2.
        float value = params.getValue() / 100f;
        value += 1;

        nativeApplyFilter(bitmap, imageW, imageH, value);

        return bitmap;
    }

    protected native void nativeApplyFilter(Bitmap bitmap, int w, int h, float value);


    static class SaturatedFactory implements FilterInfo<SharpenParams> {

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterSaturated.class;
        }

        @Override
        public String getKey() {
            return "SATURATED";
        }

        @Override
        public int getNameResId() {
            return ResIdsSecondary.saturated;
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.saturated;
        }

        @Override
        public SharpenParams createParams() {
            // NamedParams is returned where SharpenParams is declared, so it must be a subclass of
            // SharpenParams.
            return new NamedParams("SATURATED", 0, -100, 100);
        }
    }

    @Override
    public String getName() {
        return "SATURATED";
    }
}
