/*
 * Diffs the stored recent images against the current list as one step of a sorter chain. An edit
 * script built with ImageItemEquality marks images found only in the current list as new and
 * images found only in the database as expired. Expired rows and their featured entries are
 * deleted and new rows are inserted. The current list is then passed on to the next sorter
 * unchanged.
 */
package app.gallery.sync;

import android.util.Log;

import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.db.MediaDao;

import app.gallery.datasync.ChainedSorter;
import app.gallery.datasync.MediaDataSource;
import app.storage.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.sequence.CommandVisitor;
import org.apache.commons.collections4.sequence.SequencesComparator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImageCompareProcessor extends ChainedSorter<ImageItem> {
   private final MediaDao mediaDao;
   private final MediaDataSource dataSource;

   public ImageCompareProcessor(@NotNull MediaDao mAppMediaDao, @NotNull MediaDataSource dataSourceContract) {
      this.mediaDao = mAppMediaDao;
      this.dataSource = dataSourceContract;
   }

   @Override
   @NotNull
   public List<ImageItem> sort(@NotNull List<ImageItem> data) {
      long startTime = System.currentTimeMillis();
      List<ImageItem> lst = this.mediaDao.getRecentImages();
      // The diff matches items in sequence order, so both lists need the same ascending order; an
      // image at a different position can come out as a delete plus an insert.
      Collections.sort(lst, MediaItem.companion.getAscComparator());
      List<ImageItem> all = new ArrayList<>();
      List<ImageItem> news = new ArrayList<>();
      List<ImageItem> expired = new ArrayList<>();
      List<FeaturedImageItem> favorite_expired = new ArrayList<>();
      // Matching goes through ImageItem.equals, so an image whose compared fields changed shows up
      // as one delete and one insert instead of a keep.
      SequencesComparator<ImageItem> differ = new SequencesComparator<>(lst, data, new ImageItemEquality());

      try {
         // walks the edit script between the stored images and the current ones
         differ.getScript().visit(new CommandVisitor<ImageItem>() {
            // item only present in the current data
            @Override
            public void visitInsertCommand(@Nullable ImageItem newT) {
               if (newT != null) {
                  news.add(newT);
                  all.add(newT);
               }
            }

            // item only present in the stored data
            @Override
            public void visitDeleteCommand(@Nullable ImageItem oldT) {
               if (oldT != null) {
                  expired.add(oldT);
                  // Each expired image is looked up as a featured entry, so that entry is removed
                  // along with it.
                  FeaturedImageItem featured = mediaDao.getFeaturedImage(oldT.getMediaStoreId());
                  if (featured != null) {
                     favorite_expired.add(featured);
                  }
               }
            }

            // item present in both
            @Override
            public void visitKeepCommand(@Nullable ImageItem same) {
               if (same != null) {
                  all.add(same);
               }
            }
         });
      } catch (Exception e) {
         Log.e("ProcessTimer", "ImageCompareProcessor ---> diff failed", e);
         // On failure all pending lists are cleared, so a partly visited script writes nothing.
         expired.clear();
         favorite_expired.clear();
         news.clear();
      }

      if (expired.size() > 0) {
         Log.i("ProcessTimer", "ImageCompareProcessor ---> deleteImages " + expired.size());
         this.mediaDao.deleteImages(expired);
      }

      if (!favorite_expired.isEmpty()) {
         this.mediaDao.deleteFeaturedImages(favorite_expired);
      }

      if (news.size() > 0) {
         Log.i("ProcessTimer", "ImageCompareProcessor ---> insertAllImages " + news.size());
         this.mediaDao.insertImages(news);
         // A full reload follows only an insert; deletions alone do not trigger one.
         this.dataSource.reloadAll();
      }

      long curTime = System.currentTimeMillis();
      Logger.INSTANCE.log("ProcessTimer", "ImageCompareProcessor ---> " + (curTime - startTime));
      ChainedSorter<ImageItem> next = this.getNextSorter();
      if (next != null) {
         // The next sorter gets the same input list, and its result replaces that list unless it
         // is null.
         List<ImageItem> sorted = next.sort(data);
         if (sorted != null) {
            data = sorted;
         }
      }

      return data;
   }
}
