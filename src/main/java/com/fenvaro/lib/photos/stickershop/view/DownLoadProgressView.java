package com.fenvaro.lib.photos.stickershop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The shop's download button while a pack downloads: its label, with the done part (progress
 * 0..100) filled from the left behind it.
 */
public class DownLoadProgressView extends AppCompatTextView {
    private final Paint fill = new Paint();
    private int progress;

    public DownLoadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(Color.argb(80, 0, 0, 0));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), fill);
        super.onDraw(canvas);
    }
}
