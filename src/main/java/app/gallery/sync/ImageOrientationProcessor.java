/*
 * Fills in width and height for images where either side is zero, as one step of a sorter chain.
 * It reads size and rotation from EXIF, falls back to decoding only the bounds of the file, and
 * swaps the two sides for rotated images. It then batch-writes the changed images together with
 * their featured copies. The items are changed in place, and the same list is returned without
 * calling a next sorter.
 */
package app.gallery.sync;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.db.MediaDao;

import app.gallery.datasync.ChainedSorter;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;

public final class ImageOrientationProcessor extends ChainedSorter<ImageItem> {
   private final MediaDao mediaDao;

   public ImageOrientationProcessor(@NotNull MediaDao mAppMediaDao) {
      this.mediaDao = mAppMediaDao;
   }

   @Override
   @NotNull
   public List<ImageItem> sort(@NotNull List<ImageItem> data) {
      List<ImageItem> images = new ArrayList<>();
      List<FeaturedImageItem> favorite_update = new ArrayList<>();
      ListIterator<ImageItem> it = data.listIterator();

      while (it.hasNext()) {
         try {
            ImageItem now = it.next();
            // Images with both sides known are skipped, and so are images without a file path
            // below.
            if (now.getWidth() != 0 && now.getHeight() != 0) {
               continue;
            }

            String path = now.getFilePath();
            if (path != null) {
               ExifInterface exif = new ExifInterface(path);
               String widthAttribute = exif.getAttribute("ImageWidth");
               Integer height = null;
               Integer width;
               if (widthAttribute != null) {
                  // A tag that fails to parse throws, and the catch below skips the image.
                  width = Integer.parseInt(widthAttribute);
               } else {
                  width = null;
               }

               String heightAttribute = exif.getAttribute("ImageLength");
               if (heightAttribute != null) {
                  height = Integer.parseInt(heightAttribute);
               }

               int orientation = 0;
               String orientationAttribute = exif.getAttribute("Orientation");
               if (orientationAttribute != null) {
                  int code = Integer.parseInt(orientationAttribute);
                  // Only the two quarter-turn codes and their mirrored variants count as rotated;
                  // the normal, 180 and flip codes leave orientation at 0.
                  if (code == ExifInterface.ORIENTATION_ROTATE_90 || code == ExifInterface.ORIENTATION_TRANSPOSE) {
                     orientation = 90;
                  } else if (code == ExifInterface.ORIENTATION_ROTATE_270 || code == ExifInterface.ORIENTATION_TRANSVERSE) {
                     orientation = 270;
                  }
               }

               // The bounds decode runs only when a tag is present with value 0, not when it is
               // missing; for a width of "0" and a 4000x3000 file, width becomes 4000 and height
               // 3000.
               if (width != null && width.intValue() == 0 || height != null && height.intValue() == 0) {
                  // read only the bounds of the file
                  BitmapFactory.Options options = new BitmapFactory.Options();
                  options.inJustDecodeBounds = true;
                  BitmapFactory.decodeFile(path, options);
                  if (options.outWidth > 0 && options.outHeight > 0) {
                     width = options.outWidth;
                     height = options.outHeight;
                  }
               }

               // a rotated image swaps width and height
               if (width != null) {
                  int value = width.intValue();
                  // Sides swap only when both the stored and the EXIF orientation are odd
                  // multiples of 90; with stored 90 and EXIF 90 a width of 3000 is saved as
                  // height, while a stored 0 means no swap.
                  if (now.getOrientation() / 90 % 2 != 0 && orientation / 90 % 2 != 0) {
                     now.setHeight(value);
                  } else {
                     now.setWidth(value);
                  }
               }

               if (height != null) {
                  int value = height.intValue();
                  if (now.getOrientation() / 90 % 2 != 0 && orientation / 90 % 2 != 0) {
                     now.setWidth(value);
                  } else {
                     now.setHeight(value);
                  }
               }

               // The image is queued even when no side was found, so the write below covers it
               // unchanged.
               images.add(now);
               FeaturedImageItem fav = this.mediaDao.getFeaturedImage(now.getMediaStoreId());
               if (fav != null) {
                  fav.setWidth(now.getWidth());
                  fav.setHeight(now.getHeight());
                  favorite_update.add(fav);
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            Log.e("ImageOrientation", "Exception  " + e.getMessage());
            // A failure skips only that item, and the items collected are still written below.
            continue;
         }
      }

      // Both batch calls run even when their lists are empty.
      this.mediaDao.updateImages(images);
      this.mediaDao.insertFeaturedImages(favorite_update);
      return data;
   }
}
