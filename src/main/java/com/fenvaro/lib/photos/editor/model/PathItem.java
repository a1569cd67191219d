/*
 * Pairs an Android Path with an integer type and a text label. The setters store references as
 * given, so the Path stays shared with the caller.
 */
package com.fenvaro.lib.photos.editor.model;

import android.graphics.Path;

public class PathItem {
    private int type;

    private Path path;
    private String label;

    public int getType() {
        return type;
    }

    public Path getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
