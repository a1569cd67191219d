package app.photo.lib.module.sticker;

/** Drawables of this part, under the names its code reads. */
public final class ShopDrawables {

    private ShopDrawables() {
    }

    public static final int photo_editor_ic_sticker_add = sweet.selfie.beauty.camera.R.drawable.photo_editor_ic_sticker_add;
}
