package com.fenvaro.photos.gallery.common.ui.search;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.res.DimenRes;

/**
 * Spacing between the cards of a horizontal strip: each card after the first keeps the theme's
 * spacing from the one before it.
 */
public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = view.getResources().getDimensionPixelSize(DimenRes.spacing);
        }
    }
}
