/*
 * Adds item offsets for a RecyclerView laid out by a GridLayoutManager. Horizontal spacing is
 * split evenly across the columns and mirrored for right-to-left layouts; items in the first
 * spanCount positions also get top spacing, and every spaced item gets bottom spacing.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.fenvaro.android.xmlparser.utils.ContextUtils

class GridSpacingDecoration(
    context: Context,
    spacingRes: Int,
    topSpacingRes: Int,
    bottomSpacingRes: Int,
) : RecyclerView.ItemDecoration() {

    private val spacing =
        context.resources.getDimensionPixelSize(spacingRes)
    private val topSpacing =
        context.resources.getDimensionPixelSize(topSpacingRes)
    private val bottomSpacing =
        context.resources.getDimensionPixelSize(bottomSpacingRes)
    private val isRtl = ContextUtils.isRtl(context)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val params = view.layoutParams as GridLayoutManager.LayoutParams
        val manager = (parent.layoutManager as GridLayoutManager)
        val span = params.spanSize
        val column = params.spanIndex
        val spanCount = manager.spanCount
        val pos = parent.getChildAdapterPosition(view)
        // Items that span the whole row get no offsets at all, not even top or bottom.
        if (span == manager.spanCount) {
            return
        }
        if (isRtl) {
            outRect.right = column * spacing / spanCount
            outRect.left = spacing - (column + 1) * spacing / spanCount

        } else {
            // Each item's left and right add up to about spacing. With spacing 12 and spanCount 3,
            // column 0 gets 0 and 8, column 1 gets 4 and 4, and column 2 gets 8 and 0.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
        }
        if (pos < spanCount) {
            outRect.top = topSpacing
        }
        outRect.bottom = bottomSpacing
    }
}
