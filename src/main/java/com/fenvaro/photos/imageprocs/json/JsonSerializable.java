package com.fenvaro.photos.imageprocs.json;

import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imageprocs.ProcessType;

import java.io.IOException;

/**
 * Something that writes itself as JSON for the saved edit, and may read itself back; T is what
 * reading back returns (the tasks that load the restored content, or Void).
 */
public interface JsonSerializable<T> {
    void serialize(JsonWriter writer) throws IOException;

    default T deSerialize(JSONObject json, ProcessType type) {
        return null;
    }
}
