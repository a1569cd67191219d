/*
 * Merges images and videos into one list in descending order and groups them by each item's day
 * text, counting images and videos for each group. Every call to the grouping builds fresh
 * TimeLocationItem objects from the list captured in the constructor. resolveGroup uses this to
 * refresh an item a caller already holds: it matches by title and otherwise empties the caller's
 * item in place.
 */
package app.gallery.groups;

import android.text.TextUtils;

import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class LocationGrouper {
    /**
     * addAll copies the element references at construction, so items added to the input lists
     * later are never seen here.
     */
    private final List<MediaItem> items = new ArrayList();

    public LocationGrouper(@NotNull List<ImageItem> mImageItems, @NotNull List<VideoItem> mVideoItems) {
        this.items.addAll(mImageItems);
        this.items.addAll(mVideoItems);
        // Sorting once here means the groups are created in the order of their first item under
        // the descending comparator, and each group's media list keeps that order.
        Collections.sort(this.items, MediaItem.companion.getDescComparator());
    }

    private final List<TimeLocationItem> groupByLocation() {
        ArrayList arrayList = new ArrayList();
        HashMap hashMap = new HashMap();
        for (MediaItem mediaItem : this.items) {
            String groupTitle = mediaItem.getDayText();
            // Items with a null day text are left out of every group.
            if (groupTitle != null) {
                TimeLocationItem timeLocationItem = (TimeLocationItem) hashMap.get(groupTitle);
                if (timeLocationItem == null) {
                    // The first item met for a title is passed to the constructor. The counts
                    // start at zero and are raised below for that item as well.
                    timeLocationItem = new TimeLocationItem(groupTitle, 0, 0, 0, 0, mediaItem, null, 94, null);
                    arrayList.add(timeLocationItem);
                    hashMap.put(groupTitle, timeLocationItem);
                }
                timeLocationItem.getMediaList().add(mediaItem);
                timeLocationItem.setCount(timeLocationItem.getCount() + 1);
                if (mediaItem instanceof ImageItem) {
                    timeLocationItem.setImageCount(timeLocationItem.getImageCount() + 1);
                } else if (mediaItem instanceof VideoItem) {
                    timeLocationItem.setVideoCount(timeLocationItem.getVideoCount() + 1);
                }
            }
        }
        return arrayList;
    }

    @NotNull
    public final List<TimeLocationItem> getLocationGroups() {
        // The groups are rebuilt on each call, so objects returned earlier are not updated by
        // later calls.
        return groupByLocation();
    }

    // Returns the current group with the same title, or the given item emptied when none exists
    @NotNull
    public final TimeLocationItem resolveGroup(@NotNull TimeLocationItem item) {
        String title = item.getTitle();
        List<TimeLocationItem> groupByLocation = groupByLocation();
        TimeLocationItem timeLocationItem = null;
        // The loop does not break, so the last match wins. Titles are map keys in the grouping, so
        // at most one group can match.
        for (TimeLocationItem candidate : groupByLocation) {
            if (TextUtils.equals(title, candidate.getTitle())) {
                timeLocationItem = candidate;
            }
        }
        if (timeLocationItem == null) {
            // When nothing matches, the caller's own object is changed: its counts drop to zero
            // and its media list is cleared.
            item.setCount(0);
            item.setVideoCount(0);
            item.setImageCount(0);
            item.getMediaList().clear();
        }
        return timeLocationItem != null ? timeLocationItem : item;
    }
}
