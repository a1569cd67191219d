package gallery.res;

/** Strings of this part, under the names its code reads. */
public final class StringIds {

    private StringIds() {
    }

    public static final int selected_all = sweet.selfie.beauty.camera.R.string.selected_all;
}
