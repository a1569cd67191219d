package com.fenvaro.lib.photos.editor.sticker2;

import android.util.JsonWriter;

import com.fenvaro.photos.imageprocs.json.JsonSerializable;

import app.item.TimedItem;

import java.io.IOException;

/**
 * Sticker metadata stored in a TimedItem; the JSON keys map onto its fields as id to time,
 * downloadType to key, fileName to label, localPath to localPath, type to type and isSvg to svg.
 */
public class EditorSticker extends TimedItem implements JsonSerializable<Void> {
    public EditorSticker(long time, String key, String label) {
        super(time, key, label);
    }

    public EditorSticker(TimedItem item) {
        super(item.getTime(), item.getKey(), item.getLabel());
        setType(item.getType());
        setLocalPath(item.getLocalPath());
        setSvg(item.isSvg());
    }

    public static EditorSticker fromJson(com.alibaba.fastjson.JSONObject json) {
        // The id is read as a long, so values beyond int range survive a round
        // trip with serialize, which writes the long.
        long time = json.getLongValue("id");
        String key = json.getString("downloadType");
        String label = json.getString("fileName");
        String localPath = json.getString("localPath");
        int type = json.getIntValue("type");
        boolean svg = json.getBooleanValue("isSvg");

        EditorSticker editorSticker = new EditorSticker(time, key, label);
        editorSticker.setLocalPath(localPath);
        editorSticker.setType(type);
        editorSticker.setSvg(svg);
        return editorSticker;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Writes a named field, so the caller must already have an enclosing object open.
        writer.name("EditorSticker");
        writer.beginObject();
        writer.name("id").value(getTime());
        writer.name("downloadType").value(getKey());
        writer.name("fileName").value(getLabel());
        writer.name("localPath").value(getLocalPath());
        writer.name("type").value(getType());
        writer.name("isSvg").value(isSvg());
        writer.endObject();
    }

}
