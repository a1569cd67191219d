/*
 * Holds one drawn stroke of the photo editor (its sampled points, shape type, touch-down and
 * touch-up coordinates, colour, size, text, extents, eraser flag and several named drawing paths)
 * and converts it to and from JSON. serialize streams the fields into one Android JsonWriter
 * object under the key constants declared here, and deSerialize reads the same keys back from a
 * fastjson JSONObject. Because both methods use these keys, a key that is added or renamed must
 * change in both. Point lists and named paths are written only when non-empty and read back only
 * when present. The plain path field takes part in neither direction.
 */
package com.fenvaro.lib.photos.editor.model;

import android.graphics.Color;
import android.graphics.Path;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.crop.NamedPath;
import com.fenvaro.lib.photos.editor.text.SerializablePath;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.json.JsonSerializable;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BrushLine implements Serializable, JsonSerializable<Void> {
    public static final String BRUSH_LINE = "brush_line";
    /**
     * Returned by getSerializationName as the name this object reports for serialization.
     */
    private final String TAG = "BrushLine";
    public final String BRUSH_LINE_ID = "brush_line_id";
    public final String BRUSH_LINE_SHAPE_TYPE = "brush_line_shape_type";
    public final String BRUSH_LINE_DOWN_X = "brush_line_down_x";
    public final String BRUSH_LINE_DOWN_Y = "brush_line_down_y";
    public final String BRUSH_LINE_UP_X = "brush_line_up_x";
    public final String BRUSH_LINE_UP_Y = "brush_line_up_y";
    /**
     * The static keys double as the names given to the NamedPath fields below, and deSerialize
     * checks for each path under that same key.
     */
    public static final String BRUSH_LINE_DASH_PATH = "brush_line_dash_path";
    public final String BRUSH_LINE_DASH_SPACE = "brush_line_dash_space";
    public static final String BRUSH_LINE_LINE_PATH = "brush_line_line_path";
    public final String BRUSH_LINE_COLOR = "brush_line_color";
    public final String BRUSH_LINE_SIZE = "brush_line_size";
    public static final String BRUSH_LINE_GLOW_PATH = "brush_line_glow_path";
    public static final String BRUSH_LINE_STROKE_PATH = "brush_line_stroke_path";
    public final String BRUSH_LINE_TEXT_SIZE = "brush_line_text_size";
    public final String BRUSH_LINE_TEXT = "brush_line_text";
    public final String BRUSH_LINE_MAGIC_POSITION = "brush_line_magic_position";
    public final String BRUSH_LINE_MAGIC_SCALE = "brush_line_magic_scale";
    public final String BRUSH_LINE_LEFT_MIN = "brush_line_left_min";
    public final String BRUSH_LINE_RIGHT_MAX = "brush_line_right_max";
    public final String BRUSH_LINE_BOTTOM_MAX = "brush_line_bottom_max";
    public final String BRUSH_LINE_TOP_MIN = "brush_line_top_min";
    public final String BRUSH_LINE_IS_ERASER = "brush_line_is_eraser";
    public static final String BRUSH_LINE_ERASER_PATH = "brush_line_eraser_path";
    public final String BRUSH_LINE_POINTS = "brush_line_points";
    public final String BRUSH_LINE_HW_POINTS = "brush_line_hw_points";
    /**
     * Written as the brush_line_points array. deSerialize empties and refills this list in place,
     * so anyone holding the list reference sees the new contents.
     */
    public List<BrushPoint> points = new ArrayList<>();
    public List<BrushPoint> hwPoints = new ArrayList<>();
    private int id;
    private int shapeType;
    /**
     * Neither written by serialize nor read by deSerialize, so its contents don't survive a JSON
     * round trip. setPath may replace it with any Path.
     */
    private Path path = new SerializablePath();
    public NamedPath mDashPath = new NamedPath(BRUSH_LINE_DASH_PATH);
    private float dashSpace;
    public NamedPath mLinePath =  new NamedPath(BRUSH_LINE_LINE_PATH);
    /**
     * The defaults red and 10 apply only to a newly constructed line. deSerialize overwrites both,
     * even when their keys are absent.
     */
    private int color = Color.RED;
    private int size = 10;
    public NamedPath mGlowPath = new NamedPath(BRUSH_LINE_GLOW_PATH);
    public NamedPath mStrokePath =  new NamedPath(BRUSH_LINE_STROKE_PATH);
    public NamedPath eraserPath = new NamedPath(BRUSH_LINE_ERASER_PATH);
    private int textSize;
    private String text;
    private int magicPosition;
    private float magicScale;
    private float mDownX;
    private float mDownY;
    private float mUpX;
    private float mUpY;

    /**
     * These extents default to 0 and are only stored and round-tripped here. Nothing in this class
     * computes them from the points.
     */
    private float leftMin = 0f;
    private float rightMax = 0f;
    private float bottomMax = 0f;
    private float topMin = 0f;
    private boolean isEraser = false;

    public BrushLine() {

    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();

        // A null or empty list writes no key at all, which deSerialize reads back as an empty
        // list.
        if(points != null && points.size() > 0) {
            writer.name(BRUSH_LINE_POINTS);
            writer.beginArray();
            for(BrushPoint point: points) {
                // Each point writes its own value inside the array. deSerialize reads every array
                // entry as a JSON object for BrushPoint.deSerialize.
                point.serialize(writer);
            }
            writer.endArray();
        }

        if(hwPoints != null && hwPoints.size() > 0) {
            writer.name(BRUSH_LINE_HW_POINTS);
            writer.beginArray();
            for(BrushPoint point: hwPoints) {
                point.serialize(writer);
            }
            writer.endArray();
        }

        // Scalars are written unconditionally, so even a default line produces every scalar key
        // with 0, false or the default colour and size.
        writer.name(BRUSH_LINE_ID);
        writer.value(id);
        writer.name(BRUSH_LINE_SHAPE_TYPE);
        writer.value(shapeType);

        writer.name(BRUSH_LINE_DOWN_X);
        writer.value(mDownX);
        writer.name(BRUSH_LINE_DOWN_Y);
        writer.value(mDownY);
        writer.name(BRUSH_LINE_UP_X);
        writer.value(mUpX);
        writer.name(BRUSH_LINE_UP_Y);
        writer.value(mUpY);

        writer.name(BRUSH_LINE_DASH_SPACE);
        writer.value(dashSpace);
        writer.name(BRUSH_LINE_COLOR);
        writer.value(color);
        writer.name(BRUSH_LINE_SIZE);
        writer.value(size);
        writer.name(BRUSH_LINE_TEXT_SIZE);
        writer.value(textSize);
        writer.name(BRUSH_LINE_TEXT);
        // JsonWriter.value(String) writes a null text as JSON null, and getString reads it back as
        // null.
        writer.value(text);
        writer.name(BRUSH_LINE_MAGIC_POSITION);
        writer.value(magicPosition);
        writer.name(BRUSH_LINE_MAGIC_SCALE);
        writer.value(magicScale);
        writer.name(BRUSH_LINE_LEFT_MIN);
        writer.value(leftMin);
        writer.name(BRUSH_LINE_RIGHT_MAX);
        writer.value(rightMax);
        writer.name(BRUSH_LINE_BOTTOM_MAX);
        writer.value(bottomMax);
        writer.name(BRUSH_LINE_TOP_MIN);
        writer.value(topMin);
        writer.name(BRUSH_LINE_IS_ERASER);
        writer.value(isEraser);

        // Each non-empty NamedPath writes itself into this same object. An empty path writes
        // nothing and is left untouched on reading.
        if(!mDashPath.isEmpty()) {
            mDashPath.serialize(writer);
        }
        if(!mLinePath.isEmpty()) {
            mLinePath.serialize(writer);
        }
        if(!mGlowPath.isEmpty()) {
            mGlowPath.serialize(writer);
        }
        if(!mStrokePath.isEmpty()) {
            mStrokePath.serialize(writer);
        }
        if(!eraserPath.isEmpty()) {
            eraserPath.serialize(writer);
        }
        writer.endObject();
    }

    public String getSerializationName() {
        return TAG;
    }

    /**
     * Always false; nothing in this class tracks whether a read is in progress.
     */
    public boolean isDeSerializing() {
        return false;
    }
    @Override
    public Void deSerialize(JSONObject jsonObject, ProcessType processType) {
        if(jsonObject != null) {
            JSONArray jsonArray = jsonObject.getJSONArray(BRUSH_LINE_POINTS);
            // The list is cleared before the array is checked, so a missing or empty array resets
            // it rather than keeping stale points.
            points.clear();
            if(jsonArray != null && jsonArray.size() > 0) {
                for(int i = 0; i < jsonArray.size(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    BrushPoint point = new BrushPoint();
                    // processType is passed on unchanged to each point and to each path reader.
                    point.deSerialize(object, processType);
                    points.add(point);
                }
            }


            JSONArray hwPointsArray = jsonObject.getJSONArray(BRUSH_LINE_HW_POINTS);
            hwPoints.clear();
            if(hwPointsArray != null && hwPointsArray.size() > 0) {
                for(int i = 0; i < hwPointsArray.size(); i++) {
                    JSONObject object = hwPointsArray.getJSONObject(i);
                    BrushPoint point = new BrushPoint();
                    point.deSerialize(object, processType);
                    hwPoints.add(point);
                }
            }

            // fastjson's getIntValue, getFloatValue and getBooleanValue return 0, 0f or false for
            // a missing key, so an absent scalar resets to zero instead of keeping its value.
            // Example: an object without brush_line_color sets color to 0, not Color.RED.
            id = jsonObject.getIntValue(BRUSH_LINE_ID);
            shapeType = jsonObject.getIntValue(BRUSH_LINE_SHAPE_TYPE);
            mDownX = jsonObject.getFloatValue(BRUSH_LINE_DOWN_X);
            mDownY = jsonObject.getFloatValue(BRUSH_LINE_DOWN_Y);
            mUpX = jsonObject.getFloatValue(BRUSH_LINE_UP_X);
            mUpY = jsonObject.getFloatValue(BRUSH_LINE_UP_Y);
            dashSpace = jsonObject.getFloatValue(BRUSH_LINE_DASH_SPACE);
            color = jsonObject.getIntValue(BRUSH_LINE_COLOR);
            size = jsonObject.getInteger(BRUSH_LINE_SIZE);
            textSize = jsonObject.getIntValue(BRUSH_LINE_TEXT_SIZE);
            text = jsonObject.getString(BRUSH_LINE_TEXT);
            magicPosition = jsonObject.getInteger(BRUSH_LINE_MAGIC_POSITION);
            magicScale = jsonObject.getFloatValue(BRUSH_LINE_MAGIC_SCALE);

            leftMin = jsonObject.getFloatValue(BRUSH_LINE_LEFT_MIN);
            rightMax = jsonObject.getFloatValue(BRUSH_LINE_RIGHT_MAX);
            bottomMax = jsonObject.getFloatValue(BRUSH_LINE_BOTTOM_MAX);
            topMin = jsonObject.getFloatValue(BRUSH_LINE_TOP_MIN);
            isEraser = jsonObject.getBooleanValue(BRUSH_LINE_IS_ERASER);

            // Unlike the scalars, a path whose key is absent keeps its current contents. When the
            // key is present, deSerializePath receives the whole object, not just that entry.
            if(jsonObject.containsKey(BRUSH_LINE_DASH_PATH)) {
                mDashPath.deSerializePath(jsonObject, processType);
            }
            if(jsonObject.containsKey(BRUSH_LINE_LINE_PATH)) {
                mLinePath.deSerializePath(jsonObject, processType);
            }
            if(jsonObject.containsKey(BRUSH_LINE_GLOW_PATH)) {
                mGlowPath.deSerializePath(jsonObject, processType);
            }
            if(jsonObject.containsKey(BRUSH_LINE_STROKE_PATH)) {
                mStrokePath.deSerializePath(jsonObject, processType);
            }
            if(jsonObject.containsKey(BRUSH_LINE_ERASER_PATH)) {
                eraserPath.deSerializePath(jsonObject, processType);
            }
        }

        return null;
    }

    public int getId() {
        return id;
    }

    public int getShapeType() {
        return shapeType;
    }

    /**
     * Returns the live Path object, so drawing into it changes this line.
     */
    public Path getPath() {
        return path;
    }

    public float getDownX() {
        return mDownX;
    }

    public float getDownY() {
        return mDownY;
    }

    public float getUpX() {
        return mUpX;
    }

    public float getUpY() {
        return mUpY;
    }

    /**
     * Typed as NamedPath, while the other path getters return their fields typed as plain Path.
     */
    public NamedPath getDashPath() {
        return mDashPath;
    }

    public float getDashSpace() {
        return dashSpace;
    }

    public Path getLinePath() {
        return mLinePath;
    }

    public int getColor() {
        return color;
    }

    public int getSize() {
        return size;
    }

    public Path getGlowPath() {
        return mGlowPath;
    }

    public Path getStrokePath() {
        return mStrokePath;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getText() {
        return text;
    }

    public int getMagicPosition() {
        return magicPosition;
    }

    public float getMagicScale() {
        return magicScale;
    }

    public float getLeftMin() {
        return leftMin;
    }

    public float getRightMax() {
        return rightMax;
    }

    public float getBottomMax() {
        return bottomMax;
    }

    public float getTopMin() {
        return topMin;
    }

    public boolean isEraser() {
        return isEraser;
    }

    public Path getEraserPath() {
        return eraserPath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setDownX(float mDownX) {
        this.mDownX = mDownX;
    }

    public void setDownY(float mDownY) {
        this.mDownY = mDownY;
    }

    public void setUpX(float mUpX) {
        this.mUpX = mUpX;
    }

    public void setUpY(float mUpY) {
        this.mUpY = mUpY;
    }

    /**
     * The path setters replace the NamedPath instance itself. serialize and deSerialize work on
     * whichever instance is current when they run.
     */
    public void setDashPath(NamedPath mDashPath) {
        this.mDashPath = mDashPath;
    }

    public void setDashSpace(float dashSpace) {
        this.dashSpace = dashSpace;
    }

    public void setLinePath(NamedPath mLinePath) {
        this.mLinePath = mLinePath;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setGlowPath(NamedPath mGlowPath) {
        this.mGlowPath = mGlowPath;
    }

    public void setStrokePath(NamedPath mStrokePath) {
        this.mStrokePath = mStrokePath;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMagicPosition(int magicPosition) {
        this.magicPosition = magicPosition;
    }

    public void setMagicScale(float magicScale) {
        this.magicScale = magicScale;
    }

    public void setLeftMin(float leftMin) {
        this.leftMin = leftMin;
    }

    public void setRightMax(float rightMax) {
        this.rightMax = rightMax;
    }

    public void setBottomMax(float bottomMax) {
        this.bottomMax = bottomMax;
    }

    public void setTopMin(float topMin) {
        this.topMin = topMin;
    }

    public void setEraser(boolean eraser) {
        isEraser = eraser;
    }

    public void setEraserPath(NamedPath eraserPath) {
        this.eraserPath = eraserPath;
    }

    /**
     * Covers only part of the state: the extents, eraser flag and path, and magic fields are left
     * out.
     */
    @Override
    public String toString() {
        return "BrushLine{" +
                "points=" + points +
                ", hwPoints=" + hwPoints +
                ", id=" + id +
                ", shapeType=" + shapeType +
                ", path=" + path +
                ", mDownX=" + mDownX +
                ", mDownY=" + mDownY +
                ", mUpX=" + mUpX +
                ", mUpY=" + mUpY +
                ", mDashPath=" + mDashPath +
                ", dashSpace=" + dashSpace +
                ", mLinePath=" + mLinePath +
                ", color=" + color +
                ", size=" + size +
                ", mGlowPath=" + mGlowPath +
                ", mStrokePath=" + mStrokePath +
                ", textSize=" + textSize +
                ", text='" + text + '\'' +
                '}';
    }
}
