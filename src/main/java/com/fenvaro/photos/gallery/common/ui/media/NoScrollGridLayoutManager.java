/*
 * A grid layout manager that never reports vertical scrolling as possible, whatever the content
 * size.
 */
package com.fenvaro.photos.gallery.common.ui.media;

import androidx.recyclerview.widget.GridLayoutManager;

public final class NoScrollGridLayoutManager extends GridLayoutManager {
    @Override
    public boolean canScrollVertically() {
        return false;
    }

    protected NoScrollGridLayoutManager() {
        super(null, 0);
    }
}
