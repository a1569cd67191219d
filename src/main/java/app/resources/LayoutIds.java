package app.resources;

/** Layouts of this part, under the names its code reads. */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int cutoutItem = sweet.selfie.beauty.camera.R.layout.cutout_item;
}
