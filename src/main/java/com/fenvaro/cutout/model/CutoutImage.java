/*
 * Mutable pairing of an int index with an android Path. path stays null until setPath is called.
 */
package com.fenvaro.cutout.model;

import android.graphics.Path;

public class CutoutImage {
    private int index;
    private Path path;

    public int getIndex() {
        return index;
    }

    public Path getPath() {
        return path;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPath(Path path) {
        this.path = path;
    }
}
