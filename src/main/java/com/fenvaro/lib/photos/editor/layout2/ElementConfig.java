/*
 * Holds the placement of one element in a free layout: id, position, rotation, size, scale and a
 * mutable index. It also writes that placement out as a JSON object. FreeHelper.parseElement
 * builds instances from JSON using the same key names that serialize emits, so a serialized
 * element can be read back by that parser. Only index can change after construction, through
 * setIndex.
 */
package com.fenvaro.lib.photos.editor.layout2;

import android.util.JsonWriter;

import com.fenvaro.photos.imageprocs.json.JsonSerializable;

import java.io.IOException;

/**
 * Every field except index is fixed at construction; the no-argument constructor leaves all of
 * them at zero.
 */
public class ElementConfig implements JsonSerializable<Void> {
    private int id;
    private float x;
    private float y;
    private float rotate;
    private float width;
    private float height;
    private float scale;

    private int index;

    public ElementConfig() {
    }

    public ElementConfig(int id, float x, float y, float rotate, float width, float height, float scale, int index) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.rotate = rotate;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.index = index;
    }

    public float getHeight() {
        return height;
    }

    public int getIndex() {
        return index;
    }

    public float getRotate() {
        return rotate;
    }

    public float getScale() {
        return scale;
    }

    public float getWidth() {
        return width;
    }

    public float getX() {
        return x;
    }

    public int getId() {
        return id;
    }

    public float getY() {
        return y;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("Id");
        writer.value(getId());
        writer.name("X");
        writer.value(getX());
        writer.name("Y");
        writer.value(getY());
        writer.name("Rotate");
        writer.value(getRotate());
        writer.name("Width");
        writer.value(getWidth());
        writer.name("Height");
        writer.value(getHeight());
        writer.name("Scale");
        writer.value(getScale());
        writer.name("index");
        writer.value(index);
        writer.endObject();
    }
}
