/*
 * Callbacks from an overlay layer for taps on an element, changes to an element, raw touches on
 * the selection, clearing and removal.
 */
package com.fenvaro.lib.photos.editor.layer;

import android.view.MotionEvent;

import com.fenvaro.lib.photos.editor.crop.OverlayElement;

public interface ElementActionListener {
    void onElementTapped(boolean result, OverlayElement bounds);
    void onCleared();
    void onElementChanged(boolean moved, OverlayElement layer);
    void onElementTouch(MotionEvent e, OverlayElement selected, boolean moved);
    void remove();
}
