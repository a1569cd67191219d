package gallery.kit.common.ui.photos.library;

/** Colours of this part, under the names its code reads. */
public final class ColorIds {

    private ColorIds() {
    }

    public static final int statusBar = sweet.selfie.beauty.camera.R.color.statusBar;
    public static final int windowBackground = sweet.selfie.beauty.camera.R.color.windowBackground;
    public static final int zoomNavigationBar = sweet.selfie.beauty.camera.R.color.zoomNavigationBar;
    public static final int zoomStatusBar = sweet.selfie.beauty.camera.R.color.zoomStatusBar;
}
