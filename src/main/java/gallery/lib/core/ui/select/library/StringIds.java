/*
 * Republishes seven string ids of the select screen as constants: the confirm label, count texts
 * in dark and light variants plus a suffix, and three hint variants numbered 0 to 2.
 */
package gallery.lib.core.ui.select.library;

/** Strings of this part, under the names its code reads. */
public final class StringIds {

    private StringIds() {
    }

    public static final int select_confirm = sweet.selfie.beauty.camera.R.string.select_confirm;
    public static final int select_count_dark = sweet.selfie.beauty.camera.R.string.select_count_dark;
    public static final int select_count_light = sweet.selfie.beauty.camera.R.string.select_count_light;
    public static final int select_count_suffix = sweet.selfie.beauty.camera.R.string.select_count_suffix;
    public static final int select_hint_type_0 = sweet.selfie.beauty.camera.R.string.select_hint_type_0;
    public static final int select_hint_type_1 = sweet.selfie.beauty.camera.R.string.select_hint_type_1;
    public static final int select_hint_type_2 = sweet.selfie.beauty.camera.R.string.select_hint_type_2;
}
