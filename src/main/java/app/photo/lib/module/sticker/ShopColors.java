package app.photo.lib.module.sticker;

/** Colours of this part, under the names its code reads. */
public final class ShopColors {

    private ShopColors() {
    }

    public static final int custom_background = sweet.selfie.beauty.camera.R.color.custom_background;
}
