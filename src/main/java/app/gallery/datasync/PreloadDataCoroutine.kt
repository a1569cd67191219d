/*
 * Fills the data source's image and video lists from two parallel media queries, then sorts both
 * lists in parallel, and sets both cache-loaded flags only after every job has finished.
 */
package app.gallery.datasync

import app.storage.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.preloadData(dataSource: DataSourceSync) {
    val imageJob = async {
        MediaStoreQuery.instance.queryAllImages(dataSource.contentResolver)?.use { cursor ->
            dataSource.imageItems = MediaStoreQuery.instance.readImageItems(cursor)
        }
    }
    val videoJob = async {
        MediaStoreQuery.instance.queryAllVideos(dataSource.contentResolver)?.use { cursor ->
            dataSource.videoItems = MediaStoreQuery.instance.readVideoItems(cursor)
        }
    }

    // Sorting reads the lists the query jobs assign, so both must finish first; a null cursor
    // leaves that list as it was.
    imageJob.await()
    videoJob.await()
    // Sync the queried lists with the database once both queries are done.
    val imageSortJob = this.async {
        dataSource.imageStoreProcessor.sort(dataSource.imageItems)
    }
    val videoSortJob = this.async {
        dataSource.videoStoreProcessor.sort(dataSource.videoItems)
    }
    imageSortJob.await()
    videoSortJob.await()
    dataSource.memoryCacheLoaded = true
    dataSource.videoCacheLoaded = true
    Logger.log("ProcessTimer", "preloadData ---> memory cache await success")
}
