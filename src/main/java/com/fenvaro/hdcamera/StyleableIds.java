package com.fenvaro.hdcamera;

/**
 * The attribute arrays the camera's custom views read; indices follow res/values/start.xml.
 */
public final class StyleableIds {
    public static final int[] CompletedView = sweet.selfie.beauty.camera.R.styleable.CompletedView;

    private StyleableIds() {
    }
}
