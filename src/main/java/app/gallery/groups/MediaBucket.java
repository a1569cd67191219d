/*
 * Merges images and videos into one list sorted in ascending order. toMemoryGroup picks the items
 * whose date taken passes DateUtils.isSameMonthDayInLaterYear. It returns those items as a
 * TimeItem of type 0, or null when fewer than ten match.
 */
package app.gallery.groups;

import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.TimeItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import app.storage.util.DateUtils;

import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MediaBucket {
    private final List<MediaItem> items;

    public MediaBucket(@NotNull List<? extends ImageItem> mMemoryImageCache, @NotNull List<? extends VideoItem> mMemoryVideoCache) {
        this.items = new ArrayList();
        try {
            this.items.addAll(mMemoryImageCache);
            this.items.addAll(mMemoryVideoCache);
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }

        CollectionsKt.sortWith(this.items, MediaItem.companion.getAscComparator());
    }

    @Nullable
    public final TimeItem toMemoryGroup() {
        List linkedList = new ArrayList();
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext()) {
            MediaItem item = (MediaItem) iterator.next();
            item.getDateTaken();
            if (DateUtils.INSTANCE.isSameMonthDayInLaterYear(item.getDateTaken())) {
                linkedList.add(item);
            }
        }
        // At least ten matches are needed: nine gives null, and ten gives a group.
        if (linkedList.size() >= 10) {
            return new TimeItem(0, linkedList, null, null, 0L, 28, null);
        }

        return null;
    }
}
