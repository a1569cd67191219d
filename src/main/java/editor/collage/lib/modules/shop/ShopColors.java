/*
 * Republishes the status bar and navigation bar colours, each in a default and an alternate
 * variant, from the app's resource class as constants.
 */
package editor.collage.lib.modules.shop;

/** Colours of this part, under the names its code reads. */
public final class ShopColors {

    private ShopColors() {
    }

    public static final int navigationBarAlt = sweet.selfie.beauty.camera.R.color.navigationBarAlt;
    public static final int navigationBarDefault = sweet.selfie.beauty.camera.R.color.navigationBarDefault;
    public static final int statusBarAlt = sweet.selfie.beauty.camera.R.color.statusBarAlt;
    public static final int statusBarDefault = sweet.selfie.beauty.camera.R.color.statusBarDefault;
}
