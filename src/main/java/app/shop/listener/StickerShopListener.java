/*
 * Callbacks for the sticker shop opening and closing, an item being selected, and a fragment to
 * show.
 */
package app.shop.listener;

import androidx.fragment.app.Fragment;

import app.item.TimedItem;

public interface StickerShopListener {
    void onShopOpened();

    void onShopClosed();

    void onItemSelected(final TimedItem item);

    void onShowFragment(final Fragment fragment);
}
