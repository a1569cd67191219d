/*
 * An image view that lays itself out square, its height following its width.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SquareImageView extends AppCompatImageView {
    // Height follows the width spec, keeping the image square.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; an exact 200px width measures 200 by 200, and how the image
        // fits inside is left to the scale type.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public SquareImageView(@NotNull Context context) {
        this(context, null, 0);
    }

    public SquareImageView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
