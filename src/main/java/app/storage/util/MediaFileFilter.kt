/*
 * Helpers for placing media files into MediaStore by relative path. getRelativePath and
 * isInPublicDir climb a file's parent folders until they reach one of the public directories
 * reported by StoragePaths. insertImage and insertVideo create a MediaStore row with a
 * RELATIVE_PATH and stream the source file into it through copyStreamToUri. A failed copy deletes
 * the new row again.
 */
package app.storage.util

import android.annotation.TargetApi
import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream

object MediaFileFilter {

    /**
     * Swallows any exception from close, so cleanup never overrides the caller's result.
     */
    private fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Builds a MediaStore relative path by walking up the parent folders
     * until one of the known public directories is reached.
     */
    fun getRelativePath(file: File, subDir: String = ""): String? {
        // Each recursive call prepends the current folder's name to subDir; e.g. for
        // ".../DCIM/Trip/a.jpg", when getDcimDirectory() returns ".../DCIM", the first call sees
        // parent ".../DCIM/Trip" and recurses on it with "/Trip", and that call matches DCIM and
        // returns DIRECTORY_DCIM + "/Trip". Reaching a file with no parent returns null.
        val rawRelative: String?
        var parent = file.parent
        rawRelative = if (parent == StoragePaths.getDcimDirectory()) {
            Environment.DIRECTORY_DCIM + subDir
        } else if (parent == StoragePaths.getCameraDirectory()) {
            Environment.DIRECTORY_DCIM + "/Camera" + subDir
        } else if (parent == StoragePaths.getScreenshotsDirectory()) {
            Environment.DIRECTORY_DCIM + "/Screenshots" + subDir
        } else if (parent == StoragePaths.getPicturesDirectory()) {
            Environment.DIRECTORY_PICTURES + subDir
        } else if (parent == StoragePaths.getMoviesDirectory()) {
            Environment.DIRECTORY_MOVIES + subDir
        } else {
            parent = file.parent
            if (parent != null) {
                var pathString = parent
                val n = pathString.lastIndexOf(File.separator)
                // Taking the substring from the last separator keeps the leading separator, so the
                // segment is "/Trip" rather than "Trip".
                pathString = pathString.substring(n)
                getRelativePath(File(parent), pathString + subDir)
            } else {
                null
            }
        }
        return rawRelative
    }

    @TargetApi(Build.VERSION_CODES.R)
    fun insertImage(
        contentResolver: ContentResolver,
        sourcePath: String,
        dstPath: String,
        contentValues: ContentValues
    ): Uri? {
        // The caller's ContentValues is modified in place: the old _ID and BUCKET_ID are removed
        // so MediaStore assigns new ones, and RELATIVE_PATH is set to dstPath.
        contentValues.remove(MediaStore.MediaColumns._ID)
        contentValues.remove(MediaStore.MediaColumns.BUCKET_ID)
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, dstPath)
        val file = File(sourcePath)
        // A missing source returns null before any row is inserted, so there is nothing to clean
        // up.
        if (!file.exists()) {
            return null
        }
        val newUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        try {
            // FileInputStream throws FileNotFoundException if the file cannot be opened despite
            // the exists check; once created, the stream is closed by copyStreamToUri.
            if (copyStreamToUri(contentResolver, newUri, FileInputStream(file))) {
                return newUri
            }
        } catch (e: FileNotFoundException) {
            Log.e("insertImage2MediaStore", "FileNotFoundException  " + e.message)
        }
        // A failed copy removes the row just inserted, so no empty MediaStore entry remains; a
        // null Uri skips the delete.
        newUri?.let { contentResolver.delete(it, null, null) }
        return null
    }

    @TargetApi(Build.VERSION_CODES.R)
    fun insertVideo(
        contentResolver: ContentResolver,
        sourcePath: String,
        dstPath: String,
        contentValues: ContentValues
    ): Uri? {
        // Identical to insertImage except that the row goes into the video collection.
        contentValues.remove(MediaStore.MediaColumns._ID)
        contentValues.remove(MediaStore.MediaColumns.BUCKET_ID)
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, dstPath)
        val file = File(sourcePath)
        if (!file.exists()) {
            return null
        }
        val newUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
        try {
            if (copyStreamToUri(contentResolver, newUri, FileInputStream(file))) {
                return newUri
            }
        } catch (e: FileNotFoundException) {
            Log.e("insertVideo2MediaStore", "FileNotFoundException  " + e.message)
        }
        newUri?.let { contentResolver.delete(it, null, null) }
        return null
    }

    fun copyStreamToUri(
        contentResolver: ContentResolver,
        newUri: Uri?,
        inputStream: InputStream?
    ): Boolean {
        // The input stream is closed on every path, including this early exit, so callers hand
        // over ownership of it.
        if (newUri == null || inputStream == null) {
            closeQuietly(inputStream)
            return false
        }
        var outputStream: OutputStream? = null
        try {
            outputStream = contentResolver.openOutputStream(newUri)
            if (outputStream == null) {
                return false
            }
            // Copies in 1024-byte chunks; a read returning -1 marks end of stream and is the only
            // way to return true.
            val buffer = ByteArray(1024)

            while (true) {
                val bytesRead: Int = inputStream.read(buffer)
                if (bytesRead == -1) {
                    return true
                }
                outputStream.write(buffer, 0, bytesRead)
            }
        } catch (e: Exception) {
            // Any read, write or open failure returns false; the finally block closes both streams
            // whatever the outcome.
            e.printStackTrace()
            return false
        } finally {
            closeQuietly(inputStream)
            closeQuietly(outputStream)
        }
    }

    /**
     * Checks whether the file lies in one of the known public directories;
     * the movies directory only counts when [checkAudio] is set.
     */
    fun isInPublicDir(file: File, checkAudio: Boolean, subDir: String = ""): Boolean {
        // The path itself is compared first, so a public directory counts as inside itself;
        // otherwise the check climbs one parent per call and returns false at the root.
        val filePath = file.path
        if (filePath == StoragePaths.getDcimDirectory() || filePath == StoragePaths.getCameraDirectory() || filePath == StoragePaths.getScreenshotsDirectory() || filePath == StoragePaths.getPicturesDirectory()) {
            return true
        }
        // Reaching the movies directory ends the climb: the answer is checkAudio, and folders
        // above it are not checked.
        if (filePath == StoragePaths.getMoviesDirectory()) {
            if (checkAudio) {
                return true
            }
            return false
        }
        val parent = file.parent ?: return false
        return isInPublicDir(File(parent), checkAudio, subDir)
    }
}
