package com.fenvaro.photos.gallery.ui.photos

import android.os.Bundle
import android.view.View
import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * The Photos tab of the gallery homes: every photo and video, newest first.
 */
class SearchFragment : BaseMediaFragment<MediaItem>() {

    companion object {
        fun newInstance(bundle: Bundle?): SearchFragment = SearchFragment().apply { arguments = bundle }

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
        mediaViewModel.sortedMediaList.observe(viewLifecycleOwner) { list ->
            mediaAdapter.setItems(list)
            noPhotosLayout.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun refreshData() {
        mediaViewModel.loadSortedMediaList()
    }
}
