package app.photos.gallery.lib.res;

/** Strings of this part, under the names its code reads. */
public final class StringRes {

    private StringRes() {
    }

    public static final int selectedSizeText = sweet.selfie.beauty.camera.R.string.selectedSizeText;
}
