package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a bitmap at alpha 150 through a matrix built by setImage.
 */
public class FloatImageView extends View {
    private Bitmap bitmap;
    private Matrix matrix;
    private RectF displayRect;
    private float scale = 1.0f;
    private Paint paint = new Paint();

    public FloatImageView(Context context) {
        this(context, null);
    }

    public FloatImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setAlpha(150);
        matrix = new Matrix();
    }

    /**
     * Needs displayRect to be set first; setImage does this. Scales the image to cover the rect
     * enlarged by 1.1 and scale, and centres the overflow. A 200x100 image in a 100x100 rect at
     * scale 1 gives origScale 1 and translationX -55.
     */
    private void updateMatrix(Bitmap bitmap) {
        if (matrix != null && bitmap != null) {
            float tempImageWidth = bitmap.getWidth();
            float tempImageHeight = bitmap.getHeight();
            float tempDisplayWidth = displayRect.width();
            float tempDisplayHeight = displayRect.height();
            float origScale = 1;
            float translationX = 0, translationY = 0;
            if (tempImageWidth * tempDisplayHeight > tempDisplayWidth * tempImageHeight) {
                origScale = tempDisplayHeight / tempImageHeight;
                translationX = (tempDisplayWidth - (tempImageWidth * origScale)) * 0.5f;
            } else {
                origScale = tempDisplayWidth / tempImageWidth;
                translationY = (tempDisplayHeight - (tempImageHeight * origScale)) * 0.5f;
            }
            final float fDisplayX = displayRect.width() * 1.1f * scale / 2F;
            final float fDisplayY = displayRect.height() * 1.1f * scale / 2F;

            final float fImageX = tempImageWidth * origScale * 1.1f * scale / 2F;
            final float fImageY = tempImageHeight * origScale * 1.1f * scale / 2F;

            translationX = fDisplayX - fImageX;

            translationY = fDisplayY - fImageY;

            matrix.reset();
            // The 1.1 factor and scale enlarge the image past the cover fit, as ShapeView enlarges
            // this view's window. The translation centres the enlarged image in the enlarged rect.
            matrix.setScale(origScale * 1.1f * scale, origScale * 1.1f * scale);
            matrix.postTranslate(Math.round(translationX), Math.round(translationY));

            RectF mRectImage = new RectF();
            if (displayRect != null) {
                matrix.mapRect(mRectImage, displayRect);
            }
        }
    }

    public void setImage(Bitmap bitmap, RectF rect) {
        this.bitmap = bitmap;
        this.displayRect = rect;
        updateMatrix(bitmap);
        invalidate();
    }

    public float getScale() {
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    /**
     * Doesn't rebuild the matrix. The value only takes effect on the next setImage.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }
}
