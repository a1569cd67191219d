/*
 * Two callbacks with no arguments, onConfirm and onCancel, that return nothing.
 */
package com.fenvaro.lib.photos.editor.layout;

public interface ActionListener {
    void onConfirm();

    void onCancel();
}
