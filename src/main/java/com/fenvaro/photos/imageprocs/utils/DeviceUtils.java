package com.fenvaro.photos.imageprocs.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * How much image work the device can take, from the memory an app may use: 0 for the weakest
 * devices up to 3 for those with plenty.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static int getDeviceLevel(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = manager == null ? 0 : manager.getMemoryClass();
        if (memoryClass >= 256) {
            return 3;
        } else if (memoryClass >= 128) {
            return 2;
        } else if (memoryClass >= 64) {
            return 1;
        }
        return 0;
    }
}
