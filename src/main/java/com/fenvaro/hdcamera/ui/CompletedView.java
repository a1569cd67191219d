/*
 * Draws a filled circle with a ring around it. When progress is above zero, it also draws a
 * round-capped arc over the ring, sweeping clockwise from the top in proportion to progress over
 * totalProgress. Sizes and colors come from styled attributes read once in the constructor, which
 * also builds the paints. setProgress stores the value and requests a redraw, and onDraw
 * recomputes the center from the current size on every pass.
 */
package com.fenvaro.hdcamera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenvaro.hdcamera.StyleableIds;

public class CompletedView extends View {

    /**
     * Denominator for the sweep. It defaults to 10, so setProgress(3) with no other total draws
     * 108 degrees.
     */
    private int totalProgress = 10;
    private int progress = 0;
    private float strokeWidth;

    private float radius;
    private float arcRadius;
    private int backgroundColor;
    private int progressColor;
    private int ringColor;

    //中心点坐标
    private int centerX;
    private int centerY;

    //画笔
    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private Paint ringPaint;

    public CompletedView(Context context, AttributeSet attrs) {
        super(context, attrs );
        readAttributes(context,attrs);
        initPaints();
    }


    /**
     * Reads the styleable by index, falling back to an 80 px radius, a 12 px stroke and white for
     * all three colors. arcRadius puts the ring's stroke centerline half a stroke outside the
     * circle: 80 + 12 / 2 = 86, so the stroke spans 80 to 92 and its inner edge meets the filled
     * circle.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                StyleableIds.CompletedView, 0, 0);
        radius = typedArray.getDimension(1,80);
        strokeWidth = typedArray.getDimension(4,12);
        backgroundColor = typedArray.getColor(0, Color.WHITE);
        progressColor = typedArray.getColor(3,Color.WHITE);
        ringColor = typedArray.getColor(2,Color.WHITE);
        typedArray.recycle();
        arcRadius = radius + strokeWidth / 2;
    }



    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(progressColor);
        // Text size is half the radius, for example 40 for the default radius of 80.
        textPaint.setTextSize(radius / 2);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        //画背景
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        canvas.drawCircle(centerX,centerY,radius, backgroundPaint );

        //画环
        RectF oval = new RectF();
        oval.left = (centerX - arcRadius); //左上角x
        oval.top = (centerY - arcRadius); //左上角y
        oval.right = arcRadius * 2 + (centerX - arcRadius); //右下角x
        oval.bottom = arcRadius * 2 + (centerY - arcRadius);; // 右下角y
        canvas.drawArc(oval,0,360,false, ringPaint);

        //画进度条
        if (progress > 0) {
            RectF progressOval = new RectF();
            progressOval.left = (centerX - arcRadius); //左上角x
            progressOval.top = (centerY - arcRadius); //左上角y
            progressOval.right = arcRadius * 2 + (centerX - arcRadius); //右下角x
            progressOval.bottom = arcRadius * 2 + (centerY - arcRadius);; // 右下角y
            // Starts at -90 degrees, the top, and sweeps progress / totalProgress of a full turn.
            // The float cast keeps the fraction from being truncated to 0 by integer division: 3
            // of 10 gives 108 degrees.
            canvas.drawArc(progressOval,-90,((float)progress / totalProgress)*360,false,progressPaint);
        }
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        // postInvalidate lets this be called from any thread. The value is stored as given,
        // without clamping to totalProgress.
        this.progress = progress;
        postInvalidate();
    }

    /**
     * Does not request a redraw; the new total takes effect at the next onDraw, for example after
     * the next setProgress.
     */
    public void setTotalProgress(int totalProgress) {
        this.totalProgress = totalProgress;
    }

}
