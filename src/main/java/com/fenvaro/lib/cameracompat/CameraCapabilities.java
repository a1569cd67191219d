package com.fenvaro.lib.cameracompat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * What the open camera can do, as the camera screen's controls ask it: the flash modes it has.
 */
public class CameraCapabilities {
    /** The flash modes a camera may offer; the camera screen keeps OFF and TORCH. */
    public enum FlashMode {
        OFF, AUTO, ON, TORCH
    }

    private final Set<FlashMode> supportedFlashModes;

    public CameraCapabilities(Set<FlashMode> supportedFlashModes) {
        this.supportedFlashModes = Collections.unmodifiableSet(EnumSet.copyOf(supportedFlashModes));
    }

    public Set<FlashMode> getSupportedFlashModes() {
        return supportedFlashModes;
    }
}
