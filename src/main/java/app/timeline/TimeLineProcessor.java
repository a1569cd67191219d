/*
 * Builds the flat timeline list: a header for each day, followed by that day's media items.
 * buildTimeLine files each item under its date text. The first item of a new day creates a header
 * and places it among the others; later items are inserted into that day's list in sorted
 * position. It then walks the sorted headers to number every entry and flatten them into one list.
 * The day map and header list are fields, so they keep their contents after the call.
 */
package app.timeline;

import app.storage.util.Logger;

import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.MediaObject;
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;
import org.jetbrains.annotations.NotNull;

public final class TimeLineProcessor{

    private final List<MediaItem> mediaItems;
    private final List<TimeLineGroupItem> timeLineGroups = new ArrayList<>();
    private ArrayListValuedHashMap<String, MediaItem> mDayClassifiedList = new ArrayListValuedHashMap<>();

    /**
     * Images are added before videos, so when a day has images, the first item seen for that day,
     * which supplies its header's dates, is an image.
     */
    public TimeLineProcessor(@NotNull List<ImageItem> mImageItems, @NotNull List<VideoItem> mVideoItems) {
        Intrinsics.checkNotNullParameter(mImageItems, "mImageItems");
        Intrinsics.checkNotNullParameter(mVideoItems, "mVideoItems");
        mediaItems = new ArrayList<>();
        mediaItems.addAll(mImageItems);
        mediaItems.addAll(mVideoItems);
    }

    @NotNull
    public final List<MediaObject> buildTimeLine() {
        long current = System.currentTimeMillis();
        MediaItem mediaItem;
        List<MediaObject> listItems = new ArrayList<>();
        Comparator<MediaItem> comparator = MediaItem.companion.getAscComparator();
        TimeLineComparator<Object> timeLineComparator = TimeLineComparator.INSTANCE;
        for (int i=0; i< mediaItems.size(); i++){
            mediaItem = mediaItems.get(i);
            String day = mediaItem.getDateText();
            // Items without date text are left out of the timeline.
            if (day != null){
                // ArrayListValuedHashMap.get returns an empty view for an unknown key, and adding
                // through that view stores into the map.
                List<MediaItem> mMediaList = mDayClassifiedList.get(day);
                // The first item of a day creates that day's group header. The header copies date added,
                // date taken and modified time from this one item.
                if (mMediaList.isEmpty()) {
                    mDayClassifiedList.put(day, mediaItem);
                    TimeLineGroupItem groupItem = new TimeLineGroupItem(mediaItem);
                    groupItem.setDateAdded(mediaItem.getDateAdded());
                    groupItem.setDateTaken(mediaItem.getDateTaken());
                    groupItem.setModifiedTime(mediaItem.getModifiedTime());
                    // When no equal header exists, binarySearch returns minus the insertion point
                    // minus one; Math.abs(index)-1 recovers the point, so -3 gives 2. A header
                    // that compares equal to an existing one is not inserted.
                    int index = Collections.binarySearch(timeLineGroups, groupItem, timeLineComparator);
                    if (index < 0) {
                        timeLineGroups.add(Math.abs(index)-1, groupItem);
                    }
                } else {
                    // Later items of the day keep ascending order by the same insertion rule; an
                    // item that compares equal to one already there is not added.
                    int index = Collections.binarySearch(mMediaList, mediaItem, comparator);
                    if (index < 0) {
                        mMediaList.add(Math.abs(index)-1, mediaItem);
                    }
                }
            }
        }
        int index = 0;
        int count = timeLineGroups.size();
        for (int i=0; i<count; i++){
            TimeLineGroupItem groupItem = timeLineGroups.get(i);
            List<MediaItem> list = mDayClassifiedList.get(groupItem.getDateText());
            Intrinsics.checkNotNullExpressionValue(list, "mDayClassifiedList.get(groupItem.mDay)");
            // sortIndex is the entry's position in the returned list. With 3 items in the first
            // day, its header sits at 0 and its items get 1 to 3; the second header sits at 4, and
            // its items start at 1+1+3 = 5.
            int sortIndex = i+1+index;
            for (MediaItem item : list) {
                item.setSortIndex(sortIndex++);
            }
            // The header's item count holds the number of items in its group.
            groupItem.setItemCount(list.size());
            index+=list.size();
            listItems.add(groupItem);
            listItems.addAll(list);
        }
        long end = System.currentTimeMillis();
        // Logs the elapsed milliseconds for the build.
        Logger.INSTANCE.log("ProcessTimer","TimeLineProcessor ---> " + (end-current));
        return listItems;
    }
}
