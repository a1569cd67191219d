/*
 * Holds one sticker entry: a numeric id, a path string, a display name, a width and a premium
 * flag, each with a plain getter and setter.
 */
package com.fenvaro.lib.photos.editor.model;

public class StickerItem {
    private int id;
    private String path;
    private String name;
    private int width;
    private boolean premium;

    /**
     * Leaves every field at its default (0, null or false) for callers that fill it through the
     * setters.
     */
    public StickerItem() {
    }

    /**
     * Sets every field except name, which stays null until setName is called.
     */
    public StickerItem(int id, String path, int width,boolean premium) {
        this.id = id;
        this.path = path;
        this.width = width;
        this.premium = premium;
    }

    public int getWidth() {
        return width;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }
}
