package com.fenvaro.lib.cameracompat.util;

import android.text.TextUtils;

import com.fenvaro.lib.cameracompat.CameraCapabilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Names of the photos and videos the camera saves, from the time they were taken.
 */
public final class CameraFileNames {
    private CameraFileNames() {
    }

    /** yyyyMMdd_HHmmss in the device's time zone. */
    public static String generateFileName(long dateTaken) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(dateTaken));
    }

    public static String imageName(long dateTaken) {
        return "IMG_" + generateFileName(dateTaken);
    }

    public static String videoName(long dateTaken) {
        return "VID_" + generateFileName(dateTaken);
    }

    /** A camera has a flash when it offers any mode besides OFF. */
    public static boolean isFlashSupported(CameraCapabilities capabilities) {
        for (CameraCapabilities.FlashMode mode : capabilities.getSupportedFlashModes()) {
            if (mode != CameraCapabilities.FlashMode.OFF) {
                return true;
            }
        }
        return false;
    }

    /** Throws NullPointerException when the value is null. */
    public static <T> T checkNotNull(T value) {
        return Objects.requireNonNull(value);
    }

    /** Two nulls are equal. */
    public static boolean textEquals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }
}
