/*
 * Leaves images unchanged: the constructor keeps neither its context nor its host, and apply
 * returns the bitmap it was given.
 */
package com.fenvaro.photos.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.render.Host;

/**
 * Registered by name only: the editor's screens build no parameters for it, so it leaves the
 * bitmap as it is.
 */
public class ImageFilterRsEffect extends ImageFilter<ImageFilterRsEffect.RsEffectParams> {

    /**
     * Both arguments are dropped, so the object holds no state.
     */
    ImageFilterRsEffect(Context context, Host host) {
    }

    @Override
    public Bitmap apply(Bitmap bitmap, RsEffectParams params) {
        // Params are ignored, and a null input comes back as null.
        return bitmap;
    }

    @Override
    public String getName() {
        return "RS_EFFECT";
    }

    public static class RsEffectParams extends BaseParams {
        public RsEffectParams() {
            super("RS_EFFECT");
        }
    }

    static class RsEffectFactory implements FilterInfo<RsEffectParams> {
        @Override
        public int getNameResId() {
            return ResIdsSecondary.rsEffect;
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterRsEffect.class;
        }

        @Override
        public String getKey() {
            return "RS_EFFECT";
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.rsEffect;
        }

        @Override
        public RsEffectParams createParams() {
            // Each call gives a new params object holding only the name "RS_EFFECT", the same
            // string that getKey and getName return.
            return new RsEffectParams();
        }
    }
}
