package com.fenvaro.photos.gallery.data.bean

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan

class SearchResultItem constructor(
    private var mSearchText: String = "",
    val title: String? = null,
    var count: Int = 0,
    var imageCount: Int = 0,
    var videoCount: Int = 0,
    val mediaList: MutableList<MediaItem> = mutableListOf(),
    val type: Int = 0
) {
    /**
     * Returns null when there is no title, the search text is empty, or the trimmed title does not
     * contain it, ignoring case.
     */
    fun getHighlightedTitle(color: Int): SpannableString? {
        return if (title != null && !TextUtils.isEmpty(mSearchText) && title.trim().contains(mSearchText, true)) {
            // The span range comes from the trimmed title, so leading spaces do not shift it. For
            // example, "  Beach" searched with "bea" spans 0..3 on the trimmed "Beach".
            val trimmedTitle = title.trim()
            val start = trimmedTitle.indexOf(mSearchText, 0, true)
            SpannableString(trimmedTitle).apply {
                setSpan(
                    ForegroundColorSpan(color),
                    start,
                    start + mSearchText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else null

    }

    override fun toString(): String {
        return "SearchResultItem(mSearchText=$mSearchText, mTitle=$title, mCount=$count, mImageCount=$imageCount, mVideoCount=$videoCount, mMediaList=$mediaList, mType=$type)"
    }

    /**
     * Uses every field that equals compares, so equal items always hash the same. Since count and
     * the list are mutable, an item's hash changes while it sits in a hashed set.
     */
    override fun hashCode(): Int {
        var result = mSearchText.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + count
        result = 31 * result + imageCount
        result = 31 * result + videoCount
        result = 31 * result + mediaList.hashCode()
        result = 31 * result + type
        return result
    }

    /**
     * The type check uses "is", so a subclass instance can equal a SearchResultItem.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchResultItem) return false

        if (mSearchText != other.mSearchText) return false
        if (title != other.title) return false
        if (count != other.count) return false
        if (imageCount != other.imageCount) return false
        if (videoCount != other.videoCount) return false
        if (mediaList != other.mediaList) return false
        if (type != other.type) return false

        return true
    }

}
