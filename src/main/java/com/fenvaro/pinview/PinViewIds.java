package com.fenvaro.pinview;

/** View ids of this part, under the names its code reads. */
public final class PinViewIds {

    private PinViewIds() {
    }

    public static final int keyIcon = sweet.selfie.beauty.camera.R.id.keyIcon;
    public static final int keyView = sweet.selfie.beauty.camera.R.id.keyView;
}
