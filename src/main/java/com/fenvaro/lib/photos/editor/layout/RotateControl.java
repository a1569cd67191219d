/*
 * Six rotation notices with no arguments, plus float getters for the current value and the limit.
 */
package com.fenvaro.lib.photos.editor.layout;

public interface RotateControl {
    void onBegin();

    void onLift();

    void onFinish();

    void onTap();

    void onRestore();

    void onAdjust();

    float getCurrent();

    float getLimit();
}
