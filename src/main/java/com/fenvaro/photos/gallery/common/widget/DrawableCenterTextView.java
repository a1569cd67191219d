/*
 * Draws the text view so that a left or right compound drawable and its text sit together near the
 * horizontal center. In onDraw it measures the text without leading and trailing blanks and adds
 * the drawable's intrinsic width and the compound padding. It shifts the canvas by half of the
 * width that is left over, right for a left drawable and left for a right drawable. The base class
 * then draws into the shifted canvas, and the canvas is restored afterwards.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DrawableCenterTextView extends AppCompatTextView {

    public DrawableCenterTextView(@NotNull Context context) {
        this(context, null, 0);
    }

    public DrawableCenterTextView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableCenterTextView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(@NotNull Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();

        Drawable drawableLeft = drawables[0];
        Drawable drawableRight = drawables[2];

        TextPaint textPaint = getPaint();
        String text = getText().toString();
        // Measure the text without its leading and trailing whitespace
        int start = 0;
        int end = text.length() - 1;
        boolean flag = false;
        while (start <= end) {
            // A char with code 32 or lower (space or control char) counts as blank; while flag is
            // false the scan moves in from the front, once it is true it moves in from the back.
            boolean empty = text.charAt(!flag ? start : end) <= 32;
            if (!flag) {
                if (!empty) {
                    flag = true;
                } else {
                    start++;
                }
            } else if (empty) {
                end--;
            } else {
                break;
            }
        }
        // For empty or all-blank text, start ends one past end, so the measured substring is empty
        // and textWidth is 0.
        int textWidth = (int) textPaint.measureText(text.subSequence(start, end + 1).toString());

        int drawablePadding = getCompoundDrawablePadding();
        int saveCount = canvas.getSaveCount();
        if (drawableLeft != null) {
            int allDrawableWidth = drawableLeft.getIntrinsicWidth() + textWidth + drawablePadding;
            canvas.save();
            // Example: view width 300, drawable 24, text 100, padding 8 gives 132, so the shift is
            // (300 - 132) / 2 = 84 to the right; content wider than the view gives a negative
            // shift.
            canvas.translate(((float) (getWidth() - allDrawableWidth)) / 2, 0);

        } else if (drawableRight != null) {
            int allDrawableWidth = drawableRight.getIntrinsicWidth() + textWidth + drawablePadding;

            // The save here and in the left branch is restored after super.onDraw.
            canvas.save();
            // Only content narrower than the view is shifted, and the shift is to the left.
            if ((getWidth() - allDrawableWidth) > 0) {
                canvas.translate(-((float) (getWidth() - allDrawableWidth)) / 2, 0);
            }
        }

        super.onDraw(canvas);
        // With neither drawable nothing was pushed, so restoring to the saved count changes
        // nothing.
        canvas.restoreToCount(saveCount);
    }

}
