/*
 * Checks the gallery's timeline grouping, its sort comparators and its two recycle bins. The first
 * two tests build ImageItem objects in memory with image(). The recycle-bin test prepares the
 * Robolectric device and marks rows trashed in FakeMediaStore, then seeds the app's own database
 * before a sync. finish() runs after every test so no leftover work reaches the next one.
 */
package app.gallery

import android.content.ContentValues
import android.provider.MediaStore
import app.gallery.GalleryTestEnv.DAY
import app.gallery.GalleryTestEnv.T0
import app.gallery.GalleryTestEnv.add
import app.gallery.GalleryTestEnv.app
import app.gallery.GalleryTestEnv.camera
import app.gallery.GalleryTestEnv.jpeg
import app.gallery.datasync.MediaStoreQuery
import app.storage.util.DateUtils
import app.timeline.TimeLineProcessor
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryRulesTest {
    /**
     * Each test item has an id, a capture time in milliseconds and a view count, and its file path
     * is fixed by its id.
     */
    private fun image(id: Int, taken: Long, clicks: Int = 0) =
        ImageItem(id).apply { dateTaken = taken; clickTimes = clicks; filePath = "/card/$id.jpg" }

    @After
    fun finish() = GalleryTestEnv.finish()

    @Test
    fun groupsTheTimelineByDayNewestFirst() {
        // T0 - T0 % DAY is midnight UTC of T0's day, 1_699_920_000_000, so noon is
        // 1_699_963_200_000. Items an hour either side stay on that UTC day, and item 3 falls
        // exactly one day earlier.
        val noon = T0 - T0 % DAY + DAY / 2
        val items = listOf(image(1, noon - 3_600_000), image(2, noon + 3_600_000), image(3, noon - DAY))
        val timeline = TimeLineProcessor(items, emptyList()).buildTimeLine()
        // Expects a header before each day, the newer day first, and within it item 2 (an hour
        // after noon) before item 1.
        assertEquals(listOf("day", 2, 1, "day", 3), timeline.map { if (it is TimeLineGroupItem) "day" else (it as MediaItem).mediaStoreId })
        // Each header's itemCount counts its day's items: two on the newer day and one on the
        // older.
        assertEquals(listOf(2, 1), timeline.filterIsInstance<TimeLineGroupItem>().map { it.itemCount })
    }

    @Test
    fun sortsNewestFirstWithMostViewedAhead() {
        // Items 1 and 4 share T0, and item 3 is the oldest but has two views.
        val items = listOf(image(1, T0), image(2, T0 + DAY), image(3, T0 - DAY, clicks = 2), image(4, T0))
        // Descending goes by capture time with the newest first, breaking the T0 tie as 4 then 1.
        // Item 3's views do not lift it.
        assertEquals(listOf(2, 4, 1, 3), items.sortedWith(MediaItem.companion.descComparator).map { it.mediaStoreId })
        // The ascending comparator puts the viewed item 3 first, then the rest in the same
        // newest-first order.
        assertEquals(listOf(3, 2, 4, 1), items.sortedWith(MediaItem.companion.ascComparator).map { it.mediaStoreId })
    }

    @Test
    fun recycleBinKeepsItemsUntilTheyExpire() {
        GalleryTestEnv.device()
        // MediaStore's trash (scoped storage): listed while its expiry date lies ahead
        val now = System.currentTimeMillis()
        // DATE_EXPIRES is in seconds, hence the division by 1000. kept.jpg expires two days from
        // now, and gone.jpg expired three days ago.
        for ((name, expires) in listOf("kept.jpg" to now + 2 * DAY, "gone.jpg" to now - 3 * DAY)) {
            app.contentResolver.update(add(jpeg(File(camera, name)), T0), ContentValues().apply {
                put(MediaStore.MediaColumns.IS_TRASHED, 1); put(MediaStore.MediaColumns.DATE_EXPIRES, expires / 1000)
            }, null, null)
        }
        val trashed = MediaStoreQuery.instance.getTrashedImages(app.contentResolver)
        assertEquals(listOf("kept.jpg"), trashed.map { it.displayName })

        // the app's own bin (before scoped storage): 15 days, cleared at the next sync
        val repo = GalleryTestEnv.start()
        val dao = repo.appMediaDatabase.getMediaItemDao()
        // Ids 120 and 101 were binned 20 days and 1 day ago, so only 120 lies beyond the 15-day
        // limit.
        val binned = listOf(20, 1).map { daysAgo -> image(100 + daysAgo, T0).apply { recycledFlag = true; recycledDate = now - daysAgo * DAY } }
        runBlocking(Dispatchers.IO) { dao.insertImages(binned) }
        // The sync is the step expected to clear the app's bin of items older than 15 days.
        runBlocking { repo.syncData() }
        runBlocking(Dispatchers.IO) {
            assertNull(dao.getImage(120))
            // Counting from 15 days ago, only item 101 remains.
            assertEquals(listOf(101), dao.getImagesByTime(DateUtils.getMillisDaysAgo(15))!!.map { it.mediaStoreId })
        }
    }
}
