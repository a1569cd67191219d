/*
 * Callback taking the ExtraItem chosen as the selected pack.
 */
package app.adapter;

import app.item.ExtraItem;

public interface PackSelectListener {
    void onPackSelected(ExtraItem stickerSet);
}
