package com.fenvaro.lib.cameracompat;

import android.util.Size;

/**
 * The prepared camera: its facing, how its sensor is turned, what it can do and the sizes chosen
 * for its preview and pictures.
 */
public class CameraParams {
    public final boolean front;
    public final int sensorOrientation;
    public final CameraCapabilities capabilities;
    public final Size previewSize;
    public final Size pictureSize;

    public CameraParams(boolean front, int sensorOrientation, CameraCapabilities capabilities,
                        Size previewSize, Size pictureSize) {
        this.front = front;
        this.sensorOrientation = sensorOrientation;
        this.capabilities = capabilities;
        this.previewSize = previewSize;
        this.pictureSize = pictureSize;
    }

    /**
     * The degrees a picture or video is turned when the device is turned by deviceOrientation: the
     * sensor's rotation plus the device's (minus it for a front camera, whose picture is mirrored).
     */
    public int rotation(int deviceOrientation) {
        return (sensorOrientation + (front ? 360 - deviceOrientation : deviceOrientation)) % 360;
    }
}
