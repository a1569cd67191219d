package app.photo.lib.shop.sticker;

/** Drawables of this part, under the names its code reads. */
public final class ShopDrawables {

    private ShopDrawables() {
    }

    public static final int PHOTO_PLACEHOLDER = sweet.selfie.beauty.camera.R.drawable.photo_placeholder;
    public static final int STICKER_PLACEHOLDER = sweet.selfie.beauty.camera.R.drawable.sticker_placeholder;
}
