/*
 * Deletes gallery media items, moves them to the recycle bin or moves them back into the media
 * store, and keeps each item's featured record in the database in step with the result. Each
 * public method walks its input list in order and looks up the matching featured or plain record
 * by mediaStoreId. It then runs the file or media store operation, and only when that succeeds
 * does it update the database and add the item to the returned list. All three report progress the
 * same way: onProgress with the item count, onPhaseChanged with each zero-based index, then
 * onComplete.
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

class MediaItemUpdater(
    private val mAppMediaDao: MediaDao,
    private val mContentResolver: ContentResolver,
) {
    /**
     * Returns only the items whose local file was deleted; with three inputs where the second
     * deletion fails, the result holds the first and third.
     */
    fun removeMarked(
        mUpdatedMediaItems: List<MediaItem>,
        listener: ProgressListener?,
    ): List<MediaItem> {
        val list = mutableListOf<MediaItem>()
        listener?.onProgress(mUpdatedMediaItems.size)
        for (i in mUpdatedMediaItems.indices) {
            val item = mUpdatedMediaItems[i]
            // An item that is neither an ImageItem nor a VideoItem gets no featured lookup and no
            // row deletion below, yet its file is still deleted and it is still returned on
            // success.
            var targetItem: MediaItem? = null
            val isImage = item is ImageItem
            if (isImage) {
                targetItem = mAppMediaDao.getFeaturedImage(item.mediaStoreId)
            } else if (item is VideoItem) {
                targetItem = mAppMediaDao.getFeaturedVideo(item.mediaStoreId)
            }
            if (item.deleteLocalFile()) {
                if (isImage) {
                    mAppMediaDao.deleteImage(item as ImageItem)
                } else if (item is VideoItem) {
                    mAppMediaDao.deleteVideo(item as VideoItem)
                }
                targetItem?.let {
                    if (it is FeaturedImageItem) {
                        mAppMediaDao.deleteFeaturedImage(it as FeaturedImageItem)
                    } else if (it is FeaturedVideoItem) {
                        mAppMediaDao.deleteFeaturedVideo(it as FeaturedVideoItem)
                    }
                }
                list.add(item)
            }
            // Called for every index whether or not the item was removed, so a listener sees 0
            // through size minus one.
            listener?.onPhaseChanged(i)
        }
        listener?.onComplete()
        return list
    }

    /**
     * A featured item is first swapped for the plain image or video row with the same
     * mediaStoreId, and that plain row is what gets moved and returned. A plain item instead has
     * its featured counterpart looked up so it can be updated.
     */
    fun refreshItems(
        mUpdatedMediaItems: List<MediaItem>,
        listener: ProgressListener?,
    ): List<MediaItem> {
        val list = mutableListOf<MediaItem>()
        listener?.onProgress(mUpdatedMediaItems.size)
        for (i in mUpdatedMediaItems.indices) {
            MediaStoreObserver.setSuppressed(true)
            val item = mUpdatedMediaItems[i]
            var movedItem: MediaItem? = item
            var targetItem: MediaItem? = null
            if (item is FeaturedImageItem) {
                targetItem = item as FeaturedImageItem
                movedItem = mAppMediaDao.getImage(item.mediaStoreId)
            } else if (item is FeaturedVideoItem) {
                targetItem = item as FeaturedVideoItem
                movedItem = mAppMediaDao.getVideo(item.mediaStoreId)
            } else if (item is ImageItem) {
                targetItem = mAppMediaDao.getFeaturedImage(item.mediaStoreId)
            } else if (item is VideoItem) {
                targetItem = mAppMediaDao.getFeaturedVideo(item.mediaStoreId)
            }
            // A null movedItem means no plain row was found for a featured entry; that entry is
            // skipped but still counted in progress.
            if (movedItem != null && movedItem.moveToRecycleBin(mContentResolver, mAppMediaDao)) {
                list.add(movedItem)
                targetItem?.let {
                    // Copies the recycle bin state from the moved item so the featured record matches
                    // it.
                    it.privateFlag = movedItem.privateFlag
                    it.recycledFlag = movedItem.recycledFlag
                    it.recycledDate = movedItem.recycledDate
                    it.recycleBinPath = movedItem.recycleBinPath
                    if (it is FeaturedImageItem) {
                        mAppMediaDao.updateFeaturedImage(it as FeaturedImageItem)
                    } else if (it is FeaturedVideoItem) {
                        mAppMediaDao.updateFeaturedVideo(it as FeaturedVideoItem)
                    }
                }
            }
            listener?.onPhaseChanged(i)
        }
        listener?.onComplete()
        return list
    }

    /**
     * Returns only the items that moveToMediaStore reports as moved, and reconciles any featured
     * record for each of them.
     */
    fun mergeFeatured(
        mUpdatedMediaItems: List<MediaItem>,
        listener: ProgressListener?,
    ): List<MediaItem> {
        val list = mutableListOf<MediaItem>()
        listener?.onProgress(mUpdatedMediaItems.size)
        for (i in mUpdatedMediaItems.indices) {
            // Observer suppression here depends on the storage mode: it is turned on only when
            // scoped storage is not in use.
            MediaStoreObserver.setSuppressed(!StoragePaths.isScopedStorage())
            val item = mUpdatedMediaItems[i]
            // The featured record is fetched with the mediaStoreId from before moveToMediaStore,
            // since the move may leave the item with a different id, as the comparison below
            // checks.
            var existing: MediaItem? = null
            if (item is ImageItem) {
                existing = mAppMediaDao.getFeaturedImage(item.mediaStoreId)
            } else if (item is VideoItem) {
                existing = mAppMediaDao.getFeaturedVideo(item.mediaStoreId)
            }
            if (item.moveToMediaStore(mContentResolver, mAppMediaDao)) {
                list.add(item)
                existing?.let { targetItem ->
                    // The media store id changed: replace the featured entry with one for the new item
                    if (targetItem.mediaStoreId != item.mediaStoreId) {
                        if (targetItem is FeaturedImageItem) {
                            // The label is read before the old record is deleted so the
                            // replacement keeps it. For example, a labelled record under id 10
                            // whose item now has id 42 is deleted, and a record built from the
                            // moved item is inserted with the same label.
                            val label = targetItem.featuredLabel
                            val imageItem = FeaturedImageItem(
                                (item as ImageItem),
                            )
                            imageItem.featuredLabel = label
                            mAppMediaDao.deleteFeaturedImage(targetItem)
                            mAppMediaDao.insertFeaturedImage(imageItem)
                        } else if (targetItem is FeaturedVideoItem) {
                            val label = targetItem.featuredLabel
                            val videoItem = FeaturedVideoItem(
                                (item as VideoItem),
                            )
                            videoItem.featuredLabel = label
                            mAppMediaDao.deleteFeaturedVideo(targetItem)
                            mAppMediaDao.insertFeaturedVideo(videoItem)
                        }
                    } else {
                        // The id is unchanged, so the existing featured record takes the moved
                        // item's flags, recycled date and recycle bin path.
                        targetItem.privateFlag = item.privateFlag
                        targetItem.recycledFlag = item.recycledFlag
                        targetItem.recycledDate = item.recycledDate
                        targetItem.recycleBinPath = item.recycleBinPath
                        if (targetItem is FeaturedImageItem) {
                            mAppMediaDao.updateFeaturedImage(targetItem)
                        } else if (targetItem is FeaturedVideoItem) {
                            mAppMediaDao.updateFeaturedVideo(targetItem)
                        }
                    }
                }
            }
            // Progress advances for failed moves too.
            listener?.onPhaseChanged(i)
        }
        listener?.onComplete()
        return list
    }
}
