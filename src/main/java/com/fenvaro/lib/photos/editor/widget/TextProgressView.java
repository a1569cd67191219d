/*
 * Draws a horizontal seek bar whose zero sits at the view's center, so progress runs from -max at
 * the left end of the track to +max at the right end. The value and the thumb's x position
 * (thumbX) are kept in step in both directions: touches set thumbX and updateProgressFromX derives
 * progress from it, while setProgress derives thumbX from a value. A value set before the view has
 * a width is held as pending and applied from onSizeChanged. onDraw paints a background track, a
 * colored segment from the center to the thumb, and the thumb as a bitmap or a circle.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDimens;
import com.fenvaro.lib.photos.editor.DrawableRes;
import com.fenvaro.lib.photos.editor.StyleableRes;

public class TextProgressView extends View {
    /**
     * 滚动条最大值
     */
    private int max = 100;

    /**
     * 是否有等待控件显示后再应用的进度
     */
    private boolean progressPending = false;

    /**
     * Signed value; touch input keeps it within -max..max, while setProgress stores whatever it is
     * given.
     */
    private int progress = 0;

    /**
     * Stroke width in pixels, shared by the track, progress and thumb paints.
     */
    private int seekBarSize = 10;

    /**
     * 滚动线两端的间距
     */
    private int sidePadding = 10;

    /**
     * 滚动条控件宽度
     */
    private int viewWidth = 0;

    /**
     * Cleared the first time onSizeChanged applies a pending progress, so the centering of thumbX
     * there happens once.
     */
    private boolean firstLayout = true;

    /**
     * X of the thumb center in view pixels; the progress segment is drawn from the view's
     * horizontal center to this point.
     */
    private float thumbX;

    private OnSeekBarProgressChangeListener seekBarProgressListener;

    //-------滑动拖动相关-----
    private int touchSlop;//滑动冲突
    /**
     * Touch-down position; moves are measured from here for the slop test, not from the previous
     * move.
     */
    private float downX, downY;
    private int thumbHeight, thumbWidth;//滑动的大小
    /**
     * Decoded once in the constructor; when it is null, onDraw falls back to a circle drawn with
     * thumbPaint.
     */
    private Bitmap thumbBitmap;
    //-------滑动拖动相关-----

    //-------画笔相关-----
    private int thumbColor = 0xFFFFFFFF;//滑动颜色器
    private int thumbRadius = 20;//默认滑动圆的半径
    private int pressedRadius = 30;//按下滑动圆的半径
    private Paint progressPaint;//进度条画笔
    private Paint bgPaint;//非进度条背景画笔
    private int bgColor;
    private int progressColor;
    private Paint thumbPaint;//滚动画笔
    //-------画笔相关-----

    private boolean pressed = false;//是否按下

    public TextProgressView(Context context) {
        this(context, null);
    }

    public TextProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        //添加属性
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableRes.TextProgressView, defStyleAttr, 0);
        // The initial progress is read as a dimension and truncated to int, and it is assigned
        // directly, so the thumb is only placed once onSizeChanged calls setProgress.
        progress = (int) typedArray.getDimension(StyleableRes.TextProgressView_progress, 0f);
        seekBarSize = typedArray.getDimensionPixelSize(StyleableRes.TextProgressView_seekBarSize, 10);
        bgColor = typedArray.getColor(StyleableRes.TextProgressView_bgColor, context.getResources().getColor(ColorRes.progressBackground));
        progressColor = typedArray.getColor(StyleableRes.TextProgressView_progressColor, 0xFFFFFFFF);
        thumbRadius = typedArray.getDimensionPixelSize(StyleableRes.TextProgressView_thumbRadius, 20);
        pressedRadius = typedArray.getDimensionPixelSize(StyleableRes.TextProgressView_pressedRadius, 30);
        thumbColor = typedArray.getColor(StyleableRes.TextProgressView_thumbColor, 0xFFFFFFFF);
        int thumbRes = typedArray.getResourceId(StyleableRes.TextProgressView_thumbDrawable, DrawableRes.progressThumb);
        // initPaints copies this bitmap's width and height into thumbWidth and thumbHeight, so it
        // must run after this line.
        thumbBitmap = BitmapFactory.decodeResource(getResources(), thumbRes);
        typedArray.recycle();
        // initPaints also overwrites sidePadding with a dimension resource, replacing the field's
        // default of 10.
        initPaints(context);
    }

    /**
     * Clamps thumbX to the track, which runs from sidePadding plus left padding to the width minus
     * sidePadding and right padding, then maps each half linearly: the right half to 0..max and
     * the left half to -max..0. With width 400, sidePadding 10, no padding and max 100, half is
     * 200 and the track ends are 10 and 390, so thumbX 295 gives 95 / 190 * 100 = 50 and thumbX
     * 105 gives (105 - 200) / 190 * 100 = -50. Results are truncated toward zero.
     */
    private void updateProgressFromX() {
        int viewHalf = getWidth() / 2;
        int trackRight = getWidth() - sidePadding - getPaddingRight();
        if (thumbX > trackRight)
            thumbX = trackRight;
        if (thumbX < sidePadding + getPaddingLeft())
            thumbX = sidePadding + getPaddingLeft();
        if (thumbX >= viewHalf) {
            progress = (int) ((thumbX - viewHalf) / (trackRight - viewHalf) * max);
        } else {
            // The numerator simplifies to thumbX - viewHalf and the denominator is the left half's
            // length, which gives a ratio in -1..0.
            progress = (int) (max * ((thumbX - sidePadding - getPaddingLeft() - (viewHalf - sidePadding - getPaddingLeft())) / (viewHalf - sidePadding - getPaddingLeft())));
        }
        //如果滑动超过了范围，则全赋值为最大
        if (progress > max) {
            progress = max;
        }
        if (progress < -max) {
            progress = -max;
        }
    }

    private void initPaints(Context context) {
        if (null != thumbBitmap) {
            thumbHeight = thumbBitmap.getHeight();
            thumbWidth = thumbBitmap.getWidth();
        }
        sidePadding = context.getResources().getDimensionPixelSize(EditorDimens.progressSidePadding);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Scaled touch slop: the distance a move must exceed on either axis before onTouchEvent
        // starts following it.
        touchSlop = configuration.getScaledTouchSlop();

        // Round caps make each track line end in a half-circle that reaches half the stroke width
        // past its end point.
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStrokeWidth(seekBarSize);
        progressPaint.setAntiAlias(true);

        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setStrokeJoin(Paint.Join.ROUND);
        bgPaint.setStrokeWidth(seekBarSize);
        bgPaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setColor(thumbColor);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setStrokeJoin(Paint.Join.ROUND);
        thumbPaint.setStrokeWidth(seekBarSize);
        thumbPaint.setAntiAlias(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If this call throws, for example when there is no parent, the exception is ignored so
        // the event is still dispatched below.
        try {
            //通知ScrollView 不要拦截ProgressView的触摸事件，否则无法实现拖动
            getParent().requestDisallowInterceptTouchEvent(true);
        } catch (Exception e) {

        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns the thumb color.
     */
    public int get() {
        return thumbColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getMax() {
        return max;
    }

    /**
     * Returns the signed progress widened to float.
     */
    public float getProgress() {
        return progress;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public int getSeekBarSize() {
        return seekBarSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //因为是居中线
        float yOffset = getHeight() / 2;

        canvas.save();
        // The background spans the whole track and uses viewWidth recorded in onSizeChanged rather
        // than getWidth().
        canvas.drawLine(0 + getPaddingLeft() + sidePadding, yOffset, viewWidth - getPaddingRight() - sidePadding, yOffset, bgPaint);
        // The segment starts at the center, so it extends right for positive values and left for
        // negative ones.
        canvas.drawLine(viewWidth / 2, yOffset, thumbX, yOffset, progressPaint);
        if (null != thumbBitmap) {
            // The bitmap is centered on (thumbX, yOffset) and drawn with progressPaint.
            canvas.drawBitmap(thumbBitmap, thumbX - thumbWidth / 2, yOffset - thumbHeight / 2, progressPaint);
        } else {
            // Without a bitmap, thumbWidth and thumbHeight stay 0, so the circle is centered on
            // thumbX and the line; it grows to pressedRadius while a finger is down.
            if (pressed) {
                canvas.drawCircle(thumbX - thumbWidth / 2, yOffset - thumbHeight / 2, pressedRadius, thumbPaint);
            } else {
                canvas.drawCircle(thumbX - thumbWidth / 2, yOffset - thumbHeight / 2, thumbRadius, thumbPaint);
            }
        }
        canvas.restore();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped and then swaps the result back, so each axis still takes
        // its size from its own spec; only the suggested minimum width and height trade places.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
        // The recorded width drives setProgress's mapping and the track ends in onDraw.
        viewWidth = w;
        //控件第一次显示重新设置一样下滚动条中心位置
        if (firstLayout && progressPending) {
            firstLayout = false;
            //重置中心位置
            thumbX = w / 2;
        }
        // On the first size change oldw is 0, so this branch also places the thumb for the
        // progress read from attributes; later it maps the same value again whenever the width
        // changes.
        if (progressPending || w != oldw) {
            //重置刷新当前位置
            setProgress(progress);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action returns true so the view receives the whole gesture, and each action ends
        // with a redraw.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                pressed = false;
                //滑动最后的圆中心位置不能超范围
                thumbX = event.getX();
                // The release point is clamped and converted again, so the value reported on up
                // can differ from the last move's value.
                updateProgressFromX();
                if (null != seekBarProgressListener) {
                    seekBarProgressListener.onProgressChanged(this, progress);
                    seekBarProgressListener.onStopTrackingTouch(this, progress);
                }
                break;
            // The thumb jumps to the touch point at once, before any slop check.
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                downX = event.getX();
                downY = event.getY();
                thumbX = event.getX();
                updateProgressFromX();
                if (null != seekBarProgressListener) {
                    seekBarProgressListener.onStartTrackingTouch(this, progress);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                pressed = true;
                float moveX = event.getX() - downX;
                float moveY = event.getY() - downY;
                // Slop is measured from the down point, not from the previous move; vertical
                // motion past the slop also counts, after which the thumb follows the x
                // coordinate.
                if (Math.abs(moveX) > touchSlop || Math.abs(moveY) > touchSlop) {
                    thumbX = event.getX();
                    updateProgressFromX();
                    if (null != seekBarProgressListener) {
                        seekBarProgressListener.onProgressChanged(this, progress);
                    }
                }

                break;
        }
        invalidate();
        return true;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        bgPaint.setColor(bgColor);
        invalidate();
    }

    /**
     * Only changes the scale for later conversions; thumbX is not recomputed, so the thumb stays
     * put until the next setProgress or touch.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Maps the value back to thumbX with the inverse of updateProgressFromX. With width 400,
     * sidePadding 10, no padding and max 100, the value 50 gives 200 + 190 * 50 / 100 = 295 and
     * -50 gives -0.5 * 190 + 190 + 10 = 105. The non-negative branch uses integer arithmetic, so
     * its offset is truncated to a whole pixel. Before the first size change the method only
     * stores the value and marks it pending.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (viewWidth != 0) {
            //如果控件宽度不是0说明是控件已经显示了
            int viewHalf = viewWidth / 2;
            int trackRight = viewWidth - sidePadding - getPaddingRight();
            if (this.progress >= 0) {
                this.thumbX = viewHalf + (trackRight - viewHalf) * progress / max;
            } else {
                this.thumbX = (1.0f * progress / max) * (viewHalf - sidePadding - getPaddingLeft()) + (viewHalf - sidePadding - getPaddingLeft()) + sidePadding + getPaddingLeft();
            }
            //重置刷新已经完成
            progressPending = false;
        } else {
            //控件还没显示，等显示后再设置
            progressPending = true;
        }
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        progressPaint.setColor(progressColor);
        invalidate();
    }

    public void setSeekBarProgressClickListener(OnSeekBarProgressChangeListener seekBarProgressListener) {
        this.seekBarProgressListener = seekBarProgressListener;
    }

    /**
     * Updates the stroke width of all three paints and only asks for a redraw, not a new layout.
     */
    public void setSeekBarSize(int seekBarSize) {
        this.seekBarSize = seekBarSize;
        progressPaint.setStrokeWidth(seekBarSize);
        bgPaint.setStrokeWidth(seekBarSize);
        thumbPaint.setStrokeWidth(seekBarSize);
        invalidate();
    }

    public void setThumbColor(int thumbColor) {
        this.thumbColor = thumbColor;
        thumbPaint.setColor(thumbColor);
        invalidate();
    }

    /**
     * onTouchEvent calls these: start on down, progress changed on moves past the slop and on up,
     * and stop on up; each receives the clamped value in -max..max.
     */
    public interface OnSeekBarProgressChangeListener {
        /**
         * 滚动条进度改变监听
         */
        void onProgressChanged(TextProgressView seekBar, int progress);

        /**
         * 滚动条开始滚动监听
         */
        void onStartTrackingTouch(TextProgressView seekBar, int progress);

        /**
         * 滚动条停止滚动监听
         */
        void onStopTrackingTouch(TextProgressView seekBar, int progress);
    }

}
