/*
 * Maps one image row between the platform media store and the app's MediaItem model, and resolves
 * the Uris used to show or share it. fromCursor reads a row from a cursor queried with
 * getProjection into a new ImageItem, and on the way fills in a zero modification time and a
 * missing taken date. toContentValues writes the same fields back under the same column keys, and
 * the Parcel constructor and writeToParcel carry them between components. The projection is chosen
 * once per process from the storage mode, and the isRecycled path of fromCursor depends on that
 * choice. The Uri and delete methods branch on privateFlag first, then on recycledFlag.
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
import app.storage.util.StoragePaths
import com.bumptech.glide.signature.MediaStoreSignature
import java.io.File
import kotlin.math.abs
import kotlin.math.pow

/**
 * Adds only orientation to the MediaItem fields, and every constructor, parcel method, equals and
 * the cache key carry it along.
 */
@Entity
open class ImageItem : MediaItem {

    /**
     * Rotation in degrees as read from the ORIENTATION column; fromCursor uses it to decide
     * whether to swap the two dimension values, and getCacheKey includes it.
     */
    var orientation: Int = 0

    /**
     * Reads orientation after the base fields, so it must stay in step with writeToParcel, which
     * writes it after super.writeToParcel.
     */
    constructor(parcel: Parcel) : super(parcel) {
        orientation = parcel.readInt()
    }

    constructor(mediaStoreId: Int) : super(mediaStoreId)

    /**
     * Copy constructor behind clone; the base copy is made first, then orientation.
     */
    constructor(o: ImageItem) : super(o) {
        this.orientation = o.orientation
    }

    override fun clone(): MediaItem {
        return ImageItem(this)
    }

