/*
 * Holds the geometry shared by layout elements: an id, a position, a rotation and a size, set once
 * through the constructor and read through getters. PhotoElement extends it and reuses its
 * serialize to write these six members inside its own object.
 */
package com.fenvaro.lib.photos.editor.splicing;

import android.util.JsonWriter;

import com.fenvaro.photos.imageprocs.json.JsonSerializable;

import java.io.IOException;

public class ViewElement implements JsonSerializable<Void> {
    private int id;
    private float x;
    private float y;
    private float rotate;
    private float width;
    private float height;

    public ViewElement() {}
    public ViewElement(int id, float x, float y, float rotate, float width, float height) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.rotate = rotate;
        this.width = width;
        this.height = height;
    }

    public float getHeight() {
        return height;
    }

    public float getRotate() {
        return rotate;
    }
    public float getWidth() {
        return width;
    }

    public float getX() {
        return x;
    }
    public float getY() {
        return y;
    }

    // The name is not kept.
    public void setName(String name) {
    }

    public int getId() {
        return id;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Writes only name and value pairs, without beginObject or endObject, so the caller must
        // already have an object open, as PhotoElement.serialize does.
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
    }
}
