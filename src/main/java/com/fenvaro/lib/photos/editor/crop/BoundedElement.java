/*
 * Extends BitmapSticker with a constructor that builds the bounds from (0, 0) to the given width
 * and height, returns a size hint of -1, and writes nothing in serializeExtra.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.graphics.RectF;
import android.util.JsonWriter;

import com.fenvaro.lib.photos.editor.layer.LayerGroup;
import com.fenvaro.lib.photos.editor.sticker.BitmapSticker;

public class BoundedElement extends BitmapSticker {

    public BoundedElement(int w, int h, LayerGroup layerGroup) {
        this(new RectF(0, 0, w, h), layerGroup);
    }

    public BoundedElement(RectF bounds, LayerGroup layerGroup) {
        super(bounds, layerGroup);
    }

    @Override
    protected int getSizeHint() {
        return -1;
    }

    @Override
    protected void serializeExtra(JsonWriter writer) {
    }
}
