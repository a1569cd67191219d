package app.editor.res;

/** Dimensions of this part, under the names its code reads. */
public final class DimenResources {

    private DimenResources() {
    }

    public static final int handleRadius = sweet.selfie.beauty.camera.R.dimen.handleRadius;
}
