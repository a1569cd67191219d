package com.fenvaro.photos.imagefilters.params;

import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

/**
 * Parameters of one filter, named by the filter's key. An edit history stores them as
 * {"FILTER": name, "PARAMETER": {...}}: subclasses read the PARAMETER object in deSerialize and
 * write it in serialize.
 */
public abstract class BaseParams {
    protected String name;

    public BaseParams(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void deSerialize(JSONObject paramObject) {
    }

    public void serialize(JsonWriter jsonWriter) throws IOException {
    }

    public void fromJson(JSONObject parameters) {
        if (parameters != null) {
            deSerialize(parameters);
        }
    }

    public void writeJson(JsonWriter writer, String key) throws IOException {
        writer.beginObject();
        writer.name(key).value(name);
        serialize(writer);
        writer.endObject();
    }
}
