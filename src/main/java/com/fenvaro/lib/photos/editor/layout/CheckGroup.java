/*
 * Checked-state contract keyed by an int id: set, get, onCheck, and a flag that sets all.
 */
package com.fenvaro.lib.photos.editor.layout;

public interface CheckGroup {
    void setCheckedId(int id);

    int getCheckedId();

    void setAllChecked(boolean checked);

    void onCheck(int id);
}
