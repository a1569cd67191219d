/*
 * Tones the bitmap toward sepia in one pass over its pixels: they are read into an int array,
 * rewritten channel by channel and set back.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.BaseParams;

/**
 * Retro (sepia) tone, in place: each pixel is replaced by the classic sepia matrix of its RGB.
 */
public class ImageFilterRetro extends ImageFilter<ImageFilterRetro.RetroParams> {

    ImageFilterRetro() {
    }

    @Override
    public Bitmap apply(Bitmap bitmap, RetroParams params) {
        // RetroParams carries no settings; it is only checked for null.
        if (bitmap == null || params == null) {
            return bitmap;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            // All weights are positive, so only the top needs clamping, and the cast truncates.
            // White becomes 255, 255, 238, and a mid-grey of 128 becomes 172, 153, 119.
            int nr = Math.min(255, (int) (0.393f * r + 0.769f * g + 0.189f * b));
            int ng = Math.min(255, (int) (0.349f * r + 0.686f * g + 0.168f * b));
            int nb = Math.min(255, (int) (0.272f * r + 0.534f * g + 0.131f * b));
            // Alpha is kept from the source pixel.
            pixels[i] = (p & 0xff000000) | (nr << 16) | (ng << 8) | nb;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    @Override
    public String getName() {
        return "RETRO";
    }

    public static class RetroParams extends BaseParams {
        public RetroParams() {
            super("RETRO");
        }
    }

    static class RetroFactory implements FilterInfo<RetroParams> {
        @Override
        public int getNameResId() {
            return ResIdsSecondary.retro;
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterRetro.class;
        }

        @Override
        public String getKey() {
            return "RETRO";
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.retro;
        }

        @Override
        public RetroParams createParams() {
            // Each call returns a new params object named "RETRO", like getKey.
            return new RetroParams();
        }
    }
}
