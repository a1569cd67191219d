package app.gallery.sync;

import com.fenvaro.photos.gallery.data.bean.ImageItem;

import org.jetbrains.annotations.Nullable;

/**
 * Two nulls count as equal; a null paired with a non-null does not.
 */
public final class ImageItemEquality implements m.a.a.a.b<ImageItem> {
   ImageItemEquality() {
   }

   @Override
   public boolean a(@Nullable ImageItem first, @Nullable ImageItem second) {
      return first != null && second != null ? first.equals(second) : first == null && second == null;
   }
}
