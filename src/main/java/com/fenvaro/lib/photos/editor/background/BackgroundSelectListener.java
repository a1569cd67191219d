/*
 * Callback that receives a Background once one is selected.
 */
package com.fenvaro.lib.photos.editor.background;

public interface BackgroundSelectListener {
    void onBackgroundSelected(Background background);
}
