/*
 * Pairs a rectangle with the PosterText that owns it. Both fields start null and change only
 * through the setters.
 */
package com.fenvaro.lib.photos.editor.poster;

import android.graphics.RectF;

public class PosterOwnedBounds {
    private RectF bounds;
    private PosterText owner;

    public PosterText getOwner() {
        return owner;
    }

    public RectF getBounds() {
        return bounds;
    }

    public void setOwner(PosterText owner) {
        this.owner = owner;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }
}
