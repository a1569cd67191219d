/*
 * Pairs a parsed Layout2 with a display name and a ToggleCounterItem style through plain setters
 * and getters that perform no checks; setOrder accepts a value and discards it.
 */
package com.fenvaro.lib.photos.editor.splicing;

import app.item.ToggleCounterItem;

public class LayoutInfo {
    private String name;
    private ToggleCounterItem style;
    private Layout2 layout;

    // The order is not kept.
    public void setOrder(int order) {
    }

    public void setLayout(Layout2 layout) {
        this.layout = layout;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStyle(ToggleCounterItem style) {
        this.style = style;
    }

    public Layout2 getLayout() {
        return layout;
    }

    public ToggleCounterItem getStyle() {
        return style;
    }
    public String getName() {
        return name;
    }
}
