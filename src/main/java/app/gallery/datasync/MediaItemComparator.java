/*
 * Comparator that orders media items by descending media-store id, such as id 9 before 4, and
 * returns -1 if either item is null.
 */
package app.gallery.datasync;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

final class MediaItemComparator<T> implements Comparator<MediaItem> {

    public static final MediaItemComparator instance = new MediaItemComparator();

    public final int compare(MediaItem a, MediaItem b) {
        return b != null && a != null ? Intrinsics.compare(b.getMediaStoreId(), a.getMediaStoreId()) : -1;
    }
}
