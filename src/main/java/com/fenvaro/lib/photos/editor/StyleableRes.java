/*
 * Gives the TextProgressView styleable array and the index of each of its eight attributes, copied
 * from the app's generated R class. The attributes cover colours, radii, progress, seek bar size
 * and the thumb drawable.
 */
package com.fenvaro.lib.photos.editor;

/** Styleable attributes of this part, under the names its code reads. */
public final class StyleableRes {

    private StyleableRes() {
    }

    /**
     * Pass this array to obtainStyledAttributes, then read each attribute from the returned
     * TypedArray at the matching TextProgressView_ index. The index constants mean nothing without
     * this array.
     */
    public static final int[] TextProgressView = sweet.selfie.beauty.camera.R.styleable.TextProgressView;
    public static final int TextProgressView_bgColor = sweet.selfie.beauty.camera.R.styleable.TextProgressView_bgColor;
    public static final int TextProgressView_pressedRadius = sweet.selfie.beauty.camera.R.styleable.TextProgressView_pressedRadius;
    public static final int TextProgressView_progress = sweet.selfie.beauty.camera.R.styleable.TextProgressView_progress;
    public static final int TextProgressView_progressColor = sweet.selfie.beauty.camera.R.styleable.TextProgressView_progressColor;
    public static final int TextProgressView_seekBarSize = sweet.selfie.beauty.camera.R.styleable.TextProgressView_seekBarSize;
    public static final int TextProgressView_thumbColor = sweet.selfie.beauty.camera.R.styleable.TextProgressView_thumbColor;
    public static final int TextProgressView_thumbDrawable = sweet.selfie.beauty.camera.R.styleable.TextProgressView_thumbDrawable;
    public static final int TextProgressView_thumbRadius = sweet.selfie.beauty.camera.R.styleable.TextProgressView_thumbRadius;
}
