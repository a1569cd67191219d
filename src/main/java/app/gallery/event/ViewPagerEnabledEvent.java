/*
 * Immutable event with one enabled flag, read through isEnabled. Equality and hashing use only
 * that flag.
 */
package app.gallery.event;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ViewPagerEnabledEvent {
   private final boolean enabled;

   public final boolean isEnabled() {
      return this.enabled;
   }

   public ViewPagerEnabledEvent(boolean enabled) {
      this.enabled = enabled;
   }

   public int hashCode() {
      int result = this.enabled ? 1 : 0;
      // The hash is 1 when enabled and 0 when not.
      return result != 0 ? 1 : result;
   }

   @NotNull
   public String toString() {
      return "ViewPagerEnabledEvent(enabled=" + this.enabled + ")";
   }

   public boolean equals(@Nullable Object other) {
      // The same instance returns true. Otherwise the argument must be a ViewPagerEnabledEvent
      // with the same flag, so null and other types return false.
      if (this != other) {
         if (other instanceof ViewPagerEnabledEvent) {
            ViewPagerEnabledEvent that = (ViewPagerEnabledEvent)other;
            if (this.enabled == that.enabled) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }
}
