package app.gallery.video.process;

import com.fenvaro.photos.gallery.data.bean.VideoItem;

import kotlin.jvm.internal.Intrinsics;
import org.apache.commons.collections4.Equator;
import org.jetbrains.annotations.NotNull;

/**
 * Comparator for video item equality checks.
 *
 * <p>This comparator defines how video items are compared when
 * identifying added or removed items between MediaStore
 * and the app database.</p>
 *
 */
public final class ItemComparator implements Equator<VideoItem> {

    /**
     * Package-private, so only processors in this package can create one.
     */
    ItemComparator() {
    }

    /**
     * Compares two video items for equality.
     *
     * <p>Uses the equals() method of VideoItem.</p>
     *
     * @param videoItem First video to compare
     * @param other     Second video to compare
     * @return true if videos are considered the same item
     */
    @Override
    public boolean equate(@NotNull VideoItem videoItem, @NotNull VideoItem other) {
        // Use standard equals method from VideoItem class
        return Intrinsics.areEqual(videoItem, other);
    }

    @Override
    public int hash(@NotNull VideoItem videoItem) {
        return videoItem.getMediaStoreId();
    }
}
