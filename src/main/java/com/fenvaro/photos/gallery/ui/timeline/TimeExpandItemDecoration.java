/*
 * Spaces the rows of the time list: 26 dp on each side and 11 dp below every row, with 11 dp also
 * above the first row only.
 */
package com.fenvaro.photos.gallery.ui.timeline;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.util.ScreenUtils;

import org.jetbrains.annotations.NotNull;

public final class TimeExpandItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Converted to pixels from the row's own context on every call.
        int verticalOffset = ScreenUtils.INSTANCE.dpToPx(view.getContext(), 11);
        int horizontalOffset = ScreenUtils.INSTANCE.dpToPx(view.getContext(), 26);
        // Only the first item gets spacing above it.
        if (position == 0) {
            outRect.top = verticalOffset;
        }
        outRect.bottom = verticalOffset;
        outRect.left = horizontalOffset;
        outRect.right = horizontalOffset;
    }
}
