package com.fenvaro.lib.photos.editor;

/** Colours of this part, under the names its code reads. */
public final class EditorColors {

    private EditorColors() {
    }

    public static final int editor_icon_disabled = sweet.selfie.beauty.camera.R.color.editor_icon_disabled;
    public static final int editor_icon_selected = sweet.selfie.beauty.camera.R.color.editor_icon_selected;
    public static final int editor_white_background = sweet.selfie.beauty.camera.R.color.editor_white_background;
    public static final int editor_white_text = sweet.selfie.beauty.camera.R.color.editor_white_text;
}
