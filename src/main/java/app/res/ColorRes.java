/*
 * Maps background and toolbar-background colours from the app's R class, one dark and one light
 * each, onto the names the code reads. It holds only static constants.
 */
package app.res;

/** Colours of this part, under the names its code reads. */
public final class ColorRes {

    private ColorRes() {
    }

    public static final int darkBackground = sweet.selfie.beauty.camera.R.color.darkBackground;
    public static final int darkToolbarBackground = sweet.selfie.beauty.camera.R.color.darkToolbarBackground;
    public static final int lightBackground = sweet.selfie.beauty.camera.R.color.lightBackground;
    public static final int lightToolbarBackground = sweet.selfie.beauty.camera.R.color.lightToolbarBackground;
}
