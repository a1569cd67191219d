/*
 * Collects the layout resource ids the editor code reads, each copied when the class initialises.
 * Three of them, layout_category_fragment, layout_category_item and layout_effect_fragment, come
 * from the unqualified R, which with no import is this package's own R; the rest come from the
 * app's R. Callers read these fields, so renaming or moving a layout touches only the right-hand
 * side here.
 */
package com.fenvaro.lib.photos.editor;

/** Layouts of this part, under the names its code reads. */
public final class EditorLayouts {

    /**
     * Never called, so no instance exists and the fields are reached statically.
     */
    private EditorLayouts() {
    }

    /**
     * Fields named by one letter, or a letter and a digit, read resources named
     * editor_editor_layouts_ followed by that same name in lower case, as E, M, N, O, P, Y, d0,
     * i0, j0 and x all do.
     */
    public static final int E = sweet.selfie.beauty.camera.R.layout.editor_editor_layouts_e;
    /**
     * These three ids come from this package's R, not the app's, unlike the fields around them.
     */
    public static final int layout_category_fragment = R.layout.layout_category_fragment;
    public static final int layout_category_item = R.layout.layout_category_item;
    public static final int layout_effect_fragment = R.layout.layout_effect_fragment;
    public static final int M = sweet.selfie.beauty.camera.R.layout.editor_editor_layouts_m;
    public static final int N = sweet.selfie.beauty.camera.R.layout.editor_editor_layouts_n;
    public static final int O = sweet.selfie.beauty.camera.R.layout.editor_editor_layouts_o;
    public static final int P = sweet.selfie.beauty.camera.R.layout.editor_editor_layouts_p;
    public static final int Y = sweet.selfie.beauty.camera.R.layout.editor_editor_layouts_y;
    /**
     * Camel-case fields read underscored resources, so activityPhotoEditor is
     * R.layout.activity_photo_editor; names already in snake case match their resource exactly.
     */
    public static final int activityPhotoEditor = sweet.selfie.beauty.camera.R.layout.activity_photo_editor;
    public static final int activityStorage = sweet.selfie.beauty.camera.R.layout.activity_storage;
    public static final int activityZoomImage = sweet.selfie.beauty.camera.R.layout.activity_zoom_image;
    public static final int activity_editor_setting = sweet.selfie.beauty.camera.R.layout.activity_editor_setting;
    /**
     * Each value is a layout id, not a View; it becomes a view tree only once inflated.
     */
    public static final int colorPanelLayout = sweet.selfie.beauty.camera.R.layout.color_panel_layout;
    public static final int d0 = sweet.selfie.beauty.camera.R.layout.editor_editor_layouts_d0;
    public static final int dialogAction = sweet.selfie.beauty.camera.R.layout.dialog_action;
    public static final int dialog_mode_select = sweet.selfie.beauty.camera.R.layout.dialog_mode_select;
    /**
     * editor_fragment_background and fragmentBackground further down are two distinct layouts, so
     * a change to one does not affect the other.
     */
    public static final int editor_fragment_background = sweet.selfie.beauty.camera.R.layout.editor_fragment_background;
    public static final int editor_fragment_poster = sweet.selfie.beauty.camera.R.layout.editor_fragment_poster;
    public static final int editor_fragment_ratio = sweet.selfie.beauty.camera.R.layout.editor_fragment_ratio;
    public static final int editor_ratio_item = sweet.selfie.beauty.camera.R.layout.editor_ratio_item;
    public static final int fileItem = sweet.selfie.beauty.camera.R.layout.file_item;
    /**
     * filterItem and itemFilter read two separate resources, filter_item and item_filter.
     */
    public static final int filterItem = sweet.selfie.beauty.camera.R.layout.filter_item;
    public static final int filterPanel = sweet.selfie.beauty.camera.R.layout.filter_panel;
    public static final int filter_fragment = sweet.selfie.beauty.camera.R.layout.filter_fragment;
    public static final int fragmentBackground = sweet.selfie.beauty.camera.R.layout.fragment_background;
    public static final int fragmentBlur = sweet.selfie.beauty.camera.R.layout.fragment_blur;
    public static final int fragmentBorderSettings = sweet.selfie.beauty.camera.R.layout.fragment_border_settings;
    public static final int fragmentLayoutList = sweet.selfie.beauty.camera.R.layout.fragment_layout_list;
    public static final int fragmentToolList = sweet.selfie.beauty.camera.R.layout.fragment_tool_list;
    public static final int fragment_cutout_editor = sweet.selfie.beauty.camera.R.layout.fragment_cutout_editor;
    public static final int fragment_filter_adjust = sweet.selfie.beauty.camera.R.layout.fragment_filter_adjust;
    /**
     * fragment_skin_beauty and fragment_skin_beauty_white are separate layouts, and edits to one
     * are not shared with the other.
     */
    public static final int fragment_skin_beauty = sweet.selfie.beauty.camera.R.layout.fragment_skin_beauty;
    public static final int fragment_skin_beauty_white = sweet.selfie.beauty.camera.R.layout.fragment_skin_beauty_white;
    public static final int fragment_vignette = sweet.selfie.beauty.camera.R.layout.fragment_vignette;
    public static final int i0 = sweet.selfie.beauty.camera.R.layout.editor_editor_layouts_i0;
    /**
     * itemEffectThumbnail and the alternate in the next field are distinct resources.
     */
    public static final int itemEffectThumbnail = sweet.selfie.beauty.camera.R.layout.item_effect_thumbnail;
    public static final int itemEffectThumbnailAlternate = sweet.selfie.beauty.camera.R.layout.item_effect_thumbnail_alternate;
    public static final int itemFilter = sweet.selfie.beauty.camera.R.layout.item_filter;
    public static final int itemFont = sweet.selfie.beauty.camera.R.layout.item_font;
    /**
     * Several thumbnail layouts coexist, each its own resource: item_image_thumbnail here, then
     * item_thumbnail_text, item_border_thumbnail, item_thumbnail and thumbnail_item.
     */
    public static final int itemImageThumbnail = sweet.selfie.beauty.camera.R.layout.item_image_thumbnail;
    public static final int itemOnlineResource = sweet.selfie.beauty.camera.R.layout.item_online_resource;
    public static final int itemTextTab = sweet.selfie.beauty.camera.R.layout.item_text_tab;
    public static final int itemThumbnailText = sweet.selfie.beauty.camera.R.layout.item_thumbnail_text;
    public static final int item_border_thumbnail = sweet.selfie.beauty.camera.R.layout.item_border_thumbnail;
    public static final int item_color = sweet.selfie.beauty.camera.R.layout.item_color;
    /**
     * item_image and itemImageThumbnail above are different layouts despite the shared prefix.
     */
    public static final int item_image = sweet.selfie.beauty.camera.R.layout.item_image;
    public static final int item_label = sweet.selfie.beauty.camera.R.layout.item_label;
    public static final int item_option = sweet.selfie.beauty.camera.R.layout.item_option;
    public static final int item_thumbnail = sweet.selfie.beauty.camera.R.layout.item_thumbnail;
    public static final int j0 = sweet.selfie.beauty.camera.R.layout.editor_editor_layouts_j0;
    /**
     * layer_item matches its resource name exactly; the camel-case fields after it, from pathItem
     * through toolItem, switch back to underscored resources.
     */
    public static final int layer_item = sweet.selfie.beauty.camera.R.layout.layer_item;
    public static final int pathItem = sweet.selfie.beauty.camera.R.layout.path_item;
    public static final int shapeView = sweet.selfie.beauty.camera.R.layout.shape_view;
    public static final int shareTargetItem = sweet.selfie.beauty.camera.R.layout.share_target_item;
    public static final int styleItem = sweet.selfie.beauty.camera.R.layout.style_item;
    public static final int tabItemLayout = sweet.selfie.beauty.camera.R.layout.tab_item_layout;
    public static final int textEditorFragment = sweet.selfie.beauty.camera.R.layout.text_editor_fragment;
    public static final int thumbnailItem = sweet.selfie.beauty.camera.R.layout.thumbnail_item;
    public static final int toolItem = sweet.selfie.beauty.camera.R.layout.tool_item;
    /**
     * x is the last of the short-named fields and follows the same editor_editor_layouts_ naming.
     */
    public static final int x = sweet.selfie.beauty.camera.R.layout.editor_editor_layouts_x;
}
