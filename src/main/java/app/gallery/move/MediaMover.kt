/*
 * Moves gallery items into another folder, either an album's directory or a named folder under the
 * pictures directory, and rewrites the MediaStore row, the DAO row and any featured entry to
 * follow the new file. The public entry points clear the two shared lists, choose a free target
 * name for each item, and hand it to moveItem. Under scoped storage moveItem copies through
 * MediaStore; otherwise it copies on the file system and inserts a new MediaStore row. Each
 * successful move adds the new item to insertedItems and the old one to removedItems. The pair is
 * returned as [removed, inserted], so a later call on the same instance clears and refills an
 * earlier result.
 */
package app.gallery.move

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteConstraintException
import android.os.Build
import android.provider.MediaStore
import app.gallery.datasync.MediaStoreObserver
import app.gallery.datasync.ProgressListener
import app.storage.util.MediaFileFilter
import app.storage.util.StoragePaths
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.data.db.MediaDao
import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils
import java.io.File
import java.io.IOException
import java.nio.file.Files

class MediaMover(
    mAppMediaDao: MediaDao,
    mContentResolver: ContentResolver
) {

    private val appMediaDao = mAppMediaDao
    private val contentResolver = mContentResolver

    /**
     * Entries at the same index describe one move: the new item in insertedItems and the one it
     * replaced in removedItems.
     */
    private val insertedItems = mutableListOf<MediaItem>()
    private val removedItems = mutableListOf<MediaItem>()

    /**
     * Copies the item's file to toFile and records path as the new filePath. It returns early
     * without change when the item has no file path or no target. A featured input is resolved to
     * its regular row by mediaStoreId, and a regular input has its featured entry looked up, so
     * both entries of the pair can be rewritten after the copy.
     */
    private fun moveItem(toFile: File?, item: MediaItem, path: String?) {
        val filePath = item.filePath ?: return
        val fromFile = File(filePath)

        if (toFile == null) return // nothing to do

        // determine oldMediaItem and featured item using local smartcasts
        var oldMediaItem: MediaItem? = item
        var featuredItem: MediaItem? = null

        when (item) {
            is FeaturedImageItem -> {
                oldMediaItem = appMediaDao.getImage(item.mediaStoreId)
                featuredItem = item
            }
            is FeaturedVideoItem -> {
                oldMediaItem = appMediaDao.getVideo(item.mediaStoreId)
                featuredItem = item
            }
            else -> {
                when (item) {
                    is ImageItem -> {
                        featuredItem = appMediaDao.getFeaturedImage(item.mediaStoreId)
                    }
                    is VideoItem -> {
                        featuredItem = appMediaDao.getFeaturedVideo(item.mediaStoreId)
                    }
                }
            }
        }

        // A null regular row, as for a featured entry whose row is gone, ends the move with
        // nothing copied.
        oldMediaItem?.let { media ->
            val newItem = media.clone()
            // The clone keeps media's other fields; only folder name, display name and path
            // describe the target. For example, a move to .../Trips/a(1).jpg gives bucketName
            // Trips and displayName a(1).jpg.
            newItem.bucketName = toFile.parentFile?.name
            newItem.displayName = toFile.name
            newItem.filePath = path

            val newValues = newItem.toContentValues()
            // Both ids are dropped, so an inserted row gets values assigned by the provider; the
            // bucket id is read back after the insert.
            newValues.remove(MediaStore.MediaColumns._ID)
            newValues.remove(MediaStore.MediaColumns.BUCKET_ID)

            // scoped storage: copy the content through MediaStore instead of the file system
            if (StoragePaths.isScopedStorage()) {
                val insertedValues = ContentValues()

                // Without a relative path nothing is inserted or copied, so the item stays where
                // it is and is not recorded.
                val relativePath = MediaFileFilter.getRelativePath(toFile)
                when (newItem) {
                    is ImageItem -> {
                        insertedValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, newItem.dateTaken)
                        insertedValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, newItem.displayName)
                        insertedValues.put(MediaStore.Images.ImageColumns.TITLE, newItem.cachePath)
                        if (relativePath != null) {
                            insertedValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativePath)
                            // The insert creates the MediaStore row first; the bytes are then
                            // streamed into it from the source uri.
                            val insertedUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insertedValues)
                            if (insertedUri != null) {
                                contentResolver.openInputStream(newItem.baseUri).use { input ->
                                    val result = MediaFileFilter.copyStreamToUri(contentResolver, insertedUri, input)
                                    // A failed copy deletes the row just inserted, so no empty
                                    // entry is left, and the original is not touched.
                                    if (!result) contentResolver.delete(insertedUri, null, null)
                                    if (result) {
                                        val cursor = contentResolver.query(insertedUri, ImageItem.getProjection(), null, null, null)
                                        if (cursor != null && cursor.moveToFirst()) {
                                            // The new row's MediaStore fields come from the
                                            // cursor, while app-only fields such as favorite,
                                            // address parts and description are carried
                                            // over from the clone.
                                            val cloneItem = ImageItem.fromCursor(cursor)
                                            cloneItem?.let {
                                                it.isFavorite = newItem.isFavorite
                                                it.address = newItem.address
                                                it.adminArea = newItem.adminArea
                                                it.locality = newItem.locality
                                                it.thoroughfare = newItem.thoroughfare
                                                it.countryName = newItem.countryName
                                                it.setDescription(newItem.getDescription())
                                                // Only after the copy and the read-back succeed are
                                                // the old DAO row and the old MediaStore entry
                                                // deleted, so a failure at any earlier step leaves
                                                // the source in place.
                                                appMediaDao.deleteImage(media as ImageItem)
                                                appMediaDao.insertImage(it)
                                                contentResolver.delete(media.baseUri, null)
                                                insertedItems.add(it)
                                                removedItems.add(media)
                                                if (featuredItem is FeaturedImageItem) {
                                                    appMediaDao.deleteFeaturedImage(featuredItem)
                                                    val featuredLabel = (featuredItem as FeaturedImageItem).featuredLabel
                                                    // The old featured entry is removed and one built
                                                    // from the new row takes its label.
                                                    if (featuredItem.mediaStoreId != it.mediaStoreId) {
                                                        val otherItem = FeaturedImageItem(it)
                                                        otherItem.featuredLabel = featuredLabel
                                                        appMediaDao.insertFeaturedImage(otherItem)
                                                    }
                                                }
                                            }
                                        }
                                        cursor?.close()
                                    }
                                }
                            }
                        }
                    }
                    is VideoItem -> {
                        insertedValues.put(MediaStore.Video.VideoColumns.DATE_TAKEN, newItem.dateTaken)
                        insertedValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, newItem.displayName)
                        insertedValues.put(MediaStore.Video.VideoColumns.TITLE, newItem.cachePath)
                        if (relativePath != null) {
                            insertedValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativePath)
                            val insertedUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insertedValues)
                            if (insertedUri != null) {
                                contentResolver.openInputStream(newItem.baseUri).use { input ->
                                    val result = MediaFileFilter.copyStreamToUri(contentResolver, insertedUri, input)
                                    if (!result) contentResolver.delete(insertedUri, null, null)
                                    if (result) {
                                        val cursor = contentResolver.query(insertedUri, VideoItem.getProjection(), null, null, null)
                                        // Same sequence as the image branch, using the video
                                        // projection and the video DAO calls.
                                        if (cursor != null && cursor.moveToNext()) {
                                            val cloneItem = VideoItem.fromCursor(cursor)
                                            cloneItem?.let {
                                                it.isFavorite = newItem.isFavorite
                                                it.address = newItem.address
                                                it.adminArea = newItem.adminArea
                                                it.locality = newItem.locality
                                                it.thoroughfare = newItem.thoroughfare
                                                it.countryName = newItem.countryName
                                                it.setDescription(newItem.getDescription())
                                                appMediaDao.deleteVideo(media as VideoItem)
                                                appMediaDao.insertVideo(it)
                                                contentResolver.delete(media.baseUri, null)
                                                insertedItems.add(it)
                                                removedItems.add(media)
                                                if (featuredItem is FeaturedVideoItem) {
                                                    appMediaDao.deleteFeaturedVideo(featuredItem)
                                                    val featuredLabel = (featuredItem as FeaturedVideoItem).featuredLabel
                                                    if (featuredItem.mediaStoreId != it.mediaStoreId) {
                                                        val otherItem = FeaturedVideoItem(it)
                                                        otherItem.featuredLabel = featuredLabel
                                                        appMediaDao.insertFeaturedVideo(otherItem)
                                                    }
                                                }
                                            }
                                        }
                                        cursor?.close()
                                    }
                                }
                            }
                        }
                    }
                    else -> {}
                }
            } else {
                // The copy, the MediaStore insert and the featured rewrite share this try. An
                // IOException from any of them removes the target file, and the source survives,
                // because it is only deleted after a successful insert.
                try {
                    // On API 30 and up, a java.nio copy is tried first and FileUtils.copyFile is used as the
                    // fallback if it fails with an IOException. Earlier versions use FileUtils.copyFile
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        try {
                            // Files.copy without options throws when the target exists, and that
                            // case also lands in the fallback; FileUtils.copyFile overwrites.
                            Files.copy(fromFile.toPath(), toFile.toPath())
                        } catch (e: IOException) {
                            FileUtils.copyFile(fromFile, toFile)
                        }
                    } else {
                        FileUtils.copyFile(fromFile, toFile)
                    }

                    // A null row means the provider added no entry; that case is handled by the
                    // update branch below.
                    val row = contentResolver.insert(newItem.insertUri, newValues)
                    if (row != null) {
                        // ContentUris.parseId reads the new row's id from the last path segment;
                        // toInt narrows the long.
                        val mediaStoreId = ContentUris.parseId(row).toInt()
                        newItem.mediaStoreId = mediaStoreId

                        val mediaItemUri = newItem.thumbnailUri!!
                        // The bucket id was removed from newValues, so it is read back from the
                        // provider for the new row.
                        val thumbnailCursor = contentResolver.query(
                            mediaItemUri,
                            arrayOf(MediaStore.Files.FileColumns.BUCKET_ID),
                            null, null, null
                        )
                        if (thumbnailCursor != null && thumbnailCursor.moveToFirst()) {
                            newItem.bucketId = thumbnailCursor.getInt(
                                thumbnailCursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID)
                            )
                            thumbnailCursor.close()
                        }

                        // A new id means a second row now exists, so the old DAO row is deleted
                        // and the new one inserted; the same id is updated in place.
                        if (mediaStoreId != media.mediaStoreId) {
                            when (media) {
                                is ImageItem -> {
                                    appMediaDao.deleteImage(media)
                                    appMediaDao.insertImage(newItem as ImageItem)
                                }
                                is VideoItem -> {
                                    appMediaDao.deleteVideo(media)
                                    appMediaDao.insertVideo(newItem as VideoItem)
                                }
                            }
                        } else {
                            when (media) {
                                is ImageItem -> {
                                    appMediaDao.updateImage(newItem as ImageItem)
                                }
                                is VideoItem -> {
                                    appMediaDao.updateVideo(newItem as VideoItem)
                                }
                            }
                        }

                        insertedItems.add(newItem)
                        removedItems.add(media)
                        // The old MediaStore entry and the source file are removed last, after the
                        // DAO and both lists reflect the new row.
                        contentResolver.delete(media.thumbnailUri!!, null, null)
                        if (fromFile.exists()) {
                            FileUtils.deleteQuietly(fromFile)
                        }
                    } else {
                        // With no inserted row, the existing entry at newItem.thumbnailUri is
                        // updated with the new values and its bucket id re-read. A
                        // SQLiteConstraintException in this block is only logged, and the item is
                        // not recorded.
                        try {
                            contentResolver.update(newItem.thumbnailUri!!, newValues, null, null)
                            val cursor = contentResolver.query(
                                newItem.thumbnailUri!!,
                                arrayOf(MediaStore.Files.FileColumns.BUCKET_ID),
                                null, null, null
                            )
                            if (cursor != null && cursor.moveToFirst()) {
                                newItem.bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID))
                            }
                            cursor?.close()
                            when (media) {
                                is ImageItem -> appMediaDao.updateImage(newItem as ImageItem)
                                is VideoItem -> appMediaDao.updateVideo(newItem as VideoItem)
                            }
                            insertedItems.add(newItem)
                            removedItems.add(media)
                        } catch (ex: SQLiteConstraintException) {
                            ex.printStackTrace()
                        }
                    }

                    // The featured entry is rebuilt from newItem with its old label, the old one
                    // deleted and the new one inserted. This runs after either branch above,
                    // including the one whose constraint failure was caught.
                    if (featuredItem is FeaturedImageItem) {
                        val featuredLabel = (featuredItem as FeaturedImageItem).featuredLabel
                        val otherItem = FeaturedImageItem(newItem as ImageItem)
                        otherItem.featuredLabel = featuredLabel
                        appMediaDao.deleteFeaturedImage(featuredItem)
                        appMediaDao.insertFeaturedImage(otherItem)
                    } else if (featuredItem is FeaturedVideoItem) {
                        val featuredLabel = (featuredItem as FeaturedVideoItem).featuredLabel
                        val otherItem = FeaturedVideoItem(newItem as VideoItem)
                        otherItem.featuredLabel = featuredLabel
                        appMediaDao.deleteFeaturedVideo(featuredItem)
                        appMediaDao.insertFeaturedVideo(otherItem)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    // The target file is removed so no stray copy stays under the chosen name.
                    if (toFile.exists()) {
                        FileUtils.deleteQuietly(toFile)
                    }
                }
            }
        }
    }

    /**
     * When the album's getAlbumType() equals the item's bucketId, the item is put in both lists
     * unchanged, with no file or DB work. Otherwise the target is coverPath/displayName, with a
     * counter added when that name is taken.
     */
    private fun moveItemToAlbum(item: MediaItem, albumItem: AlbumItem) {
        if (albumItem.getAlbumType() == item.bucketId) {
            insertedItems.add(item)
            removedItems.add(item)
        } else {
            var targetPath = albumItem.coverPath + File.separator + item.displayName
            var targetFile: File = File(targetPath)

            // A taken name gets a counter, for example "a.jpg" becomes "a(1).jpg", then
            // "a(2).jpg", until a free name is found. The name is split with FilenameUtils.getBaseName and getExtension.
            if (targetFile.exists()) {
                var i = 1
                val name = item.displayName
                do {
                    targetPath = albumItem.coverPath + File.separator + FilenameUtils.getBaseName(name) + "(" + i + ")." + FilenameUtils.getExtension(name)
                    targetFile = File(targetPath)
                    i++
                } while (targetFile.exists())
            }
            moveItem(targetFile, item, targetPath)
        }
    }

    /**
     * Uses the same naming as moveItemToAlbum, with the target at <pictures
     * dir>/<folder>/<displayName>. For example, folder Trips and b.png give .../Trips/b.png, or
     * .../Trips/b(1).png when that file exists.
     */
    private fun moveItemToFolder(item: MediaItem, folder: String) {
        var targetPath = StoragePaths.getPicturesDirectory() + File.separator + folder + File.separator + item.displayName
        var targetFile: File = File(targetPath)

        if (targetFile.exists()) {
            var i = 1
            val name = item.displayName
            do {
                targetPath = StoragePaths.getPicturesDirectory() + File.separator + folder + File.separator + FilenameUtils.getBaseName(name) + "(" + i + ")." + FilenameUtils.getExtension(name)
                targetFile = File(targetPath)
                i++
            } while (targetFile.exists())
        }
        moveItem(targetFile, item, targetPath)
    }

    /**
     * Moves every item into the album and returns [removed, inserted]. Under scoped storage the
     * caller's list is reversed in place before the loop, so the processing order and both result
     * lists follow the reversed order. An exception from any item stops the rest; onComplete still
     * fires from finally, and the items done so far are returned.
     */
    fun moveToAlbum(
        mUpdatedMediaItems: MutableList<MediaItem>,
        mAlbumItem: AlbumItem,
        listener: ProgressListener?
    ): List<List<MediaItem>> {
        insertedItems.clear()
        removedItems.clear()

        // An empty input skips the observer and the listener and returns two empty lists.
        if (mUpdatedMediaItems.isNotEmpty()) {
            MediaStoreObserver.setSuppressed(StoragePaths.isScopedStorage().not())
            if (StoragePaths.isScopedStorage()) {
                mUpdatedMediaItems.reverse()
            }

            val size = mUpdatedMediaItems.size
            listener?.onProgress(size)
            try {
                for (i in 0 until size) {
                    val updatedItem = mUpdatedMediaItems[i]
                    moveItemToAlbum(updatedItem, mAlbumItem)
                    listener?.onPhaseChanged(i)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                listener?.onComplete()
            }
        }

        return listOf(removedItems, insertedItems)
    }

    /**
     * Same flow as moveToAlbum, but each item goes to a folder named mAlbumName under the pictures
     * directory instead of an album's cover path.
     */
    fun moveToNamedAlbum(
        mUpdatedMediaItems: MutableList<MediaItem>,
        mAlbumName: String,
        listener: ProgressListener?
    ): List<List<MediaItem>> {
        insertedItems.clear()
        removedItems.clear()

        if (mUpdatedMediaItems.isNotEmpty()) {
            MediaStoreObserver.setSuppressed(StoragePaths.isScopedStorage().not())
            if (StoragePaths.isScopedStorage()) {
                mUpdatedMediaItems.reverse()
            }

            val size = mUpdatedMediaItems.size
            listener?.onProgress(size)
            try {
                for (i in 0 until size) {
                    val updatedItem = mUpdatedMediaItems[i]
                    moveItemToFolder(updatedItem, mAlbumName)
                    listener?.onPhaseChanged(i)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                listener?.onComplete()
            }
        }

        return listOf(removedItems, insertedItems)
    }
}
