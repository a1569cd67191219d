package com.photos.lib.common.shop;

/** Drawables of this part, under the names its code reads. */
public final class ShopDrawables {

    private ShopDrawables() {
    }

    public static final int defaultThumbnail = sweet.selfie.beauty.camera.R.drawable.default_thumbnail;
}
