package app.layoutres;

/** Dimensions of this part, under the names its code reads. */
public final class Dimens {

    private Dimens() {
    }

    public static final int minSize = sweet.selfie.beauty.camera.R.dimen.minSize;
    public static final int strokeWidth = sweet.selfie.beauty.camera.R.dimen.strokeWidth;
    public static final int textSize = sweet.selfie.beauty.camera.R.dimen.textSize;
}
