/*
 * Gives the styleable attribute arrays and indexes of two custom views, PointSeekBar and
 * ProgressView, copied from the app's generated R class.
 */
package com.fenvaro.lib.photos.editor;

/** Styleable attributes of this part, under the names its code reads. */
public final class Styleable {

    private Styleable() {
    }

    /**
     * This int[] is what obtainStyledAttributes takes; the PointSeekBar_ ints that follow are
     * positions in the returned TypedArray, one per attribute.
     */
    public static final int[] PointSeekBar = sweet.selfie.beauty.camera.R.styleable.PointSeekBar;
    public static final int PointSeekBar_pointColor = sweet.selfie.beauty.camera.R.styleable.PointSeekBar_pointColor;
    public static final int PointSeekBar_pointCount = sweet.selfie.beauty.camera.R.styleable.PointSeekBar_pointCount;
    /**
     * ProgressView's five attributes are read the same way: pass this array, then index the
     * TypedArray with the ProgressView_ constants below.
     */
    public static final int[] ProgressView = sweet.selfie.beauty.camera.R.styleable.ProgressView;
    public static final int ProgressView_circleBgColor = sweet.selfie.beauty.camera.R.styleable.ProgressView_circleBgColor;
    public static final int ProgressView_forwardProgressColor = sweet.selfie.beauty.camera.R.styleable.ProgressView_forwardProgressColor;
    public static final int ProgressView_reverseProgressColor = sweet.selfie.beauty.camera.R.styleable.ProgressView_reverseProgressColor;
    public static final int ProgressView_startAngle = sweet.selfie.beauty.camera.R.styleable.ProgressView_startAngle;
    public static final int ProgressView_strokeWidth = sweet.selfie.beauty.camera.R.styleable.ProgressView_strokeWidth;
}
