package com.fenvaro.lib.photos.editor.crop;

import android.graphics.Path;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imageprocs.ProcessType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A path that remembers its moves and lines, so that it can be written into a saved edit under its
 * name and drawn again from it.
 */
public class NamedPath extends Path {
    private final String name;
    private final List<float[]> steps = new ArrayList<>();

    public NamedPath(String name) {
        this.name = name;
    }

    @Override
    public void moveTo(float x, float y) {
        steps.add(new float[]{0, x, y});
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        steps.add(new float[]{1, x, y});
        super.lineTo(x, y);
    }

    @Override
    public void reset() {
        steps.clear();
        super.reset();
    }

    /** Writes the steps under the path's name as [kind, x, y] triples (0 move, 1 line). */
    public void serialize(JsonWriter writer) throws IOException {
        writer.name(name);
        writer.beginArray();
        for (float[] step : steps) {
            writer.beginArray();
            writer.value(step[0]).value(step[1]).value(step[2]);
            writer.endArray();
        }
        writer.endArray();
    }

    /** Draws the path again from the steps written under its name. */
    public void deSerializePath(JSONObject json, ProcessType type) {
        reset();
        JSONArray array = json.getJSONArray(name);
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.size(); i++) {
            JSONArray step = array.getJSONArray(i);
            if (step.getIntValue(0) == 0) {
                moveTo(step.getFloatValue(1), step.getFloatValue(2));
            } else {
                lineTo(step.getFloatValue(1), step.getFloatValue(2));
            }
        }
    }
}
