/*
 * Checks how memory groups are formed from photos stored in the app's database. The test prepares
 * the device and starts the repository to get its DAO. It inserts three runs of photos carrying a
 * locality and address, then builds groups with MemoryGroupBuilder over that same DAO. It asserts
 * the row types of the result and which photo ids end up in each memory.
 */
package app.gallery

import app.gallery.GalleryTestEnv.DAY
import app.gallery.GalleryTestEnv.T0
import app.gallery.groups.MemoryGroupBuilder
import com.fenvaro.photos.gallery.data.bean.ImageItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupingRulesTest {

    @After
    fun finish() = GalleryTestEnv.finish()

    @Test
    fun memoriesAreRunsOfTenOrMorePhotosOfOnePlaceTakenAtMostADayApart() {
        GalleryTestEnv.device()
        val dao = GalleryTestEnv.start().appMediaDatabase.getMediaItemDao()
        // Counts up from 1 across all three runs, so every inserted photo has its own id.
        var id = 0
        fun photo(place: String, taken: Long) =
            ImageItem(++id).apply { dateTaken = taken; locality = place; address = place; filePath = "/card/$id.jpg" }
        // Lisbon: a photo a day for ten days, then after a four-day gap nine more; Porto: ten in ten minutes
        val lisbon = (0..9).map { photo("Lisbon", T0 + it * DAY) }
        // Days 13 to 21 give nine photos, one short of ten. The four-day gap after day 9 also
        // keeps them out of the first run.
        val tooFew = (13..21).map { photo("Lisbon", T0 + it * DAY) }
        // Porto's run starts 40 days after T0, which makes it the newest memory.
        val porto = (0..9).map { photo("Porto", T0 + 40 * DAY + it * 60_000L) }
        runBlocking(Dispatchers.IO) {
            dao.insertImages(lisbon + tooFew + porto)
            val groups = MemoryGroupBuilder(dao).buildMemoryGroups()
            // the title row, then the newest memory (shown wide) and the other
            assertEquals(listOf(5, 4, 3), groups.map { it.itemType })
            // Ids are sorted on both sides, so only membership is compared: Porto's ten first,
            // then Lisbon's first ten, and none of the nine later Lisbon photos.
            assertEquals(listOf(porto, lisbon).map { run -> run.map { it.mediaStoreId }.sorted() },
                groups.drop(1).map { group -> group.data.map { it.mediaStoreId }.sorted() })
        }
    }
}
