/*
 * Holds the settings of one cutout stroke or shape (brush size, eraser flag, operate mode, shape
 * offsets, scales, rotation, a shape path string and translation scales) and round-trips them
 * through JSON. serialize writes them as one object with an Android JsonWriter, and deSerialize
 * passes a fastjson JSONObject to deSerializeCutout, which reads the same keys back by name. The
 * nested CutoutPath shares that object: it is written only when not empty and read only when its
 * key is present. Color and the four bound fields live only in memory and are neither written nor
 * read by either path.
 */
package com.fenvaro.photos.imagefilters.d0;

import android.util.JsonWriter;

import com.fenvaro.photos.imagefilters.cutout.CutoutPath;

import java.io.IOException;
import java.io.Serializable;

import com.alibaba.fastjson.JSONObject;

public class CutoutData2 implements Serializable {

    private final String TAG = "CutoutData";
    /**
     * The name reported by getSerializationName for the whole object, unlike the keys below, which
     * name fields inside it.
     */
    public static final String CUTOUT_DATA = "CutoutData";
    /**
     * Given to the CutoutPath constructor and also tested with containsKey in deSerializeCutout,
     * so the path is only read back if it was stored under this exact name.
     */
    public static final String CUTOUT_PATH_DATA = "CutoutPathData";
    public static final String CUTOUT_SIZE = "size";
    public static final String CUTOUT_IS_ERASER = "isEraser";
    public static final String CUTOUT_OPERATE_MODE = "operateMode";
    public static final String CUTOUT_SHAPE_OFFSET_X = "shapeOffsetX";
    public static final String CUTOUT_SHAPE_OFFSET_Y = "shapeOffsetY";
    public static final String CUTOUT_SHAPE_SCALE = "shapeScale";
    public static final String CUTOUT_SHAPE_ROTATE = "shapeRotate";
    public static final String CUTOUT_SHAPE_SCALE_X = "shapeScaleX";
    public static final String CUTOUT_SHAPE_SCALE_Y = "shapeScaleY";
    public static final String CUTOUT_SHAPE_PATH_STRING = "shapePathString";
    /**
     * Unlike the other keys, the two translation-scale keys carry an "m" prefix; renaming them
     * would stop JSON already written with these keys from reading these values back.
     */
    public static final String CUTOUT_SHAPE_TRAN_SCALE_X = "mShapeTranScaleX";
    public static final String CUTOUT_SHAPE_TRAN_SCALE_Y = "mShapeTranScaleY";

    /**
     * Never null after construction, but setCutoutPath can replace it with any value, and both
     * deSerializeCutout and serialize call into it without a null check.
     */
    public CutoutPath linePath = new CutoutPath(CUTOUT_PATH_DATA);
    private int size;
    private boolean isEraser = false;
    private int operateMode;
    private float shapeOffsetX;
    private float shapeOffsetY;
    private float shapeScale;
    private float shapeRotate;
    private float shapeScaleX;
    private float shapeScaleY;
    private String shapePathString;

    private float shapeTranScaleX;
    private float shapeTranScaleY;

    private int color;
    /**
     * All four start at 0 and change only through their setters; nothing here keeps leftMin below
     * rightMax or topMin below bottomMax.
     */
    private float leftMin = 0, rightMax=0, bottomMax=0, topMin=0;

    /**
     * Delegates to deSerializeCutout, which is typed Void, so the result is always null and the
     * effect is only the mutation of this object.
     */
    public Object deSerialize(JSONObject json){
        return deSerializeCutout(json);
    }

    public String getSerializationName() {
        return CUTOUT_DATA;
    }

    /**
     * Always false, because deSerializeCutout sets no flag while it runs.
     */
    public boolean isDeSerializing() {
        return false;
    }

    /**
     * A null json leaves every field unchanged and still returns null. Fields are read
     * unconditionally, so what an absent key yields depends on JSONObject's getters. The path is only
     * read when its key is present, so a stored object without it keeps the current linePath
     * contents.
     */
    public Void deSerializeCutout(JSONObject json) {
        if(json != null){
            size = json.getIntValue(CUTOUT_SIZE);
            isEraser = json.getBooleanValue(CUTOUT_IS_ERASER);
            operateMode = json.getIntValue(CUTOUT_OPERATE_MODE);
            shapeOffsetX = json.getFloatValue(CUTOUT_SHAPE_OFFSET_X);
            shapeOffsetY = json.getFloatValue(CUTOUT_SHAPE_OFFSET_Y);
            shapeScale = json.getFloatValue(CUTOUT_SHAPE_SCALE);
            shapeRotate = json.getFloatValue(CUTOUT_SHAPE_ROTATE);
            shapeScaleX = json.getFloatValue(CUTOUT_SHAPE_SCALE_X);
            shapeScaleY = json.getFloatValue(CUTOUT_SHAPE_SCALE_Y);
            // A missing key leaves this null, and serialize then passes the null String to
            // JsonWriter, which writes a JSON null.
            shapePathString = json.getString(CUTOUT_SHAPE_PATH_STRING);

            shapeTranScaleX = json.getFloatValue(CUTOUT_SHAPE_TRAN_SCALE_X);
            shapeTranScaleY = json.getFloatValue(CUTOUT_SHAPE_TRAN_SCALE_Y);
            if (json.containsKey(CUTOUT_PATH_DATA)) {
                // The whole json, not a nested object, is handed over, so linePath looks up its
                // own data inside it.
                linePath.deSerialize(json);
            }
        }
        return null;
    }

