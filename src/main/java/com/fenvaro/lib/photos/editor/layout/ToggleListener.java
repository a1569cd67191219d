/*
 * One callback that passes a single boolean toggle value to the receiver.
 */
package com.fenvaro.lib.photos.editor.layout;

public interface ToggleListener {
    void onToggle(boolean toggle);
}
