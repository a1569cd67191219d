/*
 * Layer callbacks that add, remove or select by SizePicker, clear all layers, and set a float
 * opacity and an enabled flag.
 */
package com.fenvaro.lib.photos.editor.layout;

import com.fenvaro.lib.photos.editor.crop.SizePicker;

public interface LayerCallback {
    void setEnabledFlag(boolean flag);

    void onLayerAdded(SizePicker picker);

    void onLayerRemoved(SizePicker picker);

    void onLayerSelected(SizePicker picker);

    void clearLayers();

    void setLayerOpacity(float opacity);
}
