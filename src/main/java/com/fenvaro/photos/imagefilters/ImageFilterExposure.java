/*
 * Brightens or darkens a bitmap in place by a single gain on its colour channels, keeping alpha.
 * The factory registers it under EXPOSURE with a zero default, so a fresh parameter leaves the
 * picture unchanged.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.params.NamedParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;

/**
 * Exposure, in place: every channel is multiplied by 2^(value/100), so -100..100 is one stop
 * darker to one stop brighter.
 */
public class ImageFilterExposure extends ImageFilter {

    ImageFilterExposure() {
    }

    @Override
    public Bitmap apply(Bitmap bitmap, BaseParams param) {
        // Any other params type throws ClassCastException here; the null check comes after the
        // cast, which passes null through.
        SharpenParams params = (SharpenParams) param;
        if (bitmap == null || params == null || params.getValue() == 0) {
            return bitmap;
        }
        // A value of 50 gives 2^0.5, about 1.414, so a channel of 100 becomes 141; a value of -100
        // halves it.
        float gain = (float) Math.pow(2, params.getValue() / 100.0);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000) | (scale((p >> 16) & 0xff, gain) << 16)
                    | (scale((p >> 8) & 0xff, gain) << 8) | scale(p & 0xff, gain);
        }
        // setPixels needs a mutable bitmap; the input itself is rewritten and returned, not
        // copied.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static int scale(int c, float gain) {
        // Gain is always positive, so only the top needs clamping: a channel of 200 at value 100
        // would give 400 and is kept at 255.
        return Math.min(255, Math.round(c * gain));
    }

    @Override
    public String getName() {
        return "EXPOSURE";
    }

    static class ExposureFactory implements FilterInfo<SharpenParams> {

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterExposure.class;
        }

        @Override
        public String getKey() {
            return "EXPOSURE";
        }

        @Override
        public int getNameResId() {
            return ResIdsSecondary.exposure;
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.exposure;
        }

        @Override
        public SharpenParams createParams() {
            return new NamedParams("EXPOSURE", 0, -100, 100);
        }
    }
}
