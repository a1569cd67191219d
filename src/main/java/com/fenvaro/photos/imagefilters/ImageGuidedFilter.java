/*
 * Wraps a native in-place bitmap filter under the key "guidedFilter". The descriptor builds
 * GuidedFilterParams, which hold one float that serialize writes inside a "PARAMETER" object and
 * deSerialize reads back. apply casts the generic params and passes the bitmap, its size and the
 * value truncated to int to the native call, then returns the same bitmap.
 */
package com.fenvaro.photos.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.JsonWriter;

import com.fenvaro.photos.imagefilters.params.BaseParams;

import java.io.IOException;

import com.alibaba.fastjson.JSONObject;

public class ImageGuidedFilter extends ImageFilter {

    /**
     * Describes the "guidedFilter" entry; createFilter builds params from value, which starts
     * at 1.0f, so new params start at 1.0f.
     */
    public static class GuidedFilterDescriptor implements ImageFilter.FilterInfo<GuidedFilterParams> {
        private float value = 1.0f;

        @Override
        public String getKey() {
            return "guidedFilter";
        }

        @Override
        public int getNameResId() {
            return ResIdsPrimary.guidedFilterTitle;
        }

        @Override
        public int getIconResId() {
            return ResIdsSecondary.guidedFilterIcon;
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageGuidedFilter.class;
        }

        @Override
        public GuidedFilterParams createParams() {
            return new GuidedFilterParams("guidedFilter", this.value);
        }
    }

    public static class GuidedFilterParams extends BaseParams {
        private float guidedValue = 1.0f;

        public float getGuidedValue() {
            return this.guidedValue;
        }

        public GuidedFilterParams() {
            super("guidedFilter");
        }

        /**
         * Only value is kept; the name passed in is ignored.
         */
        public GuidedFilterParams(String name, float value) {
            super("guidedFilter");
            this.guidedValue = value;
        }

        @Override
        public void deSerialize(JSONObject json) {
            this.guidedValue = json.getFloat("guidedValue");
        }

        @Override
        public void serialize(JsonWriter JsonWriter) throws IOException {
            JsonWriter.name("PARAMETER");
            JsonWriter.beginObject();
            JsonWriter.name("guidedValue");
            JsonWriter.value(this.guidedValue);
            JsonWriter.endObject();
        }
    }

    // Filters the bitmap in place with the given guided value.
    public native void nativeApplyFilter(Bitmap bitmap, int width, int height, int guidedValue);

    ImageGuidedFilter(Context context) {
    }

    @Override
    public Bitmap apply(Bitmap src, BaseParams params) {
        // Params of another BaseParams subclass throw ClassCastException here. A null passes the
        // cast, and src comes back unchanged.
        return applyGuidedFilter(src, (GuidedFilterParams) params);
    }

    public Bitmap applyGuidedFilter(Bitmap src, GuidedFilterParams params) {
        if (params == null) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        // The cast truncates toward zero, so 2.7f gives 2 and 0.9f gives 0. The native call
        // filters src itself, so the returned object is the input bitmap.
        nativeApplyFilter(src, w, h, (int) params.getGuidedValue());
        return src;
    }

    @Override
    public String getName() {
        return "guidedFilter";
    }
}
