/*
 * Image button that can draw a stroke rectangle over its content. The stroke width comes from a
 * dimension resource and the color from a color resource at construction. setShowBorder toggles
 * the frame and requests a redraw.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDimens;

public class BorderImageView extends AppCompatImageButton {
    private boolean showBorder = false;
    /**
     * Field initializers run after the superclass constructor, so resources are available here,
     * and the color is set before the paint is built below.
     */
    private int borderColor = getResources().getColor(ColorRes.IMAGE_BORDER_COLOR);
    private Paint borderPaint;

    public BorderImageView(Context context) {
        this(context, null);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources resources = getResources();
        int mBorderWidth = resources.getDimensionPixelSize(EditorDimens.BORDER_WIDTH);
        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(mBorderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border is drawn after the image, so it sits on top of it.
        super.onDraw(canvas);
        if (showBorder) {
            Rect rect = canvas.getClipBounds();
            // Rect right and bottom are exclusive; pulling them in by one places the right and
            // bottom lines on the last pixel inside the clip rather than just past it.
            rect.bottom -= 1;
            rect.right -= 1;
            canvas.drawRect(rect, borderPaint);
        }
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }
}
