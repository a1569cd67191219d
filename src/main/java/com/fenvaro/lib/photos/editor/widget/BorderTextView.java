/*
 * Text view that can frame its content with a stroke rectangle in a configurable color. The paint
 * is built once in the constructor from the resource width and color. setBorderColor changes both
 * the stored color and the paint, and both setters invalidate so the next onDraw reflects the
 * change.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDimens;

public class BorderTextView extends AppCompatTextView {
    private boolean showBorder = false;
    private Paint borderPaint;
    /**
     * Initialized before the constructor body runs, so the paint created there picks up this
     * resource color.
     */
    private int borderColor = getResources().getColor(ColorRes.TEXT_BORDER_COLOR);

    public BorderTextView(Context context) {
        this(context, null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources resources = getResources();
        int mBorderWidth = resources.getDimensionPixelSize(EditorDimens.BORDER_WIDTH);
        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(mBorderWidth);
    }

    public int getBorderColor() {
        return borderColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border is drawn before the text, so text that overlaps the frame stays visible over
        // it.
        if (showBorder) {
            Rect rect = canvas.getClipBounds();
            // Right and bottom of a Rect are exclusive; reducing them by one draws those sides on
            // the last pixel inside the clip.
            rect.bottom -= 1;
            rect.right -= 1;
            canvas.drawRect(rect, borderPaint);
        }
        super.onDraw(canvas);
    }

    public void setBorderColor(int borderColor) {
        // The paint must be updated as well, because it holds its own copy of the color set at
        // construction.
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }
}
