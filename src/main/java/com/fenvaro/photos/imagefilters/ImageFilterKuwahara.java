/*
 * Keeps the bitmap as passed: apply ignores its params and returns the same object, and
 * KuwaharaParams holds nothing beyond the name its constructor gives.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.BaseParams;

/**
 * Registered by name only: the editor's screens build no parameters for it, so it leaves the
 * bitmap as it is.
 */
public class ImageFilterKuwahara extends ImageFilter<ImageFilterKuwahara.KuwaharaParams> {

    ImageFilterKuwahara() {
    }

    @Override
    public Bitmap apply(Bitmap bitmap, KuwaharaParams params) {
        // Null input or null params are returned as they came, without any checks.
        return bitmap;
    }

    @Override
    public String getName() {
        return "KUWAHARA";
    }

    public static class KuwaharaParams extends BaseParams {
        public KuwaharaParams() {
            super("KUWAHARA");
        }
    }

    static class KuwaharaFactory implements FilterInfo<KuwaharaParams> {
        @Override
        public int getNameResId() {
            return ResIdsSecondary.kuwahara;
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterKuwahara.class;
        }

        @Override
        public String getKey() {
            return "KUWAHARA";
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.kuwahara;
        }

        @Override
        public KuwaharaParams createParams() {
            // Each call makes a new params object with no fields, named "KUWAHARA" to match
            // getKey.
            return new KuwaharaParams();
        }
    }
}
