package com.fenvaro.lib.photos.editor;

/** Drawables of this part for Lollipop and later, under the names its code reads. */
public final class DrawableResLollipop {

    private DrawableResLollipop() {
    }

    public static final int handleHorizontal = sweet.selfie.beauty.camera.R.drawable.handle_horizontal;
    public static final int handleVertical = sweet.selfie.beauty.camera.R.drawable.handle_vertical;
}
