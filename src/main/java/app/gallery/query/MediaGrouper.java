/*
 * Builds place groups from every image and video that has an address, and reloads them from the
 * DAO on each call. The timeline path sorts oldest-first and keeps groups in the order their first
 * item appears; resolveTimeLocation rebuilds that list to refresh one group by its title. The
 * search path sorts newest-first, collects results in a map and orders them by SearchResult's own
 * ordering.
 */
package app.gallery.query;

import android.text.TextUtils;

import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.SearchResult;
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;
import com.fenvaro.photos.gallery.data.db.MediaDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Groups images and videos from the DAO into per-place items keyed by their locality; items with a
 * null locality are left out of every group.
 */
public final class MediaGrouper {
   private final MediaDao mediaDao;

   public MediaGrouper(@NotNull MediaDao mAppMediaDao) {
      this.mediaDao = mAppMediaDao;
   }

   @NotNull
   public final List<TimeLocationItem> getTimeLocationItems() {
      List<ImageItem> imagesList = this.mediaDao.getImagesWithAddress();
      List<VideoItem> videoList = this.mediaDao.getVideosWithAddress();
      List<MediaItem> lst = new ArrayList<>();
      lst.addAll(imagesList);
      lst.addAll(videoList);
      // Sorting first fixes the order of groups and of media inside each group: the oldest item
      // under a locality creates its group and sets its cover.
      Collections.sort(lst, MediaItem.companion.getAscComparator());
      HashMap<String, TimeLocationItem> map = new HashMap<>();
      List<TimeLocationItem> groups = new ArrayList<>();

      for (MediaItem item : lst) {
         String locality = item.getLocality();
         if (locality != null) {
            TimeLocationItem timeLocationItem = map.get(locality);
            if (timeLocationItem == null) {
               // A new group starts with zero counts; the updates below then count this first item
               // like every other member.
               timeLocationItem = new TimeLocationItem(locality, 0, 0, 0, 1, item, null, 78, null);
               groups.add(timeLocationItem);
               map.put(locality, timeLocationItem);
            }

            timeLocationItem.getMediaList().add(item);
            // Count covers every member, while the image and video counts split it by type; two
            // images and one video under one locality give 3, 2 and 1.
            timeLocationItem.setCount(timeLocationItem.getCount() + 1);
            if (item instanceof ImageItem) {
               timeLocationItem.setImageCount(timeLocationItem.getImageCount() + 1);
            } else if (item instanceof VideoItem) {
               timeLocationItem.setVideoCount(timeLocationItem.getVideoCount() + 1);
            }
         }
      }

      // The map serves only for lookup; the returned list keeps the order in which the groups were
      // created.
      return groups;
   }

   @NotNull
   public final TimeLocationItem resolveTimeLocation(@NotNull TimeLocationItem item) {
      // Groups are matched by title, and each call reloads and regroups all media, so the result
      // reflects the current database rather than the passed item.
      String path = item.getTitle();
      TimeLocationItem found = null;

      // the last group with the same title wins
      for (TimeLocationItem candidate : this.getTimeLocationItems()) {
         if (TextUtils.equals(path, candidate.getTitle())) {
            found = candidate;
         }
      }

      // With no match the passed item itself is emptied in place and returned, so the caller sees
      // zero counts and an empty media list.
      if (found == null) {
         item.setCount(0);
         item.setVideoCount(0);
         item.setImageCount(0);
         item.getMediaList().clear();
      }

      return found != null ? found : item;
   }

   @NotNull
   public final List<SearchResult> getSearchResults() {
      List<ImageItem> imagesList = this.mediaDao.getImagesWithAddress();
      List<VideoItem> videoList = this.mediaDao.getVideosWithAddress();
      List<MediaItem> lst = new ArrayList<>();
      lst.addAll(imagesList);
      lst.addAll(videoList);
      // Newest-first sorting puts the newest item at the head of each result's media list.
      Collections.sort(lst, DescendingMediaComparator.INSTANCE);
      HashMap<String, SearchResult> map = new HashMap<>();

      for (MediaItem item : lst) {
         String key = item.getLocality();
         if (key != null) {
            if (map.get(key) == null) {
               // The locality fills both the title and the key field of the result.
               SearchResult result = new SearchResult(null, null, 0, null, null, null, item.getLocality(), null, null, key, null, null, 3519, null);
               result.getMediaList().add(item);
               result.setCount(result.getCount() + 1);
               map.put(key, result);
            } else {
               SearchResult result = map.get(key);
               result.getMediaList().add(item);
               result.setCount(result.getCount() + 1);
            }
         }
      }

      List<SearchResult> searchList = new ArrayList<>();

      // HashMap iteration order is unspecified, so the final sort alone decides the order of the
      // results.
      for (String key : map.keySet()) {
         SearchResult result = map.get(key);
         if (result != null) {
            searchList.add(result);
         }
      }

      Collections.sort(searchList);
      return searchList;
   }
}
