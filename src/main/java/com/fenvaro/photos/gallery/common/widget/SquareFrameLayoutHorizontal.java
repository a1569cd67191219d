/*
 * A frame layout that takes its width from its height, so it lays out square when the height is
 * the side its parent fixes.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SquareFrameLayoutHorizontal extends FrameLayout {
    // Width follows the height spec, keeping the layout square.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is used for both sides, so an exact 120px height yields 120 by 120
        // whatever width the parent offered.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }

    public SquareFrameLayoutHorizontal(@NotNull Context context) {
        this(context, null, 0);
    }

    public SquareFrameLayoutHorizontal(@NotNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareFrameLayoutHorizontal(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
