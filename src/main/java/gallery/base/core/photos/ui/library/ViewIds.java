package gallery.base.core.photos.ui.library;

/** View ids of this part, under the names its code reads. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int slide_show_view_pager = sweet.selfie.beauty.camera.R.id.slide_show_view_pager;
}
