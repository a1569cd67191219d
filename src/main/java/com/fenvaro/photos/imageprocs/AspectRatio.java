/*
 * Lists the crop screen's ratio choices, each bound to a plain and a selected drawable for its
 * button; this enum holds no width or height for them.
 */
package com.fenvaro.photos.imageprocs;

/**
 * The crop screen's ratios, each with its icon and selected icon.
 */
public enum AspectRatio {
    /**
     * Declaration order sets ordinal() and the order in which values() returns the choices.
     */
    Free(R.drawable.editor_crop_free, R.drawable.editor_crop_free_selected),
    Origin(R.drawable.editor_crop_origin, R.drawable.editor_crop_origin_selected),
    OneToOne(R.drawable.editor_crop_1_1, R.drawable.editor_crop_1_1_selected),
    OneToTwo(R.drawable.editor_crop_1_2, R.drawable.editor_crop_1_2_selected),
    TwoToOne(R.drawable.editor_crop_2_1, R.drawable.editor_crop_2_1_selected),
    TwoToThree(R.drawable.editor_crop_2_3, R.drawable.editor_crop_2_3_selected),
    ThreeToTwo(R.drawable.editor_crop_3_2, R.drawable.editor_crop_3_2_selected),
    ThreeToFour(R.drawable.editor_crop_3_4, R.drawable.editor_crop_3_4_selected),
    FourToThree(R.drawable.editor_crop_4_3, R.drawable.editor_crop_4_3_selected),
    NineToSixteen(R.drawable.editor_crop_9_16, R.drawable.editor_crop_9_16_selected),
    SixteenToNine(R.drawable.editor_crop_16_9, R.drawable.editor_crop_16_9_selected);

    /**
     * Drawable id shown while the ratio is not selected; resSelectIconId is shown when it is.
     */
    public final int resIconId;
    public final int resSelectIconId;

    AspectRatio(int resIconId, int resSelectIconId) {
        this.resIconId = resIconId;
        this.resSelectIconId = resSelectIconId;
    }
}
