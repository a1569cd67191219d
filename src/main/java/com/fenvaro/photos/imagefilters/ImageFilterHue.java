/*
 * Rotates hues in place: apply builds one 3x3 matrix from the angle, multiplies every pixel's RGB
 * by it and clamps each result to a byte.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.params.NamedParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;

/**
 * Rotates the hue of every pixel by value degrees (-180..180) about the grey axis, keeping luma,
 * in place.
 */
public class ImageFilterHue extends ImageFilter {

    ImageFilterHue() {
    }

    @Override
    public Bitmap apply(Bitmap bitmap, BaseParams param) {
        // This is the same cast that the factory's NamedParams passes. At 0 degrees the pass is
        // skipped, since the matrix would be the identity.
        SharpenParams params = (SharpenParams) param;
        if (bitmap == null || params == null || params.getValue() == 0) {
            return bitmap;
        }
        float[] m = hueMatrix(params.getValue());
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            // Rows 0, 1 and 2 of the matrix give red, green and blue.
            pixels[i] = (p & 0xff000000) | (clamp(m[0] * r + m[1] * g + m[2] * b) << 16)
                    | (clamp(m[3] * r + m[4] * g + m[5] * b) << 8) | clamp(m[6] * r + m[7] * g + m[8] * b);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * The 3x3 RGB matrix (row-major) of a hue rotation by degrees with luma weights 0.213, 0.715
     * and 0.072.
     */
    static float[] hueMatrix(float degrees) {
        double rad = Math.toRadians(degrees);
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        // In each row the constant weights sum to 1, while the cosine terms and the sine terms
        // each sum to 0. A grey pixel (r = g = b) therefore keeps its value at any angle, and at 0
        // degrees the matrix is the identity.
        return new float[]{
                lr + c * (1 - lr) + s * -lr, lg + c * -lg + s * -lg, lb + c * -lb + s * (1 - lb),
                lr + c * -lr + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb + c * -lb + s * -0.283f,
                lr + c * -lr + s * -(1 - lr), lg + c * -lg + s * lg, lb + c * (1 - lb) + s * lb};
    }

    /**
     * Clamping is needed because rows have negative entries and sums above 1: at 180 degrees, pure
     * red gives about -146 for its red channel, which becomes 0.
     */
    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    @Override
    public String getName() {
        return "HUE";
    }

    static class HueFactory implements FilterInfo<SharpenParams> {

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterHue.class;
        }

        @Override
        public String getKey() {
            return "HUE";
        }

        @Override
        public int getNameResId() {
            return ResIdsSecondary.hue;
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.hue;
        }

        @Override
        public SharpenParams createParams() {
            return new NamedParams("HUE", 0, -180, 180);
        }
    }
}
