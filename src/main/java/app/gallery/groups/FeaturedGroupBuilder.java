/*
 * Collects the featured images and videos from the DAO and groups them by their non-null featured
 * label into one section. Labels keep the order in which they were first met, and all images are
 * read before any video. Each label's list is sorted with the ascending comparator, and the lists
 * go into a single TimeItem of type 2. When no item has a label, the result is null rather than an
 * empty group.
 */
package app.gallery.groups;

import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem;
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.TimeItem;
import com.fenvaro.photos.gallery.data.db.MediaDao;

import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FeaturedGroupBuilder {
    private final MediaDao mediaDao;

    public FeaturedGroupBuilder(@NotNull MediaDao mAppMediaDao) {
        this.mediaDao = mAppMediaDao;
    }

    @Nullable
    public final TimeItem buildFeaturedGroup() {
        // Both lists are read once per call, so each call rebuilds the grouping from the DAO's
        // current data.
        List<FeaturedImageItem> featuredImages = this.mediaDao.getFeaturedImages();
        List<FeaturedVideoItem> featuredVideos = this.mediaDao.getFeaturedVideos();
        // Groups images and videos by label, keeping the order labels were first seen
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (FeaturedImageItem featuredImageItem : featuredImages) {
            String featuredLabel = featuredImageItem.getFeaturedLabel();
            // Items with a null label are dropped and belong to no group.
            if (featuredLabel != null) {
                List arrayList = (List) linkedHashMap.get(featuredLabel);
                if (arrayList == null) {
                    arrayList = new ArrayList();
                    arrayList.add(featuredImageItem);
                    linkedHashMap.put(featuredLabel, arrayList);
                } else {
                    arrayList.add(featuredImageItem);
                }
            }
        }
        // Videos are grouped after images, so a label met only on videos comes after every image
        // label. A video whose label an image already used joins that image list. Example: images
        // labelled A and B and a video labelled A give the keys [A, B], and A holds the image and
        // the video.
        for (FeaturedVideoItem featuredVideoItem : featuredVideos) {
            String featuredLabel = featuredVideoItem.getFeaturedLabel();
            if (featuredLabel != null) {
                List arrayList = (List) linkedHashMap.get(featuredLabel);
                if (arrayList == null) {
                    arrayList = new ArrayList();
                    arrayList.add(featuredVideoItem);
                    linkedHashMap.put(featuredLabel, arrayList);
                } else {
                    arrayList.add(featuredVideoItem);
                }
            }
        }
        ArrayList labelLists = new ArrayList();
        for (String label : (Set<String>) linkedHashMap.keySet()) {
            List list = (List) linkedHashMap.get(label);
            if (list != null) {
                // The sort changes the list in place and mixes images and videos by the ascending
                // comparator. Insertion order is lost inside a label but kept between labels.
                CollectionsKt.sortWith(list, MediaItem.companion.getAscComparator());
                labelLists.add(list);
            }
        }
        // The list of per-label lists is passed as the fourth constructor argument.
        return !labelLists.isEmpty() ? new TimeItem(2, null, null, labelLists, 0L, 22, null) : null;
    }
}
