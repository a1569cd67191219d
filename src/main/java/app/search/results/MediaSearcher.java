/*
 * Searches images and videos for a text, ignoring case, in three ways: by day or time text, by an
 * address string joined from its parts, and by description. Each distinct matching string becomes
 * one SearchResultItem with its items and its image, video and total counts. search joins the
 * three groupings in that order. searchMerged folds them into one item of type -1 with no
 * duplicates, sorted in descending order. resolveResult runs a search again to refresh an item it
 * returned before, matching by title and type.
 */
package app.search.results;

import android.text.TextUtils;

import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.SearchResultItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;
import com.fenvaro.photos.gallery.data.db.MediaDao;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MediaSearcher {
    private final MediaDao mediaDao;
    /**
     * It is filled and sorted once in the constructor. The date and description groupings read it,
     * so their media lists keep descending order.
     */
    private final List<MediaItem> allItems = new ArrayList();

    public MediaSearcher(@NotNull List<ImageItem> mImageItems, @NotNull List<VideoItem> mVideoItems, @NotNull MediaDao mAppMediaDao) {
        this.mediaDao = mAppMediaDao;
        this.allItems.addAll(mImageItems);
        this.allItems.addAll(mVideoItems);
        Collections.sort(this.allItems, MediaItem.companion.getDescComparator());
    }

    /**
     * Items without an address are skipped, and each distinct joined address string becomes one
     * result of type 1, created the first time it matches.
     */
    private final List<SearchResultItem> groupByAddress(String searchText) {
        // This grouping reads the images and videos with an address from the DAO on every call, not the
        // list held by this searcher.
        List<ImageItem> imagesWithAddress = this.mediaDao.getImagesWithAddress();
        List<VideoItem> videosWithAddress = this.mediaDao.getVideosWithAddress();
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(imagesWithAddress);
        arrayList.addAll(videosWithAddress);
        // The merged DAO lists are sorted here so that each address group's media list is in
        // descending order.
        Collections.sort(arrayList, MediaItem.companion.getDescComparator());
        HashMap hashMap = new HashMap();
        ArrayList results = new ArrayList();
        for (MediaItem mediaItem : (List<MediaItem>) arrayList) {
            // A non-null address only admits the item. The key is built from the four parts below,
            // so an item with country "A", a null admin area, locality "C" and a null thoroughfare
            // gets the key "A, C".
            if (mediaItem.getAddress() != null) {
                // Every part after the first is preceded by ", ", even when the first part is missing
                StringBuilder sb = new StringBuilder();
                String countryName = mediaItem.getCountryName();
                if (countryName != null) {
                    sb.append(countryName);
                }
                String adminArea = mediaItem.getAdminArea();
                if (adminArea != null) {
                    sb.append(", ");
                    sb.append(adminArea);
                }
                String locality = mediaItem.getLocality();
                if (locality != null) {
                    sb.append(", ");
                    sb.append(locality);
                }
                String thoroughfare = mediaItem.getThoroughfare();
                if (thoroughfare != null) {
                    sb.append(", ");
                    sb.append(thoroughfare);
                }
                String key = sb.toString();
                // When the country is null but a later part exists, the key starts with ", ", so
                // the same parts can give different keys depending on which are null.
                if (StringsKt.contains(key, searchText, true)) {
                    // Items whose joined strings are equal share one result, even when their
                    // address values differ.
                    SearchResultItem searchResultItem = (SearchResultItem) hashMap.get(key);
                    if (searchResultItem == null) {
                        // The search text is stored as the first argument and the joined key as
                        // the title, with type 1.
                        searchResultItem = new SearchResultItem(searchText, key, 0, 0, 0, new ArrayList<>(), 1);
                        results.add(searchResultItem);
                        hashMap.put(key, searchResultItem);
                    }
                    searchResultItem.setCount(searchResultItem.getCount() + 1);
                    searchResultItem.getMediaList().add(mediaItem);
                    if (mediaItem instanceof ImageItem) {
                        searchResultItem.setImageCount(searchResultItem.getImageCount() + 1);
                    } else if (mediaItem instanceof VideoItem) {
                        searchResultItem.setVideoCount(searchResultItem.getVideoCount() + 1);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Groups by the exact description string with type 2, so two descriptions that differ only in
     * case become two results, though both match.
     */
    private final List<SearchResultItem> groupByDescription(String searchText) {
        HashMap hashMap = new HashMap();
        ArrayList arrayList = new ArrayList();
        for (MediaItem mediaItem : this.allItems) {
            String description = mediaItem.getDescription();
            if (description != null && StringsKt.contains(description, searchText, true)) {
                SearchResultItem searchResultItem = (SearchResultItem) hashMap.get(description);
                if (searchResultItem == null) {
                    searchResultItem = new SearchResultItem(searchText, description, 0, 0, 0, new ArrayList<>(), 2);
                    hashMap.put(description, searchResultItem);
                    arrayList.add(searchResultItem);
                }
                searchResultItem.setCount(searchResultItem.getCount() + 1);
                searchResultItem.getMediaList().add(mediaItem);
                if (mediaItem instanceof ImageItem) {
                    searchResultItem.setImageCount(searchResultItem.getImageCount() + 1);
                } else if (mediaItem instanceof VideoItem) {
                    searchResultItem.setVideoCount(searchResultItem.getVideoCount() + 1);
                }
            }
        }
        return arrayList;
    }

    /**
     * The day text and the time text are checked separately, so one item can join two results.
     * Both kinds share one map and one result list, so a day text that equals another item's time
     * text lands in the same type 0 result.
     */
    private final List<SearchResultItem> groupByDate(String searchText) {
        ArrayList arrayList = new ArrayList();
        HashMap hashMap = new HashMap();
        for (MediaItem mediaItem : this.allItems) {
            String title = mediaItem.getDayText();
            if (title != null && StringsKt.contains(title, searchText, true)) {
                SearchResultItem searchResultItem = (SearchResultItem) hashMap.get(title);
                if (searchResultItem == null) {
                    searchResultItem = new SearchResultItem(searchText, title, 0, 0, 0, new ArrayList<>(), 0);
                    arrayList.add(searchResultItem);
                    hashMap.put(title, searchResultItem);
                }
                searchResultItem.setCount(searchResultItem.getCount() + 1);
                if (mediaItem instanceof ImageItem) {
                    searchResultItem.setImageCount(searchResultItem.getImageCount() + 1);
                } else if (mediaItem instanceof VideoItem) {
                    searchResultItem.setVideoCount(searchResultItem.getVideoCount() + 1);
                }
                searchResultItem.getMediaList().add(mediaItem);
            }
            String subtitle = mediaItem.getTimeText();
            if (subtitle != null && StringsKt.contains(subtitle, searchText, true)) {
                SearchResultItem subtitleResult = (SearchResultItem) hashMap.get(subtitle);
                if (subtitleResult == null) {
                    subtitleResult = new SearchResultItem(searchText, subtitle, 0, 0, 0, new ArrayList<>(), 0);
                    arrayList.add(subtitleResult);
                    hashMap.put(subtitle, subtitleResult);
                }
                subtitleResult.setCount(subtitleResult.getCount() + 1);
                if (mediaItem instanceof ImageItem) {
                    subtitleResult.setImageCount(subtitleResult.getImageCount() + 1);
                } else if (mediaItem instanceof VideoItem) {
                    subtitleResult.setVideoCount(subtitleResult.getVideoCount() + 1);
                }
                subtitleResult.getMediaList().add(mediaItem);
            }
        }
        return arrayList;
    }

    @NotNull
    public final List<SearchResultItem> search(@NotNull String searchText) {
        // The results are joined in the order date, address, description. The same item can appear
        // in several results.
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(groupByDate(searchText));
        arrayList.addAll(groupByAddress(searchText));
        arrayList.addAll(groupByDescription(searchText));
        return arrayList;
    }

    @NotNull
    public final SearchResultItem searchMerged(@NotNull String searchText) {
        List<SearchResultItem> search = search(searchText);
        // The merged item uses the search text as its title, with "" as the first argument and
        // type -1.
        SearchResultItem searchResultItem = new SearchResultItem("", searchText, 0, 0, 0, new ArrayList<>(), -1);
        for (SearchResultItem result : search) {
            for (MediaItem mediaItem : result.getMediaList()) {
                // Sorted insert that skips items already present
                int binarySearch = Collections.binarySearch(searchResultItem.getMediaList(), mediaItem, MediaItem.companion.getDescComparator());
                if (binarySearch < 0) {
                    // For a negative result r, Math.abs(r) - 1 equals -r - 1, the insertion point.
                    // Example: r = -3 inserts at index 2.
                    searchResultItem.getMediaList().add(Math.abs(binarySearch) - 1, mediaItem);
                    searchResultItem.setCount(searchResultItem.getCount() + 1);
                    if (mediaItem instanceof ImageItem) {
                        searchResultItem.setImageCount(searchResultItem.getImageCount() + 1);
                    } else if (mediaItem instanceof VideoItem) {
                        searchResultItem.setVideoCount(searchResultItem.getVideoCount() + 1);
                    }
                }
            }
        }
        return searchResultItem;
    }

    @NotNull
    public final SearchResultItem resolveResult(@NotNull SearchResultItem searchResultItem) {
        List list;
        SearchResultItem match = null;
        String title = searchResultItem.getTitle();
        if (title != null) {
            // A type -1 item is refreshed by merging again. Other types run search with the item's
            // title as the text, which matches that title's own group again as long as its items
            // still exist. The refreshed item then stores the title, not the first search text, as
            // its first argument.
            if (searchResultItem.getType() == -1) {
                list = CollectionsKt.listOf(searchMerged(title));
            } else {
                list = search(title);
            }
            if (!list.isEmpty()) {
                for (Object obj : list) {
                    SearchResultItem candidate = (SearchResultItem) obj;
                    // Both title and type must match, because the same string can title results of
                    // different types, such as a date and a description.
                    if (TextUtils.equals(title, candidate.getTitle()) && candidate.getType() == searchResultItem.getType()) {
                        match = candidate;
                        break;
                    }
                }
            }
        }
        if (match == null) {
            // When nothing matches, the caller's object is emptied in place and returned instead
            // of a new one.
            searchResultItem.setCount(0);
            searchResultItem.setVideoCount(0);
            searchResultItem.setImageCount(0);
            searchResultItem.getMediaList().clear();
        }
        return match != null ? match : searchResultItem;
    }
}
