/*
 * Applies a highlight lift or cut to every pixel in one pass over an int array, which is written
 * back at the end. Each channel's shift is computed from the pixel's own luma.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.params.NamedParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;

/**
 * Brightens (value > 0) or darkens (value < 0) the bright parts of the image, in place: each
 * channel moves towards white or black by value/100 weighted by the square of the pixel's luma.
 */
public class ImageFilterHighlights extends ImageFilter {

    ImageFilterHighlights() {
    }

    @Override
    public Bitmap apply(Bitmap bitmap, BaseParams param) {
        // The factory's NamedParams passes this cast; any other params type throws here.
        SharpenParams params = (SharpenParams) param;
        if (bitmap == null || params == null || params.getValue() == 0) {
            return bitmap;
        }
        // The factory's range of -100..100 maps to -1..1.
        float amount = params.getValue() / 100f;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            float luma = (0.299f * r + 0.587f * g + 0.114f * b) / 255f;
            // Squaring favours bright pixels. At value 50, a pixel with all channels at 200 gets a
            // k of about 0.31 and goes to 217, while one at 50 gets a k of about 0.02 and only
            // reaches 54.
            float k = amount * luma * luma;
            pixels[i] = (p & 0xff000000) | (shift(r, k) << 16) | (shift(g, k) << 8) | shift(b, k);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    static int shift(int c, float k) {
        // A positive k moves the channel that fraction of the way to 255; a negative k moves it
        // that fraction of the way towards 0.
        float v = k > 0 ? c + k * (255 - c) : c + k * c;
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    @Override
    public String getName() {
        return "HIGHLIGHTS";
    }

    static class HighlightsFactory implements FilterInfo<SharpenParams> {

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterHighlights.class;
        }

        @Override
        public String getKey() {
            return "HIGHLIGHTS";
        }

        @Override
        public int getNameResId() {
            return ResIdsSecondary.highlights;
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.highlights;
        }

        @Override
        public SharpenParams createParams() {
            return new NamedParams("HIGHLIGHTS", 0, -100, 100);
        }
    }
}
