/*
 * Moves gallery items between the app's private storage and MediaStore, and keeps each item's
 * featured entry in the DAO in step with the move. Each batch method reports progress the same
 * way: onProgress with the item count first, onPhaseChanged with the index after each item
 * whatever its outcome, and onComplete at the end. Regular and featured entries are paired by
 * mediaStoreId, so the featured entry is looked up before the move, since moveToMediaStore can
 * leave the item with a different id. Only items whose move call returns true are collected in the
 * returned lists.
 */
package app.gallery.move

import android.content.ContentResolver
import app.gallery.datasync.MediaStoreObserver
import app.gallery.datasync.ProgressListener
import app.storage.util.StoragePaths
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.data.db.MediaDao
import org.apache.commons.io.FileUtils
import java.io.File

class MediaItemUpdater2(mAppMediaDao: MediaDao, mContentResolver: ContentResolver) {

    private val appMediaDao = mAppMediaDao
    private val contentResolver = mContentResolver

    /**
     * Deletes the private file of each item that is flagged private and has a private path; other
     * items are only counted. FileUtils.deleteQuietly does not throw, so a missing or undeletable
     * file does not stop the loop, and no DB row is touched.
     */
    fun deleteFiles(mUpdatedMediaItems: List<MediaItem>, listener: ProgressListener? = null) {
        listener?.onProgress(mUpdatedMediaItems.size)
        for (index in mUpdatedMediaItems.indices) {
            val updatedItem = mUpdatedMediaItems[index]
            if (updatedItem.privateFlag && updatedItem.privatePath != null) {
                FileUtils.deleteQuietly(File(updatedItem.privatePath!!))
            }
            listener?.onPhaseChanged(index)
        }
        listener?.onComplete()
    }

    /**
     * Moves items into private storage. A featured input is swapped for its regular row, fetched
     * by mediaStoreId, and that row is what moves. A regular input has its featured entry looked
     * up instead. The result holds the moved regular rows, so for a featured input the list holds
     * a different object than the one passed in.
     */
    fun updateItems(mUpdatedMediaItems: List<MediaItem>, listener: ProgressListener?): List<MediaItem> {
        val updatedItems = arrayListOf<MediaItem>()

        listener?.onProgress(mUpdatedMediaItems.size)
        for (index in mUpdatedMediaItems.indices) {
            val updatedItem = mUpdatedMediaItems[index]
            var oldMediaItem: MediaItem? = updatedItem
            var featuredItem: MediaItem? = null

            when (updatedItem) {
                is FeaturedImageItem -> {
                    // A null here, meaning no regular row for this id, makes the item skipped
                    // below: nothing moves and it is left out of the result.
                    oldMediaItem = appMediaDao.getImage(updatedItem.mediaStoreId)
                    featuredItem = updatedItem
                }
                is FeaturedVideoItem -> {
                    oldMediaItem = appMediaDao.getVideo(updatedItem.mediaStoreId)
                    featuredItem = updatedItem
                }
                else -> {
                    oldMediaItem = updatedItem
                    when (updatedItem) {
                        is ImageItem -> {
                            featuredItem = appMediaDao.getFeaturedImage(updatedItem.mediaStoreId)
                        }
                        is VideoItem -> {
                            featuredItem = appMediaDao.getFeaturedVideo(updatedItem.mediaStoreId)
                        }
                    }
                }
            }

            // The boolean from moveToPrivate decides everything after it; on false the featured
            // entry keeps its old private state.
            if (oldMediaItem != null && oldMediaItem.moveToPrivate(contentResolver, appMediaDao)) {
                updatedItems.add(oldMediaItem)

                featuredItem?.let {
                    // The featured entry copies the new flag and path, so both entries point at
                    // the same private file.
                    it.privateFlag = oldMediaItem.privateFlag
                    it.privatePath = oldMediaItem.privatePath

                    // The featured entry is updated with the new private state.
                    when (it) {
                        is FeaturedImageItem -> appMediaDao.updateFeaturedImage(it)
                        is FeaturedVideoItem -> appMediaDao.updateFeaturedVideo(it)
                    }
                }
            }
            listener?.onPhaseChanged(index)
        }
        listener?.onComplete()

        return updatedItems
    }

