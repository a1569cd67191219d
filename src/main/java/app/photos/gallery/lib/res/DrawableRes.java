/*
 * Maps drawable resources from the app's R class onto names the gallery code reads. Every icon
 * comes as a Dark and a Light constant, and the camel-case names stand for the underscored file
 * names.
 */
package app.photos.gallery.lib.res;

/** Drawables of this part, under the names its code reads. */
public final class DrawableRes {

    private DrawableRes() {
    }

    /**
     * Each Dark/Light pair reads two distinct drawables, so the caller must choose which of the
     * two to use.
     */
    public static final int navigationIconDark = sweet.selfie.beauty.camera.R.drawable.navigation_icon_dark;
    public static final int navigationIconLight = sweet.selfie.beauty.camera.R.drawable.navigation_icon_light;
    public static final int selectAllIconDark = sweet.selfie.beauty.camera.R.drawable.select_all_icon_dark;
    public static final int selectAllIconLight = sweet.selfie.beauty.camera.R.drawable.select_all_icon_light;
    public static final int selectExitIconDark = sweet.selfie.beauty.camera.R.drawable.select_exit_icon_dark;
    public static final int selectExitIconLight = sweet.selfie.beauty.camera.R.drawable.select_exit_icon_light;
    public static final int themeActionIconDark = sweet.selfie.beauty.camera.R.drawable.theme_action_icon_dark;
    public static final int themeActionIconLight = sweet.selfie.beauty.camera.R.drawable.theme_action_icon_light;
}
