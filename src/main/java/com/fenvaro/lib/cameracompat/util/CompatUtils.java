package com.fenvaro.lib.cameracompat.util;

import android.os.Build;

public final class CompatUtils {
    /** MediaStore's WIDTH and HEIGHT columns exist from API 16 on. */
    public static final boolean SUPPORTS_DIMENSIONS =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    private CompatUtils() {
    }
}
