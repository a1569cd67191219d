package app.constants;

/** Drawables of this part, under the names its code reads. */
public final class ShopDrawables {

    private ShopDrawables() {
    }

    public static final int ICON_ARROW_DOWN = sweet.selfie.beauty.camera.R.drawable.icon_arrow_down;
    public static final int ICON_ARROW_UP = sweet.selfie.beauty.camera.R.drawable.icon_arrow_up;
    public static final int PLACEHOLDER = sweet.selfie.beauty.camera.R.drawable.placeholder;
}
