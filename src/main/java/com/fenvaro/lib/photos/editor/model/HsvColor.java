/*
 * Plain holder of hue, saturation and brightness as floats. The setters store values as given,
 * with no range check or conversion.
 */
package com.fenvaro.lib.photos.editor.model;

public class HsvColor {
    
    private float hue;
    private float saturation;
    private float brightness;

    public float getBrightness() {
        return brightness;
    }

    public float getHue() {
        return hue;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
