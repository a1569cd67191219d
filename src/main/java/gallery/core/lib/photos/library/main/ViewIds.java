package gallery.core.lib.photos.library.main;

/** View ids of this part, under the names its code reads. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int fragmentContainer = sweet.selfie.beauty.camera.R.id.fragmentContainer;
}
