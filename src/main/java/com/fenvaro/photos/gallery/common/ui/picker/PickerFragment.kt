/*
 * A media grid for picking items. newInstance puts its settings into the arguments, and onCreate
 * reads them back. refreshData loads through a GalleryPickerViewModel scoped to the activity. Each
 * selection change is passed on to the parent fragment when that parent implements
 * MediaPickListener. Each time the media list emits, the selection is rebuilt from the listener's
 * picked items, so picks stay in place across reloads. Pull-to-refresh, select-all, the scroll bar
 * and back-press handling are turned off.
 */
package com.fenvaro.photos.gallery.common.ui.picker

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.gallery.picker.viewmodel.GalleryPickerViewModel
import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import org.greenrobot.eventbus.EventBus

class PickerFragment : BaseMediaFragment<MediaItem>() {

    companion object Factory {
        /**
         * A null argument is left out of the bundle, so onCreate keeps the defaults: mediaType 0,
         * album null and maxSelectCount null.
         */
        fun newInstance(mediaType: Int?, album: AlbumItem?, max: Int?): PickerFragment {
            val fragment = PickerFragment()
            val args = Bundle()
            if (mediaType != null) {
                args.putInt("media_type", mediaType)
            }
            if (album != null) {
                args.putParcelable("album", album)
            }
            if (max != null) {
                args.putInt("max_select_count", max)
            }
            fragment.arguments = args
            return fragment
        }
    }

    private var mediaType: Int = 0

    private var album: AlbumItem? = null

    private var selectCallback: MediaPickListener? = null

    private var maxSelectCount: Int? = null

    /**
     * This view model is scoped to the activity, so the mediaLiveData changed by clearMediaList is
     * the same instance other users of that view model see.
     */
    private val viewModel by activityViewModels<GalleryPickerViewModel>()

    override fun shouldHandleBackPress(): Boolean {
        return false
    }

    override fun isPullToRefreshEnabled(): Boolean {
        return false
    }

    override fun isSelectAllSupported(): Boolean {
        return false
    }

    override fun isDragSelectEnabled(): Boolean {
        // For example, a max of 1 means a single pick with no drag select, a max of 5 allows drag
        // select, and null leaves the choice to the base class.
        val max = getMaxSelectCount()
        return if (max != null) {
            max > 1
        } else {
            super.isDragSelectEnabled()
        }
    }

    override fun onMediaItemSelectChanged(mediaItem: MediaItem, isSelect: Boolean) {
        // With no listener, selection changes stay inside this fragment.
        selectCallback?.let { callback ->
            if (isSelect) {
                callback.addPickedItem(mediaItem)
            } else {
                callback.removePickedItem(mediaItem)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the parent fragment is checked, not the host activity, so a fragment added straight
        // to an activity gets no callback.
        val fragment: Fragment = parentFragment ?: return
        if (fragment is MediaPickListener) {
            selectCallback = fragment
        }
    }

    override fun hasSelectedControllerView(): Boolean {
        return false
    }

    override fun showSelectedController() {
        // intentionally empty
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, every field keeps its default.
        val arguments: Bundle = arguments ?: return
        if (arguments.containsKey("media_type")) {
            mediaType = arguments.getInt("media_type", 0)
        }
        if (arguments.containsKey("album")) {
            album = arguments.getParcelable("album")
        }
        if (arguments.containsKey("max_select_count")) {
            maxSelectCount = arguments.getInt("max_select_count")
        }
    }

    override fun setupViews() {
        viewModel.mediaLiveData.observe(
            viewLifecycleOwner
        ) { list: List<MediaItem>? ->
            if (list == null) {
                // clearMediaList emits null. It is ignored here, so the grid and selection stay as
                // they were.
                return@observe
            }
            noPhotosLayout.visibility =
                if (list.isEmpty()) View.VISIBLE else View.GONE
            // Picked items missing from the new list stay in selectedItems but get no index. For
            // example, picked [a, b] with list [x, b] gives selectedItems [a, b] and
            // selectedIndices [1].
            selectedIndices.clear()
            selectedItems.clear()
            selectCallback?.let { callback ->
                selectedItems.addAll(callback.getPickedItems())
                for (item in selectedItems) {
                    val index = list.indexOf(item)
                    if (index < 0) {
                        continue
                    }
                    selectedIndices.add(index)
                }
            }
            mediaAdapter.setItems(list)
        }
    }

    override fun getMaxSelectCount(): Int? {
        return maxSelectCount
    }

    override fun getSelectedMediaItems(): List<MediaItem> {
        // This returns the fragment's own selectedItems, not a copy.
        return selectedItems
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // super runs first, so the base view setup is done before selection is turned on.
        mediaAdapter.setSelectionEnabled(true)
    }

    override fun refreshData() {
        // The field is copied into a local value so the null check smart-casts; album is a var.
        val currentAlbum = album
        if (currentAlbum != null) {
            viewModel.loadAlbumChildren(currentAlbum, mediaType)
        } else {
            viewModel.loadSelectList(mediaType)
        }
    }

    override fun hasScrollBar(): Boolean {
        return false
    }

    fun clearMediaList() {
        viewModel.mediaLiveData.value = null
    }

    fun registerEventBus() {
        val bus: EventBus = EventBus.getDefault()
        // The check means repeated calls register only once. Greenrobot EventBus throws when the
        // same subscriber is registered twice.
        if (!bus.isRegistered(this)) {
            bus.register(this)
        }
    }

    fun unregisterEventBus() {
        val bus: EventBus = EventBus.getDefault()
        if (bus.isRegistered(this)) {
            bus.unregister(this)
        }
    }

    fun removeMediaItem(mediaItem: MediaItem) {
        // A detached fragment has no context and returns without changing the selection.
        if (context == null) {
            return
        }
        val list: List<MediaItem>? = viewModel.mediaLiveData.value
        // The index is -1 when the list is null or does not hold the item. In that case only
        // selectedItems is changed.
        var index: Int = list?.indexOf(mediaItem) ?: -1
        if (index >= 0) {
            setItemSelected(index, isSelect = false, callback = false)
        }
        selectedItems.remove(mediaItem)
    }
}
