/*
 * Holds one parsed layout: its Id, an icon file name, a folder name, its elements in order, and a
 * lookup of items by runtime class and id. FreeHelper fills it through setIcon, setFolder,
 * addElement and putItem. serialize writes the Id and elements back as JSON.
 */
package com.fenvaro.lib.photos.editor.layout2;

import android.util.JsonWriter;

import androidx.collection.SparseArrayCompat;

import com.fenvaro.photos.imageprocs.json.JsonSerializable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LayoutConfig implements JsonSerializable<Void> {
    private List<ElementConfig> elements = new ArrayList<>();

    /**
     * Maps each item's runtime class to a sparse array of items keyed by id; putItem creates the
     * inner array on first use for that class.
     */
    private final HashMap<Class, SparseArrayCompat> itemsByType;

    private int id;

    private String icon;

    private String folder;

    public LayoutConfig(int id) {
        this.id = id;
        itemsByType = new HashMap<>();
    }

    public void addElement(ElementConfig elementConfig) {
        this.elements.add(elementConfig);
    }

    public List<ElementConfig> getElements() {
        return elements;
    }

    public String getUrl() {
        return "file:///android_asset/editor_free/layouts_" + folder + "/" + icon;
    }

    /**
     * Because the class key is item.getClass(), a subclass instance lands in a separate map from
     * its parent type; a repeated id within one class overwrites the earlier item.
     */
    public <V> void putItem(int id, V item) {
        Class<?> cls = item.getClass();
        SparseArrayCompat<V> map = itemsByType.get(cls);
        if (map == null) {
            map = new SparseArrayCompat<>();
            itemsByType.put(cls, map);
        }
        map.put(id, item);
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public int getId() {
        return id;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Writes a named member, so the writer must already be inside an open object; icon and
        // folder are not written, and the "Line" array is omitted when there are no elements.
        writer.name("Layout");
        writer.beginObject();
        writer.name("Id");
        writer.value(id);
        int size = elements.size();
        if (size > 0) {
            writer.name("Line");
            writer.beginArray();
            for (ElementConfig elementConfig : elements) {
                elementConfig.serialize(writer);
            }
            writer.endArray();
        }
        writer.endObject();
    }
}
