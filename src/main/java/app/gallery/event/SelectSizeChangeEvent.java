/*
 * Immutable event carrying two counts, size and totalSize. equals requires both to match and
 * hashCode mixes them. No range check is made, so negative values or a size above totalSize are
 * stored as given.
 */
package app.gallery.event;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelectSizeChangeEvent {
   private final int size;
   private final int totalSize;

   public final int getSize() {
      return this.size;
   }

   public final int getTotalSize() {
      return this.totalSize;
   }

   public SelectSizeChangeEvent(int size, int totalSize) {
      this.size = size;
      this.totalSize = totalSize;
   }

   public int hashCode() {
      // Example: size 3 with totalSize 10 hashes to 3*31 + 10 = 103. Very large values wrap on int
      // overflow, which only changes the hash spread.
      return this.size * 31 + this.totalSize;
   }

   @NotNull
   public String toString() {
      return "SelectSizeChangeEvent(size=" + this.size + ", totalSize=" + this.totalSize + ")";
   }

   public boolean equals(@Nullable Object other) {
      if (this != other) {
         if (other instanceof SelectSizeChangeEvent) {
            SelectSizeChangeEvent that = (SelectSizeChangeEvent)other;
            if (this.size == that.size && this.totalSize == that.totalSize) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }
}
