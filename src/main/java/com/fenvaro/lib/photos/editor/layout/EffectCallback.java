/*
 * Effect-list callbacks over PosterLayout entries kept in an int-keyed SparseArrayCompat, plus a
 * busy flag, dismiss, and adding one titled item.
 */
package com.fenvaro.lib.photos.editor.layout;

import com.fenvaro.lib.photos.editor.poster.PosterLayout;
import androidx.collection.SparseArrayCompat;

public interface EffectCallback {
    SparseArrayCompat<PosterLayout> getFilterParam();

    void setBusy(boolean busy);

    void dismiss();

    void addFilterItem(PosterLayout layout, String title, int temp);
}
