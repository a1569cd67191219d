/*
 * Copies the editor's colour resource ids into one place from two R classes: the seven fields
 * before editor_icon_disabled come from the unqualified R, which with no import is this package's
 * own R, and the four editor_ fields come from the app's R.
 */
package com.fenvaro.lib.photos.editor;

/** Colours of this part, under the names its code reads. */
public final class EditorColors {

    private EditorColors() {
    }

    /**
     * Values are resource ids, not colours; resolve each through the Context's resources to get an
     * ARGB int.
     */
    public static final int bright_blue = R.color.bright_blue;
    public static final int category_background_white = R.color.category_background_white;
    public static final int category_icon_normal_white = R.color.category_icon_normal_white;
    public static final int category_icon_selected_white = R.color.category_icon_selected_white;
    public static final int category_icon_white = R.color.category_icon_white;
    public static final int category_title_normal = R.color.category_title_normal;
    public static final int category_title_white = R.color.category_title_white;
    public static final int editor_icon_disabled = sweet.selfie.beauty.camera.R.color.editor_icon_disabled;
    public static final int editor_icon_selected = sweet.selfie.beauty.camera.R.color.editor_icon_selected;
    public static final int editor_white_background = sweet.selfie.beauty.camera.R.color.editor_white_background;
    public static final int editor_white_text = sweet.selfie.beauty.camera.R.color.editor_white_text;
}
