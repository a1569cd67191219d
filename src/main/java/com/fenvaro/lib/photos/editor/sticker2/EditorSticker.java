package com.fenvaro.lib.photos.editor.sticker2;

import android.util.JsonWriter;

import com.fenvaro.photos.imageprocs.json.JsonSerializable;

import app.item.TimedItem;

import java.io.IOException;

/**
 * Sticker metadata stored in a TimedItem; the JSON keys are its fields' names (isSvg for svg).
 */
public class EditorSticker extends TimedItem implements JsonSerializable<Void> {
    public EditorSticker(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }

    public EditorSticker(TimedItem item) {
        super(item.getId(), item.getDownloadType(), item.getFileName());
        setType(item.getType());
        setLocalPath(item.getLocalPath());
        setSvg(item.isSvg());
    }

    public static EditorSticker fromJson(com.alibaba.fastjson.JSONObject json) {
        // The id is read as a long, so values beyond int range survive a round
        // trip with serialize, which writes the long.
        long id = json.getLongValue("id");
        String downloadType = json.getString("downloadType");
        String fileName = json.getString("fileName");
        String localPath = json.getString("localPath");
        int type = json.getIntValue("type");
        boolean svg = json.getBooleanValue("isSvg");

        EditorSticker editorSticker = new EditorSticker(id, downloadType, fileName);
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
        writer.name("id").value(getId());
        writer.name("downloadType").value(getDownloadType());
        writer.name("fileName").value(getFileName());
        writer.name("localPath").value(getLocalPath());
        writer.name("type").value(getType());
        writer.name("isSvg").value(isSvg());
        writer.endObject();
    }

}
