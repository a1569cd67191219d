package gallery.core.lib.photos.library.main;

/** Colours of this part, under the names its code reads. */
public final class ColorIds {

    private ColorIds() {
    }

    public static final int navigationBarColor = sweet.selfie.beauty.camera.R.color.navigationBarColor;
    public static final int statusBarColor = sweet.selfie.beauty.camera.R.color.statusBarColor;
}
