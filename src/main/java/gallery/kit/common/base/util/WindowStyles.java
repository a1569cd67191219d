package gallery.kit.common.base.util;

/** Styles of this part, under the names its code reads. */
public final class WindowStyles {

    private WindowStyles() {
    }

    public static final int setDarkStatusBar = sweet.selfie.beauty.camera.R.style.setDarkStatusBar;
    public static final int setLightStatusBar = sweet.selfie.beauty.camera.R.style.setLightStatusBar;
}
