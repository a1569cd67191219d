/*
 * Republishes the status bar and navigation bar colours of the select screen, each in a dark and a
 * light variant, from the app's resource class as constants.
 */
package gallery.lib.core.ui.select.library;

/** Colours of this part, under the names its code reads. */
public final class ColorIds {

    private ColorIds() {
    }

    public static final int navigation_bar_dark = sweet.selfie.beauty.camera.R.color.navigation_bar_dark;
    public static final int navigation_bar_light = sweet.selfie.beauty.camera.R.color.navigation_bar_light;
    public static final int status_bar_dark = sweet.selfie.beauty.camera.R.color.status_bar_dark;
    public static final int status_bar_light = sweet.selfie.beauty.camera.R.color.status_bar_light;
}
