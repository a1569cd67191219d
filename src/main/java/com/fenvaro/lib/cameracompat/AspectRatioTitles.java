/*
 * Holds, for each aspect ratio, the id of its title's string resource, read from the R class of
 * the sweet.selfie.beauty.camera package, so code here names the titles through one class.
 */
package com.fenvaro.lib.cameracompat;

/**
 * The titles of the aspect ratios (string resources).
 */
public final class AspectRatioTitles {
    public static final int EIGHTEEN_FIVE_NINE = sweet.selfie.beauty.camera.R.string.aspect_ratio_18_5_9;
    public static final int EIGHTEEN_NINE = sweet.selfie.beauty.camera.R.string.aspect_ratio_18_9;
    public static final int FIVE_THREE = sweet.selfie.beauty.camera.R.string.aspect_ratio_5_3;
    public static final int FOUR_THREE = sweet.selfie.beauty.camera.R.string.aspect_ratio_4_3;
    public static final int ONE_ONE = sweet.selfie.beauty.camera.R.string.aspect_ratio_1_1;
    public static final int SIXTEEN_NINE = sweet.selfie.beauty.camera.R.string.aspect_ratio_16_9;
    public static final int SIXTEEN_TEN = sweet.selfie.beauty.camera.R.string.aspect_ratio_16_10;
    public static final int THREE_TWO = sweet.selfie.beauty.camera.R.string.aspect_ratio_3_2;
    public static final int WIDE = sweet.selfie.beauty.camera.R.string.aspect_ratio_wide;

    /**
     * The constructor is private so the class is never instantiated and serves only for its
     * constants.
     */
    private AspectRatioTitles() {
    }
}
