package app.ui.res;

/** Drawables of this part, under the names its code reads. */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int endHandle = sweet.selfie.beauty.camera.R.drawable.end_handle;
    public static final int patternBackground = sweet.selfie.beauty.camera.R.drawable.pattern_background;
    public static final int rotateHandle = sweet.selfie.beauty.camera.R.drawable.rotate_handle;
    public static final int startHandle = sweet.selfie.beauty.camera.R.drawable.start_handle;
}
