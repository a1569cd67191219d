/*
 * Mutable x/y pair; set writes both coordinates at once.
 */
package com.fenvaro.lib.photos.editor.model;

public class FloatPoint {
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
