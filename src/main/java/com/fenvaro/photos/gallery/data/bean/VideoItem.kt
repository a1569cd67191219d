/*
 * Maps one video row between the platform media store and the app's MediaItem model, and resolves
 * the Uris used to show or share it. fromCursor turns a row from a getProjection query into a
 * VideoItem, skips two container kinds and fills in a zero modification time, a negative size and
 * a missing taken date. toContentValues writes the fields back under matching keys, and duration
 * and resolution travel through the Parcel constructor and writeToParcel after the base fields.
 * The Uri and delete methods choose between media store, private and recycle bin locations by
 * privateFlag, then by recycledFlag.
 */
package com.fenvaro.photos.gallery.data.bean

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.CursorIndexOutOfBoundsException
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import androidx.room.Entity
import androidx.room.Ignore
import app.storage.util.StoragePaths
import com.bumptech.glide.signature.MediaStoreSignature
import org.apache.commons.io.FilenameUtils
import java.io.File
import kotlin.math.abs
import kotlin.math.pow

/**
 * Adds duration and resolution to the MediaItem fields; there is no orientation field, and the
 * cache key passes 0 in that place.
 */
@Entity
open class VideoItem : MediaItem  {

    /** 时长 */
    var duration: Long = 0

    /** 视频分辨率 */
    var resolution: String? = null
    @Ignore
    private var cachedSignature: MediaStoreSignature? = null

    /**
     * Reads duration, then resolution, after the base fields, in the same order writeToParcel
     * writes them.
     */
    constructor(parcel: Parcel) : super(parcel) {
        duration = parcel.readLong()
        resolution = parcel.readString()
    }

    constructor(mediaStoreId: Int) : super(mediaStoreId)

    /**
     * Copy constructor behind clone; the base copy is made first, then duration and resolution.
     */
    constructor(o: VideoItem) : super(o) {
        this.duration = o.duration
        this.resolution = o.resolution
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeLong(duration)
        dest.writeString(resolution)
    }

    override fun clone(): MediaItem {
        return VideoItem(this)
    }

