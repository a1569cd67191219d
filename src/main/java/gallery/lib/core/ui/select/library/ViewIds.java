/*
 * Republishes the seventeen view ids of the select screen from the app's resource class, listed by
 * name. A renamed resource then fails to compile here instead of at each place that reads it.
 */
package gallery.lib.core.ui.select.library;

/** View ids of this part, under the names its code reads. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int select_ad_container = sweet.selfie.beauty.camera.R.id.select_ad_container;
    /**
     * Four ids (list, panel, switcher and switcher bar) make up the album choosing part of the
     * screen.
     */
    public static final int select_album_list = sweet.selfie.beauty.camera.R.id.select_album_list;
    public static final int select_album_panel = sweet.selfie.beauty.camera.R.id.select_album_panel;
    public static final int select_album_switcher = sweet.selfie.beauty.camera.R.id.select_album_switcher;
    public static final int select_album_switcher_bar = sweet.selfie.beauty.camera.R.id.select_album_switcher_bar;
    public static final int select_back = sweet.selfie.beauty.camera.R.id.select_back;
    /**
     * This is a view id; StringIds.select_confirm in the same package has the same name but refers
     * to a string.
     */
    public static final int select_confirm = sweet.selfie.beauty.camera.R.id.select_confirm;
    public static final int select_dim = sweet.selfie.beauty.camera.R.id.select_dim;
    public static final int select_fragment_container = sweet.selfie.beauty.camera.R.id.select_fragment_container;
    public static final int select_hint = sweet.selfie.beauty.camera.R.id.select_hint;
    public static final int select_media_tabs = sweet.selfie.beauty.camera.R.id.select_media_tabs;
    public static final int select_picker_container = sweet.selfie.beauty.camera.R.id.select_picker_container;
    public static final int select_refresh = sweet.selfie.beauty.camera.R.id.select_refresh;
    /**
     * The selected list and the selection layout hold the media picked so far.
     */
    public static final int select_selected_list = sweet.selfie.beauty.camera.R.id.select_selected_list;
    public static final int select_selection_layout = sweet.selfie.beauty.camera.R.id.select_selection_layout;
    /**
     * Two media tabs, all and photos, which sit with select_media_tabs.
     */
    public static final int select_tab_all = sweet.selfie.beauty.camera.R.id.select_tab_all;
    public static final int select_tab_photos = sweet.selfie.beauty.camera.R.id.select_tab_photos;
}
