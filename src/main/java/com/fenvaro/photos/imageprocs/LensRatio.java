/*
 * Lists the fixed layout ratios, each as an integer width and height with a plain and a selected
 * icon; ratio() turns the pair into a float, and the icon ids are public fields read directly.
 */
package com.fenvaro.photos.imageprocs;

/**
 * The fixed width to height ratios offered for a layout, each with its icon in the ratio list
 * (plain and selected).
 */
public enum LensRatio {
    OneToOne(1, 1, R.drawable.editor_ratio_1_1, R.drawable.editor_ratio_1_1_selected),
    TwoToThree(2, 3, R.drawable.editor_ratio_2_3, R.drawable.editor_ratio_2_3_selected),
    ThreeToTwo(3, 2, R.drawable.editor_ratio_3_2, R.drawable.editor_ratio_3_2_selected),
    ThreeToFour(3, 4, R.drawable.editor_ratio_3_4, R.drawable.editor_ratio_3_4_selected),
    FourToThree(4, 3, R.drawable.editor_ratio_4_3, R.drawable.editor_ratio_4_3_selected),
    FourToFive(4, 5, R.drawable.editor_ratio_4_5, R.drawable.editor_ratio_4_5_selected),
    FiveToFour(5, 4, R.drawable.editor_ratio_5_4, R.drawable.editor_ratio_5_4_selected),
    NineToSixteen(9, 16, R.drawable.editor_ratio_9_16, R.drawable.editor_ratio_9_16_selected),
    SixteenToNine(16, 9, R.drawable.editor_ratio_16_9, R.drawable.editor_ratio_16_9_selected);

    /**
     * Kept private as small integers; callers get only their quotient through ratio().
     */
    private final int width;
    private final int height;
    public final int resIconId;
    public final int resSelectIconId;

    LensRatio(int width, int height, int resIconId, int resSelectIconId) {
        this.width = width;
        this.height = height;
        this.resIconId = resIconId;
        this.resSelectIconId = resSelectIconId;
    }

    /** Width over height. */
    public float ratio() {
        // The cast makes the division floating-point: for NineToSixteen 9 / 16f gives 0.5625,
        // where integer division would give 0.
        return width / (float) height;
    }
}
