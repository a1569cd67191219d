package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imagefilters.d0.FlipMode;
import com.fenvaro.photos.imagefilters.params.BaseParams;

import java.io.IOException;

/**
 * Straighten, flip and keystone of the crop screen: the image is flipped, rotated by strength
 * degrees and scaled up just enough to leave no empty corner, and its top edge (firstValue) or left
 * edge (secondValue) is narrowed by that many percent of the size. The result has the size of the
 * input.
 */
public class CropFilter extends ImageFilter<CropFilter.Parameter> {

    @Override
    public Bitmap apply(Bitmap bitmap, Parameter p) {
        if (bitmap == null || p == null || (p.strength == 0 && p.firstValue == 0 && p.secondValue == 0
                && (p.flip == null || p.flip == FlipMode.NONE))) {
            return bitmap;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, matrix(p, bitmap.getWidth(), bitmap.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /**
     * The matrix that maps the source onto the result, both w x h.
     */
    static Matrix matrix(Parameter p, float w, float h) {
        Matrix m = new Matrix();
        float dx = w * p.firstValue / 200f, dy = h * p.secondValue / 200f;
        float[] src = {0, 0, w, 0, w, h, 0, h};
        float[] dst = {dx, dy, w - dx, 0, w, h, 0, h - dy};
        m.setPolyToPoly(src, 0, dst, 0, 4);
        FlipMode flip = p.flip == null ? FlipMode.NONE : p.flip;
        m.postScale(flip == FlipMode.HORIZONTAL || flip == FlipMode.BOTH ? -1 : 1,
                flip == FlipMode.VERTICAL || flip == FlipMode.BOTH ? -1 : 1, w / 2, h / 2);
        double rad = Math.toRadians(Math.abs(p.strength));
        float cover = (float) Math.max((w * Math.cos(rad) + h * Math.sin(rad)) / w,
                (w * Math.sin(rad) + h * Math.cos(rad)) / h);
        m.postRotate(p.strength, w / 2, h / 2);
        m.postScale(cover, cover, w / 2, h / 2);
        return m;
    }

    @Override
    public String getName() {
        return "CROP";
    }

    public static class Parameter extends BaseParams {
        private int firstValue;
        private int secondValue;
        private float strength;
        private FlipMode flip = FlipMode.NONE;

        public Parameter() {
            super("CROP");
        }

        public Parameter(Parameter other) {
            this();
            firstValue = other.firstValue;
            secondValue = other.secondValue;
            strength = other.strength;
            flip = other.flip;
        }

        /**
         * Back to no straightening, flip or keystone.
         */
        public void reset() {
            firstValue = 0;
            secondValue = 0;
            strength = 0;
            flip = FlipMode.NONE;
        }

        public int getFirstValue() {
            return firstValue;
        }

        public void setFirstValue(int firstValue) {
            this.firstValue = firstValue;
        }

        public int getSecondValue() {
            return secondValue;
        }

        public void setSecondValue(int secondValue) {
            this.secondValue = secondValue;
        }

        public float getStrength() {
            return strength;
        }

        public void setStrength(float strength) {
            this.strength = strength;
        }

        public FlipMode getFlip() {
            return flip;
        }

        public void setFlip(FlipMode flip) {
            this.flip = flip;
        }

        @Override
        public void deSerialize(JSONObject paramObject) {
            firstValue = paramObject.getIntValue("firstValue");
            secondValue = paramObject.getIntValue("secondValue");
            strength = paramObject.getFloatValue("strength");
            String f = paramObject.getString("flip");
            flip = f == null || f.isEmpty() ? FlipMode.NONE : FlipMode.fromValue(f.charAt(0));
        }

        @Override
        public void serialize(JsonWriter writer) throws IOException {
            writer.name("PARAMETER");
            writer.beginObject();
            writer.name("firstValue").value(firstValue);
            writer.name("secondValue").value(secondValue);
            writer.name("strength").value(strength);
            writer.name("flip").value(String.valueOf(flip.value()));
            writer.endObject();
        }
    }

    /**
     * Finds the filter by the name its parameters carry, so a saved edit history can be read
     * back; it is not listed in a panel, so it has no label or icon.
     */
    public static class CropFactory implements FilterInfo<Parameter> {
        @Override
        public int getNameResId() {
            return 0;
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return CropFilter.class;
        }

        @Override
        public String getKey() {
            return "CROP";
        }

        @Override
        public int getIconResId() {
            return 0;
        }

        @Override
        public Parameter createParams() {
            return new Parameter();
        }
    }
}
