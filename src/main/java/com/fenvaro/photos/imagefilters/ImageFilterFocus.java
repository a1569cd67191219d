package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imagefilters.d0.FlipMode;
import com.fenvaro.photos.imagefilters.params.BaseParams;

import java.io.IOException;

/**
 * Focus (tilt-shift) blur of the blur screen: mode 0 keeps a circle around the centre sharp,
 * mode 1 a band (tilted by slope); outside it the image is blurred with a box blur whose radius
 * grows with progress (0..100), fading in over a tenth of the size. The centre and the sharp
 * radius default to the middle and a quarter of the shorter side; a flip mode other than NONE
 * blurs the inside instead. The centre and radius are measured on the picture the params were
 * first applied to, and scaled to a picture of another size (the save's).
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
        if (params.width == 0) {
            params.width = w;
            params.height = h;
        }
        float cx = Float.isNaN(params.centerX) ? w / 2f : params.centerX * w / params.width;
        float cy = Float.isNaN(params.centerY) ? h / 2f : params.centerY * h / params.height;
        float sharp = params.radius > 0 ? params.radius * w / params.width : Math.min(w, h) / 4f, fade = Math.max(1f, Math.min(w, h) / 10f);
        float norm = (float) Math.sqrt(1 + params.slope * params.slope);
        boolean inverted = params.flipMode != null && params.flipMode != FlipMode.NONE;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float d = params.mode == 1 ? Math.abs((y - cy) - params.slope * (x - cx)) / norm : (float) Math.hypot(x - cx, y - cy);
                float t = Math.max(0f, Math.min(1f, (d - sharp) / fade));
                if (inverted) {
                    t = 1f - t;
                }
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
        private float centerX = Float.NaN;
        private float centerY = Float.NaN;
        private float radius;
        private float slope;
        private float imageScale = 1f;
        private int focusLevel;
        private FlipMode flipMode = FlipMode.NONE;
        private int width;
        private int height;

        public Params() {
            super("FOCUS");
        }

        public Params(Params other) {
            this();
            progress = other.progress;
            mode = other.mode;
            centerX = other.centerX;
            centerY = other.centerY;
            radius = other.radius;
            slope = other.slope;
            imageScale = other.imageScale;
            focusLevel = other.focusLevel;
            flipMode = other.flipMode;
            width = other.width;
            height = other.height;
        }

        /**
         * 0 keeps a circle sharp, 1 a band.
         */
        public int getShapeType() {
            return mode;
        }

        /**
         * The sharp centre in bitmap pixels.
         */
        public void setCenter(float x, float y) {
            centerX = x;
            centerY = y;
        }

        /**
         * Radius of the sharp circle, or half height of the sharp band, in bitmap pixels.
         */
        public void setRadius(float radius) {
            this.radius = radius;
        }

        /**
         * Tangent of the band's tilt.
         */
        public void setSlope(float slope) {
            this.slope = slope;
        }

        public void setImageScale(float imageScale) {
            this.imageScale = imageScale;
        }

        public void setFocusLevel(int focusLevel) {
            this.focusLevel = focusLevel;
        }

        public void setFlipMode(FlipMode flipMode) {
            this.flipMode = flipMode;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public void deSerialize(JSONObject paramObject) {
            progress = paramObject.getIntValue("progress");
            mode = paramObject.getIntValue("mode");
            if (paramObject.containsKey("centerX")) {
                centerX = paramObject.getFloatValue("centerX");
                centerY = paramObject.getFloatValue("centerY");
            }
            radius = paramObject.getFloatValue("radius");
            slope = paramObject.getFloatValue("slope");
            String f = paramObject.getString("flip");
            flipMode = f == null || f.isEmpty() ? FlipMode.NONE : FlipMode.fromValue(f.charAt(0));
            width = paramObject.getIntValue("width");
            height = paramObject.getIntValue("height");
        }

        @Override
        public void serialize(JsonWriter writer) throws IOException {
            writer.name("PARAMETER");
            writer.beginObject();
            writer.name("progress").value(progress);
            writer.name("mode").value(mode);
            if (!Float.isNaN(centerX)) {
                writer.name("centerX").value(centerX);
                writer.name("centerY").value(centerY);
            }
            writer.name("radius").value(radius);
            writer.name("slope").value(slope);
            writer.name("flip").value(String.valueOf((flipMode == null ? FlipMode.NONE : flipMode).value()));
            writer.name("width").value(width);
            writer.name("height").value(height);
            writer.endObject();
        }
    }

    /**
     * Finds the filter by the name its parameters carry, so a saved edit history can be read
     * back; it is not listed in a panel, so it has no label or icon.
     */
    public static class FocusFactory implements FilterInfo<Params> {
        @Override
        public int getNameResId() {
            return 0;
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterFocus.class;
        }

        @Override
        public String getKey() {
            return "FOCUS";
        }

        @Override
        public int getIconResId() {
            return 0;
        }

        @Override
        public Params createParams() {
            return new Params();
        }
    }
}
