/*
 * Keeps three rectangles, bounds, preview and crop, for an image processor; each starts as a copy
 * of CropController.UNIT_RECT. It also records whether any of them has ever changed. setRects and
 * setBounds compare the incoming values with the stored ones. Only when something differs do they
 * set the changed flag, store the new values and call the matching abstract hook. The model and
 * its layout type are read once, in the constructor; releaseModel later drops the model but keeps
 * the captured layout mode.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Context;
import android.graphics.RectF;

import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.photos.imageprocs.ImageProcessor;
import com.fenvaro.photos.imageprocs.crop.CropController;

public abstract class CropperBase extends ImageProcessor {
   protected RectF bounds;
   private boolean changed;
   protected RectF cropRect;
   /**
    * Captured only in the constructor; it stays null when the model is null and does not follow
    * later layout changes of the model.
    */
   private EditorCallback.LayoutType layoutMode;
   private EditorCallback model;
   protected RectF previewRect;

   public CropperBase(Context context, EditorCallback model) {
      super(context);
      this.bounds = new RectF(CropController.UNIT_RECT);
      this.previewRect = new RectF(CropController.UNIT_RECT);
      this.cropRect = new RectF(CropController.UNIT_RECT);
      this.model = model;
      this.changed = false;
      if (model != null) {
         this.layoutMode = model.getLayoutType();
      }

   }

   public EditorCallback getModel() {
      return this.model;
   }

   /**
    * The float height is truncated toward zero, so a bounds height of 1080.7 gives 1080.
    */
   public final int getBoundsHeight() {
      return (int)this.bounds.height();
   }

   public EditorCallback.LayoutType getLayoutMode() {
      return this.layoutMode;
   }

   public final int getBoundsWidth() {
      return (int)this.bounds.width();
   }

   /**
    * Once a differing rectangle has been stored this stays true; nothing in this class resets it.
    */
   public boolean isChanged() {
      return this.changed;
   }

   protected abstract void onRectChanged(float left, float top, float right, float bottom, boolean fromUser);

   protected abstract void onRectsChanged(RectF newBounds, RectF newPreview, RectF newCrop, boolean fromUser);

   public void releaseModel() {
      if (this.model != null) {
         this.model = null;
      }

   }

   @Override
   public void setRects(RectF newBounds, RectF newPreview, RectF newCrop, boolean fromUser) {
      boolean differs;
      // A change to any of the three rects counts.
      if (!this.bounds.equals(newBounds) || !this.previewRect.equals(newPreview) || !this.cropRect.equals(newCrop)) {
         differs = true;
      } else {
         differs = false;
      }

      if (differs) {
         this.changed = true;
         // RectF.set copies the values, so the caller may reuse or mutate its rects afterwards
         // without affecting the stored ones.
         this.bounds.set(newBounds);
         this.previewRect.set(newPreview);
         this.cropRect.set(newCrop);
         this.onRectsChanged(newBounds, newPreview, newCrop, fromUser);
      }

   }

   @Override
   public final void setBounds(boolean initial, float left, float top, float right, float bottom, boolean fromUser) {
      RectF current = this.bounds;
      boolean differs;
      // Uses exact float equality, so a difference of a rounding step is still treated as a
      // change.
      if (current.left == left && current.top == top && current.right == right && current.bottom == bottom) {
         differs = false;
      } else {
         differs = true;
      }

      if (differs) {
         // The hook runs before bounds is updated, so a subclass reading this.bounds inside
         // onRectChanged still sees the previous edges.
         this.onRectChanged(left, top, right, bottom, fromUser);
         this.changed = true;
         this.bounds.set(left, top, right, bottom);
      }

   }
}
