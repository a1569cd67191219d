/*
 * Feeds a bitmap and one fully saturated colour to native code and returns the same bitmap; the
 * colour's hue comes from a single integer value. BwDescriptor creates BwParams, a SharpenParams
 * bounded to -100..100 that stores the value under Value. apply casts the params, turns the value
 * into red, green and blue bytes, and passes them with the bitmap size to native code.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;

import java.io.IOException;

public class ImageFilterBw extends ImageFilter {
    ImageFilterBw() {
    }

    static class BwDescriptor implements FilterInfo<SharpenParams> {
        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterBw.class;
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.bwIcon;
        }

        @Override
        public int getNameResId() {
            return ResIdsSecondary.bwName;
        }

        @Override
        public String getKey() {
            return "BWFILTER";
        }

        @Override
        public SharpenParams createParams() {
            return new BwParams();
        }
    }

    /**
     * Being private and nested, it is created only by this class's descriptor; the value field it
     * reads and writes is inherited from SharpenParams.
     */
    private static class BwParams extends SharpenParams {
        public BwParams() {
            super("BWFILTER");
        }

        @Override
        public int getMaxValue() {
            return 100;
        }

        @Override
        public int getMinValue() {
            return -100;
        }

        @Override
        public void deSerialize(JSONObject paramObject) {
            this.value = paramObject.getIntValue("Value");
        }

        @Override
        public void serialize(JsonWriter jsonWriter) throws IOException {
            jsonWriter.name("PARAMETER");
            jsonWriter.beginObject();
            jsonWriter.name("Value");
            jsonWriter.value(this.value);
            jsonWriter.endObject();
        }
    }

    @Override
    public Bitmap apply(Bitmap src, BaseParams params) {
        return applyBwFilter(src, (SharpenParams) params);
    }

    public Bitmap applyBwFilter(Bitmap bitmap, SharpenParams sharpenParams) {
        // Null params leave the bitmap unchanged and skip the native call.
        if (sharpenParams == null) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Hue is the value plus 155, so -100 gives 55, 0 gives 155 and 100 gives 255, all inside
        // the 0 to 360 hue range.
        int color = Color.HSVToColor(new float[]{(float) (sharpenParams.getValue() + 155), 1.0f, 1.0f});
        // Shifts pull the red, green and blue bytes out of the packed ARGB colour.
        nativeApplyFilter(bitmap, width, height, color >> 16 & 255, color >> 8 & 255, color & 255);
        return bitmap;
    }

    protected native void nativeApplyFilter(Bitmap bitmap, int width, int height, int red, int green, int blue);

    @Override
    public String getName() {
        return "BWFILTER";
    }
}
