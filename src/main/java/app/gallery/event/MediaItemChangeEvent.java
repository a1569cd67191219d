/*
 * Immutable event pairing an int index with a non-null MediaItem. It has no equals or hashCode
 * override, so events compare by identity.
 */
package app.gallery.event;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class MediaItemChangeEvent {
   private final int index;
   @NotNull
   private final MediaItem mediaItem;

   @NotNull
   public final MediaItem getMediaItem() {
      return this.mediaItem;
   }

   public final int getIndex() {
      return this.index;
   }

   public MediaItemChangeEvent(int index, @NotNull MediaItem mediaItem) {
      // A null mediaItem is rejected with an exception naming the parameter, before any field is
      // set.
      Intrinsics.checkNotNullParameter(mediaItem, "mediaItem");
      this.index = index;
      this.mediaItem = mediaItem;
   }
}
