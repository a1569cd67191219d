/*
 * Removes edges from a bitmap in place by passing an integer level to a native routine, and
 * defines the parameter object and factory that create and persist that level. apply casts the
 * generic params and delegates to applyRemoveEdges, which uses the processState field as a busy
 * flag. The flag is cleared before the native call and replaced by the native return value, so a
 * native result of 0 makes later calls return the bitmap untouched.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imagefilters.params.BaseParams;

import java.io.IOException;

public class ImageFilterRemoveEdges extends ImageFilter {

    ImageFilterRemoveEdges() {
    }

    @Override
    public Bitmap apply(Bitmap bitmap, BaseParams param) {
        // The cast throws ClassCastException if the caller passes params of another filter's type.
        applyRemoveEdges(bitmap, (RemoveEdgesParams) param);
        return bitmap;
    }

    public Bitmap applyRemoveEdges(Bitmap bitmap, final RemoveEdgesParams params) {
        if (params == null) {
            return bitmap;
        }
        // A state of 0 means a pass is already under way or the last native pass returned 0, so
        // the bitmap comes back unchanged.
        if (processState == 0)
            return bitmap;

        processState = 0;
        params.setApplying(0);

        int imageW = bitmap.getWidth();
        int imageH = bitmap.getHeight();

        // The float edge value is truncated toward zero, so 2.7 becomes level 2 and 0.9 becomes
        // level 0.
        int levels = (int) params.getEdgeValue();

        // The native return value becomes the new state and decides whether the next call runs.
        processState = nativeApplyFilter(bitmap, imageW, imageH, levels);

        params.setApplying(1);

        return bitmap;
    }

    // 0 while a native pass is running
    private int processState = 1;

    protected native int nativeApplyFilter(Bitmap bitmap, int imagew, int imageh,
                                           int levels);

    /**
     * Holds one float edge value that is written to and read from a JSON object under the key
     * removeEdgeValue.
     */
    public static class RemoveEdgesParams extends BaseParams {

        private float edgeValue = 1;

        public RemoveEdgesParams() {
            super("RemoveEdges");
        }

        /**
         * The name argument is not used, so the params name is always RemoveEdges.
         */
        public RemoveEdgesParams(String name, float v) {
            super("RemoveEdges");
            this.edgeValue = v;
        }

        public float getEdgeValue() {
            return edgeValue;
        }

        public void setApplying(int applying) {

        }

        @Override
        public void deSerialize(JSONObject root) {
            this.edgeValue = root.getFloatValue("removeEdgeValue");
        }

        @Override
        public void serialize(JsonWriter jw) throws IOException {
            // The value is nested in an object named PARAMETER; deSerialize reads the inner key
            // from the object it is given.
            jw.name("PARAMETER");
            jw.beginObject();
            jw.name("removeEdgeValue");
            jw.value(edgeValue);
            jw.endObject();
        }
    }

    /**
     * Supplies the filter class, lookup key, resource ids and default params for this filter.
     */
    public static class RemoveEdgesFactory implements FilterInfo<RemoveEdgesParams> {

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            // This factory reports ImageFilterRemoveEdges as its filter class.
            return ImageFilterRemoveEdges.class;
        }

        @Override
        public String getKey() {
            return "RemoveEdges";
        }

        @Override
        public int getNameResId() {
            return ResIdsSecondary.removeEdges;
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.removeEdges;
        }

        @Override
        public RemoveEdgesParams createParams() {
            // The no-argument constructor keeps the default edge value.
            return new RemoveEdgesParams();
        }
    }

    @Override
    public String getName() {
        return "RemoveEdges";
    }
}
