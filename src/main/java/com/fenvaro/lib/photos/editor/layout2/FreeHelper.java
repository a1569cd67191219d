/*
 * Turns a layout asset file into LayoutConfig objects. loadLayouts reads the JSON text for a
 * numeric key, takes its "Layout" array and passes each entry to parseLayout. parseLayout in turn
 * calls parseElement for every entry of that layout's "Child" array. The result is a sparse array
 * keyed by layout Id; failures at the file level give null, while a single bad layout is logged
 * and skipped.
 */
package com.fenvaro.lib.photos.editor.layout2;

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

public class FreeHelper {

    /**
     * fastjson's getIntValue and getFloatValue return 0 for a missing key, so an incomplete
     * element becomes zeros rather than failing.
     */
    public static ElementConfig parseElement(JSONObject defined) {
        int id = defined.getIntValue("Id");
        float x = defined.getFloatValue("X");
        float y = defined.getFloatValue("Y");
        float rotate = defined.getFloatValue("Rotate");
        float width = defined.getFloatValue("Width");
        float height = defined.getFloatValue("Height");
        float scale = defined.getFloatValue("Scale");
        int index = defined.getIntValue("index");
        return new ElementConfig(id, x, y, rotate, width, height, scale, index);
    }

    public static LayoutConfig parseLayout(JSONObject defined) {
        // getInteger returns a boxed Integer; a missing "Id" unboxes null and throws
        // NullPointerException, which loadLayouts catches while skipping that layout.
        int id = defined.getInteger("Id");
        String icon = defined.getString("Icon");
        JSONArray element = defined.getJSONArray("Child");
        // A layout without a "Child" array gives null and is left out of the map.
        if (element != null) {
            LayoutConfig layoutConfig = new LayoutConfig(id);
            layoutConfig.setIcon(icon);
            // The folder is the child count as text: a layout with 4 children gets folder "4", so
            // getUrl points into layouts_4.
            layoutConfig.setFolder(element.size() + "");
            for (int i = 0; i < element.size(); i++) {
                JSONObject item = element.getJSONObject(i);
                ElementConfig elementConfig = parseElement(item);
                layoutConfig.addElement(elementConfig);
                // Each element is kept in order in the element list and also by its Id in the
                // per-type map; an element whose Id repeats stays twice in the list, but the later
                // one replaces the earlier in the map.
                layoutConfig.putItem(elementConfig.getId(), elementConfig);
            }
            return layoutConfig;
        }
        return null;
    }

    private static String assetPath(int key) {
        // Key 3 gives "editor_free/layout3.json".
        return "editor_free/layout" + key + ".json";
    }

    /**
     * Returns null when there is no AssetManager, the file cannot be opened or read, the text
     * parses to null, or there is no "Layout" array; an empty array gives an empty map.
     */
    public static SparseArrayCompat<LayoutConfig> loadLayouts(Context context, int key) {
        AssetManager assets = context.getAssets();
        if (assets != null) {
            String path = assetPath(key);
            InputStream inputStream = null;
            String content;
            try {
                inputStream = assets.open(path);
                try {
                    content = org.apache.commons.io.IOUtils.toString(inputStream, "UTF-8");
                } catch (NoClassDefFoundError ignore) {
                    // commons-io may be missing at runtime, so read the stream by hand
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        bos.write(buffer, 0, read);
                    }
                    // This fallback decodes with the platform default charset, not the explicit
                    // UTF-8 used above.
                    content = bos.toString();
                }
                JSONObject jsonObject = JSON.parseObject(content);
                if (jsonObject != null) {
                    JSONArray layouts = jsonObject.getJSONArray("Layout");
                    if (layouts != null) {
                        SparseArrayCompat<LayoutConfig> map = new SparseArrayCompat<>();
                        int size = layouts.size();
                        for (int i = 0; i < size; i++) {
                            try {
                                JSONObject define = layouts.getJSONObject(i);
                                LayoutConfig layout = parseLayout(define);
                                if (layout != null) {
                                    // Two layouts with the same Id leave only the later one in the
                                    // map.
                                    map.put(layout.getId(), layout);
                                }
                            } catch (JSONException | NullPointerException e) {
                                Log.e("FreeHelper", String.valueOf(e.getMessage()));
                            }
                        }
                        return map;
                    }
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } finally {
                // Closing in finally runs on every exit, including the early return of the map.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
        return null;
    }
}
