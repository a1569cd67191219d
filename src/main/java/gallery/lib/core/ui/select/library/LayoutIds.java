package gallery.lib.core.ui.select.library;

/** Layouts of this part, under the names its code reads. */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int activity_select_dark = sweet.selfie.beauty.camera.R.layout.activity_select_dark;
    public static final int activity_select_light = sweet.selfie.beauty.camera.R.layout.activity_select_light;
}
