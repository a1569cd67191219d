/*
 * Immutable event carrying two int codes and an optional Intent. equals and hashCode cover all
 * three fields, and a null Intent is handled in both.
 */
package app.gallery.event;

import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HomeActivityResultEvent {
   private final int requestCode;
   private final int resultCode;
   @Nullable
   private final Intent data;

   @Nullable
   public final Intent getData() {
      return this.data;
   }

   public final int getRequestCode() {
      return this.requestCode;
   }

   public final int getResultCode() {
      return this.resultCode;
   }

   public HomeActivityResultEvent(int requestCode, int resultCode, @Nullable Intent data) {
      this.requestCode = requestCode;
      this.resultCode = resultCode;
      this.data = data;
   }

   public int hashCode() {
      int code = this.requestCode;
      // Example: requestCode 1, resultCode -1 and data null give (1*31 + -1)*31 + 0 = 930.
      int result = (code * 31 + this.resultCode) * 31;
      Intent intent = this.data;
      return result + (intent != null ? intent.hashCode() : 0);
   }

   @NotNull
   public String toString() {
      return "HomeActivityResultEvent(requestCode=" + this.requestCode + ", resultCode=" + this.resultCode + ", data=" + this.data + ")";
   }

   public boolean equals(@Nullable Object other) {
      if (this != other) {
         if (other instanceof HomeActivityResultEvent) {
            HomeActivityResultEvent that = (HomeActivityResultEvent)other;
            // Both codes must match exactly. The Intents must be both null, or equal as judged by
            // Intrinsics.areEqual, which delegates to the first Intent's equals.
            if (this.requestCode == that.requestCode && this.resultCode == that.resultCode && Intrinsics.areEqual(this.data, that.data)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }
}
