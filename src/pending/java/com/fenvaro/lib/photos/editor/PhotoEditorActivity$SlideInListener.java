package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;

import androidx.fragment.app.Fragment;

/**
 * Slides the fragment container down, then starts a second animation that brings the bottom bar
 * up.
 */
class PhotoEditorActivity$SlideInListener implements ValueAnimator.AnimatorUpdateListener {
   final Fragment val$fragment;
   final PhotoEditorActivity this$0;

   PhotoEditorActivity$SlideInListener(PhotoEditorActivity activity, Fragment fragment) {
      this.this$0 = activity;
      this.val$fragment = fragment;
   }

   /**
    * The value is cast to Float, so the animator must be built with float values.
    */
   public void onAnimationUpdate(ValueAnimator animator) {
      float value = (Float)animator.getAnimatedValue();
      this.this$0.fragmentContainer.setTranslationY(value);
      // once the fragment container is fully slid out, slide the bottom bar in
      if (value == (float)this.this$0.fragmentContainer.getHeight() * 1.0F) {
         this.this$0.bottomContainer4.setAlpha(1.0F);
         // Places the bar just below its resting spot before it animates up.
         this.this$0.bottomContainer4.setTranslationY((float)this.this$0.bottomContainer4.getHeight());
         float height = (float)this.this$0.bottomContainer4.getHeight() * 1.0F;
         animator = ValueAnimator.ofFloat(new float[]{height, 0.0F});
         // The duration in milliseconds equals the height in pixels, e.g. a 150 px bar slides in
         // 150 ms.
         animator.setDuration((long)((int)height));
         animator.addUpdateListener(new PhotoEditorActivity$SlideInListener$PanelUpdateListener(this));
         animator.addListener(new PhotoEditorActivity$SlideInListener$PanelAnimatorListener(this));
         animator.start();
      }

   }
}
