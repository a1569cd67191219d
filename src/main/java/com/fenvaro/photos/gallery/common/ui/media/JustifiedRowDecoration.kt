/*
 * Sets each grid cell's offsets and, as a side effect, writes its layout height. With more than
 * two spans, media cells get the fixed rowHeight and the spacing is shared out evenly across
 * spans. With two spans or fewer, each media item is paired with a neighbour so both get one
 * height that makes their scaled widths fill the row, and a lone item can instead be stretched
 * across it with a negative offset. Pairing goes by each item's distance from the nearest header
 * above it, and right-to-left layouts use a mirrored variant.
 */
package com.fenvaro.photos.gallery.common.ui.media

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.storage.util.ScreenUtils
import net.fenvaro.android.xmlparser.utils.RtlUtils

// 视图类型：0 为媒体项，1、2、3 为分组项
class JustifiedRowDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    /**
     * Index of the nearest header at or above the item being measured, or -1 when none is; the
     * backward scan below sets it anew for each item.
     */
    private var sectionStart = -1
    /**
     * Starts at 0 and changes only through setRowHeight; it is used only with more than two spans.
     */
    private var rowHeight: Int = 0
    /**
     * Read once at construction, so two-column rows are sized to the shorter screen side in either
     * orientation.
     */
    private val halfWidth = ScreenUtils.getShorterSide() / 2

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val isRtlLayout = RtlUtils.isRtl(view.context)
        // Both casts assume a GridLayoutManager; any other layout manager throws here.
        val layoutManagerLayoutParams = view.layoutParams as GridLayoutManager.LayoutParams
        val gridLayoutManager = parent.layoutManager as GridLayoutManager
        val spanSize = layoutManagerLayoutParams.spanSize
        val spanIndex = layoutManagerLayoutParams.spanIndex
        val spanCount = gridLayoutManager.spanCount
        val childLayoutPosition = parent.getChildAdapterPosition(view)

        val adapter = parent.adapter
        if (adapter != null) {
            // Offsets are set only when the media adapter is the list's adapter or the first one
            // in a ConcatAdapter; otherwise the item keeps the default empty offsets.
            val mediaAdapter = when (adapter) {
                is MediaAdapter<*> -> {
                    adapter
                }
                is ConcatAdapter -> {
                    if (adapter.adapters.isNotEmpty()) {
                        val adapterStates = adapter.adapters[0]
                        if (adapterStates is MediaAdapter<*>) {
                            adapterStates
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }
                else -> {
                    null
                }
            }
            if (mediaAdapter != null) {
                // Rows past the media adapter, from later parts of a ConcatAdapter, get no
                // changes.
                if (childLayoutPosition >= mediaAdapter.itemCount) return
                val viewType = mediaAdapter.getItemViewType(childLayoutPosition)
                if (spanCount > 2) {
                    //3列
                    if (viewType == 0) view.layoutParams.height =
                        rowHeight
                    if (spanSize != gridLayoutManager.spanCount) {
                        // Example with spacing 12 and 3 spans: span 0 gets left 0 and right 8,
                        // span 1 gets 4 and 4, span 2 gets 8 and 0, so every cell loses 8 and all
                        // cells stay equal in width.
                        outRect.left = spanIndex * spacing / spanCount
                        outRect.right = spacing - (spanIndex + 1) * spacing / spanCount
                        outRect.bottom = spacing
                    } else {
                        // Full-span rows after the first two positions are pulled up by one
                        // spacing, over the bottom spacing of the row above.
                        if (childLayoutPosition > 1) {
                            outRect.top = -spacing
                        }
                    }
                } else {
                    if (viewType == 0) {
                        /**
                         * 查找起始位置
                         */
                        sectionStart = -1
                        for (i in childLayoutPosition downTo 0) {
                            val isSection = mediaAdapter.getItemViewType(i)
                            if (isSection == 1
                                || isSection == 3
                                || isSection == 2
                            ) {
                                sectionStart = i
                                break
                            }
                        }
                        val item = mediaAdapter.getItem(childLayoutPosition) as MediaItem
                        // Ratio is the item's position divided by its width, or 1 when the width
                        // is 0 or less so the division cannot fail.
                        val ratio = if (item.width > 0) {
                            1.0f * item.position / item.width
                        } else {
                            1f
                        }

                        //列
                        var isLeft = (childLayoutPosition - sectionStart) % 2 == 1
                        //图片右对齐
                        if (isRtlLayout) isLeft = !isLeft

                        // Right-to-left layouts flip the side first and then use the mirrored
                        // variant, which writes outRect.left where this one writes outRect.right.
                        if (!isRtlLayout) {
                            applyEdgeSizesForward(
                                childLayoutPosition,
                                mediaAdapter,
                                isLeft,
                                parent,
                                ratio,
                                view,
                                outRect
                            )
                        } else {
                            applyEdgeSizesBackward(
                                childLayoutPosition,
                                mediaAdapter,
                                isLeft,
                                parent,
                                ratio,
                                view,
                                outRect
                            )
                        }
                    }
                    // Every row in the two-column branch, headers included, gets half a spacing
                    // above and below.
                    outRect.bottom = spacing / 2
                    outRect.top = spacing / 2
                }
            }
        }
    }

    /**
     * Right-to-left counterpart of applyEdgeSizesForward. An item right after a header pairs with
     * the next item, or stands alone when none follows. An item that is not left, followed by a
     * type 1 header, stands alone. Other items pair with the previous item when left and with the
     * next otherwise. Position 0 and the last position take the branches after the first.
     */
    private fun applyEdgeSizesBackward(
        childLayoutPosition: Int,
        mediaAdapter: MediaAdapter<*>,
        isLeft: Boolean,
        parent: RecyclerView,
        ratio: Float,
        view: View,
        outRect: Rect
    ) {
        if (childLayoutPosition + 1 < mediaAdapter.itemCount && childLayoutPosition - 1 >= 0) {
            val lastViewType: Int =
                mediaAdapter.getItemViewType(childLayoutPosition - 1)
            val nextViewType: Int =
                mediaAdapter.getItemViewType(childLayoutPosition + 1)
            if (lastViewType == 1 || lastViewType == 3 || lastViewType == 2) {
                var item: MediaItem
                if (nextViewType == 0) {
                    item = mediaAdapter.getItem(childLayoutPosition + 1) as MediaItem
                    val itemRatio: Float =
                        if (item.width > 0) 1.0f * item.position / item.width else 1f
                    // Example: halfWidth 540, spacing 8, both ratios 1 gives height (1080 - 8) / 2
                    // = 536, and the offset is 540 + 2 - 536 = 6.
                    val height = (halfWidth * 2 - spacing) / (itemRatio + ratio)
                    view.layoutParams.height = height.toInt()
                    outRect.left =
                        (halfWidth + spacing / 4 - height * ratio).toInt()
                } else {
                    // Lone item example: halfWidth 540, ratio 1 gives 1080. Against a 1800-pixel
                    // list, two thirds is 1200, so the item spans the row with height 1080; past
                    // that limit it keeps half width with height halfWidth / ratio.
                    val childWidth = (halfWidth * 2 / ratio).toInt()
                    if (childWidth < parent.height * 2 / 3) {
                        outRect.left = -halfWidth
                        view.layoutParams.height = childWidth
                    } else {
                        view.layoutParams.height = (halfWidth / ratio).toInt()
                    }
                }
            } else if (nextViewType == 1 && !isLeft) {
                val childWidth = (halfWidth * 2 / ratio).toInt()
                if (childWidth < parent.height * 2 / 3) {
                    outRect.left = -halfWidth
                    view.layoutParams.height = childWidth
                } else {
                    view.layoutParams.height = (halfWidth / ratio).toInt()
                }
            } else {
                if (isLeft) {
                    //上一个
                    val item =
                        mediaAdapter.getItem(childLayoutPosition - 1) as MediaItem
                    val itemRatio: Float =
                        if (item.width > 0) 1.0f * item.position / item.width else 1f
                    val height = (halfWidth * 2 - spacing) / (itemRatio + ratio)
                    view.layoutParams.height = height.toInt()
                    outRect.right = (halfWidth + spacing / 4 - height * ratio).toInt()
                } else {
                    val item =
                        mediaAdapter.getItem(childLayoutPosition + 1) as MediaItem
                    val itemRatio: Float =
                        if (item.width > 0) 1.0f * item.position / item.width else 1f
                    val height = (halfWidth * 2 - spacing) / (itemRatio + ratio)
                    view.layoutParams.height = height.toInt()
                    outRect.left = (halfWidth + spacing / 4 - height * ratio).toInt()
                }
            }
        } else if (childLayoutPosition == 0) {
            if (childLayoutPosition + 1 < mediaAdapter.itemCount) {
                val item =
                    mediaAdapter.getItem(childLayoutPosition + 1) as MediaItem
                val itemRatio: Float =
                    if (item.width > 0) 1.0f * item.position / item.width else 1f
                val height = (halfWidth * 2 - spacing) / (itemRatio + ratio)
                view.layoutParams.height = height.toInt()
                outRect.left = (halfWidth + spacing / 4 - height * ratio).toInt()
            } else {
                val childWidth = (halfWidth * 2 / ratio).toInt()
                if (childWidth < parent.height * 2 / 3) {
                    outRect.left = -halfWidth
                    view.layoutParams.height = childWidth
                } else {
                    view.layoutParams.height = (halfWidth / ratio).toInt()
                }
            }
        } else {
            if (isLeft) {
                val item =
                    mediaAdapter.getItem(childLayoutPosition - 1) as MediaItem
                val itemRatio: Float =
                    if (item.width > 0) 1.0f * item.position / item.width else 1f
                val height = (halfWidth * 2 - spacing) / (itemRatio + ratio)
                view.layoutParams.height = height.toInt()
                outRect.right = (halfWidth + spacing / 4 - height * ratio).toInt()
            } else {
                val childWidth = (halfWidth * 2 / ratio).toInt()
                if (childWidth < parent.height * 2 / 3) {
                    outRect.left = -halfWidth
                    view.layoutParams.height = childWidth
                } else {
                    view.layoutParams.height = (halfWidth / ratio).toInt()
                }
            }
        }
    }

    /**
     * Left-to-right sizing. A left item followed by a type 1 header stands alone. Other left items
     * pair with the next item and are trimmed on the right, while right items pair with the
     * previous one and are trimmed on the left. The last position is handled in the else branch.
     */
    private fun applyEdgeSizesForward(
        childLayoutPosition: Int,
        mediaAdapter: MediaAdapter<*>,
        isLeft: Boolean,
        parent: RecyclerView,
        ratio: Float,
        view: View,
        outRect: Rect
    ) {
        if (childLayoutPosition + 1 < mediaAdapter.itemCount) {
            val isSection: Int = mediaAdapter.getItemViewType(childLayoutPosition + 1)
            if (isSection == 1 && isLeft) {
                val childWidth = (halfWidth * 2 / ratio).toInt()
                // Too tall to span the whole row, so the item keeps half the width at its own
                // aspect.
                if (childWidth > parent.height * 2 / 3) {
                    view.layoutParams.height = (halfWidth / ratio).toInt()
                } else {
                    outRect.right = -halfWidth
                    view.layoutParams.height = childWidth
                }
            } else if (isLeft) {
                //下一个
                val item: MediaItem =
                    mediaAdapter.getItem(childLayoutPosition + 1) as MediaItem
                val itemRatio: Float =
                    if (item.width > 0) 1.0f * item.position / item.width else 1f
                val height: Float = (halfWidth * 2 - spacing) / (itemRatio + ratio)
                view.layoutParams.height = height.toInt()
                outRect.right = (halfWidth + spacing / 4 - height * ratio).toInt()
            } else {
                //上一个
                val item =
                    mediaAdapter.getItem(childLayoutPosition - 1)
                // A right item whose previous row is not a MediaItem gets no height or offset from
                // this method.
                if (item is MediaItem) {
                    val itemRatio: Float =
                        if (item.width > 0) 1.0f * item.position / item.width else 1f
                    val height = (halfWidth * 2 - spacing) / (itemRatio + ratio)
                    view.layoutParams.height = height.toInt()
                    outRect.left = (halfWidth + spacing / 4 - height * ratio).toInt()
                }
            }
        } else {
            if (isLeft) {
                val childWidth = (halfWidth * 2 / ratio).toInt()
                if (childWidth < parent.height * 2 / 3) {
                    outRect.right = -halfWidth
                    view.layoutParams.height = childWidth
                } else {
                    view.layoutParams.height = (halfWidth / ratio).toInt()
                }
            } else {
                //上一个
                val item =
                    mediaAdapter.getItem(childLayoutPosition - 1)
                if (item is MediaItem) {
                    val itemRatio: Float =
                        if (item.width > 0) 1.0f * item.position / item.width else 1f
                    val height = (halfWidth * 2 - spacing) / (itemRatio + ratio)
                    view.layoutParams.height = height.toInt()
                    outRect.left = (halfWidth + spacing / 4 - height * ratio).toInt()
                }
            }
        }
    }

    /**
     * Does not request a layout; the new height shows on the next offsets pass.
     */
    fun setRowHeight(rowHeight: Int) {
        this.rowHeight = rowHeight
    }
}
