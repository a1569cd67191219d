/*
 * Draws two layers in onDraw: first the background bitmap stretched over the whole view, then the
 * image on top of it, scaled to the largest box of its ratio that fits and centred. Each setter
 * only stores its value and invalidates, so the next draw picks it up, and either layer is skipped
 * while its bitmap is null.
 */
package com.fenvaro.cutout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * What shows behind the cut-out canvas: the background pattern stretched over the view, and the
 * image being cut, fitted and centred at its width-to-height ratio.
 */
public class CutoutBgView extends View {
    /**
     * Filtering smooths the bitmaps as they are scaled; the one rect is reused by both layers so
     * onDraw allocates nothing.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF rect = new RectF();
    private Bitmap bitmap;
    private Bitmap backgroundBitmap;
    private float bitmapRadio;

    public CutoutBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * The image's width over its height.
     */
    public void setBitmapRadio(float bitmapRadio) {
        this.bitmapRadio = bitmapRadio;
        invalidate();
    }

    public void setCutoutBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backgroundBitmap != null) {
            rect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(backgroundBitmap, null, rect, paint);
        }
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            // A ratio of 0 or less falls back to the bitmap's own width over height. Full width is
            // tried first and height is fitted if that is too tall: a 1000x800 view with ratio 0.5
            // gives h 2000, so h becomes 800 and w 400, and the rect runs from 300,0 to 700,800.
            float ratio = bitmapRadio > 0 ? bitmapRadio : bitmap.getWidth() / (float) bitmap.getHeight();
            float w = getWidth(), h = w / ratio;
            if (h > getHeight()) {
                h = getHeight();
                w = h * ratio;
            }
            rect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            canvas.drawBitmap(bitmap, null, rect, paint);
        }
    }
}
