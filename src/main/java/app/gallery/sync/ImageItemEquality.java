/*
 * Equates images for the diff in ImageCompareProcessor: two non-null images match when equals says
 * so, two nulls match, and hashing uses the MediaStore id, with 0 for null.
 */
package app.gallery.sync;

import com.fenvaro.photos.gallery.data.bean.ImageItem;

import org.jetbrains.annotations.Nullable;

public final class ImageItemEquality implements org.apache.commons.collections4.Equator<ImageItem> {
   ImageItemEquality() {
   }

   @Override
   public boolean equate(@Nullable ImageItem first, @Nullable ImageItem second) {
      return first != null && second != null ? first.equals(second) : first == null && second == null;
   }

   @Override
   public int hash(@Nullable ImageItem item) {
      return item == null ? 0 : item.getMediaStoreId();
   }
}
