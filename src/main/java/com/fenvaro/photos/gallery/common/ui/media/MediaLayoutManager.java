/*
 * A grid layout manager whose vertical scrolling can be switched off at runtime; it also turns off
 * predictive item animations and catches exceptions thrown while laying out children.
 */
package com.fenvaro.photos.gallery.common.ui.media;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MediaLayoutManager extends GridLayoutManager {

    private boolean scrollEnabled = true;

    /**
     * i is the span count passed to GridLayoutManager.
     */
    public MediaLayoutManager(@NotNull Context context, int i) {
        super(context, i);
    }

    /**
     * Returning false makes RecyclerView run simple item animations instead of predictive ones.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    // Layout errors are logged instead of crashing the list.
    @Override
    public void onLayoutChildren(@Nullable RecyclerView.Recycler recycler, @Nullable RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // The flag is checked on every query, so setScrollEnabled takes effect on the next one;
        // horizontal scrolling is not affected.
        if (!scrollEnabled) {
            return false;
        }
        return super.canScrollVertically();
    }
}
