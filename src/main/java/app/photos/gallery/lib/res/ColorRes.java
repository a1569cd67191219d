/*
 * Maps colour resources from the app's R class onto names the gallery code reads. Every colour
 * comes as a paired Dark and Light constant, and the class holds only static constants.
 */
package app.photos.gallery.lib.res;

/** Colours of this part, under the names its code reads. */
public final class ColorRes {

    private ColorRes() {
    }

    public static final int barBackgroundDark = sweet.selfie.beauty.camera.R.color.barBackgroundDark;
    public static final int barBackgroundLight = sweet.selfie.beauty.camera.R.color.barBackgroundLight;
    public static final int selectTitleDark = sweet.selfie.beauty.camera.R.color.selectTitleDark;
    public static final int selectTitleLight = sweet.selfie.beauty.camera.R.color.selectTitleLight;
    public static final int toolbarTitleDark = sweet.selfie.beauty.camera.R.color.toolbarTitleDark;
    public static final int toolbarTitleLight = sweet.selfie.beauty.camera.R.color.toolbarTitleLight;
}
