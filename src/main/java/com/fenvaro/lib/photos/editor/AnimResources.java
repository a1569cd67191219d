/*
 * Maps the animation names the editor code uses onto animation ids in the app's R class, each
 * copied once when the class initialises.
 */
package com.fenvaro.lib.photos.editor;

/** Animations of this part, under the names its code reads. */
public final class AnimResources {

    private AnimResources() {
    }

    public static final int editor_shop_enter = sweet.selfie.beauty.camera.R.anim.editor_shop_enter;
    public static final int editor_shop_exit = sweet.selfie.beauty.camera.R.anim.editor_shop_exit;
    /**
     * Field and resource names differ from here on: enterAnim reads R.anim.enter_anim, and so on
     * through panelExit.
     */
    public static final int enterAnim = sweet.selfie.beauty.camera.R.anim.enter_anim;
    public static final int exitAnim = sweet.selfie.beauty.camera.R.anim.exit_anim;
    public static final int fragmentExit = sweet.selfie.beauty.camera.R.anim.fragment_exit;
    public static final int panelEnter = sweet.selfie.beauty.camera.R.anim.panel_enter;
    public static final int panelExit = sweet.selfie.beauty.camera.R.anim.panel_exit;
}
