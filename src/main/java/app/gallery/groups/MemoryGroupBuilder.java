/*
 * Builds memory groups from MediaGrouper's search results. Inside each result of ten or more
 * items, it finds runs of neighbouring items whose dates lie zero or one day apart by
 * DateUtils.daysBetween. Each run of ten or more is cloned into a TimeItem of type 3. All the
 * groups are then sorted with TimeItem's comparator, the first is retyped to 4, and a type 5 item
 * is put in front. With no groups, an empty list comes back with no header.
 */
package app.gallery.groups;

import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.SearchResult;
import com.fenvaro.photos.gallery.data.bean.TimeItem;
import com.fenvaro.photos.gallery.data.db.MediaDao;

import app.gallery.query.MediaGrouper;
import app.storage.util.DateUtils;

import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MemoryGroupBuilder {
    private final MediaDao mediaDao;

    public MemoryGroupBuilder(@NotNull MediaDao mDao) {
        this.mediaDao = mDao;
    }

    @NotNull
    public final List<TimeItem> buildMemoryGroups() {
        List<SearchResult> searchResults = new MediaGrouper(this.mediaDao).getSearchResults();
        ArrayList arrayList = new ArrayList();
        for (SearchResult searchResult : searchResults) {
            List<MediaItem> mediaList = searchResult.getMediaList();
            // A list shorter than ten cannot hold a run of ten, so it is skipped.
            if (mediaList.size() >= 10) {
                // Collects runs of items taken at most one day apart; runs of at least 10 become a group
                ArrayList run = new ArrayList();
                // previousDate always holds the date of item i-1, the neighbour compared with item
                // i.
                long previousDate = mediaList.get(0).getDateTaken();
                int size = mediaList.size();
                // When a run starts, item i-1 is added too, because it forms the first close pair
                // with item i. Example: twelve items from the same day give at i=1 the run [0, 1]
                // and end with all twelve.
                boolean startNewRun = true;
                for (int i = 1; i < size; i++) {
                    // The list is newest first, so the item before is the later one (timeBig).
                    int daysBetween = DateUtils.INSTANCE.daysBetween(mediaList.get(i).getDateTaken(), previousDate);
                    // A gap of more than one day, or a negative one when dates go forwards, ends
                    // the current run.
                    if (daysBetween < 0 || 1 < daysBetween) {
                        // In this branch the run ended at a gap, and previousDate is still the
                        // date of its last item. The clones keep the list's order; only the final
                        // run below is sorted again.
                        if (run.size() >= 10) {
                            ArrayList clones = new ArrayList();
                            Iterator it = run.iterator();
                            while (it.hasNext()) {
                                clones.add((MediaItem) ((MediaItem) it.next()).clone());
                            }
                            // The fifth constructor argument is the date of the run's last item.
                            arrayList.add(new TimeItem(3, clones, null, null, previousDate, 12, null));
                            run.clear();
                        } else {
                            run.clear();
                        }
                        startNewRun = true;
                    } else {
                        if (startNewRun) {
                            run.add(mediaList.get(i - 1));
                            startNewRun = false;
                        }
                        run.add(mediaList.get(i));
                    }
                    // This is updated after both branches, so the next step always compares true
                    // neighbours.
                    previousDate = mediaList.get(i).getDateTaken();
                }
                // The final run ended at the end of the list instead of at a gap, so it must be
                // flushed here or it would be lost.
                if (run.size() >= 10) {
                    ArrayList clones = new ArrayList();
                    Iterator it = run.iterator();
                    while (it.hasNext()) {
                        clones.add((MediaItem) ((MediaItem) it.next()).clone());
                    }
                    CollectionsKt.sortWith(clones, MediaItem.companion.getAscComparator());
                    arrayList.add(new TimeItem(3, clones, null, null, previousDate, 12, null));
                    run.clear();
                } else {
                    run.clear();
                }
            }
        }
        if (!arrayList.isEmpty()) {
            // After sorting, the first group is marked type 4. The header is then inserted at
            // index 0, which moves that group to index 1.
            CollectionsKt.sortWith(arrayList, TimeItem.getComparator());
            ((TimeItem) arrayList.get(0)).setItemType(4);
            arrayList.add(0, new TimeItem(5, null, null, null, 0L, 30, null));
        }
        return arrayList;
    }
}
