/*
 * Mode contract: clear, set an int mode with a restore flag, and enable.
 */
package com.fenvaro.lib.photos.editor.layout;

public interface ModeCallback {
    void clearMode();

    void setMode(int mode, boolean restore);

    void setModeEnabled(boolean enabled);
}
