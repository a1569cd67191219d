package gallery.base.core.photos.ui.library;

/** Strings of this part, under the names its code reads. */
public final class StringIds {

    private StringIds() {
    }

    public static final int permission_required_message = sweet.selfie.beauty.camera.R.string.permission_required_message;
}
