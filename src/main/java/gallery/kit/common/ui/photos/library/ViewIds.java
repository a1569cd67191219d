package gallery.kit.common.ui.photos.library;

/** View ids of this part, under the names its code reads. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int detailContainer = sweet.selfie.beauty.camera.R.id.detailContainer;
    public static final int mainContainer = sweet.selfie.beauty.camera.R.id.mainContainer;
    public static final int multiPickContainer = sweet.selfie.beauty.camera.R.id.multiPickContainer;
}
