package app.constants;

/** Colours of this part, under the names its code reads. */
public final class ShopColors {

    private ShopColors() {
    }

    public static final int CUSTOM_NORMAL = sweet.selfie.beauty.camera.R.color.CUSTOM_NORMAL;
    public static final int CUSTOM_SELECTED = sweet.selfie.beauty.camera.R.color.CUSTOM_SELECTED;
    public static final int DEFAULT_NORMAL = sweet.selfie.beauty.camera.R.color.DEFAULT_NORMAL;
    public static final int DEFAULT_SELECTED = sweet.selfie.beauty.camera.R.color.DEFAULT_SELECTED;
}
