/*
 * Toggle setters: two single flags, a pair, a triple of flags, and one flag with an int index.
 */
package com.fenvaro.lib.photos.editor.layout;

public interface ToggleGroupCallback {
    void setFirstToggle(boolean flag);

    void setSecondToggle(boolean flag);

    void setTogglePair(boolean visible, boolean full);

    void setToggleTriple(boolean enabled, boolean refresh, boolean full);

    void setToggleWithIndex(boolean flag, int index);
}
