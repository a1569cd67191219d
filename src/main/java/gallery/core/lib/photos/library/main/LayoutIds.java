package gallery.core.lib.photos.library.main;

/** Layouts of this part, under the names its code reads. */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int galleryActivity = sweet.selfie.beauty.camera.R.layout.gallery_activity;
}
