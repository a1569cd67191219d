/*
 * Renames one media item by updating its MediaStore row and renaming the file on disk. It then
 * syncs the app's MediaDao records for both the plain and the featured copy of the item.
 * renameItem first works out which of the two records was passed and fetches the other from the
 * DAO by mediaStoreId, then edits a clone of the plain record. It returns the updated clone, or
 * null when a record or path is missing or the MediaStore update or file rename fails.
 */
package app.gallery.move

import android.content.ContentResolver
import android.content.ContentValues
import android.provider.MediaStore
import android.util.Log
import app.gallery.datasync.MediaStoreObserver
import app.storage.util.StoragePaths
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.data.db.MediaDao
import java.io.File

/**
 * Processor for renaming media items in both file system and media store
 */
class RenameItemProcessor(
    private val mAppMediaDao: MediaDao,
    private val mContentResolver: ContentResolver
) {

    /**
     * newPath is the full target file path; newName is the display name written to MediaStore and
     * to the DAO records.
     */
    fun renameItem(
        mediaItem: MediaItem,
        newName: String,
        newPath: String
    ): MediaItem? {
        var oldImage: MediaItem? = null
        var newItem: MediaItem? = null
        var oldMediaItem: MediaItem? = null

        // For a featured item the plain image or video record comes from the DAO; for a plain item
        // the featured record is looked up instead and may be null, in which case no featured
        // record is updated.
        if (mediaItem is FeaturedImageItem) {
            oldImage = mAppMediaDao.getImage(mediaItem.mediaStoreId)
            oldMediaItem = mediaItem
        } else if (mediaItem is FeaturedVideoItem) {
            oldImage = mAppMediaDao.getVideo(mediaItem.mediaStoreId)
            oldMediaItem = mediaItem
        } else {
            if (mediaItem is ImageItem) {
                oldMediaItem = mAppMediaDao.getFeaturedImage(mediaItem.mediaStoreId)
            } else if (mediaItem is VideoItem) {
                oldMediaItem = mAppMediaDao.getFeaturedVideo(mediaItem.mediaStoreId)
            }
            oldImage = mediaItem
        }

        if (oldImage == null) {
            return null
        }
        val oldFile = oldImage.filePath?.let { File(it) } ?: return null
        val newFile = File(newPath)
        newItem = oldImage.clone()!!
        newItem.filePath = newPath
        newItem.displayName = newName

        val values = ContentValues()
        if (newItem is ImageItem) {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, newName)
        } else {
            values.put(MediaStore.Video.Media.DISPLAY_NAME, newName)
        }

        // The DATA column carrying the file path is written only outside scoped storage.
        if (!StoragePaths.isScopedStorage()) {
            if (newItem is ImageItem) {
                values.put(MediaStore.Images.Media.DATA, newPath)
            } else {
                values.put(MediaStore.Video.Media.DATA, newPath)
            }
        }

        // MediaStoreObserver is put into suppressed mode before the resolver update runs.
        MediaStoreObserver.setSuppressed(true)
        try {
            val updated = mContentResolver.update(newItem.thumbnailUri!!, values, null, null)
            if (updated > 0) {
                // If the file rename fails outside scoped storage, the MediaStore row is set back
                // to the old display name and path and null is returned; under scoped storage a
                // failed renameTo does not stop the DAO updates.
                if (!oldFile.renameTo(newFile) && !StoragePaths.isScopedStorage()) {
                    val oldValues = ContentValues()
                    oldValues.put(MediaStore.MediaColumns.DISPLAY_NAME, oldImage.displayName)
                    oldValues.put(MediaStore.MediaColumns.DATA, oldImage.filePath)
                    mContentResolver.update(newItem.thumbnailUri!!, oldValues, null, null)
                    return null
                }

                if (mediaItem is ImageItem) {
                    mAppMediaDao.updateImage(newItem as ImageItem)
                } else if (mediaItem is VideoItem) {
                    mAppMediaDao.updateVideo(newItem as VideoItem)
                }

                // The featured record gets the same path and name so it keeps pointing at the
                // renamed file.
                if (oldMediaItem != null) {
                    oldMediaItem.filePath = newItem.filePath
                    oldMediaItem.displayName = newItem.displayName
                    if (oldMediaItem is FeaturedImageItem) {
                        mAppMediaDao.updateFeaturedImage(oldMediaItem)
                    } else if (oldMediaItem is FeaturedVideoItem) {
                        mAppMediaDao.updateFeaturedVideo(oldMediaItem as FeaturedVideoItem)
                    }
                }

                return newItem
            }
        } catch (e: Exception) {
            // Any exception, including a null thumbnailUri hitting the !! operator, is logged here
            // and falls through to a null result.
            Log.i("RenameItemProcessor", "renameItem " + e.message)
        }
        return null
    }
}
