/*
 * Six slider notices with no arguments, plus float getters for the value and the maximum.
 */
package com.fenvaro.lib.photos.editor.layout;

public interface SliderControl {

    void onRelease();

    void onLift();

    void onChange();

    void onAdjust();

    void onReset();

    void onPress();

    float getValue();


    float getMaxValue();
}
