/*
 * Keeps one slider value with its range and the value it started with; deSerialize restores the
 * value from "Value" and serialize writes it as the PARAMETER object, while range and original
 * stay as constructed.
 */
package com.fenvaro.photos.imagefilters.params;

import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

/**
 * One slider value with its range and its original (default) value, stored under "Value".
 */
public class SharpenParams extends BaseParams {
    protected int value;
    protected int minValue;
    /**
     * Defaults to 100 for the name-only constructor, which leaves value, minValue and original at
     * 0.
     */
    protected int maxValue = 100;
    protected int original;

    public SharpenParams(String name) {
        super(name);
    }

    public SharpenParams(String name, int value, int minValue, int maxValue) {
        super(name);
        this.value = value;
        // original keeps the constructed value, so it survives later setValue calls.
        this.original = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getOriginal() {
        return original;
    }

    /**
     * The value as shown on a progress ring.
     */
    public int getProgress() {
        return value;
    }

    /**
     * Sharpening strength in percent.
     */
    public float getAmount() {
        return value;
    }

    /**
     * Sharpening radius in pixels.
     */
    public float getRadius() {
        // Fixed at one pixel; the value does not change it.
        return 1f;
    }

    @Override
    public void deSerialize(JSONObject paramObject) {
        // Only value is read back; a missing "Value" key gives 0 through getIntValue.
        value = paramObject.getIntValue("Value");
    }

    @Override
    public void serialize(JsonWriter jsonWriter) throws IOException {
        jsonWriter.name("PARAMETER");
        jsonWriter.beginObject();
        jsonWriter.name("Value");
        jsonWriter.value(value);
        jsonWriter.endObject();
    }
}
