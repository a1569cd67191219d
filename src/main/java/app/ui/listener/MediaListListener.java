/*
 * Callback that receives the new list of media items whenever that list changes.
 */
package app.ui.listener;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MediaListListener
{

    void onMediaListChanged(@NotNull List<? extends MediaItem> items);

}
