/*
 * Image view that measures itself as a square whose side comes from the width it is offered;
 * everything else is AppCompatImageView's own behaviour.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AlbumCoverFixedImageView extends AppCompatImageView {
    public AlbumCoverFixedImageView(@NotNull Context context) {
        this(context, null, 0);
    }

    public AlbumCoverFixedImageView(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AlbumCoverFixedImageView(@NotNull Context context, @Nullable AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Passing the width spec in both slots makes the measure pass use one constraint for both
     * sides, so an exact 300px width gives 300x300 whatever height the layout asked for.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square cover: the height follows the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
