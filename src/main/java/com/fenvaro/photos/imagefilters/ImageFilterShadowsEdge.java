/*
 * Runs a native shadows-edge pass on a bitmap in place, giving it the params' integer value as a
 * float. The factory creates NamedParams in the range -100 to 100 under the key SHADOWS_EDGE, and
 * apply casts incoming params to SharpenParams.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.params.NamedParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;

public class ImageFilterShadowsEdge extends ImageFilter {

    ImageFilterShadowsEdge() {
    }

    @Override
    public Bitmap apply(Bitmap bitmap, BaseParams param) {
        applyShadowsEdge(bitmap, (SharpenParams) param);
        return bitmap;
    }

    public Bitmap applyShadowsEdge(Bitmap bitmap, final SharpenParams params) {
        if (params == null) {
            return bitmap;
        }

        int imageW = bitmap.getWidth();
        int imageH = bitmap.getHeight();
        // The value is passed unscaled, widened from int to float.
        float value = params.getValue();
        nativeApplyFilter(bitmap, imageW, imageH, value);
        return bitmap;
    }

    protected native void nativeApplyFilter(Bitmap bitmap, int w, int h,
                                            float value);

    static class ShadowsEdgeFactory implements FilterInfo<SharpenParams> {

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterShadowsEdge.class;
        }

        @Override
        public String getKey() {
            return "SHADOWS_EDGE";
        }

        /**
         * Uses the same name and icon resources as the shadows filter.
         */
        @Override
        public int getNameResId() {
            return ResIdsSecondary.shadows;
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.shadows;
        }

        @Override
        public SharpenParams createParams() {
            // The key string matches getKey and getName.
            return new NamedParams("SHADOWS_EDGE", 0, -100, 100);
        }
    }

    @Override
    public String getName() {
        return "SHADOWS_EDGE";
    }
}
