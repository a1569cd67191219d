package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.BaseParams;

/**
 * Focus (tilt-shift) blur of the blur screen: mode 0 keeps a circle around the centre sharp,
 * mode 1 a horizontal band; outside it the image is blurred with a box blur whose radius grows
 * with progress (0..100), fading in over a tenth of the size.
 */
public class ImageFilterFocus extends ImageFilter<ImageFilterFocus.Params> {

    @Override
    public Bitmap apply(Bitmap bitmap, Params params) {
        if (bitmap == null || params == null || params.progress <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int radius = Math.max(1, params.progress * Math.min(w, h) / 1000);
        int[] blurred = boxBlur(boxBlur(src, w, h, radius, true), w, h, radius, false);
        float cx = w / 2f, cy = h / 2f, sharp = Math.min(w, h) / 4f, fade = Math.max(1f, Math.min(w, h) / 10f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float d = params.mode == 1 ? Math.abs(y - cy) : (float) Math.hypot(x - cx, y - cy);
                float t = Math.max(0f, Math.min(1f, (d - sharp) / fade));
                int i = y * w + x;
                src[i] = mix(src[i], blurred[i], t);
            }
        }
        bitmap.setPixels(src, 0, w, 0, 0, w, h);
        return bitmap;
    }

    static int mix(int a, int b, float t) {
        int out = a & 0xff000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            int ca = (a >> shift) & 0xff, cb = (b >> shift) & 0xff;
            out |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return out;
    }

    /**
     * One pass of a box blur of the given radius along rows (horizontal) or columns.
     */
    static int[] boxBlur(int[] in, int w, int h, int radius, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        for (int l = 0; l < lines; l++) {
            for (int k = 0; k < len; k++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int j = Math.max(0, k - radius); j <= Math.min(len - 1, k + radius); j++) {
                    int p = in[horizontal ? l * w + j : j * w + l];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[horizontal ? l * w + k : k * w + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    @Override
    public String getName() {
        return "FOCUS";
    }

    public static class Params extends BaseParams {
        private int progress;
        private int mode;

        public Params() {
            super("FOCUS");
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }
}
