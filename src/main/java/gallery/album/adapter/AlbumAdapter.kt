/*
 * Feeds a grid RecyclerView with rows from a list of AlbumItem and picks one of three holders by
 * albumType: a create-album header, a bottom row with two counters, or an album tile. Selection is
 * kept in selectedPositions, a list of adapter positions, and is gated by editMode. Long-pressing
 * a tile turns editMode on and selects that tile. Later clicks toggle entries, and selectAll,
 * clearSelection and setEditMode(false) reset the selection. Only positions after headerPosition
 * can be selected; getItemViewType records that value when it meets the TYPE_CREATE row. Clicks
 * that toggle, long presses that start editing, and selectAll each post a SelectSizeChangeEvent
 * carrying the selected count and the countSelectable total.
 */
package gallery.album.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.DrawableRes
import app.res.IdRes
import app.res.LayoutRes
import app.res.MipmapRes
import app.res.ResourceIds
import app.gallery.event.SelectSizeChangeEvent
import app.ui.listener.ActionCallback
import app.ui.listener.ItemClickListener
import app.ui.listener.ShowHideListener
import app.ui.listener.ViewIndexListener
import app.util.ThemeManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import org.greenrobot.eventbus.EventBus

/**
 * selectEnable decides whether a long press may start edit mode. mOnItemClickListener receives
 * tile clicks with the position stored in the view tag. The ShowHideListener gets onShow from the
 * privacy row and onHide from the delete row.
 */
