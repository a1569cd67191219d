/*
 * Immutable event with a single expanded flag. Besides the plain constructor, it offers a
 * Kotlin-style default-argument constructor and a no-argument one that ends up with expanded true.
 */
package app.gallery.event;

import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HomeAppbarExpandEvent {
   private final boolean expanded;

   public HomeAppbarExpandEvent(boolean expanded) {
      this.expanded = expanded;
   }

   // 默认参数构造：mask 的第 1 位置位时 expanded 取默认值 true
   public HomeAppbarExpandEvent(boolean expanded, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? true : expanded);
   }

   public HomeAppbarExpandEvent() {
      // The false argument is discarded because 1 & 1 is nonzero, so expanded becomes true.
      this(false, 1, (DefaultConstructorMarker)null);
   }

   public int hashCode() {
      // The hash is 1 when expanded and 0 otherwise, consistent with equals comparing only the
      // flag.
      int result = this.expanded ? 1 : 0;
      return result != 0 ? 1 : result;
   }

   @NotNull
   public String toString() {
      return "HomeAppbarExpandEvent(expanded=" + this.expanded + ")";
   }

   public boolean equals(@Nullable Object other) {
      if (this != other) {
         if (other instanceof HomeAppbarExpandEvent) {
            HomeAppbarExpandEvent that = (HomeAppbarExpandEvent)other;
            if (this.expanded == that.expanded) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }
}
