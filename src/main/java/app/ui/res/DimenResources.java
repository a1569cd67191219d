package app.ui.res;

/** Dimensions of this part, under the names its code reads. */
public final class DimenResources {

    private DimenResources() {
    }

    public static final int dashStrokeWidth = sweet.selfie.beauty.camera.R.dimen.dashStrokeWidth;
    public static final int handleSize = sweet.selfie.beauty.camera.R.dimen.handleSize;
    public static final int pointRadius = sweet.selfie.beauty.camera.R.dimen.pointRadius;
}
