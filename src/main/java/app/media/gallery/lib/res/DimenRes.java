package app.media.gallery.lib.res;

/** Dimensions of this part, under the names its code reads. */
public final class DimenRes {

    private DimenRes() {
    }

    public static final int dialog_width = sweet.selfie.beauty.camera.R.dimen.dialog_width;
}
