/*
 * Whitens skin tones in a bitmap by building a 256-entry tone curve and passing it to a native
 * routine. Five control points are blended between an identity line and fixed anchor values by a
 * percentage taken from the params. A spline through them is sampled, and only the output values
 * are sent on. SkinWhitenParams persists the setting under the key skinWhitenValue.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imagefilters.params.BaseParams;

import java.io.IOException;

public class ImageFilterSkinWhiten extends ImageFilter {

    /**
     * Has five control points, one for each entry of anchorPts, and is refilled on every call.
     */
    private SplineCurve curveGenerator = new SplineCurve(5);

    /**
     * Target outputs for the inputs 0, 0.25, 0.5, 0.75 and 1.
     */
    private double[] anchorPts = {0.0, 0.32, 0.418, 0.476, 0.642};

    ImageFilterSkinWhiten() {
    }


    @Override
    public Bitmap apply(Bitmap bitmap, BaseParams param) {
        applySkinWhiten(bitmap, (SkinWhitenParams) param);
        return bitmap;
    }

    public Bitmap applySkinWhiten(Bitmap bitmap, final SkinWhitenParams params) {
        if (params == null) {
            return bitmap;
        }

        // The sign is flipped, so a setting of -50 gives 0.5 and a setting of 0 leaves the curve
        // as the identity.
        double persent = -params.getSkinWhitenValue() / 100.;

        for (int i = 0; i < 5; i++) {

            double x0 = (double) i / 4;
            double a = anchorPts[i];
            // Linear blend of anchor and identity: with i = 2 and persent 0.5, y0 = 0.5 * 0.418 +
            // 0.5 * 0.5 = 0.459; a negative persent pushes the point away from the anchor.
            double y0 = persent * a + (1. - persent) * x0;

            curveGenerator.setPoint(i, x0, y0);
        }
        // Each sample is an (x, y) pair; only y is kept, which gives the lookup table.
        float[][] sx = curveGenerator.sample(256);

        float[] curves = new float[sx.length];
        for (int i = 0; i < curves.length; i++) {
            curves[i] = sx[i][1];

        }

        nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), curves);

        return bitmap;
    }

    protected native void nativeApplyFilter(Bitmap bitmap, int w, int h, float[] curves);

    public static class SkinWhitenParams extends BaseParams {
        private float skinWhitenValue = 1;

        public SkinWhitenParams() {
            super("SKIN_WHITEN");
        }

        SkinWhitenParams(String name, float v) {
            super(name);
            this.skinWhitenValue = v;
        }

        public float getSkinWhitenValue() {
            return skinWhitenValue;
        }

        public void setSkinWhitenValue(float skinWhitenValue) {
            this.skinWhitenValue = skinWhitenValue;
        }

        @Override
        public void deSerialize(JSONObject root) {
            this.skinWhitenValue = root.getFloat("skinWhitenValue");
        }

        @Override
        public void serialize(JsonWriter jw) throws IOException {
            jw.name("PARAMETER");
            jw.beginObject();
            jw.name("skinWhitenValue");
            jw.value(skinWhitenValue);
            jw.endObject();
        }
    }

    static class SkinWhitenFactory implements FilterInfo<SkinWhitenParams> {


        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterSkinWhiten.class;
        }

        @Override
        public String getKey() {
            return "SKIN_WHITEN";
        }

        @Override
        public int getNameResId() {
            return ResIdsSecondary.skinWhiten;
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.skinWhiten;
        }

        @Override
        public SkinWhitenParams createParams() {
            // Factory params start at 1.0, the same as the no-argument constructor's default.
            return new SkinWhitenParams("SKIN_WHITEN", 1.0f);
        }
    }

    @Override
    public String getName() {
        return "SKIN_WHITEN";
    }
}
