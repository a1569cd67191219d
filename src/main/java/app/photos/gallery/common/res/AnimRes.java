package app.photos.gallery.common.res;

/** Animations of this part, under the names its code reads. */
public final class AnimRes {

    private AnimRes() {
    }

    public static final int slideIn = sweet.selfie.beauty.camera.R.anim.slide_in;
    public static final int slideOut = sweet.selfie.beauty.camera.R.anim.slide_out;
}
