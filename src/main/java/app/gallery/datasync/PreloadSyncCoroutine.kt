/*
 * Runs the video metadata and image orientation processors over the data source's lists in
 * parallel inside a child scope, waits for both, and returns the image list.
 */
package app.gallery.datasync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun CoroutineScope.preloadSync(dataSource: DataSourceSync): List<*> = coroutineScope{
    val videoSortJob = this.async {
        dataSource.videoMetadataProcessor.sort(dataSource.videoItems)
        dataSource.videoItems
    }
    val imageSortJob = this.async {
        dataSource.imageOrientationProcessor.sort(dataSource.imageItems)
        dataSource.imageItems
    }
    videoSortJob.await()
    return@coroutineScope imageSortJob.await()
}
