package app.photos.gallery.common.res;

/** Colours of this part, under the names its code reads. */
public final class ColorRes {

    private ColorRes() {
    }

    public static final int sub_title_text = sweet.selfie.beauty.camera.R.color.sub_title_text;
    public static final int title_text = sweet.selfie.beauty.camera.R.color.title_text;
}
