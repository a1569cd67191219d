/*
 * Shows a fixed list of albums in a RecyclerView and reports taps back through a
 * ViewIndexListener. layoutMode chooses a grid or list row layout, and countMode chooses which
 * count each row shows. onBindViewHolder stores the row position in the item view's tag, and the
 * holder's onClick reads that tag back. Glide loads each row's thumbnail.
 */
package com.fenvaro.photos.gallery.common.ui.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.res.IdRes
import app.res.LayoutRes
import app.ui.listener.ViewIndexListener
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.AlbumItem

internal class AlbumListAdapter(
    private val mAlbumList: List<AlbumItem>,
    private val onItemClickListener: ViewIndexListener,
    private val layoutMode: Int,
    private val countMode: Int
) : RecyclerView.Adapter<AlbumListAdapter.AlbumViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        // A layoutMode of 1 selects the grid row; any other value, including 0, falls back to the
        // list row.
        val layoutId =
            if (layoutMode == 1) LayoutRes.popup_album_item_grid else LayoutRes.popup_album_item_list
        val view: View =
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return AlbumViewHolder(view)
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        val albumItem: AlbumItem = mAlbumList[position]
        holder.bind(albumItem)
        // onClick casts this tag to Int, so every bind has to set it, or a tap on that row would
        // throw.
        holder.itemView.tag = position
    }

    override fun getItemCount(): Int {
        return mAlbumList.size
    }

    /**
     * It is an inner class so it can read the adapter's countMode and onItemClickListener.
     */
    inner class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private val thumbnailView: AppCompatImageView =
            itemView.findViewById(IdRes.popup_album_item_thumbnail)
        private val titleView: AppCompatTextView =
            itemView.findViewById(IdRes.popup_album_item_title)
        private val countView: AppCompatTextView =
            itemView.findViewById(IdRes.popup_album_item_count)

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * The cover's cacheKey is passed as a Glide signature, which is part of the cache key, so
         * a different key loads fresh instead of reusing a cached image.
         */
        fun bind(albumItem: AlbumItem) {
            titleView.text = albumItem.getLocalizedName(itemView.context)
            // The count shown depends on the count mode the adapter was created with
            countView.text = when (countMode) {
                // For example, countMode 1 shows imageCount and 2 shows videoCount; 0 or any other
                // value shows totalCount.
                1 -> albumItem.imageCount.toString()
                2 -> albumItem.videoCount.toString()
                else -> albumItem.totalCount.toString()
            }
            // Albums without a cover have any pending load cancelled and the thumbnail cleared.
            albumItem.cover?.let { mediaItem ->
                Glide.with(thumbnailView)
                    .load(mediaItem.filePath)
                    .signature(mediaItem.cacheKey)
                    .into(thumbnailView)
            } ?: run {
                // Rows are recycled, so without this an earlier album's cover, or a request still
                // running for it, could appear on a row that has no cover.
                Glide.with(thumbnailView).clear(thumbnailView)
                thumbnailView.setImageDrawable(null)
            }
        }

        override fun onClick(view: View?) {
            view?.let {
                // The listener gets the clicked view and the position saved in onBindViewHolder.
                onItemClickListener.bindView(it, it.tag as Int)
            }
        }
    }
}
