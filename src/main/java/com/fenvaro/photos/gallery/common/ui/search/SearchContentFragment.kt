/*
 * Media grid whose items come only from SearchResultHolder.searchResults, observed with the view
 * lifecycle owner so updates stop once the view is destroyed. Drag selection, select-all and the
 * toolbar are turned off, the grid defaults to four columns, and the scale listener is cleared
 * after the base view setup.
 */
package com.fenvaro.photos.gallery.common.ui.search

import android.os.Bundle
import android.view.View
import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.common.widget.ScaleRecyclerView
import com.fenvaro.photos.gallery.data.bean.MediaItem

class SearchContentFragment : BaseMediaFragment<MediaItem>() {

    companion object {
        fun newInstance(bundle: Bundle?) = SearchContentFragment().apply {
            arguments = bundle
        }
    }

    /**
     * Left empty because the items are pushed in by the observer in setupViews, not pulled here.
     */
    override fun refreshData() {

    }

    override fun isDragSelectEnabled(): Boolean {
        return false
    }

    override fun getDefaultColumnCount(): Int {
        return 4
    }

    override fun isSelectAllSupported(): Boolean {
        return false
    }

    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun setupViews() {
        SearchResultHolder.searchResults.observe(viewLifecycleOwner) {
            mediaAdapter.setItems(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The scale listener is cleared after super so that one attached during base setup is also
        // dropped; the safe cast skips views that are not a ScaleRecyclerView.
        super.onViewCreated(view, savedInstanceState)
        (recyclerView as? ScaleRecyclerView)?.setOnScaleListener(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }
}
