/*
 * Maps colour resources from the app's R class onto status-bar and navigation-bar names, each in a
 * Dark and a Light variant. It holds only static constants.
 */
package app.photos.lib.sticker.shop;

/** Colours of this part, under the names its code reads. */
public final class ShopColors {

    private ShopColors() {
    }

    public static final int navigationBarDark = sweet.selfie.beauty.camera.R.color.navigationBarDark;
    public static final int navigationBarLight = sweet.selfie.beauty.camera.R.color.navigationBarLight;
    public static final int statusBarDark = sweet.selfie.beauty.camera.R.color.statusBarDark;
    public static final int statusBarLight = sweet.selfie.beauty.camera.R.color.statusBarLight;
}
