package com.fenvaro.cutout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the cut-out canvases: the bitmap being cut, the view's size and the rectangle the bitmap
 * is shown in, and the listener that hears about history, shape and save results.
 */
public class DetailView extends View {
    protected Bitmap sourceBitmap;
    protected int viewWidth;
    protected int viewHeight;
    protected RectF displayRect;
    protected float bitmapRadio;

    public DetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The distance between the first two fingers of a pinch, 0 with fewer than two.
     */
    protected float getFingerSpacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    protected float getFingerDistance(MotionEvent event) {
        return getFingerSpacing(event);
    }

    /**
     * The box around the pixels of the bitmap that are not fully transparent, looking at every
     * step-th pixel in both directions; empty when there are none.
     */
    protected RectF getContentBounds(Bitmap bitmap, int step) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                if ((bitmap.getPixel(x, y) >>> 24) != 0) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return right < 0 ? new RectF() : new RectF(left, top, right + 1, bottom + 1);
    }

    /**
     * Makes the preview the cut-out: each pixel keeps its colour and is as opaque as the selection
     * cleared it from the draw mask (a pixel fully cleared there stays, one left untouched goes).
     * Returns 1 when done.
     */
    protected int nativeApplyFilterPreview(Bitmap preview, Bitmap drawMask, Bitmap eraserMask, int width, int height, int mode) {
        int[] out = new int[width * height];
        int[] mask = new int[width * height];
        preview.getPixels(out, 0, width, 0, 0, width, height);
        drawMask.getPixels(mask, 0, width, 0, 0, width, height);
        for (int i = 0; i < out.length; i++) {
            int keep = 255 - (mask[i] >>> 24);
            out[i] = (out[i] & 0xffffff) | (((out[i] >>> 24) * keep / 255) << 24);
        }
        preview.setPixels(out, 0, width, 0, 0, width, height);
        return 1;
    }

    public interface OnCutoutListener {
        /** A saved cut-out: its bitmap and file. */
        void onSaveResult(Bitmap bitmap, String path);

        /** The preview finished; success tells whether it is to be saved. */
        void onProcessEnd(boolean success);

        /** The undo/redo state after an edit. */
        void onHistoryChanged(int state);

        /** The shape at the position (-1 for none) is no longer selected. */
        void onShapeDeselected(int position);

        /** The cut-out saved as a background image: its bitmap and file. */
        void onBackgroundResult(Bitmap cutoutBitmap, String cutoutPath);

        /** The cut-out and the background it was cut from. */
        void onBothResults(Bitmap cutoutBitmap, Bitmap bgBitmap);
    }
}
