package app.ui.res;

/** Colours of this part, under the names its code reads. */
public final class ColorResources {

    private ColorResources() {
    }

    public static final int accent = sweet.selfie.beauty.camera.R.color.accent;
}