    /**
     * Mirrors the column mapping in fromCursor: cachePath to TITLE, title to MIME_TYPE, position
     * to WIDTH, width to HEIGHT, height to SIZE, plus RESOLUTION and DURATION.
     */
    override fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Video.Media._ID, mediaStoreId)
        contentValues.put(MediaStore.Video.Media.TITLE, cachePath)
        contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, displayName)
        contentValues.put(MediaStore.Video.Media.MIME_TYPE, title)
        // A bucketId of 0 leaves BUCKET_ID out of the values instead of writing 0.
        if (abs(bucketId) > 0) {
            contentValues.put(MediaStore.Video.Media.BUCKET_ID, bucketId)
        } else {
            contentValues.remove(MediaStore.Video.Media.BUCKET_ID)
        }
        contentValues.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, bucketName)
        contentValues.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken)
        contentValues.put(MediaStore.Video.Media.DATE_ADDED, dateAdded)
        contentValues.put(MediaStore.Video.Media.DATE_MODIFIED, modifiedTime)
        contentValues.put(MediaStore.Video.Media.WIDTH, position)
        contentValues.put(MediaStore.Video.Media.HEIGHT, width)
        contentValues.put(MediaStore.Video.Media.RESOLUTION, resolution)
        // Location columns are only written below Android Q, the same check fromCursor uses before
        // reading them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Video.Media.LATITUDE, latitude)
            contentValues.put(MediaStore.Video.Media.LONGITUDE, longitude)
        }
        contentValues.put(MediaStore.Video.Media.DURATION, duration)
        contentValues.put(MediaStore.Video.Media.SIZE, height)
        contentValues.put(MediaStore.Video.Media.DATA, filePath)
        return contentValues
    }

    override fun getCacheKey(): MediaStoreSignature {
        // A fresh signature is built on every call instead of reusing the cached one
        if (cachedSignature != null) {
            cachedSignature = null
        }
        // Built from title and modifiedTime with 0 for orientation, so only those two fields
        // change the Glide key.
        cachedSignature = MediaStoreSignature(title, modifiedTime, 0)
        return cachedSignature!!
    }

    companion object CREATOR : Parcelable.Creator<VideoItem> {

        override fun createFromParcel(parcel: Parcel): VideoItem {
            return VideoItem(parcel)
        }

        override fun newArray(size: Int): Array<VideoItem?> {
            return arrayOfNulls(size)
        }

        /**
         * Base column list for the whole process; PROJECTION_ARRAY appends to it once, when the
         * companion is first used.
         */
        private val PROJECTION_COLUMNS: MutableList<String> = mutableListOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATA
        )

        /**
         * Computed once, at first use of the companion, by appending to PROJECTION_COLUMNS. Scoped
         * storage adds DATE_EXPIRES, which fromCursor needs for recycled rows, plus ORIENTATION.
         * Otherwise latitude and longitude are added, but only below Q, which is the check
         * fromCursor makes before reading them.
         */
        private val PROJECTION_ARRAY: Array<String> =
            if (StoragePaths.isScopedStorage()) {
                PROJECTION_COLUMNS.add(MediaStore.MediaColumns.DATE_EXPIRES)
                PROJECTION_COLUMNS.add(MediaStore.Images.Media.ORIENTATION)
                PROJECTION_COLUMNS.toTypedArray()
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    PROJECTION_COLUMNS.add(MediaStore.Video.Media.LATITUDE)
                    PROJECTION_COLUMNS.add(MediaStore.Video.Media.LONGITUDE)
                }
                PROJECTION_COLUMNS.toTypedArray()
            }

        /**
         * Cursors passed to fromCursor should be queried with this array, since fromCursor looks
         * up each column it reads by name.
         */
        fun getProjection() : Array<String> {
            return PROJECTION_ARRAY
        }

        /**
         * Builds a VideoItem from the current row of [data]; returns null for
         * "video/mp2p" entries and ".mpg" files.
         */
        fun fromCursor(data: Cursor, isRecycled: Boolean = false): VideoItem? {
            // A failing read that throws IllegalStateException or CursorIndexOutOfBoundsException
            // is logged and gives null; no other exception type is caught here, so any other
            // exception reaches the caller.
            try {
                val mediaStoreId = data.getInt(data.getColumnIndex(MediaStore.Video.Media._ID))
                val filePath = data.getString(data.getColumnIndex(MediaStore.Video.Media.DATA))
                val cachePath = data.getString(data.getColumnIndex(MediaStore.Video.Media.TITLE))
                val displayName = data.getString(data.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME))
                val title = data.getString(data.getColumnIndex(MediaStore.Video.Media.MIME_TYPE))
                val bucketId = data.getInt(data.getColumnIndex(MediaStore.Video.Media.BUCKET_ID))
                val bucketName =
                    data.getString(data.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME))
                var dateTaken = data.getLong(data.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN))
                val dateAdded = data.getLong(data.getColumnIndex(MediaStore.Video.Media.DATE_ADDED))
                var modifiedTime =
                    data.getLong(data.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED))
                var height = data.getInt(data.getColumnIndex(MediaStore.Video.Media.SIZE))
                // Both filters run after the reads above; the extension match is case-sensitive,
                // so only a lowercase "mpg" is skipped.
                if ("video/mp2p" == title) {
                    return null
                }
                if ("mpg" == FilenameUtils.getExtension(displayName)) {
                    return null
                }
                // A null DATA path skips both file fallbacks, so modifiedTime and the SIZE value
                // stay as read.
                if (null != filePath) {
                    // 读取文件
                    val f = File(filePath)
                    // A stored time of 0 is replaced by the file's lastModified when the file
                    // exists.
                    val fileModifyTime = modifiedTime
                    // 某些特殊情况
                    if (fileModifyTime == 0L && f.exists()) {
                        val lastModified = f.lastModified()
                        if (fileModifyTime != lastModified) {
                            modifiedTime = lastModified
                        }
                    }
                    // A negative SIZE value falls back to the file length cut to Int; File.length
                    // returns 0 for a missing file.
                    val fsize = height
                    // 某些特殊情况
                    if (fsize < 0) {
                        height = f.length().toInt()
                    }
                }
                // Same scaling as in ImageItem: modifiedTime 1234567890 has 10 digits, so
                // dateTaken becomes 1234567890000. Here a modifiedTime of 13 or more digits leaves
                // dateTaken as read, because this block has no equal-length branch.
                if (dateTaken <= 0) {
                    val diff = 13 - modifiedTime.toString().length
                    if (diff > 0) {
                        val k = 10.0.pow(diff.toDouble())
                        dateTaken = k.toLong() * modifiedTime
                    }
                }
                // No orientation swap is done for video: position takes the WIDTH read and width
                // the HEIGHT read.
                val width = data.getInt(data.getColumnIndex(MediaStore.Video.Media.WIDTH))
                val h = data.getInt(data.getColumnIndex(MediaStore.Video.Media.HEIGHT))
                val resolution =
                    data.getString(data.getColumnIndex(MediaStore.Video.Media.RESOLUTION))
                val duration =
                    data.getLong(data.getColumnIndex(MediaStore.Video.Media.DURATION))
                val videoItem = VideoItem(mediaStoreId)
                videoItem.cachePath = cachePath
                videoItem.displayName = displayName
                videoItem.title = title
                videoItem.bucketId = bucketId
                videoItem.bucketName = bucketName
                videoItem.dateTaken = dateTaken
                videoItem.dateAdded = dateAdded
                videoItem.modifiedTime = modifiedTime
                videoItem.position = width
                videoItem.width = h
                videoItem.resolution = resolution
                // Below Q the location columns are read, which the non-scoped projection includes
                // on those releases.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    val latitude =
                        data.getDouble(data.getColumnIndex(MediaStore.Video.Media.LATITUDE))
                    val longitude =
                        data.getDouble(data.getColumnIndex(MediaStore.Video.Media.LONGITUDE))
                    videoItem.latitude = latitude
                    videoItem.longitude = longitude
                }
                videoItem.duration = duration
                // height holds the SIZE column, or the file length from the fallback above.
                videoItem.height = height
                videoItem.filePath = filePath
                // Recycled rows take their order from DATE_EXPIRES, which only the scoped storage
                // projection contains; the recycled date is that value times 1000.
                if (isRecycled) {
                    videoItem.recycledFlag = true
                    videoItem.orderIndex = data
                        .getInt(data.getColumnIndex(MediaStore.MediaColumns.DATE_EXPIRES))
                    videoItem.recycledDate = videoItem.orderIndex * 1000L
                }
                return videoItem
            } catch (e: IllegalStateException) {
                Log.e("VideoItem", "IllegalStateException " + e.message)
            } catch (e: CursorIndexOutOfBoundsException) {
                Log.e("VideoItem", "CursorIndexOutOfBoundsException  " + e.message)
            }
            return null
        }
    }

    /**
     * The media store row is removed first, and an exception is logged and turned into -1; the
     * file at filePath is then deleted from disk whatever the row result was.
     */
    override fun deleteFromMediaStore(contentResolver: ContentResolver) {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        var deleteCount: Int
        deleteCount = try {
            contentResolver
                .delete(uri, MediaStore.MediaColumns._ID + "=?", arrayOf(mediaStoreId.toString()))
        } catch (exception: Exception) {
            Log.e("VideoItem", "An unknown exception occurred while deleting the video.")
            Log.e("VideoItem", exception.message.toString())
            -1
        }
        if (deleteCount == -1) {
            Log.e("VideoItem", "RemoteException 2 delete : $filePath")
        }
        val fdelete = File(filePath)
        if (fdelete.exists()) {
            if (!fdelete.delete()) {
                Log.e("VideoItem", "File.delete failed : $filePath")
            }
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Content Uri for this row: the id is appended to the external video collection, whatever the
     * private or recycled state.
     */
    override fun getBaseUri(): Uri {
        return Uri.withAppendedPath(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaStoreId.toString()
        )
    }

    override fun getInsertUri(): Uri {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    }

    /**
     * privateFlag wins over recycledFlag. A recycled item stays a media store Uri under scoped
     * storage and is otherwise a file Uri into recycleBinPath; a missing path gives null.
     */
    override fun getThumbnailUri(): Uri? {
        return when {
            privateFlag -> {
                Uri.fromFile(File(privatePath ?: return null))
            }
            recycledFlag -> {
                if (StoragePaths.isScopedStorage()) {
                    Uri.withAppendedPath(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaStoreId.toString()
                    )
                } else {
                    Uri.fromFile(File(recycleBinPath ?: return null))
                }
            }
            else -> {
                Uri.withAppendedPath(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaStoreId.toString()
                )
            }
        }
    }

    /**
     * Same branch order as getThumbnailUri, but the file paths are wrapped by FileProvider with
     * authority packageName plus ".fileprovider"; context is used only in those branches, and the
     * !! there throws when it is null.
     */
    override fun getMediaUri(context: Context?): Uri? {
        return when {
            privateFlag -> {
                val file = File(privatePath ?: return null)
                FileProvider.getUriForFile(context!!, context.packageName + ".fileprovider", file)
            }
            recycledFlag -> {
                if (StoragePaths.isScopedStorage()) {
                    Uri.withAppendedPath(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaStoreId.toString()
                    )
                } else {
                    val file = File(recycleBinPath ?: return null)
                    FileProvider.getUriForFile(context!!, context.packageName + ".fileprovider", file)
                }
            }
            else -> {
                Uri.withAppendedPath(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaStoreId.toString()
                )
            }
        }
    }

}
