/*
 * Entry point for a gallery library: a lazily created singleton whose init sets up storage
 * directories and the repository, plus static helpers that open the picker and detail screens and
 * start a private-album restore. Most launchers first check storage permission through
 * StoragePermissionHelper and return that result, so false means nothing was started. The detail
 * launchers look up an AlbumItem by directory path on the IO dispatcher, then switch back to the
 * main thread to build an Intent carrying one "args" Bundle. Picker results come back to the
 * caller's onActivityResult, where getSelectedUris reads the chosen Uris.
 */
package gallery.facade

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity
import com.fenvaro.photos.gallery.common.ui.detail.OpaqueDetailActivity
import com.fenvaro.photos.gallery.common.ui.picker.CGallerySelectActivity
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.db.MediaDao

import app.gallery.datasync.ProgressListener
import app.gallery.repo.GalleryRepository
import app.storage.api.AppIdProvider
import app.storage.util.StoragePaths
import app.util.StoragePermissionHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CGallery private constructor() {

    init {
        // The live data instance is created but never kept
        MutableLiveData<Any>()
    }

    /**
     * Sets up storage directories, passing the app a second time as the id provider only when it
     * implements AppIdProvider, then calls GalleryRepository.obtain with it; the returned
     * repository is not kept here.
     */
    fun init(app: Application) {
        // Pass the application as provider when it implements AppIdProvider
        if (app is AppIdProvider) {
            StoragePaths.initDirectories(app, app)
        } else {
            StoragePaths.initDirectories(app, null)
        }
        GalleryRepository.obtain(app)
    }

    companion object {
        /**
         * Held only in the companion and null until the first getInstance call.
         */
        private var instance: CGallery? = null

        @Synchronized
        fun getInstance(): CGallery {
            if (instance == null) {
                instance = CGallery()
            }
            return instance!!
        }

        @JvmStatic
        fun getSelectedUris(data: Intent): ArrayList<Uri>? {
            return if (data.hasExtra("key-select-uris")) {
                data.getParcelableArrayListExtra("key-select-uris")
            } else null
        }

        /**
         * Opens the picker in collage mode; unlike the select helpers it checks no permission and
         * expects no result.
         */
        @JvmStatic
        fun openCollage(context: Context) {
            val intent = Intent(context, CGallerySelectActivity::class.java)
            intent.action = "cgallery.intent.action.COLLAGE"
            context.startActivity(intent)
        }

        @JvmStatic
        fun go2DetailNoPri(context: Context, uri: Uri, dirPath: String?): Boolean {
            val hasPermission = StoragePermissionHelper.INSTANCE.hasStoragePermissions(context)
            if (hasPermission) {
                var albumItem: AlbumItem? = null
                // The coroutine starts on Main, the album lookup runs on IO, and withContext
                // suspends until it returns, so albumItem is set before the start call reads it.
                // When dirPath is null the lookup is skipped and the detail screen opens without
                // an album item.
                GlobalScope.launch(Dispatchers.Main) {
                    withContext(Dispatchers.IO) {
                        if (dirPath != null) {
                            albumItem = queryAlbumItem(context, dirPath)
                        }
                    }
                    startGalleryDetailActivity(context, uri, "cgallery.intent.action.Go2DetailNoPri", albumItem, false)
                }
            }
            return hasPermission
        }

        @JvmStatic
        fun go2OpaqueDetailNoPri(context: Context, uri: Uri, dirPath: String?): Boolean {
            val hasPermission = StoragePermissionHelper.INSTANCE.hasStoragePermissions(context)
            if (hasPermission) {
                var albumItem: AlbumItem? = null
                GlobalScope.launch(Dispatchers.Main) {
                    withContext(Dispatchers.IO) {
                        if (dirPath != null) {
                            albumItem = queryAlbumItem(context, dirPath)
                        }
                    }
                    startOpaqueDetailActivity(context, uri, "cgallery.intent.action.Go2DetailNoPri", albumItem, false)
                }
            }
            return hasPermission
        }

        @JvmStatic
        fun restoreAllPrivateAlbum(context: Context, mProgressUpdateListener: ProgressListener?) {
            val hasPermission = StoragePermissionHelper.INSTANCE.hasStoragePermissions(context)
            if (hasPermission) {
                val repo = GalleryRepository.obtain(context.applicationContext)
                val dao: MediaDao? = repo.appMediaDatabase.getMediaItemDao()
                if (dao != null) {
                    // The counts are read inside a GlobalScope coroutine rather than on the
                    // calling thread. For example 3 hidden images and 0 hidden videos give 3,
                    // which calls the repository's checkPermission with the listener, while a
                    // total of 0 skips it and the listener is never passed on.
                    GlobalScope.launch {
                        val undoSize = dao.hiddenImageCount + dao.hiddenVideoCount
                        if (undoSize > 0) {
                            val repo = GalleryRepository.obtain(context.applicationContext)
                            repo.checkPermission(mProgressUpdateListener)
                        }
                    }
                }
            }
        }

        /**
         * minPicked and maxPicked are passed through as given with no check here; the result
         * arrives in the activity's onActivityResult under requestCode.
         */
        @JvmStatic
        fun selectFromActivity(
            activity: Activity, requestCode: Int,
            mediaType: Int, minPicked: Int, maxPicked: Int, videoContain4k: Boolean
        ): Boolean {
            val hasPermission = StoragePermissionHelper.INSTANCE.hasStoragePermissions(activity)
            if (hasPermission) {
                val intent = Intent(activity, CGallerySelectActivity::class.java)
                intent.action = "cgallery.intent.action.SELECT"
                val bundle = Bundle()
                bundle.putInt("key-media-type", mediaType)
                bundle.putInt("key-max-picked", maxPicked)
                bundle.putInt("key-min-picked", minPicked)
                bundle.putBoolean("key-video-contain-4k", videoContain4k)
                intent.putExtras(bundle)
                activity.startActivityForResult(intent, requestCode)
            }
            return hasPermission
        }

        /**
         * Puts the same extras as selectFromActivity, but starts from the fragment so the result
         * goes to the fragment's onActivityResult; requireContext throws IllegalStateException if
         * the fragment is not attached.
         */
        @JvmStatic
        fun selectFromFragment(
            fragment: Fragment, requestCode: Int,
            mediaType: Int, minPicked: Int, maxPicked: Int, videoContain4k: Boolean
        ): Boolean {
            val context = fragment.requireContext()
            val hasPermission = StoragePermissionHelper.INSTANCE.hasStoragePermissions(context)
            if (hasPermission) {
                val intent = Intent(context, CGallerySelectActivity::class.java)
                intent.action = "cgallery.intent.action.SELECT"
                val bundle = Bundle()
                bundle.putInt("key-media-type", mediaType)
                bundle.putInt("key-max-picked", maxPicked)
                bundle.putInt("key-min-picked", minPicked)
                bundle.putBoolean("key-video-contain-4k", videoContain4k)
                intent.putExtras(bundle)
                fragment.startActivityForResult(intent, requestCode)
            }
            return hasPermission
        }

        /**
         * All options go into one Bundle stored under "args" rather than as separate extras.
         * Simple mode is set only when the action equals the SimpleDetail action string; the share
         * animator flag is always false and the slide setting flag always true.
         */
        private fun startGalleryDetailActivity(
            context: Context, uri: Uri,
            action: String?, albumItem: AlbumItem?, containPrivate: Boolean
        ) {
            val intent = Intent(context, GalleryDetailActivity::class.java)
            val bundle = Bundle()
            intent.data = uri
            if (action != null) {
                bundle.putString("args-intent-action", action)
                if (action == "cgallery.intent.action.SimpleDetail") {
                    bundle.putBoolean("key-is-simple-mode", true)
                }
            }
            if (null != albumItem) {
                bundle.putParcelable("args-album-item", albumItem)
            }
            bundle.putBoolean("args-contain-share-animator", false)
            bundle.putBoolean("args-contain-private", containPrivate)
            bundle.putBoolean("args-slide-setting-show", true)
            intent.putExtra("args", bundle)
            context.startActivity(intent)
        }

        /**
         * Builds the same "args" Bundle as startGalleryDetailActivity but has no simple-mode
         * check.
         */
        private fun startOpaqueDetailActivity(
            context: Context, uri: Uri,
            action: String?, albumItem: AlbumItem?, containPrivate: Boolean
        ) {
            val intent = Intent(context, OpaqueDetailActivity::class.java)
            val bundle = Bundle()
            intent.data = uri
            if (action != null) {
                bundle.putString("args-intent-action", action)
            }
            if (null != albumItem) {
                bundle.putParcelable("args-album-item", albumItem)
            }
            bundle.putBoolean("args-contain-share-animator", false)
            bundle.putBoolean("args-contain-private", containPrivate)
            bundle.putBoolean("args-slide-setting-show", true)
            intent.putExtra("args", bundle)
            context.startActivity(intent)
        }

        /**
         * Uses the application context so the repository is not tied to the caller's Activity; a
         * null result is passed on by the callers as a missing album item.
         */
        private fun queryAlbumItem(context: Context, album: String): AlbumItem? {
            val applicationContext = context.applicationContext
            val repo = GalleryRepository.obtain(applicationContext)
            return repo.findAlbumByName(album)
        }
    }
}
