/*
 * Holds one sampled point of a brush stroke, and reads and writes it as a JSON object with the
 * keys x, y, width and alpha.
 */
package com.fenvaro.lib.photos.editor.model;

import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.json.JsonSerializable;

import java.io.IOException;

/**
 * A point of a brush stroke: where it is, how wide the stroke is there and how opaque.
 */
public class BrushPoint implements JsonSerializable<Void> {
    public float x;
    public float y;
    public float width;
    /**
     * 255 is fully opaque, and the three-argument set leaves this value unchanged.
     */
    public int alpha = 255;

    public void set(float x, float y, float width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public void set(BrushPoint point) {
        set(point.x, point.y, point.width);
        // Copies alpha as well, unlike set(x, y, width).
        this.alpha = point.alpha;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("x").value(x);
        writer.name("y").value(y);
        writer.name("width").value(width);
        writer.name("alpha").value(alpha);
        writer.endObject();
    }

    @Override
    public Void deSerialize(JSONObject json, ProcessType type) {
        x = json.getFloatValue("x");
        y = json.getFloatValue("y");
        width = json.getFloatValue("width");
        // getIntValue gives 0 for a missing key, so an object without alpha loads as fully
        // transparent rather than 255.
        alpha = json.getIntValue("alpha");
        return null;
    }
}
