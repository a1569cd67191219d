/*
 * Base poster element carrying an id, position, rotation and size. serialize emits those six
 * fields as name-value pairs without opening or closing an object, so callers such as PosterImage
 * must wrap the call in beginObject and endObject. The no-argument constructor leaves every field
 * at zero.
 */
package com.fenvaro.lib.photos.editor.poster;

import android.util.JsonWriter;

import com.fenvaro.photos.imageprocs.json.JsonSerializable;

import java.io.IOException;

public class PosterShape implements JsonSerializable<Void> {
    private int elementId;
    private float x;
    private float y;
    private float rotate;
    private float width;
    private float height;
    public PosterShape(){
    }
    public PosterShape(int id,float x,float y,float rotate,float width,float height){
        this.elementId=id;
        this.x=x;
        this.y=y;
        this.rotate=rotate;
        this.width=width;
        this.height=height;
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

    public void setLabel(String label) {
    }
    public int getId() {
        return elementId;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Values are read through the getters, so a subclass that overrides them changes what is
        // written.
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
