/*
 * Hands a bitmap and a single integer setting to native code and returns the same bitmap;
 * ContrastDescriptor supplies NamedParams under the CONTRAST key, and apply casts them to
 * SharpenParams.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.params.NamedParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;

public class ImageFilterContrast extends ImageFilter {
    ImageFilterContrast() {
    }

    static class ContrastDescriptor implements FilterInfo<SharpenParams> {
        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterContrast.class;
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
            // Fresh params on each call, so editing one set never touches another.
            return new NamedParams("CONTRAST", 0, -100, 100);
        }
    }

    @Override
    public Bitmap apply(Bitmap src, BaseParams params) {
        return applyContrastFilter(src, (SharpenParams) params);
    }

    public Bitmap applyContrastFilter(Bitmap bitmap, SharpenParams sharpenParams) {
        // Null params or a null bitmap return the input as given, without a native call.
        if (sharpenParams == null) {
            return bitmap;
        }
        if (bitmap != null) {
            // The integer value is widened to float for the native call, so 40 arrives as 40.0.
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
