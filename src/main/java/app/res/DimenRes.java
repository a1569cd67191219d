package app.res;

/** Dimensions of this part, under the names its code reads. */
public final class DimenRes {

    private DimenRes() {
    }

    public static final int edgeSpacing = sweet.selfie.beauty.camera.R.dimen.edgeSpacing;
    public static final int spacing = sweet.selfie.beauty.camera.R.dimen.spacing;
    public static final int spanCount = sweet.selfie.beauty.camera.R.dimen.spanCount;
}
