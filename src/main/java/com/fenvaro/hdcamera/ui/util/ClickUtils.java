package com.fenvaro.hdcamera.ui.util;

import android.os.SystemClock;

/**
 * Filters out a second tap that comes too soon after the last one.
 */
public final class ClickUtils {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    private ClickUtils() {
    }

    /** True when this tap follows the last accepted one by less than half a second. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
