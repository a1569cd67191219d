/*
 * Mutable x,y pair that starts at 0,0 and is always set together by setPosition.
 */
package com.fenvaro.cutout.model;

public class CutoutPoint {
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
