/*
 * Holds a selection as a SplicingTextOverlay or an ImageTextItem together with two RectF values,
 * through plain getters and setters. Both selection fields can be set at the same time, and each
 * keeps its value until it is set again.
 */
package com.fenvaro.lib.photos.editor.splicing;

import android.graphics.RectF;

public class SelectionState {
    private ImageTextItem imageText;
    private SplicingTextOverlay text;
    private RectF rect;
    private RectF bounds;

    public RectF getBounds() {
        return bounds;
    }

    public ImageTextItem getImageText() {
        return imageText;
    }

    public SplicingTextOverlay getText() {
        return text;
    }
    public RectF getRect() {
        return rect;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }
    public void setImageText(ImageTextItem imageText) {
        this.imageText = imageText;
    }
    public void setText(SplicingTextOverlay text) {
        this.text = text;
    }
    public void setRect(RectF rect) {
        this.rect = rect;
    }
}
