/*
 * Five scale notices with no arguments, plus float getters for the scale factor and the maximum.
 */
package com.fenvaro.lib.photos.editor.layout;

public interface ScaleControl {
    void onScaleStart();

    void onScaleEnd();

    void onScaleReset();

    void onScaleCancel();

    void onScaleUpdate();

    float getScaleFactor();

    float getMaxScale();
}
