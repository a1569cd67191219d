/*
 * Records each moveTo, lineTo, quadTo and close as a step while still drawing it into the
 * underlying Path. serialize writes the steps as an array under the path's name, inside the
 * caller's open JSON object. deSerialize looks that name up, clears the path and replays every
 * step through the same overrides, rebuilding both the shape and the list. The tag is never
 * written.
 */
package com.fenvaro.photos.imagefilters.cutout;

import android.graphics.Path;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A path that keeps its moveTo, lineTo, quadTo and close steps, so that it can be written to the
 * edit history under its name as an array of steps [type, x1, y1, x2, y2] and read back.
 */
public class CutoutPath extends Path {
    private static final int MOVE = 0;
    private static final int LINE = 1;
    private static final int QUAD = 2;
    private static final int CLOSE = 3;

    /**
     * Each entry starts with its type code: MOVE and LINE add x and y, QUAD adds the control point
     * and the end point, and CLOSE has nothing else.
     */
    private final List<float[]> steps = new ArrayList<>();
    private String name;
    private String tag;

    public CutoutPath(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        steps.add(new float[]{MOVE, x, y});
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        steps.add(new float[]{LINE, x, y});
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        super.quadTo(x1, y1, x2, y2);
        steps.add(new float[]{QUAD, x1, y1, x2, y2});
    }

    @Override
    public void close() {
        super.close();
        steps.add(new float[]{CLOSE});
    }

    @Override
    public void reset() {
        super.reset();
        steps.clear();
    }

    @Override
    public void addPath(Path src) {
        super.addPath(src);
        // Steps from a plain Path are drawn but not recorded, so serialize does not write them.
        if (src instanceof CutoutPath) {
            steps.addAll(((CutoutPath) src).steps);
        }
    }

    /**
     * For the name "mask", after moveTo(10, 20), lineTo(30, 20) and close(), this writes "mask"
     * followed by an array of three arrays: type 0 with 10 and 20, type 1 with 30 and 20, and type
     * 3 alone.
     */
    public void serialize(JsonWriter writer) throws IOException {
        writer.name(name);
        writer.beginArray();
        for (float[] step : steps) {
            writer.beginArray();
            for (float v : step) {
                writer.value(v);
            }
            writer.endArray();
        }
        writer.endArray();
    }

    /**
     * Replaces the steps with those stored under this path's name in json, if any.
     */
    public void deSerialize(JSONObject json) {
        JSONArray array = json.getJSONArray(name);
        if (array == null) {
            return;
        }
        // This clears both the shape and the list, so the replay below starts from an empty path.
        reset();
        for (int i = 0; i < array.size(); i++) {
            JSONArray s = array.getJSONArray(i);
            switch (s.getIntValue(0)) {
                case MOVE:
                    moveTo(s.getFloatValue(1), s.getFloatValue(2));
                    break;
                case LINE:
                    lineTo(s.getFloatValue(1), s.getFloatValue(2));
                    break;
                case QUAD:
                    quadTo(s.getFloatValue(1), s.getFloatValue(2), s.getFloatValue(3), s.getFloatValue(4));
                    break;
                // Any type code outside 0..2 is treated as close.
                default:
                    close();
            }
        }
    }
}
