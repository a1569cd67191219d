package com.fenvaro.pinview;

/** Layouts of this part, under the names its code reads. */
public final class PinViewLayouts {

    private PinViewLayouts() {
    }

    public static final int actionItem = sweet.selfie.beauty.camera.R.layout.action_item;
    public static final int digitItem = sweet.selfie.beauty.camera.R.layout.digit_item;
}
