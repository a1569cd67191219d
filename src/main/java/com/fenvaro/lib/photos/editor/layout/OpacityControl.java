/*
 * Opacity notices for fade, open, close, reset and change, plus float current and maximum values.
 */
package com.fenvaro.lib.photos.editor.layout;

public interface OpacityControl {
    void onFadeIn();

    void onFadeOut();

    void onOpen();

    void onClose();

    void onOpacityReset();

    void onOpacityChange();

    float getOpacityValue();

    float getMaxOpacity();
}
