package com.fenvaro.lib.cameracompat;

/**
 * The camera layer's entry point; its callers hand in a Callback for the events they care about.
 */
public final class CameraCompat {
    private CameraCompat() {
    }

    /** Camera events; every method has a default, so a listener overrides only what it needs. */
    public interface Callback {
    }
}
