/*
 * Maps layout resources from the app's R class onto names the gallery, picker and dialog code
 * reads, for inflating. It holds only static constants behind a private constructor.
 */
package app.res;

/** Layouts of this part, under the names its code reads. */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int activity_action_view = sweet.selfie.beauty.camera.R.layout.activity_action_view;
    public static final int activity_picker = sweet.selfie.beauty.camera.R.layout.activity_picker;
    public static final int activity_select = sweet.selfie.beauty.camera.R.layout.activity_select;
    /**
     * Only albumItem, createAlbum and fragmentTimeLocation are camel-case names for underscored
     * files. The rest use the file name as it is.
     */
    public static final int albumItem = sweet.selfie.beauty.camera.R.layout.album_item;
    /**
     * bottom and bottom_control_bar are two separate layouts.
     */
    public static final int bottom = sweet.selfie.beauty.camera.R.layout.bottom;
    public static final int bottom_control_bar = sweet.selfie.beauty.camera.R.layout.bottom_control_bar;
    public static final int createAlbum = sweet.selfie.beauty.camera.R.layout.create_album;
    public static final int detail_dialog = sweet.selfie.beauty.camera.R.layout.detail_dialog;
    public static final int dialog_decryption = sweet.selfie.beauty.camera.R.layout.dialog_decryption;
    public static final int dialog_move_to_private = sweet.selfie.beauty.camera.R.layout.dialog_move_to_private;
    public static final int dialog_privacy_tips = sweet.selfie.beauty.camera.R.layout.dialog_privacy_tips;
    /**
     * fragmentTimeLocation reads fragment_time_location_grid, not the fragment_time_location that
     * the constant fragment_time_location reads. The two are separate layouts, so swapping the
     * constants inflates the other one.
     */
    public static final int fragmentTimeLocation = sweet.selfie.beauty.camera.R.layout.fragment_time_location_grid;
    public static final int fragment_media_page = sweet.selfie.beauty.camera.R.layout.fragment_media_page;
    public static final int fragment_private = sweet.selfie.beauty.camera.R.layout.fragment_private;
    public static final int fragment_time_location = sweet.selfie.beauty.camera.R.layout.fragment_time_location;
    public static final int info = sweet.selfie.beauty.camera.R.layout.info;
    /**
     * item_album and item_album_secondary are distinct files, as are popup_album_item_grid and
     * popup_album_item_list below. albumItem reads album_item, a third file.
     */
    public static final int item_album = sweet.selfie.beauty.camera.R.layout.item_album;
    public static final int item_album_secondary = sweet.selfie.beauty.camera.R.layout.item_album_secondary;
    public static final int item_time_location = sweet.selfie.beauty.camera.R.layout.item_time_location;
    public static final int multi_picker_item = sweet.selfie.beauty.camera.R.layout.multi_picker_item;
    public static final int popup_album_item_grid = sweet.selfie.beauty.camera.R.layout.popup_album_item_grid;
    public static final int popup_album_item_list = sweet.selfie.beauty.camera.R.layout.popup_album_item_list;
    public static final int round_play_view = sweet.selfie.beauty.camera.R.layout.round_play_view;
}
