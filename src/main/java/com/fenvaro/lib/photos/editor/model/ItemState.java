/*
 * Groups a list of Background items with a name and an index, which stays -1 until setIndex is
 * called. setItems keeps the caller's list, and setReserved ignores its argument.
 */
package com.fenvaro.lib.photos.editor.model;

import com.fenvaro.lib.photos.editor.background.Background;

import java.util.List;

public class ItemState {
    private List<Background> items;
    private String name;
    private int index = -1;

    public List<Background> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public void setItems(List<Background> items) {
        this.items = items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setReserved(int reserved) {
    }
}
