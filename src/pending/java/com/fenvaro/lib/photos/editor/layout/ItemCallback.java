package com.fenvaro.lib.photos.editor.layout;

import com.fenvaro.lib.photos.editor.shape.EditorLayout;
import com.fenvaro.lib.photos.editor.utils.IntKeyMap;

/**
 * Editor layouts keyed by int, and selection of one by index.
 */
public interface ItemCallback {
    IntKeyMap<EditorLayout> getItemState();

    void onItemSelect(EditorLayout layout, int index);
}
