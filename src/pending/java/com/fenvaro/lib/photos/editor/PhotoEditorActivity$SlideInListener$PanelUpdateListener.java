package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;

/**
 * Moves the bottom bar to each animated value, so it slides from its own height up to its resting
 * position at zero.
 */
class PhotoEditorActivity$SlideInListener$PanelUpdateListener implements ValueAnimator.AnimatorUpdateListener {
   final PhotoEditorActivity$SlideInListener this$1;

   PhotoEditorActivity$SlideInListener$PanelUpdateListener(PhotoEditorActivity$SlideInListener listener) {
      this.this$1 = listener;
   }

   public void onAnimationUpdate(ValueAnimator animator) {
      this.this$1.this$0.bottomContainer4.setTranslationY((Float)animator.getAnimatedValue());
   }
}