    /**
     * Column keys follow the reads in fromCursor field by field: cachePath goes to TITLE, title to
     * MIME_TYPE, position to WIDTH, width to HEIGHT and height to SIZE.
     */
    override fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Images.Media._ID, mediaStoreId)
        contentValues.put(MediaStore.Images.Media.TITLE, cachePath)
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, title)
        // A bucketId of 0 leaves BUCKET_ID out of the values instead of writing 0; remove on this
        // fresh ContentValues has nothing to drop.
        if (abs(bucketId) > 0) {
            contentValues.put(MediaStore.Images.Media.BUCKET_ID, bucketId)
        } else {
            contentValues.remove(MediaStore.Images.Media.BUCKET_ID)
        }
        contentValues.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName)
        contentValues.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken)
        contentValues.put(MediaStore.Images.Media.DATE_ADDED, dateAdded)
        contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, modifiedTime)
        contentValues.put(MediaStore.Images.Media.WIDTH, position)
        contentValues.put(MediaStore.Images.Media.HEIGHT, width)
        // Location columns are only written below Android Q, the same API level check fromCursor
        // uses before reading them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.LATITUDE, latitude)
            contentValues.put(MediaStore.Images.Media.LONGITUDE, longitude)
        }
        contentValues.put(MediaStore.Images.Media.ORIENTATION, orientation)
        contentValues.put(MediaStore.Images.Media.SIZE, height)
        contentValues.put(MediaStore.Images.Media.DATA, filePath)
        return contentValues
    }

    /**
     * The Glide cache key is built from title, modifiedTime and orientation, so a change to any of
     * them, such as a new rotation, gives a key that misses earlier cached entries.
     */
    override fun getCacheKey(): MediaStoreSignature {
        return MediaStoreSignature(title, modifiedTime, orientation)
    }

    override fun deleteFromMediaStore(contentResolver: ContentResolver) {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        var deleteCount: Int
        // An exception is turned into -1 so it can be told apart from a real count, including 0
        // for no matching row; in every case the method goes on to the file on disk.
        deleteCount = try {
            contentResolver.delete(
                uri, "${MediaStore.MediaColumns._ID}=?",
                arrayOf(mediaStoreId.toString())
            )
        } catch (exception: Exception) {
            Log.e("ImageItem", "An unknown exception occurred while deleting the image.")
            Log.e("ImageItem", exception.message.toString())
            -1
        }
        if (deleteCount == -1) {
            Log.e("ImageItem", "RemoteException 2 delete : $filePath")
        }
        // With no filePath only the media store row is targeted and nothing on disk is touched.
        filePath ?: return
        val fdelete = File(filePath)
        if (fdelete.exists()) {
            if (!fdelete.delete()) {
                Log.e("ImageItem", "File.delete failed : $filePath")
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * False whenever the base comparison fails; when the other object is also an ImageItem the
     * orientations must match as well, and any other object the base accepts counts as equal.
     */
    override fun equals(o: Any?): Boolean {
        val eq = super.equals(o)
        val ret: Boolean
        if (!eq) {
            ret = false
        } else if (o is ImageItem) {
            ret = o.orientation == orientation
        } else {
            ret = true
        }
        return ret
    }

    /**
     * Content Uri for this row: the id is appended to the external images collection, whatever the
     * private or recycled state.
     */
    override fun getBaseUri(): Uri {
        return Uri.withAppendedPath(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaStoreId.toString()
        )
    }

    override fun getInsertUri(): Uri {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }

    /**
     * privateFlag is tested before recycledFlag, so an item with both set resolves to privatePath;
     * a missing path returns null instead of throwing.
     */
    override fun getThumbnailUri(): Uri? {
        return when {
            privateFlag -> {
                Uri.fromFile(File(privatePath ?: return null))
            }
            recycledFlag -> {
                if (StoragePaths.isScopedStorage()) {
                    Uri.withAppendedPath(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaStoreId.toString()
                    )
                } else {
                    // In this branch recycledFlag is true, so recycleBinPath is always the path used, and
                    // a null recycleBinPath returns null.
                    Uri.fromFile(File(if (recycledFlag) recycleBinPath ?: return null else privatePath ?: return null))
                }
            }
            else -> {
                Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaStoreId.toString()
                )
            }
        }
    }

    /**
     * Same branch order as getThumbnailUri, but the file branches go through the app's
     * FileProvider with authority packageName plus ".fileprovider", so context must be non-null
     * there; the media store branches ignore context.
     */
    override fun getMediaUri(context: Context?): Uri? {
        return when {
            privateFlag -> {
                val file = File(privatePath)
                FileProvider.getUriForFile(context!!, context.packageName + ".fileprovider", file)
            }
            recycledFlag -> {
                if (StoragePaths.isScopedStorage()) {
                    Uri.withAppendedPath(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaStoreId.toString()
                    )
                } else {
                    val file = File(recycleBinPath ?: return null)
                    FileProvider.getUriForFile(context!!, context.packageName + ".fileprovider", file)
                }
            }
            else -> {
                Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaStoreId.toString()
                )
            }
        }
    }

    /**
     * Write order must match the Parcel constructor: base fields first, then orientation.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(orientation)
    }

    companion object CREATOR : Parcelable.Creator<ImageItem> {

        override fun createFromParcel(parcel: Parcel): ImageItem {
            return ImageItem(parcel)
        }

        override fun newArray(size: Int): Array<ImageItem?> {
            return arrayOfNulls(size)
        }

        /**
         * Base column list for the whole process; PROJECTION_ARRAY appends to it once, when the
         * companion is first used.
         */
        private val PROJECTION_COLUMNS: MutableList<String> = mutableListOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATA
        )
        /**
         * Runs once when the companion object is first used and appends to the shared mutable
         * list, so the projection is fixed for the life of the process. Scoped storage adds
         * DATE_EXPIRES, which fromCursor reads for recycled rows; otherwise latitude and longitude
         * are added.
         */
        private val PROJECTION_ARRAY: Array<String> =
            if (StoragePaths.isScopedStorage()) {
                PROJECTION_COLUMNS.add(MediaStore.MediaColumns.DATE_EXPIRES)
                PROJECTION_COLUMNS.toTypedArray()
            } else {
                if (!StoragePaths.isScopedStorage()) {
                    PROJECTION_COLUMNS.add(MediaStore.Images.Media.LATITUDE)
                    PROJECTION_COLUMNS.add(MediaStore.Images.Media.LONGITUDE)
                }
                PROJECTION_COLUMNS.toTypedArray()
            }

        /**
         * Cursors passed to fromCursor should be queried with this array, since fromCursor only
         * finds the columns that were requested.
         */
        fun getProjection() : Array<String> {
            return PROJECTION_ARRAY
        }

        /**
         * Reads the current row of data into a new ImageItem. A read that throws
         * IllegalStateException, CursorIndexOutOfBoundsException or NullPointerException is logged
         * and gives null, and a null DATA path also ends there, through the NullPointerException
         * from File.
         */
        fun fromCursor(data: Cursor, isRecycled: Boolean = false): ImageItem? {
            try {
                // Each column is found by name through getColumnIndex, so the order of the
                // projection does not matter here.
                val mediaStoreId = data.getInt(data.getColumnIndex(MediaStore.Images.Media._ID))
                val cachePath = data.getString(data.getColumnIndex(MediaStore.Images.Media.TITLE))
                val displayName = data.getString(data.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
                val title = data.getString(data.getColumnIndex(MediaStore.Images.Media.MIME_TYPE))
                val filePath = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA))
                val bucketId = data.getInt(data.getColumnIndex(MediaStore.Images.Media.BUCKET_ID))
                val bucketName =
                    data.getString(data.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
                var dateTaken = data.getLong(data.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN))
                val dateAdded = data.getLong(data.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))
                var modifiedTime =
                    data.getLong(data.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))
                // 某些特殊情况
                val f = File(filePath)
                // A DATE_MODIFIED of 0 is replaced by the file's own lastModified when the file
                // exists; if the file is missing it stays 0.
                if (modifiedTime == 0L && f.exists()) {
                    val lastModified = f.lastModified()
                    if (modifiedTime != lastModified) {
                        modifiedTime = lastModified
                    }
                }
                // A missing taken date is rebuilt from modifiedTime, scaled by a power of ten up
                // to 13 digits. For example modifiedTime 1234567890 has 10 digits, so diff is 3
                // and dateTaken becomes 1234567890000; a 13 digit value is copied as is, a longer
                // one leaves dateTaken unchanged, and 0 gives 0.
                if (dateTaken <= 0) {
                    val diff = 13 - modifiedTime.toString().length
                    if (diff > 0) {
                        val k = 10.0.pow(diff.toDouble())
                        dateTaken = k.toLong() * modifiedTime
                    } else if (diff == 0) dateTaken = modifiedTime
                }
                var width = data.getInt(data.getColumnIndex(MediaStore.Images.Media.WIDTH))
                var h = data.getInt(data.getColumnIndex(MediaStore.Images.Media.HEIGHT))
                val orientation =
                    data.getInt(data.getColumnIndex(MediaStore.Images.Media.ORIENTATION))
                val height = data.getInt(data.getColumnIndex(MediaStore.Images.Media.SIZE))
                // Orientation 90 or 270 gives an odd quotient and swaps the two values: with WIDTH
                // 4000, HEIGHT 3000 and orientation 90, width becomes 3000 and h 4000; orientation
                // 0 and 180 leave them as read.
                if (orientation / 90 % 2 == 1) {
                    width = h.also { h = width }
                }
                val imageItem = ImageItem(mediaStoreId)
                imageItem.cachePath = cachePath
                imageItem.displayName = displayName
                imageItem.title = title
                imageItem.bucketId = bucketId
                imageItem.bucketName = bucketName
                imageItem.dateTaken = dateTaken
                imageItem.dateAdded = dateAdded
                imageItem.modifiedTime = modifiedTime
                // position takes the local width and the width field takes h, after any swap;
                // toContentValues writes these two fields back under WIDTH and HEIGHT.
                imageItem.position = width
                imageItem.width = h
                // Below Q the location columns are read, matching the non-scoped projection; on
                // later releases latitude and longitude are not set here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    val latitude =
                        data.getDouble(data.getColumnIndex(MediaStore.Images.Media.LATITUDE))
                    val longitude =
                        data.getDouble(data.getColumnIndex(MediaStore.Images.Media.LONGITUDE))
                    imageItem.latitude = latitude
                    imageItem.longitude = longitude
                }
                imageItem.orientation = orientation
                imageItem.height = height
                imageItem.filePath = filePath
                // For recycled rows DATE_EXPIRES is read as the order index, and the recycled date is
                // that value times 1000. This needs the scoped storage projection, because only
                // that projection includes the column.
                if (isRecycled) {
                    imageItem.recycledFlag = true
                    imageItem.orderIndex = data
                        .getInt(data.getColumnIndex(MediaStore.MediaColumns.DATE_EXPIRES))
                    imageItem.recycledDate = imageItem.orderIndex * 1000L
                }
                return imageItem
            } catch (e: IllegalStateException) {
                Log.e("ImageItem", "IllegalStateException " + e.message)
            } catch (e: CursorIndexOutOfBoundsException) {
                Log.e("ImageItem", "CursorIndexOutOfBoundsException  " + e.message)
            } catch (e: NullPointerException) {
                Log.e("ImageItem", "NullPointerException " + e.message)
            }
            return null
        }
    }
}