    /**
     * Returns every hidden image and video to MediaStore. For example, with 3 hidden images, 2
     * hidden videos and one failed move, 4 of 5 come back and the result is false. With no hidden
     * items 0 equals 0, so the result is true.
     */
    fun updateAllItems(listener: ProgressListener?): Boolean {
        val imageItems = appMediaDao.hiddenImages
        val videoItems = appMediaDao.hiddenVideos

        val totalItems = arrayListOf<MediaItem>()
        totalItems.addAll(imageItems)
        totalItems.addAll(videoItems)

        val updatedItems = updateMediaItems(totalItems, listener)

        return updatedItems.size == totalItems.size
    }

    /**
     * Moves items back to MediaStore and repairs their featured entries. Outside scoped storage
     * the observer is suppressed while the batch runs, and it is switched back on after
     * onComplete.
     */
    fun updateMediaItems(mUpdatedMediaItems: List<MediaItem>, listener: ProgressListener?): List<MediaItem> {
        val updatedItems = arrayListOf<MediaItem>()

        MediaStoreObserver.setSuppressed(StoragePaths.isScopedStorage().not())
        listener?.onProgress(mUpdatedMediaItems.size)
        for (index in mUpdatedMediaItems.indices) {
            val updatedItem = mUpdatedMediaItems[index]
            var featuredItem: MediaItem? = null

            // Look up the featured entry stored for this item
            when (updatedItem) {
                is ImageItem -> {
                    featuredItem = appMediaDao.getFeaturedImage(updatedItem.mediaStoreId)
                }
                is VideoItem -> {
                    featuredItem = appMediaDao.getFeaturedVideo(updatedItem.mediaStoreId)
                }
            }

            // The featured entry was read above under the old id; after the move updatedItem may
            // carry a new mediaStoreId, and the branch below compares the two.
            if (updatedItem.moveToMediaStore(contentResolver, appMediaDao)) {
                updatedItems.add(updatedItem)

                // A differing id means the featured row no longer matches the item's MediaStore
                // entry, so it is rebuilt; an equal id only needs the private fields refreshed.
                featuredItem?.let { featured ->
                    if (featured.mediaStoreId != updatedItem.mediaStoreId) {
                        // align the featured item with the moved item
                        when (featured) {
                            is FeaturedImageItem -> {
                                val featuredLabel = featured.featuredLabel
                                val otherItem = FeaturedImageItem(updatedItem as ImageItem)
                                otherItem.featuredLabel = featuredLabel
                                // The stored featured entry is removed and the copy built from the
                                // moved item is inserted, keeping the featured label.
                                appMediaDao.deleteFeaturedImage(featured)
                                appMediaDao.insertFeaturedImage(otherItem)
                            }
                            is FeaturedVideoItem -> {
                                val featuredLabel = featured.featuredLabel
                                val otherItem = FeaturedVideoItem(updatedItem as VideoItem)
                                otherItem.featuredLabel = featuredLabel
                                appMediaDao.deleteFeaturedVideo(featured)
                                appMediaDao.insertFeaturedVideo(otherItem)
                            }
                        }
                    } else {
                        // same id: update flags on DB items
                        featured.privateFlag = updatedItem.privateFlag
                        featured.privatePath = updatedItem.privatePath

                        when (featured) {
                            is FeaturedImageItem -> appMediaDao.updateFeaturedImage(featured)
                            is FeaturedVideoItem -> appMediaDao.updateFeaturedVideo(featured)
                        }
                    }
                }
            }
            listener?.onPhaseChanged(index)
        }
        listener?.onComplete()
        // Reset after onComplete, so MediaStore changes are observed again once the batch is done.
        MediaStoreObserver.setSuppressed(false)

        return updatedItems
    }
}
