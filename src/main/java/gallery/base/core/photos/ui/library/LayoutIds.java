package gallery.base.core.photos.ui.library;

/** Layouts of this part, under the names its code reads. */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int activity_slide_show = sweet.selfie.beauty.camera.R.layout.activity_slide_show;
}
