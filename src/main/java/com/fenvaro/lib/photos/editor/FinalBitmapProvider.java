/*
 * Renders a CropperBase editor into an ARGB_8888 bitmap sized from the editor's bounds. The size
 * is capped by a pixel budget given through setSize. The class also passes crop changes from the
 * FinalEditor interface into the editor's rectangles. requestLayout sizes all three rectangles
 * from either the editor's bounds or the ImageSaver's maximum size. setEditor must be called
 * before requestLayout, which calls the editor without a null check.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;
import android.widget.Toast;

import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.photos.imageprocs.ImageSaver;

public class FinalBitmapProvider implements com.fenvaro.photos.imageprocs.FinalEditor<CropperBase> {
   private CropperBase editor;
   private Bitmap finalBitmap = null;
   private int height = 0;
   private final ImageSaver provider;
   private int width = 0;

   public FinalBitmapProvider(ImageSaver provider) {
      this.provider = provider;
   }

   @Override
   public void onEditorInvalid() {
      Log.d("FinalEditorShow", "onEditorInvalid");
   }

   @Override
   public void onCropChanged(RectF previewRect, RectF cropRect, boolean fromUser) {
      CropperBase current = this.editor;
      if (current != null) {
         // The crop rectangle is passed twice, as both the new bounds and the new crop, with the
         // preview in between.
         current.setRects(cropRect, previewRect, cropRect, fromUser);
      }

   }

   public void setEditor(CropperBase editor) {
      this.editor = editor;
   }

   /**
    * The product width * height is the pixel budget in getFinalBitmap; leaving either at 0 means
    * no cap.
    */
   public void setSize(int width, int height) {
      this.width = width;
      this.height = height;
   }

   public Bitmap getFinalBitmap() {
      CropperBase current = this.editor;
      if (current != null) {
         try {
            int bitmapWidth = current.getBoundsWidth();
            int bitmapHeight = this.editor.getBoundsHeight();
            int maxPixels = this.width * this.height;
            // shrink the longer side so the bitmap fits within the configured pixel count
            if (bitmapWidth * bitmapHeight > maxPixels && maxPixels != 0) {
               // Only one side is reduced, so the aspect ratio changes. For bounds of 4000x3000
               // and setSize(2000, 2000), the budget is 4,000,000 and width becomes 4,000,000 /
               // 3000 = 1333, giving 1333x3000.
               if (bitmapWidth > bitmapHeight) {
                  bitmapWidth = maxPixels / bitmapHeight;
               } else {
                  bitmapHeight = maxPixels / bitmapWidth;
               }
            }

            // Only OutOfMemoryError is caught; bounds smaller than one pixel in either direction
            // give a zero size, which Bitmap.createBitmap rejects with IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            this.editor.draw(canvas);
            this.finalBitmap = bitmap;
         } catch (OutOfMemoryError e) {
            StringBuilder message = new StringBuilder();
            message.append("getFinalBitmap =");
            message.append(e.getMessage());
            Log.e("FinalEditorShow", message.toString());
            Bitmap cached = this.finalBitmap;
            // Recycling the previously cached bitmap frees its memory after the failed allocation,
            // and nulling the field prevents handing out a recycled bitmap.
            if (cached != null && !cached.isRecycled()) {
               this.finalBitmap.recycle();
               this.finalBitmap = null;
               System.gc();
            }

            Context context = this.editor.getContext();
            Toast.makeText(context, context.getString(EditorStrings.out_of_memory_tip), Toast.LENGTH_SHORT).show();
         }
      }

      // Returns null if no bitmap has been made yet, creation ran out of memory, or the editor is null.
      return this.finalBitmap;
   }

   /**
    * The reference is kept after recycling, so code holding the returned bitmap should check
    * isRecycled before drawing it.
    */
   public void recycle() {
      Bitmap cached = this.finalBitmap;
      if (cached != null && !cached.isRecycled()) {
         this.finalBitmap.recycle();
      }

   }

   public void requestLayout() {
      RectF rect = new RectF();
      CropperBase current = this.editor;
      int layoutWidth;
      int layoutHeight;
      // In Single layout mode the current bounds size is kept, truncated to whole pixels.
      // Otherwise the provider's maximum size is used, or a 1920x1920 square when the provider
      // returns none.
      if (current != null && current.getLayoutMode() == EditorCallback.LayoutType.Single) {
         layoutWidth = this.editor.getBoundsWidth();
         layoutHeight = this.editor.getBoundsHeight();
      } else {
         ImageSaver.MaxSize maxSize = this.provider.getMaxSize();
         if (maxSize != null) {
            layoutWidth = maxSize.getWidth();
            layoutHeight = maxSize.getHeight();
         } else {
            layoutWidth = 1920;
            layoutHeight = 1920;
         }
      }

      rect.set(0.0F, 0.0F, (float)layoutWidth, (float)layoutHeight);
      // All three rectangles receive the same rect with origin 0,0, and fromUser is false, so the
      // editor sees this as a programmatic change.
      this.editor.setRects(rect, rect, rect, false);
   }
}
