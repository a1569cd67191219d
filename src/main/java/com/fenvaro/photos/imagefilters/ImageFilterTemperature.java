/*
 * Shifts a bitmap's colour temperature in place by halving the integer setting and passing it to a
 * native routine. The factory creates NamedParams in the range -100 to 100, and apply casts
 * incoming params to SharpenParams.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.params.NamedParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;

public class ImageFilterTemperature extends ImageFilter {


    @Override
    public Bitmap apply(Bitmap bitmap, BaseParams param) {
        applyTemperature(bitmap, (SharpenParams) param);
        return bitmap;
    }

    public Bitmap applyTemperature(Bitmap bitmap, final SharpenParams params) {
        if (params == null) {
            return bitmap;
        }


        int imageW = bitmap.getWidth();
        int imageH = bitmap.getHeight();
        // Integer division truncates toward zero, so -100 to 100 becomes -50 to 50, and 99 gives
        // 49 while -99 gives -49.
        int level = params.getValue() / 2;
        nativeApplyFilter(bitmap, imageW, imageH, level);

        return bitmap;
    }

    protected native void nativeApplyFilter(Bitmap bitmap, int w, int h, int level);


    static class TemperatureFactory implements FilterInfo<SharpenParams> {

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterTemperature.class;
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
