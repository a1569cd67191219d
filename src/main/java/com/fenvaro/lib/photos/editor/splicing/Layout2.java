/*
 * Holds one splicing layout produced by SplicingHelper.parseLayout: its size, background, top and
 * bottom heights, and three ordered lists of photo cells, text overlays and path shapes. Each
 * element parseLayout adds to a list is also put into elementsByType, an index grouped by the
 * element's runtime class and keyed by element id, so the same id can appear once per class.
 * serialize writes the size, background, heights and the three lists as a named Layout member.
 */
package com.fenvaro.lib.photos.editor.splicing;

import android.util.JsonWriter;

import androidx.collection.SparseArrayCompat;
import com.fenvaro.photos.imageprocs.json.JsonSerializable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Layout2 implements JsonSerializable<Void> {
    private int id;
    private String icon;
    private int width;
    private int height;
    /**
     * These defaults apply only to a Layout2 whose setters are never called; parseLayout
     * overwrites them with whatever the JSON gives.
     */
    private boolean useTemplates = false;
    private String backgroundColor = "#ffffff";
    private String backgroundImage = "";
    private List<PhotoElement> images = new ArrayList<>();
    private List<SplicingTextOverlay> texts = new ArrayList<>();
    private final ArrayList<PathOverlay> pathShapes = new ArrayList<>();
    private float topHeight;
    private float bottomHeight;
    /**
     * Keyed by exact runtime class, so a subclass instance is indexed apart from its superclass;
     * each value maps element id to element.
     */
    private final HashMap<Class, SparseArrayCompat> elementsByType;

    public Layout2(int id) {
        this.id = id;
        this.elementsByType = new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    public <V> void putElement(int id, V element) {
        // getClass gives the exact class, so a null element throws here. Putting a second element
        // of the same class and id replaces the first in that class's map, while the lists filled
        // by addImage, addText and addPathShape keep both.
        Class cls = element.getClass();
        SparseArrayCompat map = elementsByType.get(cls);
        if (map == null) {
            map = new SparseArrayCompat();
            elementsByType.put(cls, map);
        }

        map.put(id, element);
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setBottomHeight(float bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    // The count is not kept.
    @SuppressWarnings("unused")
    public void setPathShapeCount(String pathShapeCount) {
    }

    public void setTopHeight(float topHeight) {
        this.topHeight = topHeight;
    }

    public void setUseTemplates(boolean useTemplates) {
        this.useTemplates = useTemplates;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void addImage(PhotoElement image) {
        images.add(image);
    }

    public void addPathShape(PathOverlay path) {
        pathShapes.add(path);
    }

    public void addText(SplicingTextOverlay text) {
        texts.add(text);
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundImagePath() {
        return "editor_splicing/layouts2/" + backgroundImage;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public int getId() {
        return id;
    }

    public float getBottomHeight() {
        return bottomHeight;
    }

    public int getHeight() {
        return height;
    }

    public String getIconUrl() {
        return "file:///android_asset/editor_splicing/layouts2/" + icon;
    }

    /**
     * Returns the live list, so changes made by callers alter what serialize writes.
     */
    public List<PhotoElement> getImages() {
        return images;
    }

    public List<PathOverlay> getPathShapes() {
        return pathShapes;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Starts with a member name instead of beginObject, so the caller must already have an
        // object open, and the layout appears as its Layout member. Icon and useTemplates are not
        // written.
        writer.name("Layout");
        writer.beginObject();
        writer.name("Id");
        writer.value(this.id);

        writer.name("Width");
        writer.value(this.width);

        writer.name("Height");
        writer.value(this.height);

        writer.name("BackgroundColor");
        writer.value(this.backgroundColor);

        writer.name("BackgroundImage");
        writer.value(this.backgroundImage);

        writer.name("TopHeight");
        writer.value(this.topHeight);

        writer.name("BottomHeight");
        writer.value(this.bottomHeight);

        writer.name("Image");
        writer.beginArray();
        for (PhotoElement image : this.images) {
            image.serialize(writer);
        }
        writer.endArray();

        writer.name("Text");
        writer.beginArray();
        for (SplicingTextOverlay text : this.texts) {
            text.serialize(writer);
        }
        writer.endArray();

        writer.name("PathShape");
        writer.beginArray();
        for (PathOverlay pathShape : this.pathShapes) {
            pathShape.serialize(writer);
        }
        writer.endArray();

        writer.endObject();
    }

    public List<SplicingTextOverlay> getTexts() {
        return texts;
    }

    public float getTopHeight() {
        return topHeight;
    }

    public int getWidth() {
        return width;
    }

    public boolean isUseTemplates() {
        return useTemplates;
    }
}
