package com.fenvaro.lib.cameracompat;

/**
 * Camera-specific extension handed to CameraSettings.getPreferenceGroup; the settings call
 * initPreference only when one is given. Its callers use no member of it.
 */
public interface CameraPlugin {
}
