/*
 * Orders media items newest-first by reversing their natural compareTo; when either item is null
 * the pair counts as equal.
 */
package app.gallery.query;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.Comparator;

final class DescendingMediaComparator<T> implements Comparator<MediaItem> {
   public static final DescendingMediaComparator INSTANCE = new DescendingMediaComparator<>();

   @Override
   public final int compare(MediaItem first, MediaItem second) {
      return second != null && first != null ? second.compareTo(first) : 0;
   }
}