class AlbumAdapter(
    mDataList: List<AlbumItem>, private val mOnItemClickListener: ViewIndexListener,
    private val mOnItemLongClickListener: ItemClickListener,
    private val mCreateAlbumListener: ActionCallback,
    onGallery1BottomClick: ShowHideListener, private var selectEnable: Boolean
) : RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>() {

    /**
     * Set only as a side effect of getItemViewType meeting a TYPE_CREATE item, so it stays 0 until
     * that row's type has been asked for. Positions up to and including it are never selectable.
     * With the header at index 2, tiles 0 to 2 are excluded and tiles from 3 onward are eligible.
     */
    private var headerPosition: Int = 0
    private var editMode = false
    /**
     * Never modified here. getItem and getItemCount read it directly on every call.
     */
    private val mDataList: List<AlbumItem> = mDataList
    private val mBottomClickListener: ShowHideListener
    /**
     * Holds adapter positions, not items, in the order they were added. getSelectedItems maps them
     * back through getItem at call time, and contains and remove scan the list linearly.
     */
    private val selectedPositions = ArrayList<Int>()

    init {
        mBottomClickListener = onGallery1BottomClick
    }

    /**
     * Empties the selection but stays in edit mode and posts no event. The full rebind unchecks
     * every visible checkbox.
     */
    fun clearSelection() {
        selectedPositions.clear()
        notifyDataSetChanged()
    }

    /**
     * Counts rows after the header that are not TYPE_ELSE, TYPE_PRIVACY or TYPE_BOTTOM, matching
     * selectAll. Sent with the selected count in SelectSizeChangeEvent.
     */
    fun countSelectable(): Int {
        var selectableCount = 0
        // Example: 10 rows with the header at 0, one TYPE_ELSE and one TYPE_BOTTOM among rows 1 to
        // 9 give 9 - 2 = 7 selectable rows.
        for (i in 0 until itemCount) {
            if (i > headerPosition) {
                val item = getItem(i)
                if (item != null && item.albumType != TYPE_ELSE
                    && item.albumType != TYPE_PRIVACY
                    && item.albumType != TYPE_BOTTOM
                ) {
                    selectableCount++
                }
            }
        }
        return selectableCount
    }

    fun getItem(position: Int): AlbumItem? {
        // Returns null instead of throwing for an empty list or an out-of-range index. This
        // includes RecyclerView.NO_POSITION (-1), which the click handlers may pass in.
        return if (mDataList.isNullOrEmpty() || position < 0 || position >= mDataList.size) {
            null
        } else mDataList[position]
    }

    fun isEditMode(): Boolean {
        return editMode
    }

    /**
     * Results follow the order in which positions were selected, not list order. Positions that no
     * longer fall inside the list are dropped silently.
     */
    fun getSelectedItems(): List<AlbumItem> {
        val selectedItems = ArrayList<AlbumItem>()
        for (i in selectedPositions.indices) {
            getItem(selectedPositions[i])?.let {
                selectedItems.add(it)
            }
        }
        return selectedItems
    }

    fun getSelectedCount(): Int {
        return selectedPositions.size
    }

    /**
     * Returns a fresh lookup on each call. It has to be installed on the GridLayoutManager for the
     * header and bottom rows to span the width.
     */
    fun createSpanSizeLookup(): GridLayoutManager.SpanSizeLookup {
        return AlbumSpanSizeLookup()
    }

    inner class AlbumSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * Header and bottom rows take SPAN_COUNT (3) spans and tiles take 1. In a three-span grid,
         * the header fills a whole row and album tiles sit three to a row.
         */
        override fun getSpanSize(position: Int): Int {
            val viewType = getItemViewType(position)
            return if (VIEW_ALBUM_ITEM != viewType) {
                SPAN_COUNT
            } else {
                SPAN_COUNT_1
            }
        }
    }

    /**
     * Inner so subclasses can read the adapter's editMode, selectedPositions and headerPosition
     * directly. onBindViewHolder calls bind only for non-null items.
     */
    abstract inner class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(albumItem: AlbumItem, position: Int)
    }

    inner class CreateAlbumViewHolder(itemView: View) : AlbumViewHolder(itemView),
        View.OnClickListener {
        private val btnCreate: AppCompatTextView = itemView
            .findViewById(IdRes.actionCreateAlbum)
        private val tvMoreAlbumTitle: AppCompatTextView = itemView
            .findViewById(IdRes.moreAlbumTitle)

        /**
         * Runs on every rebind, so the disabled look follows edit-mode changes made through
         * notifyDataSetChanged. In edit mode the button is disabled and uses the disabled color;
         * otherwise it uses the theme color.
         */
        override fun bind(albumItem: AlbumItem, position: Int) {
            btnCreate.setOnClickListener(this)
            val isDarkMode = ThemeManager.factory.getOrCreate(tvMoreAlbumTitle.context).isNightMode
            btnCreate.isEnabled = !isEditMode()
            btnCreate.setTextColor(
                if (isEditMode()) ContextCompat.getColor(btnCreate.context, ResourceIds.createAlbumTextDisabled)
                else ContextCompat.getColor(
                    btnCreate.context,
                    if (isDarkMode) ResourceIds.createAlbumTextDark else ResourceIds.createAlbumTextLight
                )
            )
        }

        override fun onClick(v: View?) {
            // Checks edit mode again even though bind already disables the button, so no create
            // action fires while selecting.
            if(!isEditMode()) mCreateAlbumListener.onAction()
        }

        init {
            // Colors are fixed from the theme at holder creation. bind later overrides the button
            // color, but the title color stays as set here.
            val isDarkMode = ThemeManager.factory.getOrCreate(tvMoreAlbumTitle.context).isNightMode
            tvMoreAlbumTitle.setTextColor(
                ContextCompat.getColor(
                    tvMoreAlbumTitle.context,
                    if (isDarkMode) ResourceIds.moreAlbumTitleDark else ResourceIds.moreAlbumTitleLight
                )
            )
            btnCreate.setTextColor(
                ContextCompat.getColor(
                    btnCreate.context,
                    if (isDarkMode) ResourceIds.createAlbumTextDark else ResourceIds.createAlbumTextLight
                )
            )
        }
    }

    inner class BottomViewHolder(itemView: View) : AlbumViewHolder(itemView),
        View.OnClickListener {
        private val tvPrivacyCount: AppCompatTextView = itemView
            .findViewById(IdRes.albumPrivacyCount)
        private val tvDeleteCount: AppCompatTextView = itemView
            .findViewById(IdRes.albumDeleteCount)
        private val cslPrivacy: ConstraintLayout = itemView
            .findViewById(IdRes.albumPrivacyLayout)
        private val cslDelete: ConstraintLayout = itemView
            .findViewById(IdRes.albumDeleteLayout)
        private val tvElse: TextView = itemView
            .findViewById(IdRes.albumElseTitle)
        private val albumView: View = itemView
            .findViewById(IdRes.albumView)
        private val privacyView: View = itemView
            .findViewById(IdRes.albumPrivacyView)

        init {
            // Listeners are attached once here rather than in bind. Icons and colors reflect the
            // night-mode state at creation and change only when the holder is recreated.
            cslPrivacy.setOnClickListener(this)
            cslDelete.setOnClickListener(this)
            val isDarkMode = ThemeManager.factory.getOrCreate(tvPrivacyCount.context).isNightMode
            val icPrivacy = itemView.findViewById<AppCompatImageView>(IdRes.albumPrivacyIcon)
            icPrivacy.setImageResource(if (isDarkMode) MipmapRes.albumIcPrivacyDark else MipmapRes.albumIcPrivacy)
            val icDelete = itemView.findViewById<AppCompatImageView>(IdRes.albumDeleteIcon)
            icDelete.setImageResource(if (isDarkMode) MipmapRes.albumIcDeleteDark else MipmapRes.albumIcDelete)
            tvElse.setTextColor(
                ContextCompat.getColor(
                    tvElse.context,
                    if (isDarkMode) ResourceIds.elseTitleDark else ResourceIds.elseTitleLight
                )
            )
            val countColor = ContextCompat.getColor(
                tvPrivacyCount.context,
                if (isDarkMode) ResourceIds.bottomCountDark else ResourceIds.bottomCountLight
            )
            tvPrivacyCount.setTextColor(countColor)
            tvDeleteCount.setTextColor(countColor)
            val viewColor = if (isDarkMode) ResourceIds.bottomDividerDark else ResourceIds.bottomDividerLight
            albumView.setBackgroundResource(viewColor)
            privacyView.setBackgroundResource(viewColor)
        }

        override fun bind(albumItem: AlbumItem, position: Int) {

            // In edit mode both layouts are disabled and dimmed to 0.4 alpha, so onShow and onHide
            // can fire only outside edit mode.
            cslPrivacy.isEnabled = !isEditMode()
            cslDelete.isEnabled = !isEditMode()

            if(isEditMode()) {
                cslPrivacy.alpha = 0.4f
                cslDelete.alpha = 0.4f
            } else {
                cslPrivacy.alpha = 1f
                cslDelete.alpha = 1f
            }

            // The privacy counter shows the bottom item's videoCount and the delete counter shows
            // its imageCount.
            tvPrivacyCount.text = albumItem.videoCount.toString()
            tvDeleteCount.text = albumItem.imageCount.toString()
        }

        override fun onClick(v: View?) {
            // Routes by view id because one listener serves both layouts. Clicks from any other id
            // are ignored.
            when (v?.id) {
                IdRes.albumPrivacyLayout -> mBottomClickListener.onShow()
                IdRes.albumDeleteLayout -> mBottomClickListener.onHide()
            }
        }
    }

    inner class AlbumItemViewHolder(itemView: View) : AlbumViewHolder(itemView),
        View.OnClickListener, View.OnLongClickListener {
        private val ivThumbnail: ImageView = itemView
            .findViewById(IdRes.albumItemThumbnail)
        private val mVideoIndicator: AppCompatImageView = itemView.findViewById(IdRes.albumVideoIndicator)
        private val mFavoriteIndicator: AppCompatImageView = itemView.findViewById(IdRes.albumFavorite)
        private val tvTitle: TextView = itemView
            .findViewById(IdRes.albumItemTitle)
        private val tvCount: TextView = itemView
            .findViewById(IdRes.albumItemCount)
        private val selectOverlay: View = itemView.findViewById(IdRes.selectOverlay)
        private val albumCheckbox: AppCompatCheckBox = itemView.findViewById(IdRes.albumCheckbox)
        /**
         * Read once when the holder is created. A holder built under the previous theme keeps its
         * colors and icon choices until it is recreated.
         */
        private var isDarkMode: Boolean = ThemeManager.factory.getOrCreate(ivThumbnail.context).isNightMode

        init {
            tvTitle.setTextColor(
                ContextCompat.getColor(
                    tvTitle.context,
                    if (isDarkMode) ResourceIds.albumTitleDark else ResourceIds.albumTitleLight
                )
            )
            tvCount.setTextColor(
                ContextCompat.getColor(
                    tvCount.context,
                    if (isDarkMode) ResourceIds.albumCountDark else ResourceIds.albumCountLight
                )
            )
            ivThumbnail.setBackgroundResource(
                if (isDarkMode) ResourceIds.thumbBackgroundDark else ResourceIds.thumbBackgroundLight
            )
        }

        override fun bind(albumItem: AlbumItem, position: Int) {
            // items of type 0 get no content and no listeners, only the tag
            if(albumItem.albumType != 0) {
                // Listeners are reattached on every bind. Because the checkbox is not clickable,
                // taps reach itemView's onClick, which performs the toggle.
                itemView.setOnClickListener(this)
                itemView.setOnLongClickListener(this)
                albumCheckbox.isClickable = false

                tvTitle.text = albumItem.getLocalizedName(tvTitle.context)
                tvCount.text = albumItem.totalCount.toString()
                if (albumItem.albumType == TYPE_VIDEO) {
                    mVideoIndicator.visibility = View.VISIBLE
                } else {
                    mVideoIndicator.visibility = View.GONE
                }
                val manager = Glide.with(ivThumbnail)

                // Reset on every bind because holders are recycled. Only a favourite album with a
                // nonzero count turns the indicator back on.
                mFavoriteIndicator.visibility = View.GONE
                // Tiles after the header show a checkbox in edit mode, reflecting whether their
                // position is selected. Other tiles are disabled and dimmed in edit mode and
                // restored to normal outside it.
                if (position > headerPosition && isEditMode()) {
                    itemView.isEnabled = true
                    itemView.alpha = 1f
                    albumCheckbox.visibility = View.VISIBLE
                    albumCheckbox.isChecked = selectedPositions.contains(position)
                    if (albumCheckbox.isChecked) {
                        selectOverlay.visibility = View.VISIBLE
                    } else {
                        selectOverlay.visibility = View.GONE
                    }
                } else {
                    if(isEditMode()) {
                        itemView.isEnabled = false
                        itemView.alpha = 0.4f
                    } else {
                        itemView.isEnabled = true
                        itemView.alpha = 1f
                    }
                    albumCheckbox.visibility = View.GONE
                }
                tvCount.visibility = View.VISIBLE

                // The per-type branches run after the generic state above and can override it.
                // TYPE_ELSE and TYPE_PRIVACY hide the checkbox again, and TYPE_ELSE reapplies the
                // edit-mode dimming.
                when (albumItem.albumType) {
                    TYPE_ELSE -> {

                        if(isEditMode()) {
                            itemView.isEnabled = false
                            itemView.alpha = 0.4f
                        } else {
                            itemView.isEnabled = true
                            itemView.alpha = 1f
                        }

                        albumCheckbox.visibility = View.GONE
                        // For this type the count field shows baseTitle followed by "..." instead
                        // of a number.
                        tvCount.text = albumItem.baseTitle + "..."
                        if (isDarkMode) {
                            // Built-in icons are loaded with DiskCacheStrategy.NONE, so Glide
                            // writes no disk cache entry for them.
                            manager.load(DrawableRes.albumIcElseDark)
                        } else {
                            manager.load(DrawableRes.albumIcElse)
                        }
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(ivThumbnail)
                    }
                    TYPE_FAVOURITE -> {
                        // An empty favourites album shows the static icon and leaves the favourite
                        // indicator hidden.
                        if (albumItem.totalCount == 0) {
                            if (isDarkMode) {
                                manager.load(DrawableRes.albumIcFavouriteDark)
                            } else {
                                manager.load(DrawableRes.albumIcFavourite)
                            }.diskCacheStrategy(DiskCacheStrategy.NONE).into(ivThumbnail)
                        } else {
                            val cover = albumItem.cover
                            if (cover != null) {
                                val key = cover.cacheKey
                                if (key != null ) {
                                    // Using the cover's cacheKey as the signature makes Glide
                                    // treat a changed key as a new image, even when the thumbnail
                                    // URI is the same.
                                    manager.load(cover.thumbnailUri)
                                        .placeholder(if (isDarkMode) MipmapRes.placeholderDark else MipmapRes.placeholder)
                                        .signature(key)
                                        .into(ivThumbnail)
                                }
                            }
                            // Without a usable key no load starts. Clearing cancels any pending
                            // request and removes the image left by the recycled holder's previous
                            // album.
                            if (cover?.cacheKey == null) manager.clear(ivThumbnail)
                            mFavoriteIndicator.visibility = View.VISIBLE
                        }
                    }
                    TYPE_TRASH -> {
                        if (isDarkMode) {
                            manager.load(DrawableRes.albumIcDeletedDark)
                        } else {
                            manager.load(DrawableRes.albumIcDeleted)
                        }.diskCacheStrategy(DiskCacheStrategy.NONE).into(ivThumbnail)
                    }
                    TYPE_PRIVACY -> {
                        albumCheckbox.visibility = View.GONE
                        if (isDarkMode) {
                            manager.load(MipmapRes.albumIcPrivacyDark)
                        } else {
                            manager.load(MipmapRes.albumIcPrivacy)
                        }.diskCacheStrategy(DiskCacheStrategy.NONE).into(ivThumbnail)
                        // INVISIBLE rather than GONE keeps the count's layout space, so the title
                        // stays where it sits on the other tiles.
                        tvCount.visibility = View.INVISIBLE
                    }
                    else -> {
                        val cover = albumItem.cover
                        if (cover != null) {
                            manager.load(cover.thumbnailUri)
                                .placeholder(if (isDarkMode) MipmapRes.placeholderDark else MipmapRes.placeholder)
                                .signature(cover.cacheKey)
                                .into(ivThumbnail)
                        } else {
                            // Clearing stops a recycled holder from showing the previous album's
                            // thumbnail when this album has no cover.
                            manager.clear(ivThumbnail)
                        }
                    }
                }
            }

            // Set for every item, including those that skip the block above. onClick passes this
            // tag to bindView.
            itemView.tag = position
        }

        override fun onClick(v: View?) {
            // Can be NO_POSITION while the layout is changing. getItem then returns null and
            // neither branch below runs.
            val position = adapterPosition
            val item = getItem(position)
            // Toggling requires edit mode, a position after the header, and a type other than
            // TYPE_ELSE or TYPE_PRIVACY. Bottom rows use BottomViewHolder and never reach this
            // handler.
            if (isEditMode()
                && position != RecyclerView.NO_POSITION
                && position > headerPosition
                && item != null && item.albumType != TYPE_ELSE
                && item.albumType != TYPE_PRIVACY
            ) {
                // 在编辑模式下点击，更新选中状态
                if (selectedPositions.contains(position))
                    selectedPositions.remove(position)
                else
                    selectedPositions.add(position)

                // Rebinds only this tile, which refreshes its checkbox and overlay from
                // selectedPositions.
                notifyItemChanged(position)

                EventBus.getDefault().post(
                    SelectSizeChangeEvent(
                        selectedPositions.size,
                        countSelectable()
                    )
                )
            }

            // Runs after any toggle and also in edit mode. The listener therefore hears every
            // click on a tile whose type is not 0, with the tagged position.
            if(item != null && item.albumType != 0) {
                v?.let { mOnItemClickListener.bindView(v, v.tag as Int) }
            }
        }

        override fun onLongClick(v: View?): Boolean {
            // Returning false leaves the long press unconsumed, so no edit mode starts.
            if (!selectEnable) return false

            val position = adapterPosition
            if (!isEditMode() && position != RecyclerView.NO_POSITION && position > headerPosition) {
                val item = getItem(position)
                if (item != null && item.albumType != TYPE_ELSE
                    && item.albumType != TYPE_PRIVACY
                ) {
                    // 长按进入编辑模式并选中项
                    selectedPositions.add(adapterPosition)
                    // The position is added first because setEditMode(true) keeps the selection.
                    // The full rebind it triggers therefore already shows this tile checked.
                    setEditMode(true)
                    mOnItemLongClickListener.onItemClick(v!!, adapterPosition)

                    EventBus.getDefault().post(
                        SelectSizeChangeEvent(
                            selectedPositions.size,
                            countSelectable()
                        )
                    )
                    // Returning true consumes the long press, so Android does not deliver a click
                    // to onClick afterwards.
                    return true
                }
            }

            return false
        }
    }

    fun selectAll() {
        // The selection is rebuilt from scratch, so repeated calls never duplicate positions.
        // Positions are added in ascending order, and the filter matches countSelectable, so the
        // event carries two equal numbers, for example (7, 7).
        selectedPositions.clear()
        for (i in 0 until itemCount) {
            if (i > headerPosition) {
                val item = getItem(i)
                if (item != null && item.albumType != TYPE_ELSE
                    && item.albumType != TYPE_PRIVACY
                    && item.albumType != TYPE_BOTTOM
                ) {
                    selectedPositions.add(i)
                }
            }
        }
        notifyDataSetChanged()

        EventBus.getDefault().post(SelectSizeChangeEvent(
            selectedPositions.size,
            countSelectable()
        ))
    }

    fun setEditMode(isEditMode: Boolean) {
        // Turning edit mode off clears the selection; turning it on keeps whatever is selected. No
        // event is posted, and the full rebind shows or hides checkboxes and dimming on every row.
        editMode = isEditMode
        if(!isEditMode)
            selectedPositions.clear()

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder{
        val viewHolder: AlbumViewHolder
        // Any view type other than the create header or the bottom row is inflated as an album
        // tile.
        if (viewType == VIEW_CREATE_ALBUM) {
            val view = LayoutInflater.from(parent.context)
                .inflate(LayoutRes.createAlbum, parent, false)
            viewHolder = CreateAlbumViewHolder(view)
        } else if(viewType == VIEW_BOTTOM) {
            val view = LayoutInflater.from(parent.context)
                .inflate(LayoutRes.bottom, parent, false)
            viewHolder = BottomViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(LayoutRes.albumItem, parent, false)
            viewHolder = AlbumItemViewHolder(view)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        // A null item is skipped, so the holder keeps whatever it showed before.
        val data = getItem(position)
        if (data != null) {
            holder.bind(data, position)
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun getItemViewType(position: Int): Int {
        val albumItem = getItem(position)
        if (albumItem != null) {
            // Besides choosing the view type, this records the TYPE_CREATE row's position in
            // headerPosition. If several such rows exist, the one queried last wins.
            if (albumItem.albumType == TYPE_CREATE) {
                // only items after the create-album header can be selected
                headerPosition = position
                return VIEW_CREATE_ALBUM
            } else if(albumItem.albumType == TYPE_BOTTOM){
                return VIEW_BOTTOM
            } else {
                return VIEW_ALBUM_ITEM
            }
        }
        return super.getItemViewType(position)
    }

    /**
     * VIEW_* values are the holder view types. TYPE_* values are compared against
     * AlbumItem.albumType.
     */
    companion object {
        private const val VIEW_CREATE_ALBUM = 0

        private const val VIEW_ALBUM_ITEM = 1

        private const val VIEW_BOTTOM = 2

        private const val SPAN_COUNT = 3
        private const val SPAN_COUNT_1 = 1

        private const val TYPE_VIDEO = 2
        private const val TYPE_FAVOURITE = 3
        private const val TYPE_TRASH = 4
        private const val TYPE_ELSE = 5
        private const val TYPE_CREATE = 7
        private const val TYPE_PRIVACY = 8
        private const val TYPE_BOTTOM = 9
    }
}
