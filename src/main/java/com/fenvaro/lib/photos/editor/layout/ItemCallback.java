/*
 * Int-keyed EditorLayout items read as a SparseArrayCompat, and a select call with an int index.
 */
package com.fenvaro.lib.photos.editor.layout;

import com.fenvaro.lib.photos.editor.shape.EditorLayout;
import androidx.collection.SparseArrayCompat;

public interface ItemCallback {
    SparseArrayCompat<EditorLayout> getItemState();

    void onItemSelect(EditorLayout layout, int index);
}
