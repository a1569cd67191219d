package com.fenvaro.photos.gallery.common.ui.search

import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * The media that match the current search, shown by SearchContentFragment.
 */
object SearchResultHolder {
    val searchResults = MutableLiveData<List<MediaItem>>()
}
