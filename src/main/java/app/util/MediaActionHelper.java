/*
 * Static hook for opening a media item through a GalleryOperations callback. Its body is empty, so
 * calling it has no effect.
 */
package app.util;

import android.content.Context;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

public final class MediaActionHelper {
    // Default implementation of GalleryOperations.editItem; does nothing.
    public static void openMediaItem(final GalleryOperations callback, final Context context, final MediaItem mediaItem) {
    }
}
