package com.fenvaro.hdcamera.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds fixed spacing around items. The parent's layout manager must be a LinearLayoutManager, or
 * the cast fails.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing;
    private int verticalSpacing;

    /**
     * 创建一个 GridSpacingDecoration 实例
     *
     * @param horizontalSpacing 每个 item 的左右间距
     * @param verticalSpacing   每个 item 的上下间距
     */
    public GridSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View itemView,
                              RecyclerView parent, RecyclerView.State state) {

        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();

        // In the vertical branch, every item gets top, left and right spacing. Only the item whose
        // position equals getItemCount() - 1 also gets bottom spacing, so each gap and both ends
        // measure verticalSpacing.
        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
            // 垂直方向
            int item = parent.getChildAdapterPosition(itemView);
            if (item == layoutManager.getItemCount() - 1) {
                outRect.bottom = verticalSpacing;
            }
            outRect.top = verticalSpacing;
            outRect.left = horizontalSpacing;
            outRect.right = horizontalSpacing;

        } else {
            // 水平方向
            int item = parent.getChildAdapterPosition(itemView);
            // Mirrors the vertical case: every item gets left spacing, and only the one at
            // getItemCount() - 1 also gets right spacing.
            if (item == layoutManager.getItemCount() - 1) {
                outRect.right = horizontalSpacing;
            }
            outRect.top = verticalSpacing;
            outRect.left = horizontalSpacing;
            outRect.bottom = verticalSpacing;
        }
    }

    @Override
    public void onDraw(
            @NonNull Canvas c,
            @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

    }
}
