package com.fenvaro.hdcamera;

/**
 * The attribute arrays the camera's custom views read; indices follow res/values/start.xml.
 */
public final class StyleableIds {
    /**
     * BeautyBox reads indices 7 to 10; nothing reads 0 to 6, which hold 0: that matches no
     * attribute and keeps the array in ascending order, as obtainStyledAttributes needs.
     */
    public static final int[] beautyBoxAttrs = {0, 0, 0, 0, 0, 0, 0,
            sweet.selfie.beauty.camera.R.attr.beautyBoxCheckedTextColor, sweet.selfie.beauty.camera.R.attr.beautyBoxTextColor,
            sweet.selfie.beauty.camera.R.attr.beautyBoxCheckedText, sweet.selfie.beauty.camera.R.attr.beautyBoxText};
    public static final int[] CompletedView = sweet.selfie.beauty.camera.R.styleable.CompletedView;

    private StyleableIds() {
    }
}
