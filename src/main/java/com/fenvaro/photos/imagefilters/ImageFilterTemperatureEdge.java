/*
 * Runs a native temperature-edge pass on a bitmap in place using the full integer setting. Its
 * factory creates NamedParams in the range -100 to 100, and apply casts incoming params to
 * SharpenParams.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.params.NamedParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;

public class ImageFilterTemperatureEdge extends ImageFilter {


    @Override
    public Bitmap apply(Bitmap bitmap, BaseParams param) {
        applyTemperatureEdge(bitmap, (SharpenParams) param);
        return bitmap;
    }

    public Bitmap applyTemperatureEdge(Bitmap bitmap, final SharpenParams params) {
        if (params == null) {
            return bitmap;
        }


        int imageW = bitmap.getWidth();
        int imageH = bitmap.getHeight();
        // Unlike ImageFilterTemperature, the value is not halved, so a setting of 100 reaches
        // native code as 100.
        int level = params.getValue();
        nativeApplyFilter(bitmap, imageW, imageH, level);

        return bitmap;
    }

    protected native void nativeApplyFilter(Bitmap bitmap, int w, int h, int level);


    static class TemperatureEdgeFactory implements FilterInfo<SharpenParams> {

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterTemperatureEdge.class;
        }

        @Override
        public String getKey() {
            return "TEMPERATURE";
        }

        @Override
        public int getNameResId() {
            return ResIdsSecondary.temperature;
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.temperature;
        }

        @Override
        public SharpenParams createParams() {
            // NamedParams is returned where SharpenParams is declared, so it must be a subclass of
            // SharpenParams.
            return new NamedParams("TEMPERATURE", 0, -100, 100);
        }
    }

    @Override
    public String getName() {
        return "TEMPERATURE";
    }
}
