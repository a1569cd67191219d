package com.fenvaro.pinview;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

/**
 * The PIN mode is the number of digits a PIN has.
 */
public final class PinModeUtils {
    public static final int DEFAULT_PIN_LENGTH = 4;

    private PinModeUtils() {
    }

    public static int getPinMode(@NotNull Context context) {
        return DEFAULT_PIN_LENGTH;
    }
}
