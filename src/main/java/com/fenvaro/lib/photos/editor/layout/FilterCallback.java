/*
 * Same shape as EffectCallback but over Layout2 entries, and addFilterItem here also takes a
 * select flag.
 */
package com.fenvaro.lib.photos.editor.layout;

import com.fenvaro.lib.photos.editor.splicing.Layout2;
import androidx.collection.SparseArrayCompat;

public interface FilterCallback {
    SparseArrayCompat<Layout2> getFilterState();

    void setBusy(boolean busy);

    void dismiss();

    void addFilterItem(Layout2 layout, String title, int temp, boolean select);
}
