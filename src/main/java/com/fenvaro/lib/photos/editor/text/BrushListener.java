/*
 * Callbacks for changes to brush size, visibility and lock state.
 */
package com.fenvaro.lib.photos.editor.text;

public interface BrushListener {
    void onSizeChanged(int size);

    void onShowChanged(boolean isShow);

    void onLockChanged(boolean isLock);
}
