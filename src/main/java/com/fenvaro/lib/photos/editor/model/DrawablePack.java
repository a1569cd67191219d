/*
 * Holds an array of drawables with an index and a count, each read and set directly; nothing
 * checks that the index or the count fits the array length.
 */
package com.fenvaro.lib.photos.editor.model;

import android.graphics.drawable.Drawable;

public class DrawablePack {
    private Drawable[] drawables;
    private int index;
    private int count;

    public Drawable[] getDrawables() {
        return drawables;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public void setDrawables(Drawable[] drawables) {
        this.drawables = drawables;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
