/*
 * A media fragment configured entirely through its arguments bundle: each overridden flag reads
 * its key and falls back to a default when the bundle or the key is absent. It shows the view
 * model's folderList in the shared adapter and refreshes through refreshTimeLine.
 */
package com.fenvaro.photos.gallery.ui.photos

import android.os.Bundle
import android.view.View
import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.MediaObject

/**
 * The Photos tab of the gallery homes: the timeline, every photo and video newest first under a
 * date header per day.
 */
class SearchFragment : BaseMediaFragment<MediaObject>() {

    companion object {
        fun newInstance(bundle: Bundle?): SearchFragment = SearchFragment().apply { arguments = bundle }

        /**
         * The defaults here differ from the fallbacks in the overrides: a fragment built with no
         * flags stores false for pull-to-refresh and select-all, while newInstance(null) leaves
         * both on.
         */
        fun newInstanceWithFlags(
            showToolbar: Boolean = false,
            pullToRefresh: Boolean = false,
            selectAllSupported: Boolean = false,
            favoriteSource: Boolean = false
        ): SearchFragment = newInstance(Bundle().apply {
            putBoolean("key-show-toolbar", showToolbar)
            putBoolean("key-pull-to-refresh", pullToRefresh)
            putBoolean("key-select-all", selectAllSupported)
            putBoolean("key-favorite-source", favoriteSource)
        })
    }

    private fun flag(key: String, default: Boolean) = arguments?.getBoolean(key, default) ?: default

    override fun isToolbarVisible(): Boolean = flag("key-show-toolbar", false)

    override fun isPullToRefreshEnabled(): Boolean = flag("key-pull-to-refresh", true)

    override fun isSelectAllSupported(): Boolean = flag("key-select-all", true)

    override fun isFavoriteSource(): Boolean = flag("key-favorite-source", false)

    override fun setupViews() {
        // The observer is bound to the view lifecycle, so a recreated view does not keep a stale
        // one; an empty list shows the no-photos layout, and a non-empty one hides it.
        mediaViewModel.folderList.observe(viewLifecycleOwner) { list ->
            mediaAdapter.setItems(list)
            noPhotosLayout.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun refreshData() {
        mediaViewModel.refreshTimeLine()
    }

    /** The viewer pages the photos without the day headers above the tapped one. */
    override fun adjustPosition(pos: Int): Int = mediaAdapter.items.subList(0, pos).count { it is MediaItem }
}
