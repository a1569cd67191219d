/*
 * Collects the drawable resource ids the editor code reads, each copied from one of two R classes
 * when the class initialises. The Category_ fields, the ic_background_ icons and the margin,
 * mask_sticker, scale and sticker tab icons come from the unqualified R, which with no import is
 * this package's own R; the rest come from the app's R. Callers read these fields rather than
 * either R, so moving a drawable between the two changes only its right-hand side here.
 */
package com.fenvaro.lib.photos.editor;

/** Drawables of this part, under the names its code reads. */
public final class EditorDrawables {

    /**
     * Never called; there are no instances, only the static ids.
     */
    private EditorDrawables() {
    }

    /**
     * The Category_ fields capitalise each word, while the resource itself is all lower case, as
     * in category_blur_unselect; every one of them is an _Unselect icon.
     */
    public static final int Category_Advance_Blur_Unselect = R.drawable.category_advance_blur_unselect;
    public static final int Category_Background_Unselect = R.drawable.category_background_unselect;
    public static final int Category_Blur_Unselect = R.drawable.category_blur_unselect;
    public static final int Category_Border_Unselect = R.drawable.category_border_unselect;
    public static final int Category_Burn_Unselect = R.drawable.category_burn_unselect;
    public static final int Category_Dodge_Unselect = R.drawable.category_dodge_unselect;
    public static final int Category_Effect_Unselect = R.drawable.category_effect_unselect;
    public static final int Category_Enhance_Unselect = R.drawable.category_enhance_unselect;
    public static final int Category_Fill_Unselect = R.drawable.category_fill_unselect;
    public static final int Category_Margin_Unselect = R.drawable.category_margin_unselect;
    public static final int Category_Mask_Layout_Sticker_Unselect = R.drawable.category_mask_layout_sticker_unselect;
    public static final int Category_Shadow_Unselect = R.drawable.category_shadow_unselect;
    public static final int Category_Spring_Unselect = R.drawable.category_spring_unselect;
    public static final int Category_Sticker_Unselect = R.drawable.category_sticker_unselect;
    public static final int Category_Text_Unselect = R.drawable.category_text_unselect;
    public static final int Category_Transform_Unselect = R.drawable.category_transform_unselect;
    /**
     * Each value is a resource id, not a Drawable, and has to be resolved through the Context
     * before it can be drawn.
     */
    public static final int color_none = sweet.selfie.beauty.camera.R.drawable.color_none;
    /**
     * Fields follow alphabetical order, so cutout_shape_10 to cutout_shape_12 sit between 1 and 2;
     * the number in each field name matches the number in its resource name, twelve shapes in all.
     */
    public static final int cutout_shape_1 = sweet.selfie.beauty.camera.R.drawable.cutout_shape_1;
    public static final int cutout_shape_10 = sweet.selfie.beauty.camera.R.drawable.cutout_shape_10;
    public static final int cutout_shape_11 = sweet.selfie.beauty.camera.R.drawable.cutout_shape_11;
    public static final int cutout_shape_12 = sweet.selfie.beauty.camera.R.drawable.cutout_shape_12;
    public static final int cutout_shape_2 = sweet.selfie.beauty.camera.R.drawable.cutout_shape_2;
    public static final int cutout_shape_3 = sweet.selfie.beauty.camera.R.drawable.cutout_shape_3;
    public static final int cutout_shape_4 = sweet.selfie.beauty.camera.R.drawable.cutout_shape_4;
    public static final int cutout_shape_5 = sweet.selfie.beauty.camera.R.drawable.cutout_shape_5;
    public static final int cutout_shape_6 = sweet.selfie.beauty.camera.R.drawable.cutout_shape_6;
    public static final int cutout_shape_7 = sweet.selfie.beauty.camera.R.drawable.cutout_shape_7;
    public static final int cutout_shape_8 = sweet.selfie.beauty.camera.R.drawable.cutout_shape_8;
    public static final int cutout_shape_9 = sweet.selfie.beauty.camera.R.drawable.cutout_shape_9;
    public static final int default_progress = sweet.selfie.beauty.camera.R.drawable.default_progress;
    /**
     * The poster toggle and its _themed variant are two separate drawables; the same pairing
     * appears for toggleDefault and toggleThemed further down.
     */
    public static final int editor_ic_poster_toggle = sweet.selfie.beauty.camera.R.drawable.editor_ic_poster_toggle;
    public static final int editor_ic_poster_toggle_themed = sweet.selfie.beauty.camera.R.drawable.editor_ic_poster_toggle_themed;
    public static final int editor_ratio_item_background_themed = sweet.selfie.beauty.camera.R.drawable.editor_ratio_item_background_themed;
    /**
     * From here several fields switch to camelCase while the resource keeps underscores; for
     * example, emptyItemIcon reads R.drawable.empty_item_icon.
     */
    public static final int emptyContainerThemedBackground = sweet.selfie.beauty.camera.R.drawable.empty_container_themed_background;
    public static final int emptyItemIcon = sweet.selfie.beauty.camera.R.drawable.empty_item_icon;
    public static final int fileCheckBoxButton = sweet.selfie.beauty.camera.R.drawable.file_check_box_button;
    /**
     * hue_progress, along with default_progress above and temperature_progress and themed_progress
     * below, makes four distinct drawables despite the shared _progress suffix.
     */
    public static final int hue_progress = sweet.selfie.beauty.camera.R.drawable.hue_progress;
    /**
     * Two of these icons, texture and transform_texture, have an _unselect twin; the layout icon
     * has none.
     */
    public static final int ic_background_layout_24dp = R.drawable.ic_background_layout_24dp;
    public static final int ic_background_texture_24dp = R.drawable.ic_background_texture_24dp;
    public static final int ic_background_texture_24dp_unselect = R.drawable.ic_background_texture_24dp_unselect;
    public static final int ic_background_transform_texture_24dp = R.drawable.ic_background_transform_texture_24dp;
    public static final int ic_background_transform_texture_24dp_unselect = R.drawable.ic_background_transform_texture_24dp_unselect;
    /**
     * label_background and label_selected_background form one pair, option_background and
     * option_selected_background another; option_tinted_background has no paired field.
     */
    public static final int label_background = sweet.selfie.beauty.camera.R.drawable.label_background;
    public static final int label_selected_background = sweet.selfie.beauty.camera.R.drawable.label_selected_background;
    public static final int margin_tab_icon = R.drawable.margin_tab_icon;
    public static final int mask_sticker_tab_icon = R.drawable.mask_sticker_tab_icon;
    public static final int mode_item_background_white = sweet.selfie.beauty.camera.R.drawable.mode_item_background_white;
    public static final int option_background = sweet.selfie.beauty.camera.R.drawable.option_background;
    public static final int option_selected_background = sweet.selfie.beauty.camera.R.drawable.option_selected_background;
    public static final int option_tinted_background = sweet.selfie.beauty.camera.R.drawable.option_tinted_background;
    /**
     * palette0 to palette4 are five drawables numbered from zero, matching their resource names.
     */
    public static final int palette0 = sweet.selfie.beauty.camera.R.drawable.palette0;
    public static final int palette1 = sweet.selfie.beauty.camera.R.drawable.palette1;
    public static final int palette2 = sweet.selfie.beauty.camera.R.drawable.palette2;
    public static final int palette3 = sweet.selfie.beauty.camera.R.drawable.palette3;
    public static final int palette4 = sweet.selfie.beauty.camera.R.drawable.palette4;
    public static final int scale_tab_icon = R.drawable.scale_tab_icon;
    public static final int sticker_tab_icon = R.drawable.sticker_tab_icon;
    /**
     * The tab fields read underscored resources, tabColor from tab_color and likewise through
     * tabWhiteBackground.
     */
    public static final int tabColor = sweet.selfie.beauty.camera.R.drawable.tab_color;
    public static final int tabLineSpacing = sweet.selfie.beauty.camera.R.drawable.tab_line_spacing;
    public static final int tabNormalBackground = sweet.selfie.beauty.camera.R.drawable.tab_normal_background;
    public static final int tabSelectedBackground = sweet.selfie.beauty.camera.R.drawable.tab_selected_background;
    public static final int tabShadow = sweet.selfie.beauty.camera.R.drawable.tab_shadow;
    public static final int tabStyle = sweet.selfie.beauty.camera.R.drawable.tab_style;
    public static final int tabWhiteBackground = sweet.selfie.beauty.camera.R.drawable.tab_white_background;
    public static final int temperature_progress = sweet.selfie.beauty.camera.R.drawable.temperature_progress;
    public static final int themed_progress = sweet.selfie.beauty.camera.R.drawable.themed_progress;
    /**
     * thumbnailSelectedBackground reads thumbnail_selected_background and is the only thumbnail
     * drawable in this class.
     */
    public static final int thumbnailSelectedBackground = sweet.selfie.beauty.camera.R.drawable.thumbnail_selected_background;
    public static final int toggleDefault = sweet.selfie.beauty.camera.R.drawable.toggle_default;
    public static final int toggleThemed = sweet.selfie.beauty.camera.R.drawable.toggle_themed;
    /**
     * white_panel_background and mode_item_background_white are separate drawables, though both
     * carry white in the name.
     */
    public static final int white_panel_background = sweet.selfie.beauty.camera.R.drawable.white_panel_background;
}