    public void serialize(JsonWriter w) throws IOException {
        // Key order here does not matter to reading, since deSerializeCutout looks every field up
        // by name.
        w.beginObject();
        w.name(CUTOUT_SIZE);
        w.value(size);
        w.name(CUTOUT_IS_ERASER);
        w.value(isEraser);
        w.name(CUTOUT_OPERATE_MODE);
        w.value(operateMode);
        w.name(CUTOUT_SHAPE_OFFSET_X);
        // Each float is widened to double, and a non-lenient JsonWriter throws
        // IllegalArgumentException on NaN or an infinite value, so any of these fields holding one
        // aborts the whole write.
        w.value(shapeOffsetX);
        w.name(CUTOUT_SHAPE_OFFSET_Y);
        w.value(shapeOffsetY);
        w.name(CUTOUT_SHAPE_SCALE);
        w.value(shapeScale);
        w.name(CUTOUT_SHAPE_ROTATE);
        w.value(shapeRotate);
        w.name(CUTOUT_SHAPE_SCALE_X);
        w.value(shapeScaleX);
        w.name(CUTOUT_SHAPE_SCALE_Y);
        w.value(shapeScaleY);
        w.name(CUTOUT_SHAPE_PATH_STRING);
        w.value(shapePathString);

        w.name(CUTOUT_SHAPE_TRAN_SCALE_X);
        w.value(shapeTranScaleX);
        w.name(CUTOUT_SHAPE_TRAN_SCALE_Y);
        w.value(shapeTranScaleY);
        // linePath writes inside this open object, so it must emit a name before its value or
        // JsonWriter throws IllegalStateException. An empty path is left out entirely, and reading
        // such an object back keeps the current linePath contents.
        if (!linePath.isEmpty()) {
            linePath.serialize(w);
        }

        w.endObject();
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isEraser() {
        return isEraser;
    }

    public void setEraser(boolean eraser) {
        isEraser = eraser;
    }

    /**
     * Only the reference is stored, so later changes the caller makes to the same CutoutPath also
     * show up in serialize output.
     */
    public void setLinePath(CutoutPath linePath) {
        this.linePath = linePath;
    }

    public int getOperateMode() {
        return operateMode;
    }

    public void setOperateMode(int operateMode) {
        this.operateMode = operateMode;
    }

    public float getShapeOffsetX() {
        return shapeOffsetX;
    }

    public void setShapeOffsetX(float shapeOffsetX) {
        this.shapeOffsetX = shapeOffsetX;
    }

    public void setShapeOffsetY(float shapeOffsetY) {
        this.shapeOffsetY = shapeOffsetY;
    }

    public float getShapeOffsetY() {
        return shapeOffsetY;
    }

    public float getShapeScale() {
        return shapeScale;
    }

    public void setShapeScale(float shapeScale) {
        this.shapeScale = shapeScale;
    }

    public float getShapeRotate() {
        return shapeRotate;
    }

    public void setShapeRotate(float shapeRotate) {
        this.shapeRotate = shapeRotate;
    }

    public float getShapeScaleX() {
        return shapeScaleX;
    }

    public void setShapeScaleX(float shapeScaleX) {
        this.shapeScaleX = shapeScaleX;
    }

    public float getShapeScaleY() {
        return shapeScaleY;
    }

    public void setShapeScaleY(float shapeScaleY) {
        this.shapeScaleY = shapeScaleY;
    }

    public String getShapePathString() {
        return shapePathString;
    }

    public void setShapePathString(String shapePathString) {
        this.shapePathString = shapePathString;
    }

    public float getShapeTranScaleX() {
        return shapeTranScaleX;
    }

    public void setShapeTranScaleX(float shapeTranScaleX) {
        this.shapeTranScaleX = shapeTranScaleX;
    }

    public float getShapeTranScaleY() {
        return shapeTranScaleY;
    }

    public void setShapeTranScaleY(float shapeTranScaleY) {
        this.shapeTranScaleY = shapeTranScaleY;
    }

    public CutoutPath getLinePath() {
        return linePath;
    }

    /**
     * Not part of the JSON, so a value set here is lost after a serialize and deSerialize round
     * trip.
     */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getLeftMin() {
        return leftMin;
    }

    public void setLeftMin(float leftMin) {
        this.leftMin = leftMin;
    }

    public float getRightMax() {
        return rightMax;
    }

    public void setRightMax(float rightMax) {
        this.rightMax = rightMax;
    }

    public float getBottomMax() {
        return bottomMax;
    }

    public void setBottomMax(float bottomMax) {
        this.bottomMax = bottomMax;
    }

    public float getTopMin() {
        return topMin;
    }

    public void setTopMin(float topMin) {
        this.topMin = topMin;
    }
}
