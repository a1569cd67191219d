/*
 * Merges the current image list with stored rows as a synchronized step of a sorter chain. On an
 * empty database it bulk-inserts everything and stops. Otherwise it copies fields held only in the
 * database onto each matching incoming image, then writes the images that still differ and
 * rebuilds their featured entries. Finally it hands the stored list, sorted, to the next sorter
 * and runs that sorter on the incoming list.
 */
package app.gallery.sync;

import android.content.Context;

import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.db.MediaDao;

import app.gallery.datasync.ChainedSorter;
import app.gallery.datasync.MediaDataSource;
import app.prefs.AppPreferences;
import app.storage.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;

public final class ImageMediaStoreProcessor extends ChainedSorter<ImageItem> {
   private final Context context;
   private final MediaDao mediaDao;
   private final MediaDataSource dataSource;

   public ImageMediaStoreProcessor(@NotNull Context mContext, @NotNull MediaDao mAppMediaDao, @NotNull MediaDataSource dataSourceContract) {
      this.context = mContext;
      this.mediaDao = mAppMediaDao;
      this.dataSource = dataSourceContract;
   }

   @Override
   @NotNull
   public synchronized List<ImageItem> sort(@NotNull List<ImageItem> data) {
      long startTime = System.currentTimeMillis();
      List<ImageItem> lst = this.mediaDao.getRecentImages();
      Logger.INSTANCE.log("ProcessTimer", "ImageMediaStoreProcess.QueryTime ---> " + (System.currentTimeMillis() - startTime));
      // The first-run branch returns right after the insert and reload, so the next sorter does
      // not run.
      if (lst.isEmpty()) {
         this.mediaDao.insertImages(data);
         Logger.INSTANCE.log("ProcessTimer", "ImageMediaStoreProcess.insertAll ---> " + (System.currentTimeMillis() - startTime));
         this.dataSource.reloadAll();
         return data;
      }

      // GeoProcessor sets this flag when it finishes; until then each run here triggers a full
      // reload.
      if (!AppPreferences.Companion.getInstance(this.context).isGeoProcessSuccess()) {
         this.dataSource.reloadAll();
      }

      List<ImageItem> changed = new ArrayList<>();
      ArrayList<FeaturedImageItem> favorite_update = new ArrayList<>();
      ArrayList<FeaturedImageItem> expired = new ArrayList<>();
      ListIterator<ImageItem> it = data.listIterator();

      while (it.hasNext()) {
         ImageItem now = it.next();
         ImageItem old = null;
         // A negative index means no stored row; such images are neither inserted nor updated
         // here.
         int pos = findIndex(lst, now);
         if (pos >= 0) {
            old = lst.get(pos);
         }

         // The copied values overwrite whatever the incoming image carried, such as its address or
         // favorite mark.
         if (old != null) {
            // keep the values that only exist in the database
            now.setFavorite(old.isFavorite());
            now.setClickTimes(old.getClickTimes());
            now.setAddress(old.getAddress());
            now.setAdminArea(old.getAdminArea());
            now.setLocality(old.getLocality());
            now.setThoroughfare(old.getThoroughfare());
            now.setCountryName(old.getCountryName());
            now.setDescription(old.getDescription());
            // The comparison runs after the copy, so only fields that come from the incoming list
            // can make the two differ.
            if (!old.equals(now)) {
               changed.add(now);
               FeaturedImageItem fav = this.mediaDao.getFeaturedImage(now.getMediaStoreId());
               if (fav != null) {
                  // The featured entry is always deleted on a change and recreated from the new
                  // row, keeping its label; the delete runs before the insert.
                  expired.add(fav);
                  String label = fav.getFeaturedLabel();
                  FeaturedImageItem updated = new FeaturedImageItem(now);
                  updated.setFeaturedLabel(label);
                  favorite_update.add(updated);
               }
            }
         }
      }

      if (changed.size() > 0) {
         this.mediaDao.updateImages(changed);
      }

      if (!expired.isEmpty()) {
         this.mediaDao.deleteFeaturedImages(expired);
      }

      if (!favorite_update.isEmpty()) {
         this.mediaDao.insertFeaturedImages(favorite_update);
      }

      long curTime = System.currentTimeMillis();
      Logger.INSTANCE.log("ProcessTimer", "ImageMediaStoreProcess ---> " + (curTime - startTime));
      // The next sorter receives the sorted stored list through setItems before its sort runs on
      // the incoming list.
      Collections.sort(lst, this.getComparator());
      ChainedSorter<ImageItem> next = this.getNextSorter();
      if (next != null) {
         next.setItems(lst);
      }

      next = this.getNextSorter();
      if (next != null) {
         List<ImageItem> processed = next.sort(data);
         if (processed != null) {
            // A null result from the next sorter leaves the incoming list as the return value.
            data = processed;
         }
      }

      return data;
   }
}
