/*
 * Gives this package's code the app's style resource ids under local names. Each field copies its
 * id from the app's generated R class when this class loads.
 */
package com.fenvaro.lib.photos.editor;

/** Styles of this part, under the names its code reads. */
public final class EditorStyles {

    private EditorStyles() {
    }

    public static final int a = sweet.selfie.beauty.camera.R.style.a;
    public static final int b = sweet.selfie.beauty.camera.R.style.b;
    public static final int d = sweet.selfie.beauty.camera.R.style.d;
    public static final int editorDialog = sweet.selfie.beauty.camera.R.style.editorDialog;
    public static final int mode_select_dialog_theme = sweet.selfie.beauty.camera.R.style.mode_select_dialog_theme;
}
