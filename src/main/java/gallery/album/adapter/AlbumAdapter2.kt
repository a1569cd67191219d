/*
 * Shows album cards in a RecyclerView and tracks a multi-select state by adapter position. A long
 * click enters selection mode and selects the pressed card; in that mode, taps toggle positions.
 * Taps, long clicks, selectAll and clearSelection post a SelectSizeChangeEvent with the selected
 * count and itemCount on EventBus. Each bind picks the cover by albumType, loads it with Glide,
 * and shows checkboxes only in selection mode.
 */
package gallery.album.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.gallery.event.SelectSizeChangeEvent
import app.res.IdRes
import app.res.LayoutRes
import app.res.MipmapRes
import app.res.ResourceIds
import app.ui.listener.ItemClickListener
import app.ui.listener.ViewIndexListener
import app.util.ThemeManager
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import org.greenrobot.eventbus.EventBus

/**
 * mDataList is stored as given, and all positions and selections index into it.
 */
class AlbumAdapter2(
    private val mDataList: List<AlbumItem>,
    private val mOnItemClickListener: ViewIndexListener,
    private val viewType: Int = 0
) :
    RecyclerView.Adapter<AlbumAdapter2.AlbumViewHolder>(), View.OnClickListener {
    private var longClickListener: ItemClickListener? = null
    private var selectionMode = false
    val isSelectionMode: Boolean
        get() = selectionMode
    /**
     * Holds adapter positions, not album objects, in the order they were selected.
     */
    private val selectedPositions: MutableList<Int> = ArrayList()

    fun clearSelection() {
        selectedPositions.clear()
        notifyDataSetChanged()
        // Posts after clearing, so subscribers see 0 selected out of itemCount.
        EventBus.getDefault().post(SelectSizeChangeEvent(selectedPositions.size, itemCount))
    }

    fun getItem(position: Int): AlbumItem {
        return mDataList[position]
    }

    /**
     * Returns the backing list itself, so a caller holding it sees later selection changes.
     */
    val selectedPositionsList: List<Int>
        get() = selectedPositions
    val selectedItems: List<AlbumItem>
        get() {
            val items: MutableList<AlbumItem> = ArrayList()
            // Builds the items in selection order; for example, selecting positions 4 then 1 gives
            // item 4 followed by item 1.
            for (i in selectedPositions.indices) {
                items.add(getItem(selectedPositions[i]))
            }
            return items
        }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        holder.bind(mDataList[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {

        // Switches on the constructor's viewType, not the parameter, so every row in one adapter
        // uses the same layout: 0 gives item_album, and any other value gives
        // item_album_secondary.
        val layoutId: Int = when (this.viewType) {
            0 -> {
                LayoutRes.item_album
            }
            else -> {
                LayoutRes.item_album_secondary
            }
        }

        val view =
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return AlbumViewHolder(view)
    }

    val selectedCount: Int
        get() = selectedPositions.size

    /**
     * The adapter-level click does nothing; each holder handles its own clicks.
     */
    override fun onClick(v: View?) {}
    fun selectAll() {
        // Fills every position from 0 until itemCount; with 3 albums, the list becomes 0, 1, 2.
        selectedPositions.clear()
        for (i in 0 until itemCount) {
            selectedPositions.add(i)
        }
        notifyDataSetChanged()
        EventBus.getDefault().post(SelectSizeChangeEvent(selectedPositions.size, itemCount))
    }

    fun setLongClickListener(itemLongClickListener: ItemClickListener) {
        longClickListener = itemLongClickListener
    }

    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
        // Leaving selection mode drops the selection; no SelectSizeChangeEvent is posted here.
        if (!selectionMode) {
            selectedPositions.clear()
        }
        // Rebinds every row so the checkboxes appear or disappear.
        notifyDataSetChanged()
    }

    inner class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener, View.OnLongClickListener {
        private val thumb: ImageView = itemView.findViewById(IdRes.album_item_thumbnail)
        private val videoIndicator: AppCompatImageView =
            itemView.findViewById(IdRes.album_video_indicator)
        private val favoriteIcon: AppCompatImageView =
            itemView.findViewById(IdRes.album_favorite)
        private val title: TextView = itemView.findViewById(IdRes.album_item_title)
        private val countView: TextView = itemView.findViewById(IdRes.album_item_count)
        private val checkBox: AppCompatCheckBox =
            itemView.findViewById(IdRes.album_checkbox)
        private val darkTheme: Boolean

        /**
         * Colours are chosen once, when the holder is created, from the night-mode state at that
         * time.
         */
        init {
            val context = thumb.context
            darkTheme = ThemeManager.factory.getOrCreate(context).isNightMode
            title.setTextColor(
                ContextCompat.getColor(
                    title.context,
                    if (darkTheme) ResourceIds.album_title_dark else ResourceIds.album_title_light
                )
            )
            countView.setTextColor(
                ContextCompat.getColor(
                    countView.context,
                    if (darkTheme) ResourceIds.album_count_dark else ResourceIds.album_count_light
                )
            )
            thumb.setBackgroundResource(if (darkTheme) ResourceIds.album_thumb_background_dark else ResourceIds.album_thumb_background_light)
        }

        fun bind(albumItem: AlbumItem, position: Int) {
            // The checkbox is made unclickable so taps reach the row and its toggling logic.
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
            checkBox.setClickable(false)
            title.text = albumItem.getLocalizedName(title.context)
            countView.text = albumItem.totalCount.toString()
            // albumType 2 shows the video indicator; other types hide it, since holders are
            // recycled.
            if (albumItem.albumType == 2) {
                videoIndicator.setVisibility(View.VISIBLE)
            } else {
                videoIndicator.setVisibility(View.GONE)
            }
            val requestManager = Glide.with(thumb)


            // Reset on every bind because holders are recycled; only a non-empty type 3 album
            // shows it again.
            favoriteIcon.visibility = View.GONE
            if (isSelectionMode) {

                checkBox.setVisibility(View.VISIBLE)
                checkBox.isChecked = selectedPositions.contains(position)
            } else {
                checkBox.setVisibility(View.GONE)
            }

            // Type 3 loads favorite_empty_cover or its cover item, 4 recycle_bin_cover, and 5
            // album_more_cover; every other type loads its own cover item.
            when (albumItem.albumType) {
                3 -> {
                    if (albumItem.totalCount == 0) {
                        requestManager.load(MipmapRes.favorite_empty_cover).into(thumb)
                    } else {
                        val favoriteItem = albumItem.cover
                        // A cover without a cacheKey is not loaded. The Glide signature makes the
                        // cached thumbnail refresh when that key changes.
                        if (favoriteItem != null && favoriteItem.cacheKey != null) {
                            requestManager.load(favoriteItem.thumbnailUri)
                                .placeholder(if (darkTheme) MipmapRes.album_placeholder_dark else MipmapRes.album_placeholder_light)
                                .signature(favoriteItem.cacheKey).into(thumb)
                        } else {
                            // clear cancels any pending load and empties the view, so a recycled
                            // row does not keep the previous album's image.
                            requestManager.clear(thumb)
                        }
                        favoriteIcon.visibility = View.VISIBLE
                    }
                }
                5 -> {
                    // Overrides the visibility set above, so this card never shows a checkbox,
                    // even in selection mode.
                    checkBox.setVisibility(View.GONE)
                    countView.text = albumItem.baseTitle + "..."
                    requestManager.load(MipmapRes.album_more_cover).into(thumb)
                }
                4 -> requestManager.load(MipmapRes.recycle_bin_cover).into(thumb)
                else -> {
                    val coverItem = albumItem.cover
                    if (coverItem != null) {
                        requestManager.load(coverItem.thumbnailUri)
                            .placeholder(if (darkTheme) MipmapRes.album_placeholder_dark else MipmapRes.album_placeholder_light)
                            .signature(coverItem.cacheKey).into(thumb)
                    } else {
                        requestManager.clear(thumb)
                    }
                }
            }


            // The click listener reports this bind-time position, not bindingAdapterPosition.
            itemView.tag = position
        }

        override fun onClick(v: View?) {
            // Only in selection mode, when bindingAdapterPosition is not -1, and when albumType is not 5. The item
            // listener below runs in both modes.
            if (isSelectionMode && bindingAdapterPosition != -1 && getItem(bindingAdapterPosition).albumType != 5) {
                // Toggles by value: a selected position is removed and an unselected one is
                // appended. For example, with 2 and 5 selected, a tap on 5 leaves only 2.
                if (selectedPositions.contains(bindingAdapterPosition)) {
                    selectedPositions.remove(bindingAdapterPosition)
                } else {
                    selectedPositions.add(bindingAdapterPosition)
                }
                // Only this row is rebound, which updates its checkbox.
                this@AlbumAdapter2.notifyItemChanged(bindingAdapterPosition)
                EventBus.getDefault().post(SelectSizeChangeEvent(selectedPositions.size, itemCount))
            }
            v?.let {
                mOnItemClickListener.bindView(v, v.tag as Int)
            }
        }

        override fun onLongClick(v: View?): Boolean {
            // With no long-click listener, the event is not consumed and default handling
            // continues.
            if (longClickListener != null) {
                if (!isSelectionMode) {
                    // Starts selection with the pressed card selected, unless it has no position
                    // or is type 5; in that case the mode starts with nothing selected.
                    if (bindingAdapterPosition != -1 && getItem(bindingAdapterPosition).albumType != 5) {
                        selectedPositions.add(bindingAdapterPosition)
                    }
                    this@AlbumAdapter2.setSelectionMode(true)
                    // Called after the mode switch, so the listener already sees selection mode
                    // on.
                    longClickListener!!.onItemClick(v!!, bindingAdapterPosition)
                    EventBus.getDefault()
                        .post(SelectSizeChangeEvent(selectedPositions.size, itemCount))
                }
                // In selection mode, a long click is consumed but changes nothing.
                return true
            }
            return false
        }


    }


}
