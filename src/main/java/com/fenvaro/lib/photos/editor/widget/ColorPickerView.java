/*
 * Saturation/value square for picking a color at a given hue. Each draw rebuilds the inset square
 * and paints it with a white-to-black vertical gradient multiplied by a white-to-hue horizontal
 * gradient. It then draws a ring at the current selection and reports the resulting color to the
 * listener. Touches map the finger position to saturation and value and trigger a redraw, so the
 * listener is notified from onDraw rather than from the touch handler. Hue comes from outside
 * through setHue or setInit.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDimens;
import com.fenvaro.lib.photos.editor.model.HsvColor;

public class ColorPickerView extends View {
    private Paint fillPaint;
    private Paint circlePaint;
    private Paint boxPaint;
    private Paint borderPaint;
    private Shader saturationGradient;
    private Shader hueGradient;

    /**
     * 360 and 0 are the same hue in HSV; the view starts at saturation 0 and value 1, the top-left
     * white corner.
     */
    private float hue = 360;
    private float saturation = 0.0f;
    private float value = 1.0f;
    private RectF bounds;
    private RectF colorRect;
    private float circleRadius = 15;

    private float density = 1;

    private float cornerRadius = 8;

    private int shadowColor = -1;

    private PaintFlagsDrawFilter drawFilter;

    private float padding = 0;

    private ColorPickerListener listener;

    /**
     * Reused for every callback, so a listener that keeps it sees later changes.
     */
    private HsvColor customColorItem = new HsvColor();

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Before API 28, hardware acceleration does not draw shadow layers on non-text paints, so
        // older versions render this view in software to show the ring's shadow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        density = getContext().getResources().getDisplayMetrics().density;

        circleRadius = getResources().getDimensionPixelSize(EditorDimens.CIRCLE_RADIUS);
        padding = getResources().getDimensionPixelSize(EditorDimens.PADDING);
        shadowColor = getResources().getColor(ColorRes.SHADOW_COLOR);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * density);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setColor(0xFFFFFFFF);
        circlePaint.setShadowLayer(2, 2, 2, shadowColor);

        boxPaint = new Paint();
        boxPaint.setAntiAlias(true);
        boxPaint.setStrokeJoin(Paint.Join.ROUND);
        boxPaint.setStrokeCap(Paint.Cap.ROUND);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setAntiAlias(true);

        cornerRadius = getResources().getDimensionPixelSize(EditorDimens.CORNER_RADIUS);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The HsvColor setters are used with a shifted mapping: hue goes through setBrightness,
        // saturation through setHue and value through setSaturation; setInit reads them back with
        // the same mapping, so a round trip through getCustomColorItem and setInit restores the
        // state.
        customColorItem.setBrightness(hue);
        customColorItem.setHue(saturation);
        customColorItem.setSaturation(value);
    }

    private void drawPicker(Canvas canvas) {
        // colorRect is the geometry that touch mapping uses, so touches are handled against the
        // rectangle from the last draw and depend on a prior draw.
        colorRect = new RectF(this.padding, this.padding, getWidth() - this.padding, getHeight() - this.padding);
        bounds = new RectF();
        bounds.left = 0;
        bounds.right = getWidth() - this.padding;
        bounds.top = 0;
        bounds.bottom = getHeight() - this.padding;
        // Cached after the first draw; cleared in onSizeChanged so it follows the current geometry.
        if (saturationGradient == null) {
            saturationGradient = new LinearGradient(colorRect.left, colorRect.top, colorRect.left, colorRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }
        // Only the horizontal gradient depends on hue, so it is rebuilt on each draw while the
        // vertical one stays cached.
        int rgb = Color.HSVToColor(new float[]{hue, 1f, 1f});
        hueGradient = new LinearGradient(colorRect.left, colorRect.top, colorRect.right, colorRect.top, Color.WHITE, rgb, Shader.TileMode.CLAMP);
        // Multiplying makes the top row run from white to the pure hue and every column fade to
        // black at the bottom, so x is saturation and y is inverted value.
        ComposeShader composeShader = new ComposeShader(saturationGradient, hueGradient, PorterDuff.Mode.MULTIPLY);

        boxPaint.setShader(composeShader);

        canvas.drawRoundRect(colorRect, cornerRadius, cornerRadius, boxPaint);

        Point circlePoint = toPoint(this.saturation, this.value);
        canvas.drawCircle(circlePoint.x, circlePoint.y, circleRadius, circlePaint);
        // The second, 2-pixel circle marks the exact center of the selection inside the larger
        // ring.
        canvas.drawCircle(circlePoint.x, circlePoint.y, 2, circlePaint);

        // Firing here means every redraw reports the color, including redraws caused by setHue or
        // setInit, not only those caused by touches.
        if (this.listener != null) {
            customColorItem.setBrightness(hue);
            customColorItem.setHue(saturation);
            customColorItem.setSaturation(value);
            this.listener.onColorChanged(Color.HSVToColor(255, new float[]{hue, saturation, value}), customColorItem);
        }
    }

    /**
     * Runs for every touch action, including down, move and up, since onTouchEvent accepts them
     * all.
     */
    private void handleTouch(MotionEvent event) {
        float[] floats = toSaturationValue(event.getX(), event.getY());
        this.saturation = floats[0];
        this.value = floats[1];
    }

    /**
     * Clamps the point to colorRect, then scales it: with left 10 and width 200, x = 110 gives
     * offset 100 and saturation 0.5; y at or above the top gives value 1, and at or below the
     * bottom gives value 0.
     */
    private float[] toSaturationValue(float x, float y) {
        RectF rectF = colorRect;
        float[] result = new float[2];

        float width = rectF.width();
        float height = rectF.height();

        if (x < rectF.left) {
            x = 0.0f;
        } else if (x > rectF.right) {
            x = width;
        } else {
            x = x - rectF.left;
        }
        if (y < rectF.top) {
            y = 0.0f;
        } else if (y > rectF.bottom) {
            y = height;
        } else {
            y = y - rectF.top;
        }

        result[0] = 1 / width * x;
        result[1] = 1 - 1 / height * y;

        return result;
    }

    /**
     * Inverse of toSaturationValue: with left 10 and width 200, saturation 0.5 gives x = 110, and
     * value 1 maps to the top edge; coordinates are truncated to whole pixels.
     */
    private Point toPoint(float sat, float val) {
        RectF rectF = colorRect;
        float height = rectF.height();
        float width = rectF.width();
        Point point = new Point();
        point.x = (int) (sat * width + rectF.left);
        point.y = (int) ((1 - val) * height + rectF.top);
        return point;
    }

    public HsvColor getCustomColorItem() {
        return customColorItem;
    }

    public float getHue() {
        return hue;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropping the cached gradient makes the next draw build it for the new height.
        saturationGradient = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(drawFilter);
        drawPicker(canvas);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        invalidate();
        // Returning true claims the whole gesture, so move events keep arriving after the first
        // touch.
        return true;
    }

    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
    }

    /**
     * A null argument is ignored, leaving the current selection.
     */
    public void setInit(HsvColor customColorItem) {
        if (customColorItem != null) {
            this.hue = customColorItem.getBrightness();
            this.saturation = customColorItem.getHue();
            this.value = customColorItem.getSaturation();
            invalidate();
        }
    }

    public void setOnColorChangedListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    public interface ColorPickerListener {
        void onColorChanged(int color, HsvColor hsvColor);
    }
}
