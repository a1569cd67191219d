package app.photos.gallery.lib.res;

/** Layouts of this part, under the names its code reads. */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int albumActivity = sweet.selfie.beauty.camera.R.layout.album_activity;
}
