/*
 * Overlay contract that reads colour and state as ints, can show, hide or reset, and takes an
 * origin, text, drawables placed in a rectangle, a tint, a scale and visibility.
 */
package com.fenvaro.lib.photos.editor.layout;

import android.graphics.drawable.Drawable;

public interface OverlayCallback {
    int getColor();

    int getState();

    void reset();

    void show();

    void hide();

    void setOrigin(int left, int top);

    void addOverlayText(String name, int width, int height, int count);

    void setDrawables(int left, int top, int width, int height, Drawable[] drawables);

    void setTint(int flag, int index, int color);

    void setScale(float scale, boolean animate);

    void setVisible(boolean visible);
}
