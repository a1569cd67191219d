/*
 * Draws the red, green and blue histograms of a bitmap as filled curves. setBitmap runs a
 * background task that counts each pixel's channel values into one 768-slot array, with red in
 * 0–255, green in 256–511 and blue in 512–767. Back on the UI thread, setHistoryData splits that
 * array into the three 256-bin arrays and redraws; onArrayChanged feeds in outside arrays with the
 * same layout. The isLoading flag keeps to one task at a time, and checkedId, set through the
 * CheckGroup methods, picks the curves onDraw paints.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.fenvaro.lib.photos.editor.layout.ArrayCallback;
import com.fenvaro.lib.photos.editor.layout.CheckGroup;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.photos.imagefilters.util.FilterUtils;

public class EnergyCurveView extends View implements ArrayCallback, CheckGroup {
    private int[] redHistogram = new int[256];
    private int[] greenHistogram = new int[256];
    private int[] blueHistogram = new int[256];
    private Paint gridPaint;
    private Bitmap bitmap;
    private Path path = new Path();
    private boolean isLoading = false;
    /**
     * The channel shown: 0 all three, 1 red, 2 green, 3 blue.
     */
    private int checkedId = 0;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // While a task is running, the new bitmap is stored and analysed once that task finishes.
        if (!isLoading) {
            new HistogramTask().execute(bitmap);
        }
    }

    /** Clears the curves until the next bitmap's histogram is computed. */
    public void reset() {
        redHistogram = new int[256];
        greenHistogram = new int[256];
        blueHistogram = new int[256];
        invalidate();
    }

    /** Grid lines in white for the dark scheme and black for the white one. */
    public void setTypeStyle(EditorCallback.ColorMode mode) {
        gridPaint.setColor(mode == EditorCallback.ColorMode.WHITE ? Color.BLACK : Color.WHITE);
        invalidate();
    }

    public EnergyCurveView(Context context) {
        this(context, null);
    }

    public EnergyCurveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnergyCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(0.5f);
        gridPaint.setColor(Color.WHITE);
    }

    /**
     * Scales the bins so the tallest reaches bottom and spreads them across the width minus one
     * padding. It builds one closed path: along the baseline from the bottom-left corner to the
     * first non-empty bin, up through each non-empty bin, down to the baseline under the last one,
     * then along to the right edge. The path is filled in the given colour and transfer mode, then
     * outlined.
     */
    private void drawHistogram(Canvas canvas, int[] histogram, int intColor, PorterDuff.Mode filterMode) {
        int maxPixel = 0;
        for (int i = 0; i < histogram.length; i++) {
            if (histogram[i] > maxPixel) {
                maxPixel = histogram[i];
            }
        }
        // With a width of 600 and padding 40, drawWidth is 560, left is 20, and each of the 256
        // bins is 2.1875 wide.
        float drawWidth = getWidth() - 1 * FilterUtils.getPadding();
        float wd = drawWidth / histogram.length;
        float bottom = getHeight() - 1 * FilterUtils.getPadding() / 2f;
        float left = 1 * FilterUtils.getPadding() / 2f;
        // Pixels per count: with bottom 200 and a largest bin of 1000, wdh is 0.2, so a bin of 500
        // rises 100.
        float wdh = (1f * bottom / maxPixel);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(intColor);
        paint.setStrokeWidth(6.0f);
        paint.setXfermode(new PorterDuffXfermode(filterMode));

        path.reset();
        path.moveTo(left, bottom);
        float prev_y = 0;
        float prev_x = 0;
        boolean isStart = false;
        for (int i = 0; i < histogram.length; i++) {
            float x = i * wd + left;
            float h = histogram[i] * wdh;
            // Empty bins add no point, so the curve runs straight across gaps instead of dropping
            // to the baseline.
            if (h != 0.0f) {
                // Each point's height is the mean of this bin and the last non-empty one: heights
                // of 60 then 100 put the second point 80 above bottom.
                float y = bottom - ((prev_y + h) / 2);
                if (!isStart) {
                    path.lineTo(x, bottom);
                    isStart = true;
                }
                path.lineTo(x, y);
                prev_y = h;
                prev_x = x;
            }
        }
        path.lineTo(prev_x, bottom);
        path.lineTo(drawWidth + left, bottom);
        path.close();
        canvas.drawPath(path, paint);

        // The second pass strokes the same path with a 2-pixel grey outline; the SCREEN xfermode
        // set above still applies.
        paint.setStrokeWidth(2.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setARGB(0xFF, 200, 200, 200);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Channels draw red, then green, then blue; with SCREEN each curve lightens what is under
        // it, so overlaps turn pale.
        if (checkedId == 0 || checkedId == 1) drawHistogram(canvas, redHistogram, Color.RED, PorterDuff.Mode.SCREEN);
        if (checkedId == 0 || checkedId == 2) drawHistogram(canvas, greenHistogram, Color.GREEN, PorterDuff.Mode.SCREEN);
        if (checkedId == 0 || checkedId == 3) drawHistogram(canvas, blueHistogram, Color.BLUE, PorterDuff.Mode.SCREEN);
    }


    /**
     * Expects at least 768 values laid out red, green, blue; a shorter array makes
     * System.arraycopy throw. Values are copied into the view's own arrays, and null leaves the
     * current curves.
     */
    public void setHistoryData(int[] datas) {
        if (datas != null) {
            System.arraycopy(datas, 0, redHistogram, 0, 256);
            System.arraycopy(datas, 256, greenHistogram, 0, 256);
            System.arraycopy(datas, 512, blueHistogram, 0, 256);
            invalidate();
        }
    }

    @Override
    public void onArrayChanged(int[] value) {
        setHistoryData(value);
    }

    @Override
    public void setCheckedId(int id) {
        checkedId = id;
        invalidate();
    }

    @Override
    public int getCheckedId() {
        return checkedId;
    }

    @Override
    public void setAllChecked(boolean checked) {
        if (checked) {
            setCheckedId(0);
        }
    }

    @Override
    public void onCheck(int id) {
        setCheckedId(id);
    }

    class HistogramTask extends AsyncTask<Bitmap, String, int[]> {
        private Bitmap source;

        @Override
        protected int[] doInBackground(Bitmap... bitmaps) {
            isLoading = true;
            Bitmap currentBitmap = bitmaps[0];
            // Kept so onPostExecute can tell whether setBitmap replaced the bitmap while counting.
            source = currentBitmap;
            int[] histogramDatas = new int[768];
            if (currentBitmap != null) {
                try {
                    if (!currentBitmap.isRecycled()) {
                        int w = currentBitmap.getWidth();
                        int h = currentBitmap.getHeight();
                        // Holds w*h ints, about 4 MB for a 1000x1000 bitmap; if it can't be
                        // allocated, the task returns the all-zero array.
                        int[] pix = new int[w * h];
                        currentBitmap.getPixels(pix, 0, w, 0, 0, w, h);
                        for (int x = 0; x < w; x++) {
                            for (int y = 0; y < h; y++) {
                                int index = y * w + x;
                                int r = Color.red(pix[index]);
                                int g = Color.green(pix[index]);
                                int b = Color.blue(pix[index]);
                                // Each channel is offset into its own third of the array: a pixel
                                // with red, green and blue of 10 bumps slots 10, 266 and 522.
                                histogramDatas[r]++;
                                histogramDatas[g + 256]++;
                                histogramDatas[b + 512]++;
                            }
                        }
                    }
                } catch (OutOfMemoryError e) {
                    // fall back to an empty histogram
                }
            }
            return histogramDatas;
        }


        @Override
        protected void onPostExecute(int[] ints) {
            super.onPostExecute(ints);
            setHistoryData(ints);
            // Cleared before the check below so the follow-up setBitmap call isn't held back by
            // the flag.
            isLoading = false;
            // Compares references: if setBitmap stored another bitmap while this task ran, one new
            // task starts for the latest one. Any bitmaps set in between are never counted.
            if (bitmap != source) {
                setBitmap(bitmap);
            }
        }
    }
}
