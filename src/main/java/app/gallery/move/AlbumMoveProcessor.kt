/*
 * Moves media files one at a time into a renamed sibling album folder, then records each move in
 * MediaStore and in the app's MediaDao, and finally reports the batch to MediaDataSource.
 * processItem copies the file, deletes the original and inserts a cloned item with the new bucket
 * name and path into MediaStore. It then either replaces or updates the DAO row, depending on
 * whether MediaStore handed out a new id. Each successful move is appended to newItems and
 * oldItems, which persist across calls. onFinish hands both lists to the data source, so it
 * belongs after the last processItem call.
 */
package app.gallery.move

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore.MediaColumns
import android.util.Log
import app.gallery.datasync.MediaDataSource
import app.gallery.datasync.ProgressListener
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.data.db.MediaDao
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.IOException

/**
 * Processor for moving all items in an album to another location
 */
class AlbumMoveProcessor(
    private val mAlbumItem: AlbumItem,
    private val mAlbumName: String,
    private val mContentResolver: ContentResolver,
    private val mDataSourceContract: MediaDataSource,
    mUpdatedMediaItems: List<MediaItem>,
    private val mAppMediaDao: MediaDao,
    listener: ProgressListener?
) : MediaUpdateTask(mUpdatedMediaItems, listener) {

    /**
     * Filled in step with oldItems, so index i of both lists refers to the same move: the moved
     * clone here, the original item there.
     */
    private val newItems = ArrayList<MediaItem>()
    private val oldItems = ArrayList<MediaItem>()

    /**
     * Returns early without touching anything when the album has no folder path, neither the album
     * nor the item has a usable name, or the item has no file path.
     */
    override fun processItem(mediaItem: MediaItem) {
        var source: File?
        var target: File
        var baseDir =
            mAlbumItem.folderPath ?: return
        val rawPath = StringBuilder(baseDir)
        val name = mAlbumItem.title ?: mediaItem.bucketName ?: return
        // Swaps the trailing name.length characters of the folder path for the new album name,
        // which assumes the folder path ends with that name; e.g. "/sdcard/Pictures/Trip" with
        // title "Trip" and mAlbumName "Beach" gives "/sdcard/Pictures/Beach".
        rawPath.replace(baseDir.length - name.length, baseDir.length, mAlbumName)
        baseDir = rawPath.toString()

        source = mediaItem.filePath?.let { File(it) } ?: return
        val targetPath = baseDir + File.separator + mediaItem.displayName
        target =
            File(targetPath)
        try {
            // Copying before deleting means a failed copy leaves the source untouched;
            // deleteQuietly swallows its own failures, so the source can survive a successful
            // copy.
            FileUtils.copyFile(source, target)
            FileUtils.deleteQuietly(source)
            val newItem: MediaItem = mediaItem.clone()
            newItem.bucketName = mAlbumName
            newItem.filePath = targetPath
            val values: ContentValues = newItem.toContentValues()
            // _ID and BUCKET_ID are dropped so MediaStore assigns fresh values for the new row
            // instead of reusing the old item's.
            values.remove(MediaColumns._ID)
            values.remove(MediaColumns.BUCKET_ID)
            val newUri: Uri? = mContentResolver.insert(newItem.insertUri, values)
            if (newUri != null) {
                val newMediaStoreId: Int = ContentUris.parseId(newUri).toInt()
                newItem.mediaStoreId = newMediaStoreId
                var cursor: Cursor? = mContentResolver.query(
                    newUri,
                    arrayOf(MediaColumns.BUCKET_ID),
                    null,
                    null,
                    null
                )
                if (cursor != null && cursor.moveToFirst()) {
                    mediaItem.bucketId = cursor.getInt(cursor.getColumnIndex(MediaColumns.BUCKET_ID))
                }
                cursor?.close()
                // A different id means MediaStore created a separate row, so the DAO record is
                // replaced by deleting the old item and inserting the clone; an equal id lets the
                // existing record be updated in place.
                if (newMediaStoreId != mediaItem.mediaStoreId) {
                    if (mediaItem is ImageItem) {
                        mAppMediaDao.deleteImage(mediaItem)
                        mAppMediaDao.insertImage(newItem as ImageItem)
                    } else if (mediaItem is VideoItem) {
                        mAppMediaDao.deleteVideo(mediaItem)
                        mAppMediaDao.insertVideo(newItem as VideoItem)
                    }
                } else {
                    if (mediaItem is ImageItem) {
                        mAppMediaDao.updateImage(newItem as ImageItem)
                    } else if (mediaItem is VideoItem) {
                        mAppMediaDao.updateVideo(newItem as VideoItem)
                    }
                }
                // The old MediaStore entry is removed only after the DAO already reflects the new
                // location.
                mediaItem.deleteFromMediaStore(mContentResolver)
            } else {
                // When insert yields no Uri, the item's existing MediaStore row at thumbnailUri is
                // updated with the new values instead, and its BUCKET_ID is read back into the
                // clone before the DAO update.
                mContentResolver.update(newItem.thumbnailUri!!, values, null, null)
                val cursor: Cursor? = mContentResolver.query(
                    newItem.thumbnailUri!!,
                    arrayOf(MediaColumns.BUCKET_ID),
                    null,
                    null,
                    null
                )
                if (cursor != null && cursor.moveToFirst()) {
                    newItem.bucketId = cursor.getInt(cursor.getColumnIndex(MediaColumns.BUCKET_ID))
                }
                cursor?.close()
                if (mediaItem is ImageItem) {
                    mAppMediaDao.updateImage(newItem as ImageItem)
                } else if (mediaItem is VideoItem) {
                    mAppMediaDao.updateVideo(newItem as VideoItem)
                }
            }
            newItems.add(newItem)
            oldItems.add(mediaItem)
        } catch (e: IOException) {
            Log.e("IOException", "IOException : " + e.message)
            // Removes a partly or fully written target so a failed move leaves no duplicate; the
            // item is then added to neither list.
            if (target.exists()) {
                FileUtils.deleteQuietly(target)
            }
        }
    }

    /**
     * Each callback is skipped when its list is empty, so a batch with no successful moves
     * triggers no data source calls.
     */
    override fun onFinish() {
        if (oldItems.size > 0) {
            mDataSourceContract.invalidateItems(oldItems)
        }
        if (newItems.size > 0) {
            mDataSourceContract.notifyItemsChanged(newItems)
        }
    }
}
