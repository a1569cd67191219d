/*
 * Mirrors ImageFilterContrast but goes through its own native method. The descriptor reports the
 * same CONTRAST key, icon and name resources and NamedParams, and apply casts the params to
 * SharpenParams before passing the bitmap, its size and the value to native code.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.params.NamedParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;

public class ImageFilterContrastEdge extends ImageFilter {
    ImageFilterContrastEdge() {
    }

    static class ContrastEdgeDescriptor implements FilterInfo<SharpenParams> {
        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterContrastEdge.class;
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.contrastIcon;
        }

        @Override
        public int getNameResId() {
            return ResIdsSecondary.contrastName;
        }

        @Override
        public String getKey() {
            return "CONTRAST";
        }

        @Override
        public SharpenParams createParams() {
            // Each call returns new params, so descriptors never share a params object.
            return new NamedParams("CONTRAST", 0, -100, 100);
        }
    }

    @Override
    public Bitmap apply(Bitmap src, BaseParams params) {
        return applyContrastEdgeFilter(src, (SharpenParams) params);
    }

    public Bitmap applyContrastEdgeFilter(Bitmap bitmap, SharpenParams sharpenParams) {
        // Null params or a null bitmap skip the native call and return the bitmap argument.
        if (sharpenParams == null) {
            return bitmap;
        }
        if (bitmap != null) {
            // The value widens to float, so -25 becomes -25.0.
            nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), (float) sharpenParams.getValue());
        }
        return bitmap;
    }

    protected native void nativeApplyFilter(Bitmap bitmap, int width, int height, float value);

    @Override
    public String getName() {
        return "CONTRAST";
    }
}
