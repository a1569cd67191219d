/*
 * Draws a bitmap inside a rectangular frame as a transformable layer. The bitmap arrives through
 * onResult from an EditState, and until then drawContent draws nothing. onResult reshapes the
 * frame to the bitmap's proportions and then calls refresh.
 */
package com.fenvaro.lib.photos.editor.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.fenvaro.lib.photos.editor.layer.LayerGroup;
import com.fenvaro.lib.photos.editor.crop.TransformableLayer;
import com.fenvaro.photos.imageprocs.ResultCallback;
import com.fenvaro.photos.imageprocs.history.EditState;

public abstract class BitmapSticker extends TransformableLayer implements ResultCallback<EditState> {
    private Rect bounds;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * The RectF passed to the constructor, not a copy. onResult edits it in place, and getBounds
     * returns it.
     */
    private RectF frame;

    @Override
    public void onStart2() {
    }

    @Override
    public RectF getBounds() {
        return frame;
    }

    public BitmapSticker(RectF frame, LayerGroup layer) {
        super(layer);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        this.frame = frame;
        updateHandles();
    }

    @Override
    public void onResult(EditState value) {
        bitmap = value.getBitmap();
        bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Fit the frame to the bitmap's aspect ratio, keeping its width as the longest side and its center
        float size = bounds.width() > bounds.height() ? bounds.width() : bounds.height();
        // Example: a 200-wide frame centred at (100,100) with a 400x200 bitmap gives size 400,
        // ratio 0.5, w 200 and h 100, so the frame becomes (0,50,200,150).
        float ratio = frame.width() / size;
        float w = bounds.width() * ratio;
        float h = bounds.height() * ratio;
        float cx = frame.centerX();
        float cy = frame.centerY();
        frame.left = cx - w / 2.0f;
        frame.right = cx + w / 2.0f;
        frame.top = cy - h / 2.0f;
        frame.bottom = cy + h / 2.0f;
        refresh();
    }

    public void setImageUri(Uri uri) {
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (bitmap != null) {
            // The filter turns on antialiasing and bitmap filtering while the whole bitmap is
            // scaled into frame.
            canvas.setDrawFilter(drawFilter);
            canvas.drawBitmap(bitmap, bounds, frame, paint);
        }
    }
}
