/*
 * Holds a minimum and maximum integer. The setters don't check that the minimum stays at or below
 * the maximum.
 */
package com.fenvaro.lib.photos.editor.model;

public class IntRange {
    private int minValue;
    private int maxValue;

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }
}
