/*
 * Gives this package's code the app's drawable resource ids under local names. Each field copies
 * its id from the app's generated R class when this class loads, so the values follow the build.
 */
package com.fenvaro.lib.photos.editor;

/** Drawables of this part, under the names its code reads. */
public final class IconRes {

    /**
     * The private constructor keeps the class from being instantiated outside it, so it only holds
     * static ids.
     */
    private IconRes() {
    }

    public static final int editor_transparent_grid = sweet.selfie.beauty.camera.R.drawable.editor_transparent_grid;
    public static final int handle = sweet.selfie.beauty.camera.R.drawable.handle;
    public static final int order = sweet.selfie.beauty.camera.R.drawable.order;
    /**
     * Field names need not match the resource names: redoWhite and undoWhite point at redo_white
     * and undo_white.
     */
    public static final int redoWhite = sweet.selfie.beauty.camera.R.drawable.redo_white;
    public static final int rotate = sweet.selfie.beauty.camera.R.drawable.rotate;
    /**
     * The toolIcon and toolTitle fields form two sets of five, matched by their suffixes 0 to 4.
     */
    public static final int toolIcon0 = sweet.selfie.beauty.camera.R.drawable.tool_icon0;
    public static final int toolIcon1 = sweet.selfie.beauty.camera.R.drawable.tool_icon1;
    public static final int toolIcon2 = sweet.selfie.beauty.camera.R.drawable.tool_icon2;
    public static final int toolIcon3 = sweet.selfie.beauty.camera.R.drawable.tool_icon3;
    public static final int toolIcon4 = sweet.selfie.beauty.camera.R.drawable.tool_icon4;
    public static final int toolTitle0 = sweet.selfie.beauty.camera.R.drawable.tool_title0;
    public static final int toolTitle1 = sweet.selfie.beauty.camera.R.drawable.tool_title1;
    public static final int toolTitle2 = sweet.selfie.beauty.camera.R.drawable.tool_title2;
    public static final int toolTitle3 = sweet.selfie.beauty.camera.R.drawable.tool_title3;
    public static final int toolTitle4 = sweet.selfie.beauty.camera.R.drawable.tool_title4;
    public static final int undoWhite = sweet.selfie.beauty.camera.R.drawable.undo_white;
}
