package com.fenvaro.pinview;

import org.jetbrains.annotations.Nullable;

/**
 * Implemented by a screen that keeps the PIN itself; PinFragment asks its activity for it.
 */
public interface PinViewCallback {
    void setStoredValue(@Nullable String password);

    @Nullable
    String getStoredValue();

    int getPinMode();

    boolean isVipUser();
}
