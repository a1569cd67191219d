/*
 * Carries the key sizes PinFragment passes in, together with fixed black keys, a gray pressed
 * colour and a shown action key, to PinAdapter through setPinStyle. The object is read only
 * through getters.
 */
package com.fenvaro.pinview.pin;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * How the keypad draws its keys: colours, sizes in pixels, and the action (delete) key.
 */
public class PinStyle {
    /**
     * The colours and actionKeyShown are the same for every instance; only the three sizes vary.
     */
    private final int keyColor = Color.BLACK;
    private final int pressedColor = Color.GRAY;
    private int keySize;
    private float keyTextSize;
    private int actionKeySize;
    private final boolean actionKeyShown = true;
    private Drawable keyBackground;
    private Drawable actionKeyDrawable;

    /**
     * All sizes are in pixels. PinFragment passes the key size, a third of it as text size and
     * half of it as action key size.
     */
    public PinStyle(int keySize, float keyTextSize, int actionKeySize) {
        this.keySize = keySize;
        this.keyTextSize = keyTextSize;
        this.actionKeySize = actionKeySize;
    }

    public int getKeyColor() {
        return keyColor;
    }

    public int getPressedColor() {
        return pressedColor;
    }

    public int getKeySize() {
        return keySize;
    }

    public float getKeyTextSize() {
        return keyTextSize;
    }

    public int getActionKeySize() {
        return actionKeySize;
    }

    public boolean isActionKeyShown() {
        return actionKeyShown;
    }

    public Drawable getKeyBackground() {
        return keyBackground;
    }

    public Drawable getActionKeyDrawable() {
        return actionKeyDrawable;
    }
}
