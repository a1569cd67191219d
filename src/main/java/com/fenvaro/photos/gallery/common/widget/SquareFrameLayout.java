/*
 * A frame layout that measures its height from its width so it always lays out square.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(@NotNull Context context) {
        this(context, null, 0);
    }

    public SquareFrameLayout(@NotNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Height follows the width spec, keeping the layout square.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice gives the height the same size and mode, so an exact 300px
        // width yields 300 by 300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public SquareFrameLayout(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
