package com.fenvaro.lib.cameracompat;

/**
 * The camera screen's side of the camera layer; the preview's touch layer asks it how the device
 * is turned.
 */
public final class CooCamera {
    private CooCamera() {
    }

    /** The screen the camera shows on. */
    public interface UiCallback {
        /** The device's rotation in degrees: 0, 90, 180 or 270. */
        int getOrientation();
    }
}
