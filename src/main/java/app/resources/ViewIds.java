package app.resources;

/** View ids of this part, under the names its code reads. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int itemImage = sweet.selfie.beauty.camera.R.id.itemImage;
    public static final int itemSelectedMark = sweet.selfie.beauty.camera.R.id.itemSelectedMark;
}
