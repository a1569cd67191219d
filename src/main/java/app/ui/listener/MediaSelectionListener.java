/*
 * Callbacks for media item events: a single click, removal of items, replacement of old items with
 * new ones, and selection of a set of items.
 */
package app.ui.listener;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MediaSelectionListener
{

    void onItemClicked(@NotNull MediaItem item);

    void onItemsRemoved(@NotNull List<MediaItem> items);

    void onItemsReplaced(@NotNull List<MediaItem> oldItems, @NotNull List<MediaItem> newItems);

    void onItemsSelected(@NotNull List<MediaItem> items);

}
