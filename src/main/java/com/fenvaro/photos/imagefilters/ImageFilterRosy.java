/*
 * Tints a bitmap in place by building a tone-curve array from a RosyCurve at the chosen intensity
 * and handing it to a native routine. A single RosyCurve per filter instance is reused, so each
 * call resets it, sets the intensity and only then reads the curves. RosyParams carries the
 * intensity and persists it under the key rosyValue. RosyFactory creates params from its own
 * rosyValue field.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imagefilters.params.BaseParams;

import java.io.IOException;

public class ImageFilterRosy extends ImageFilter {


    /**
     * Shared across calls; the reset and setIntensity order in applyRosy keeps each call from
     * inheriting the previous intensity.
     */
    private RosyCurve rosyFilter = null;

    ImageFilterRosy() {
        rosyFilter = new RosyCurve();
    }

    @Override
    public Bitmap apply(Bitmap bitmap, BaseParams param) {
        applyRosy(bitmap, (RosyParams) param);
        return bitmap;
    }

    public Bitmap applyRosy(Bitmap bitmap, final RosyParams params) {
        if (params == null) {
            return bitmap;
        }

        int imageW = bitmap.getWidth();
        int imageH = bitmap.getHeight();

        float ratio = params.getRosyValue();

        // reset is called before setIntensity so every call starts from the same curve state.
        rosyFilter.reset();
        rosyFilter.setIntensity(ratio);

        // The native routine receives the curve array exactly as RosyCurve returns it.
        float[] curves = rosyFilter.getCurves();

        nativeApplyFilter(bitmap, imageW, imageH, curves);
        return bitmap;
    }

    protected native void nativeApplyFilter(Bitmap bitmap, int w, int h,
                                            final float[] curves);

    public static class RosyParams extends BaseParams {
        private float rosyValue = 1;

        public RosyParams() {
            super("ROSY");
        }

        /**
         * Unlike the public constructor, this one passes the given name to the base class.
         */
        RosyParams(String name, float v) {
            super(name);
            this.rosyValue = v;
        }

        public float getRosyValue() {
            return rosyValue;
        }

        public void setRosyValue(float rosyValue) {
            this.rosyValue = rosyValue;
        }

        @Override
        public void deSerialize(JSONObject root) {
            this.rosyValue = root.getFloat("rosyValue");
        }

        @Override
        public void serialize(JsonWriter jw) throws IOException {
            jw.name("PARAMETER");
            jw.beginObject();
            jw.name("rosyValue");
            jw.value(rosyValue);
            jw.endObject();
        }
    }

    /**
     * rosyValue is never assigned in this class, so it stays 0 and createParams builds RosyParams
     * with intensity 0, not the public constructor's 1.
     */
    static class RosyFactory implements FilterInfo<RosyParams> {


        private float rosyValue;

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterRosy.class;
        }

        @Override
        public String getKey() {
            return "ROSY";
        }

        @Override
        public int getNameResId() {
            return ResIdsSecondary.rosy;
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.rosy;
        }

        @Override
        public RosyParams createParams() {
            return new RosyParams("ROSY", this.rosyValue);
        }
    }

    @Override
    public String getName() {
        return "ROSY";
    }
}
