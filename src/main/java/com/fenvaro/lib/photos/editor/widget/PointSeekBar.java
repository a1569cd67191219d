/*
 * Draws a horizontal line with pointCount dots whose radii grow from left to right, and lets the
 * user pick one by touch. Each touch event stores touchX and redraws. onDraw both paints the dots
 * and decides which one is selected, colouring it selectColor and recording selectSize; on release
 * the listener receives that size as an int. setSelectPosition selects by index instead:
 * positionPending makes the next onDraw turn the index into touchX once the width is known.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.Styleable;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;

public class PointSeekBar extends View {
    private int pointCount = 4;
    private float minRadius = 15;
    private float maxRadius = 25;
    private int pointColor = Color.WHITE;
    private Paint linePaint;
    private Paint pointPaint;
    private float touchX, touchY;
    private int lineWidth = 5;
    private float step = 3;
    private int strokeWidth = 6;
    private float selectSize = 15;
    private boolean selectedHit = false;
    private int selectColor = Color.WHITE;
    private int selectPosition = 0;
    private PointSeekBarListener listener;
    private int touchSlop;
    private boolean positionPending = false;

    public PointSeekBar(Context context) {
        this(context, null);
    }

    public PointSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.PointSeekBar);
            pointCount = ta.getInteger(Styleable.PointSeekBar_pointCount, 4);
            pointColor = ta.getColor(Styleable.PointSeekBar_pointColor, context.getResources().getColor(ColorRes.pointSeekBarDefault));
            ta.recycle();
        }
        minRadius = EditorUtils.dpToPx(context, 6f);
        maxRadius = EditorUtils.dpToPx(context, 12f);
        linePaint = new Paint();
        linePaint.setColor(pointColor);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(50);
        pointPaint = new Paint();
        pointPaint.setColor(pointColor);
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeCap(Paint.Cap.ROUND);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setStrokeWidth(strokeWidth);
        // The radius increase between dots, finite only when pointCount is above 2. With the
        // default 4 points and radii of 6dp and 12dp, step is 3dp.
        step = (maxRadius - minRadius) / (pointCount - 2);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Every event reaches onTouchEvent and is reported as consumed, whatever onTouchEvent returns.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        onTouchEvent(event);
        return true;
    }

    public int getPointColor() {
        return pointColor;
    }

    public int getSelectColor() {
        return selectColor;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public float getSelectSize() {
        return selectSize;
    }

    public float getStep() {
        return step;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (positionPending) {
            // Integer arithmetic: a 300-pixel width, 4 points and position 2 give a touchX of 200.
            touchX = getWidth() * selectPosition / (pointCount - 1);
            positionPending = false;
        }
        linePaint.setStrokeWidth(lineWidth);
        // Inset of the first and last dot from the edges; with min 6, step 3 and 4 points it is
        // 15, larger than the biggest drawn radius of 10.5.
        float startX = minRadius + step * (pointCount - 1);
        canvas.drawLine(startX, getHeight() / 2, getWidth() - startX, getHeight() / 2, linePaint);
        float perX = (getWidth() - startX * 2) / (pointCount - 1);
        for (int i = 0; i < pointCount; i++) {
            float x = startX;
            if (i == 0) {
                x = startX;
            } else if (i == pointCount - 1) {
                // The last dot uses integer division of the width: at width 300 with 4 points it
                // sits at 300 minus startX, the mirror of the first dot.
                x = getWidth() / (pointCount - 1) * i - startX;
            } else {
                x = i * perX + startX;
            }
            // A dot is selected when touchX falls within half a spacing of it, or beyond the
            // line's end for the first or last dot. Once selectedHit is set, later dots in this
            // pass keep pointColor, so only one dot is highlighted.
            if (!(touchX >= x - perX / 2 && touchX < x + perX / 2
                    || (touchX < startX && i == 0)
                    || (touchX > getWidth() - startX && i == pointCount - 1))
                    || selectedHit) {
                pointPaint.setColor(pointColor);
            } else {
                selectedHit = true;
                pointPaint.setColor(selectColor);
                // The reported size: for the third dot, with min 6 and step 3, it is 12, while its
                // drawn radius is 9.
                selectSize = minRadius + step * i;
            }
            canvas.drawCircle(x, getHeight() / 2, minRadius + step * i / 2, pointPaint);
        }
        // Cleared so the next draw pass can select again.
        selectedHit = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // A touch overrides any index set by setSelectPosition that hasn't been drawn yet.
        positionPending = false;
        touchX = event.getX();
        touchY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE: {
                float offsetX = event.getX() - touchX;
                float offsetY = event.getY() - touchY;
                if (Math.abs(offsetX) > touchSlop || Math.abs(offsetY) > touchSlop) {
                }
                invalidate();
            }
            break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    // Sends the size worked out by the last draw, cut to an int.
                    listener.onPointSelected((int) selectSize);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setPointColor(int pointColor) {
        this.pointColor = pointColor;
    }

    public void setPointSeekBar(PointSeekBarListener listener) {
        this.listener = listener;
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
    }

    public void setSelectPosition(int position) {
        positionPending = true;
        // Only positions past the last dot are clamped.
        this.selectPosition = position > pointCount - 1 ? pointCount - 1 : position;
        invalidate();
    }

    public void setSelectSize(float selectSize) {
        this.selectSize = selectSize;
    }

    public void setStep(float step) {
        this.step = step;
    }

    public static interface PointSeekBarListener {
        void onPointSelected(int size);
    }
}
