/*
 * Callback for CameraCompat that overrides nothing; the private constructor makes the static
 * INSTANCE its only object.
 */
package com.fenvaro.hdcamera.activity;

import com.fenvaro.lib.cameracompat.CameraCompat;

public final class NoOpCallbackFirst implements CameraCompat.Callback {
    public static final NoOpCallbackFirst INSTANCE = new NoOpCallbackFirst();

    private NoOpCallbackFirst() {
    }
}
