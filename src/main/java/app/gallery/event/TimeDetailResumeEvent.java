/*
 * Immutable event pairing a showingDetail flag with a non-null TimeItem, and only currentTime has
 * a getter. equals and hashCode cover both fields. The four-argument constructor applies a
 * Kotlin-style default mask to the flag.
 */
package app.gallery.event;

import com.fenvaro.photos.gallery.data.bean.TimeItem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimeDetailResumeEvent {
   private final boolean showingDetail;
   @NotNull
   private final TimeItem currentTime;

   @NotNull
   public final TimeItem getCurrentTime() {
      return this.currentTime;
   }

   public TimeDetailResumeEvent(boolean showingDetail, @NotNull TimeItem currentTime) {
      // A null currentTime is rejected here, and the field is final, so it is non-null for the
      // object's whole life.
      Intrinsics.checkNotNullParameter(currentTime, "currentTime");
      this.showingDetail = showingDetail;
      this.currentTime = currentTime;
   }

   // 默认参数构造：mask 的第 1 位置位时 showingDetail 取默认值 true
   public TimeDetailResumeEvent(boolean showingDetail, TimeItem currentTime, int mask, DefaultConstructorMarker marker) {
      // Example: mask 1 with showingDetail false still yields true, since 1 & 1 is nonzero, while
      // mask 0 keeps the passed value. currentTime has no default and goes through the same null
      // check.
      this((mask & 1) != 0 ? true : showingDetail, currentTime);
   }

   public int hashCode() {
      int result = this.showingDetail ? 1 : 0;
      // A true flag contributes 31 and a false flag 0, before the TimeItem hash is added.
      int hash = result * 31;
      TimeItem time = this.currentTime;
      return hash + (time != null ? time.hashCode() : 0);
   }

   @NotNull
   public String toString() {
      return "TimeDetailResumeEvent(showingDetail=" + this.showingDetail + ", currentTime=" + this.currentTime + ")";
   }

   public boolean equals(@Nullable Object other) {
      if (this != other) {
         if (other instanceof TimeDetailResumeEvent) {
            TimeDetailResumeEvent that = (TimeDetailResumeEvent)other;
            if (this.showingDetail == that.showingDetail && Intrinsics.areEqual(this.currentTime, that.currentTime)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }
}
