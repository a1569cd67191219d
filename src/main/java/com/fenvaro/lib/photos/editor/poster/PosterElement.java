/*
 * Plain holder that ties a poster element's name and StepCounterItem tag to its PosterLayout. Each
 * getter returns what the matching setter last stored, or null before that.
 */
package com.fenvaro.lib.photos.editor.poster;

import app.item.StepCounterItem;

public class PosterElement {
    private PosterLayout layer;
    private String name;
    private StepCounterItem tag;

    public PosterLayout getLayer() {
        return layer;
    }

    public StepCounterItem getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    public void setPriority(int priority) {
    }

    public void setLayer(PosterLayout layer) {
        this.layer = layer;
    }

    public void setTag(StepCounterItem tag) {
        this.tag = tag;
    }

    public void setName(String name) {
        this.name = name;
    }
}
