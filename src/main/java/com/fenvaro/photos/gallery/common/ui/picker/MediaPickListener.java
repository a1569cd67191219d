/*
 * Callback contract for adding and removing picked media items and reading back the current picked
 * list.
 */
package com.fenvaro.photos.gallery.common.ui.picker;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MediaPickListener {
    void addPickedItem(@NotNull MediaItem mediaItem);

    void removePickedItem(@NotNull MediaItem mediaItem);

    @NotNull
    List<MediaItem> getPickedItems();
}
