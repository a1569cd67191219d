package com.fenvaro.lib.photos.editor;

import android.animation.Animator;
import android.graphics.RectF;

import com.fenvaro.lib.photos.editor.layout.EditorCallback;

/**
 * Tracks the bottom-bar slide-in: holds the busy flag while it runs, then hides both redo buttons
 * and refreshes the editor for the fragment.
 */
class PhotoEditorActivity$SlideInListener$PanelAnimatorListener implements Animator.AnimatorListener {
   final PhotoEditorActivity$SlideInListener this$1;

   PhotoEditorActivity$SlideInListener$PanelAnimatorListener(PhotoEditorActivity$SlideInListener listener) {
      this.this$1 = listener;
   }

   /**
    * A cancelled slide only hides the redo buttons; isBusy stays true and the editor is not
    * refreshed.
    */
   public void onAnimationCancel(Animator animator) {
      this.this$1.this$0.redoButton2.setVisibility(8);
      this.this$1.this$0.redoButton.setVisibility(8);
   }

   /**
    * Clears isBusy before any other step, so the editor accepts input again even if the later
    * steps return early.
    */
   public void onAnimationEnd(Animator animator) {
      this.this$1.this$0.isBusy = false;
      // Only acts in Splicing mode when an edit is pending on an item; the pending flag is cleared
      // so the scroll happens once per edit.
      if (this.this$1.this$0.editMode == EditorCallback.LayoutType.Splicing && this.this$1.this$0.currentItem != null && this.this$1.this$0.panelEditPending) {
         float scrollY;
         this.this$1.this$0.panelEditPending = false;
         RectF rect = this.this$1.this$0.currentItem.getRect();
         if (rect != null) {
            // scroll down so the edited item stays visible below the editor area
            float bottom = rect.bottom + rect.height();
            if (bottom > this.this$1.this$0.editorView.getEditorHeight()) {
               scrollY = bottom;
               this.this$1.this$0.scrollView.setScrollY((int)scrollY);
            }
         }

         // The item is dropped even when its rect is null, so a later slide-in does not scroll to
         // an old item.
         this.this$1.this$0.currentItem = null;
      }

      this.this$1.this$0.redoButton2.setVisibility(8);
      this.this$1.this$0.redoButton.setVisibility(8);
      // While an edit fragment is open, gestures are turned off and reset so they do not act on
      // the canvas under the panel.
      if (this.this$1.this$0.currentEditFragment != null) {
         this.this$1.this$0.gestureLayout.setCanOperate(false);
         this.this$1.this$0.gestureLayout.reset();
      }

      // Runs last, after the buttons and gestures are settled.
      this.this$1.this$0.updateEditorForFragment(this.this$1.val$fragment, true);
   }

   public void onAnimationRepeat(Animator animator) {
   }

   public void onAnimationStart(Animator animator) {
      this.this$1.this$0.isBusy = true;
   }
}
