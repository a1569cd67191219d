package app.gallery.common.core.res;

/** Dimensions of this part, under the names its code reads. */
public final class DimenRes {

    private DimenRes() {
    }

    public static final int dialog_title_drawable_padding = sweet.selfie.beauty.camera.R.dimen.dialog_title_drawable_padding;
}
