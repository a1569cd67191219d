/*
 * Another do-nothing CameraCompat.Callback, shared as the single static INSTANCE because its
 * constructor is private.
 */
package com.fenvaro.hdcamera.activity;

import com.fenvaro.lib.cameracompat.CameraCompat;

public final class NoOpCallbackSecond implements CameraCompat.Callback {
    public static final NoOpCallbackSecond INSTANCE = new NoOpCallbackSecond();

    private NoOpCallbackSecond() {
    }
}
