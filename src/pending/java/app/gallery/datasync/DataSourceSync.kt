package app.gallery.datasync

import app.storage.util.DateUtils
import app.storage.util.Logger
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.v0
import kotlinx.coroutines.withContext

class DataSourceSync {
    private object ImageItemReverseComparator : Comparator<ImageItem> {
        override fun compare(o1: ImageItem?, o2: ImageItem?): Int {
            // Reverses the natural order by comparing o2 to o1. When either item is null the
            // result is -1, so two nulls or a null paired with an item never compare as equal.
            return o1?.let { o2?.compareTo(it) } ?: -1
        }
    }

    private object VideoItemReverseComparator : Comparator<VideoItem> {
        override fun compare(o1: VideoItem?, o2: VideoItem?): Int {
            return o1?.let { o2?.compareTo(it) } ?: -1
        }
    }

    private suspend fun decodeAddressTask() {
        withContext<Unit>(v0.b()) {
            // Started in the background and not awaited.
            async {
                albumHelper.decode()
            }
        }
    }

    private suspend fun syncDataTask(scope: CoroutineScope) {
        // The same 15-day cutoff is computed separately for images and videos, so the two cutoffs
        // can differ by the few milliseconds between the calls.
        mediaDao.getImagesByTime(DateUtils.getMillisDaysAgo(15))
            .also { mediaDao.insertImages(it) }
        mediaDao.getVideosByAlbum(DateUtils.getMillisDaysAgo(15))
            .also { mediaDao.updateVideos(it) }
        // Both syncs start before either is awaited so they run concurrently. A failure in one
        // surfaces at its await and skips the log line.
        val imageDatabaseSync = scope.async {
            videoLoader.sync(
                imageItems
            )
        }
        val videoDatabaseSync = scope.async {
            featuredQuery.sync(
                videoItems
            )
        }
        imageDatabaseSync.await()
        videoDatabaseSync.await()
        Logger.log("ProcessTimer", "preloadData ---> database sync await success")
    }

    private suspend fun reloadAllTask(scope: CoroutineScope) {
        preloadData()
        // The flag is cleared before checking for a pending request, so a refresh asked for during
        // preloadData triggers exactly one more pass.
        isRefreshing = false
        if (isRefreshPending) {
            isRefreshPending = false
            Logger.log("ProcessTimer", "Refresh media store again, because of need to reload.")
            refreshMediaStore()
        } else {
            // Not awaited, so refreshCache may still be running when this function returns.
            scope.async {
                refreshCache()
            }
        }
    }
}
