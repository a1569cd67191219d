/*
 * Two callbacks on an int id, one for hover and one for selection.
 */
package com.fenvaro.lib.photos.editor.layout;

public interface IndexCallback {
    void onIndexHover(int id);

    void onIndexSelect(int id);
}
