/*
 * Binds a grid of media cells plus full-width header rows: a scan-progress header and day headers
 * take the whole row through a span lookup, while other cells show a thumbnail, a duration for
 * videos and, in select mode, a check mark. The adapter keeps only whether select mode is on; on
 * each bind it asks the listener whether a cell is selected. Taps and long presses pass the
 * holder's current adapter position to the listener.
 */
package com.fenvaro.photos.gallery.common.ui.media

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.progress.ScanProgressItem
import app.storage.util.DateUtils
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.common.R
import com.fenvaro.photos.gallery.common.widget.TimeDetailHeader
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.MediaObject
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * The grid of a media screen. Taps and long presses go to the listener (the fragment), which
 * keeps the selection; in select mode every cell shows whether it is selected.
 */
class MediaAdapter<T : MediaObject>(private val listener: Listener) :
    RecyclerView.Adapter<MediaAdapter.MediaHolder>() {

    interface Listener {
        fun onItemClick(position: Int)
        fun onItemLongClick(position: Int)
        fun isItemSelected(position: Int): Boolean
    }

    val items = ArrayList<T>()
    var imageCount = 0
    var videoCount = 0

    /** In select mode a tap selects instead of opening the item. */
    var isSelectMode = false
        private set

    /**
     * Copies the caller's elements into items and redraws the whole grid; later changes to the
     * caller's list do not show until setItems is called again.
     */
    fun setItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T = items[position]

    fun setSelectionEnabled(enabled: Boolean) {
        // Every cell is rebound only when the mode actually flips, so each check mark appears or
        // disappears together.
        if (isSelectMode != enabled) {
            isSelectMode = enabled
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * A time group's page starts with its header (MediaListFragment), and the timeline has a date
     * header above each day's items (the Photos page); headers are one row wide.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is ScanProgressItem -> HEADER
        is TimeLineGroupItem -> DAY_HEADER
        else -> 0
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Only a GridLayoutManager gets the lookup; any other layout manager keeps its own sizing.
        val grid = recyclerView.layoutManager as? GridLayoutManager ?: return
        grid.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Any non-zero view type is a header and takes all spans: with 4 spans a day header
            // fills its row and each media cell takes one of the four.
            override fun getSpanSize(position: Int) = if (getItemViewType(position) != 0) grid.spanCount else 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaHolder =
        MediaHolder(when (viewType) {
            HEADER -> TimeDetailHeader(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            DAY_HEADER -> LayoutInflater.from(parent.context).inflate(R.layout.item_time_title, parent, false)
            else -> LayoutInflater.from(parent.context).inflate(R.layout.media_grid_item, parent, false)
        })

    override fun onBindViewHolder(holder: MediaHolder, position: Int) {
        val item = items[position]
        if (item is ScanProgressItem) {
            (holder.itemView as TimeDetailHeader).setData(item)
            return
        }
        if (item is TimeLineGroupItem) {
            (holder.itemView as TextView).text = item.dateText
            return
        }
        // bindingAdapterPosition is read when the click happens, so a cell shifted by later
        // inserts or removals still reports its current position.
        holder.itemView.setOnClickListener { listener.onItemClick(holder.bindingAdapterPosition) }
        holder.itemView.setOnLongClickListener {
            listener.onItemLongClick(holder.bindingAdapterPosition)
            true
        }
        holder.checkView.visibility = if (isSelectMode) View.VISIBLE else View.GONE
        // Outside select mode the check is always cleared, so a recycled cell keeps no old
        // selection.
        holder.checkView.isSelected = isSelectMode && listener.isItemSelected(position)
        if (item is MediaItem) {
            // cacheKey as the signature makes Glide load again when it changes for the same Uri.
            Glide.with(holder.thumbView).load(item.thumbnailUri).signature(item.cacheKey).into(holder.thumbView)
        }
        if (item is VideoItem) {
            holder.durationView.visibility = View.VISIBLE
            holder.durationView.text = DateUtils.formatDuration(item.duration)
        } else {
            // Hidden for non-video items because a recycled cell may have shown a duration.
            holder.durationView.visibility = View.GONE
        }
    }

    class MediaHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up lazily; header holders return from onBindViewHolder before touching these
         * views.
         */
        val thumbView: ImageView by lazy { view.findViewById(R.id.media_grid_thumb) }
        val checkView: ImageView by lazy { view.findViewById(R.id.media_grid_check) }
        val durationView: TextView by lazy { view.findViewById(R.id.media_grid_duration) }
    }

    companion object {
        const val HEADER = 1
        const val DAY_HEADER = 2
    }
}
