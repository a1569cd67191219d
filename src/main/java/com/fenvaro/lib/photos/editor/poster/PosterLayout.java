/*
 * Holds one poster layout as parsed from JSON: its id, parent width and height, an asset folder
 * and file name, and lists of images, texts and path shapes. putElement also indexes elements by
 * their runtime class and integer id, so two element kinds can share an id without clashing.
 * serialize writes the layout back as a named JSON object.
 */
package com.fenvaro.lib.photos.editor.poster;

import android.util.JsonWriter;

import androidx.collection.SparseArrayCompat;
import com.fenvaro.photos.imageprocs.json.JsonSerializable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PosterLayout implements JsonSerializable<Void> {
    private List<PosterImage> images=new ArrayList<>();
    private List<PosterText> texts=new ArrayList<>();
    private final ArrayList<PosterPath> paths = new ArrayList<>();
    private String folderName;
    private String fileName;
    private int width;
    private int height;
    private int layoutId;
    /**
     * One SparseArrayCompat per element class, keyed by element id. putElement creates the array
     * on the first use of a class, and a repeated id within the same class replaces the earlier
     * element.
     */
    private final HashMap<Class, SparseArrayCompat> elementsByType;
    public PosterLayout(int id){
        this.layoutId=id;
        elementsByType = new HashMap<>();
    }

    public void addImage(PosterImage image){
        images.add(image);
    }
    public void addPath(PosterPath path) {
        paths.add(path);
    }
    public void addText(PosterText text){
        texts.add(text);
    }

    public int getHeight() {
        return height;
    }

    public String getAssetPath(){
        return "file:///android_asset/editor_poster/layouts"+folderName+"/"+fileName;
    }

    public List<PosterPath> getPaths() {
        return paths;
    }

    public int getId() {
        return layoutId;
    }

    public List<PosterText> getTexts() {
        return texts;
    }

    public int getWidth() {
        return width;
    }

    public <V> void putElement(int key, V element) {
        // The key is the element's concrete class, so a PosterImage and a PosterText with the same
        // id land in different arrays.
        Class<?> cls = element.getClass();
        SparseArrayCompat intKeyMap = elementsByType.get(cls);
        if (intKeyMap == null) {
            intKeyMap = new SparseArrayCompat<>();
            elementsByType.put(cls, intKeyMap);
        }
        intKeyMap.put(key, element);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // The name is written before beginObject, so the caller must already be inside an open
        // JSON object.
        writer.name("Layout");
        writer.beginObject();
        writer.name("Id");
        writer.value(layoutId);
        writer.name("Width");
        writer.value(width);
        writer.name("Height");
        writer.value(height);
        // Text and PathShape arrays are written only when at least one image exists. A layout with
        // no images writes just Id, Width and Height.
        if (images.size()>0){
            writer.name("Image");
            writer.beginArray();
            for (PosterImage image:images){
                image.serialize(writer);
            }
            writer.endArray();
            writer.name("Text");
            writer.beginArray();
            for (PosterText posterText:texts){
                posterText.serialize(writer);
            }
            writer.endArray();
            writer.name("PathShape");
            writer.beginArray();
            for (PosterPath path : paths){
                path.serialize(writer);
            }
            writer.endArray();
        }
        writer.endObject();
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
