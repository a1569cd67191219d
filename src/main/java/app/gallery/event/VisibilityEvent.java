/*
 * Immutable holder of one visible flag, whose equality stays identity-based.
 */
package app.gallery.event;

public final class VisibilityEvent {
   private final boolean visible;

   public final boolean isVisible() {
      return this.visible;
   }

   public VisibilityEvent(boolean visible) {
      this.visible = visible;
   }
}
