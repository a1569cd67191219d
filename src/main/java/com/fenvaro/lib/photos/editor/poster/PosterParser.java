/*
 * Reads poster layouts from JSON asset files into PosterLayout objects. loadLayouts opens
 * editor_poster/layout<index>.json, takes its Layout array and hands each entry to parseLayout.
 * parseLayout builds the layout's images, texts and path shapes with parseImage, parseText and the
 * PosterPath constructor. Entries that throw JSONException or NullPointerException are logged and
 * skipped, so one malformed layout does not drop the rest.
 */
package com.fenvaro.lib.photos.editor.poster;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import androidx.collection.SparseArrayCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PosterParser {

    public static PosterImage parseImage(JSONObject imageObject){
        // getIntValue and getFloatValue return 0 for missing keys, so an incomplete image entry
        // still parses, with those fields set to zero.
        int id = imageObject.getIntValue("Id");
        float x = imageObject.getFloatValue("X");
        float y = imageObject.getFloatValue("Y");
        float rotate = imageObject.getFloatValue("Rotate");
        float width = imageObject.getFloatValue("Width");
        float height = imageObject.getFloatValue("Height");
        return new PosterImage(id,x,y,rotate,width,height);
    }
    public static PosterLayout parseLayout(JSONObject layoutObject){
        // getInteger returns a boxed value, so a missing "Id" throws on unboxing. That
        // NullPointerException is caught in loadLayouts, which skips the layout.
        int layoutId = layoutObject.getInteger("Id");
        String fileName=layoutObject.getString("Icon");
        JSONArray imageArray = layoutObject.getJSONArray("Image");
        JSONArray textArray = layoutObject.getJSONArray("Text");
        int width =0;
        int height=0;
        if (layoutObject != null) {
            // ParentWidth and ParentHeight are unboxed the same way as Id, so if either is missing
            // the layout is skipped.
            width = layoutObject.getInteger("ParentWidth");
            height = layoutObject.getInteger("ParentHeight");
        }
        JSONArray pathArray = layoutObject.getJSONArray("PathShape");
        // Without an Image array the method returns null, and loadLayouts leaves that layout out
        // of its map.
        if (imageArray!=null){
            PosterLayout layout = new PosterLayout(layoutId);
            layout.setFileName(fileName);
            layout.setWidth(width);
            layout.setHeight(height);
            int size = imageArray.size();
            // The folder name is the image count as text; for example, 4 images give "4", which
            // getAssetPath places after "layouts".
            layout.setFolderName(""+size);
            for (int j = 0; j < imageArray.size(); j++) {
                PosterImage image = parseImage(imageArray.getJSONObject(j));
                layout.addImage(image);
                layout.putElement(image.getId(), image);
            }
            // Text must be present whenever Image is. textArray is not null-checked, so a missing
            // array throws NullPointerException, which loadLayouts catches.
            for (int j = 0; j < textArray.size(); j++) {
                PosterText text = parseText(textArray.getJSONObject(j));
                layout.addText(text);
                layout.putElement(text.getId(), text);
            }
            // PathShape is optional. Each path takes the layout's parent width and height as its
            // base size for later scaling.
            if (pathArray!=null){
                for (int j = 0; j < pathArray.size(); j++) {
                    JSONObject pathObject = pathArray.getJSONObject(j);
                    int id = pathObject.getIntValue("Id");
                    String path = pathObject.getString("Path");
                    PosterPath posterPath = new PosterPath(id, path, width, height);
                    layout.addPath(posterPath);
                    layout.putElement(id, posterPath);
                }
            }
            return layout;
        }
        return null;
    }

    public static PosterText parseText(JSONObject textObject){
        int id = textObject.getIntValue("Id");
        float x = textObject.getFloatValue("X");
        float y = textObject.getFloatValue("Y");
        float rotate = textObject.getFloatValue("Rotate");
        float width = textObject.getFloatValue("Width");
        float height = textObject.getFloatValue("Height");
        String color = textObject.getString("Color");
        int size = textObject.getIntValue("Size");
        String textFont = textObject.getString("TextFont");
        String content = textObject.getString("Content");
        int contentType = textObject.getIntValue("ContentType");
        String timeType = textObject.getString("TimeType");
        int textLong = textObject.getIntValue("TextLong");
        String align = textObject.getString("Align");
        // getBoolean returns a boxed Boolean, so a missing IsEdit or IsChange throws on unboxing,
        // and loadLayouts then skips the enclosing layout.
        boolean isEdit = textObject.getBoolean("IsEdit");
        boolean isChange = textObject.getBoolean("IsChange");
        int maxWidth = textObject.getIntValue("MaxWidth");
        return new PosterText(id, x, y, rotate, width, height, size, color, textFont, content, contentType,
                timeType, textLong, align, isEdit, isChange, maxWidth);
    }
    private static String layoutPath(int index) {
        // For example, index 2 resolves to editor_poster/layout2.json in the app's assets.
        return "editor_poster/layout" + index + ".json";
    }

    /**
     * Returns a map from layout id to layout. It returns null when assets are unavailable, the
     * file cannot be opened or read, the text parses to null, or there is no Layout array.
     */
    public static SparseArrayCompat<PosterLayout> loadLayouts(Context context,int index){
        AssetManager assets=context.getAssets();
        if (assets!=null){
            String path=layoutPath(index);
            try (InputStream open= assets.open(path)) {
                String json;
                try {
                    json = org.apache.commons.io.IOUtils.toString(open, "UTF-8");
                }catch (NoClassDefFoundError error){
                    // Read the stream manually when the helper library is unavailable
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    int length;
                    byte[] buffer = new byte[1024];
                    while ((length = open.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                    // ByteArrayOutputStream.toString decodes with the platform default charset
                    // rather than the explicit UTF-8 used above.
                    json= outputStream.toString();
                }
                // JSON.parseObject throws JSONException on malformed text. That exception is not
                // caught here and reaches the caller.
                JSONObject jsonObject=JSON.parseObject(json);
                if (jsonObject!=null){
                    JSONArray layoutArray=jsonObject.getJSONArray("Layout");
                    if (layoutArray!=null){
                        SparseArrayCompat<PosterLayout> layoutIntKeyMap = new SparseArrayCompat<>();
                        for (int i = 0, size = layoutArray.size(); i < size; i++) {
                            try {
                                PosterLayout layout = PosterParser.parseLayout(layoutArray.getJSONObject(i));
                                if (layout != null) {
                                    // Layouts are keyed by their Id, so a later entry with a
                                    // repeated Id replaces an earlier one.
                                    layoutIntKeyMap.put(layout.getId(), layout);
                                }
                            } catch (JSONException | NullPointerException e) {
                                Log.e("PosterHelper", String.valueOf(e.getMessage()));
                            }
                        }
                        return layoutIntKeyMap;
                    }
                }
            } catch (IOException e) {
                // IOException is only printed; the method then falls through and returns null.
                e.printStackTrace();
            }

        }
        return null;
    }
}
