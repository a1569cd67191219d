/*
 * Gives the code four drawable ids from the app's R class under fixed names. The class holds only
 * these static constants and cannot be instantiated.
 */
package app.constants;

/** Drawables of this part, under the names its code reads. */
public final class ImageIds {

    private ImageIds() {
    }

    public static final int colorPlaceholder = sweet.selfie.beauty.camera.R.drawable.color_placeholder;
    public static final int colorSelected = sweet.selfie.beauty.camera.R.drawable.color_selected;
    public static final int colorSelectedDefault = sweet.selfie.beauty.camera.R.drawable.color_selected_default;
    public static final int thumbPlaceholder = sweet.selfie.beauty.camera.R.drawable.thumb_placeholder;
}
