/*
 * Same shape as ItemCallback, but over LayoutConfig entries and with an int size on selection.
 */
package com.fenvaro.lib.photos.editor.layout;

import com.fenvaro.lib.photos.editor.layout2.LayoutConfig;
import androidx.collection.SparseArrayCompat;

public interface LayerItemCallback {
    SparseArrayCompat<LayoutConfig> getLayerItems();

    void onLayerItemSelect(LayoutConfig config, int size);
}
