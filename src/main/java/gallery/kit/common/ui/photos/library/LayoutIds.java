/*
 * Republishes four layout ids from the app's resource class as constants: a detail screen and the
 * single, multiple and zoomed pickers. The class holds no state and cannot be instantiated.
 */
package gallery.kit.common.ui.photos.library;

/** Layouts of this part, under the names its code reads. */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int activityDetailLayout = sweet.selfie.beauty.camera.R.layout.activity_detail_layout;
    public static final int activityMultiPicker = sweet.selfie.beauty.camera.R.layout.activity_multi_picker;
    public static final int activityPicker = sweet.selfie.beauty.camera.R.layout.activity_picker;
    public static final int activityPickerZoom = sweet.selfie.beauty.camera.R.layout.activity_picker_zoom;
}
