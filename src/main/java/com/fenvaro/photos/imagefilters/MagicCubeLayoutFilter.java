/*
 * Passes images through untouched: apply returns its input, and the context given to the
 * constructor is not kept.
 */
package com.fenvaro.photos.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.BaseParams;

/**
 * Registered by name only: the editor's screens build no parameters for it, so it leaves the
 * bitmap as it is.
 */
public class MagicCubeLayoutFilter extends ImageFilter<MagicCubeLayoutFilter.MagicCubeLayoutParams> {

    /**
     * The context is dropped, so the filter holds no state.
     */
    MagicCubeLayoutFilter(Context context) {
    }

    @Override
    public Bitmap apply(Bitmap bitmap, MagicCubeLayoutParams params) {
        // Params are ignored, and a null bitmap comes back as null.
        return bitmap;
    }

    @Override
    public String getName() {
        return "MAGIC_CUBE_LAYOUT";
    }

    public static class MagicCubeLayoutParams extends BaseParams {
        public MagicCubeLayoutParams() {
            super("MAGIC_CUBE_LAYOUT");
        }
    }

    static class MagicCubeLayoutFactory implements FilterInfo<MagicCubeLayoutParams> {
        @Override
        public int getNameResId() {
            return ResIdsSecondary.magicCubeLayout;
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return MagicCubeLayoutFilter.class;
        }

        @Override
        public String getKey() {
            return "MAGIC_CUBE_LAYOUT";
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.magicCubeLayout;
        }

        @Override
        public MagicCubeLayoutParams createParams() {
            // Each call builds a new params object with no fields, named "MAGIC_CUBE_LAYOUT" to
            // match getKey and getName.
            return new MagicCubeLayoutParams();
        }
    }
}
