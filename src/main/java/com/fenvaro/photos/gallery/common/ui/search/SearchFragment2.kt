/*
 * Hosts a SearchContentFragment inside a plain FrameLayout and runs the search through the
 * activity's HomeViewModel. The query is kept in the arguments, so it survives recreation, and
 * each setSearchText runs the search again; results arriving as searchClickItem are copied into
 * SearchResultHolder for the content page to show.
 */
package com.fenvaro.photos.gallery.common.ui.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.gallery.picker.viewmodel.HomeViewModel

/**
 * The result page of a search: every photo and video whose name, album, place or label holds the
 * query, in a SearchContentFragment grid.
 */
class SearchFragment2 : Fragment() {

    object FACTORY {
        fun create(context: Context?, query: String): SearchFragment2 = SearchFragment2().apply {
            arguments = Bundle().apply { putString("key-search-text", query) }
        }
    }

    private val viewModel by activityViewModels<HomeViewModel>()

    private var containerId = View.NO_ID

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The container id is generated once and saved, so after recreation the restored child
        // fragment finds a view with the same id.
        if (containerId == View.NO_ID) containerId = savedInstanceState?.getInt("key-container-id", View.NO_ID) ?: View.NO_ID
        if (containerId == View.NO_ID) containerId = View.generateViewId()
        return FrameLayout(inflater.context).apply { id = containerId }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("key-container-id", containerId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null item clears the shown results to an empty list.
        viewModel.searchClickItem.observe(viewLifecycleOwner) { item ->
            SearchResultHolder.searchResults.value = item?.mediaList ?: emptyList()
        }
        // The child page is added only on a fresh start; after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().add(view.id, SearchContentFragment.newInstance(null)).commit()
        }
        setSearchText(arguments?.getString("key-search-text") ?: "")
    }

    fun setSearchText(query: String) {
        // Storing the query in the arguments lets onViewCreated run the same search again after
        // recreation.
        arguments?.putString("key-search-text", query)
        viewModel.searchAllItems(query)
    }
}
