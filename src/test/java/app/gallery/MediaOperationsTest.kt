/*
 * Exercises the repository's media operations against FakeMediaStore and real files on the
 * emulated card. These are moving and copying into albums, renaming, favourites and labels, the
 * system trash and deletion, and the private folder. startWith prepares the device, registers one
 * photo in Trips and the named photos in the camera folder, then starts the repository, so each
 * test begins with its media already listed. Steps the system would carry out are done here
 * through the content resolver, and setTrashed flips a row's trash flag as a trash or restore
 * request would.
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
import app.gallery.GalleryTestEnv.waitFor
import app.storage.util.StoragePaths
import com.fenvaro.photos.gallery.data.bean.MediaItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaOperationsTest {
    /**
     * A getter, so the path is read from StoragePaths on each use, after device() has set up the
     * card.
     */
    private val trips get() = File(StoragePaths.getPicturesDirectory(), "Trips")

    /**
     * The Trips photo is taken a day before T0, and the camera photos follow a minute apart from
     * T0: a.jpg at T0 and b.jpg at T0 + 60_000.
     */
    private fun startWith(vararg names: String): app.gallery.repo.GalleryRepository {
        GalleryTestEnv.device()
        add(jpeg(File(trips, "t.jpg")), T0 - DAY)
        names.forEachIndexed { i, name -> add(jpeg(File(camera, name)), T0 + i * 60_000L) }
        return GalleryTestEnv.start()
    }

    /**
     * Finds an item in the repository's cache by display name. first throws if none matches.
     */
    private fun app.gallery.repo.GalleryRepository.item(name: String): MediaItem =
        getCachedItems().first { it.displayName == name }

    @After
    fun finish() = GalleryTestEnv.finish()

    @Test
    fun movesAndCopiesIntoAnAlbum() {
        val repo = startWith("a.jpg", "b.jpg")
        val album = repo.findAlbumByName(trips.path)!!
        val moved = runBlocking { repo.move2ExistAlbum(album, mutableListOf(repo.item("a.jpg")), null) }
        // The moved item's path now points into Trips, and the camera copy is gone.
        assertEquals(File(trips, "a.jpg").path, moved[1].single().filePath)
        assertFalse(File(camera, "a.jpg").exists())
        runBlocking { repo.copy2ExistAlbum(album, mutableListOf(repo.item("b.jpg")), null) }
        assertTrue(File(trips, "b.jpg").exists() && File(camera, "b.jpg").exists())
        runBlocking { repo.copy2NewAlbum("Kept", mutableListOf(repo.item("b.jpg")), null) }
        // Trips then holds t.jpg, a.jpg and b.jpg, three images. The cache holds five items: those
        // three, the camera's b.jpg and the copy in Kept. waitFor runs the main looper until both
        // counts are reached.
        waitFor { repo.findAlbumByName(trips.path)?.imageCount == 3 && repo.getCachedItems().size == 5 }
    }

    @Test
    fun renamesFavouritesAndLabels() {
        val repo = startWith("a.jpg", "b.jpg")
        // renameItem gets both the new name and the full new path, and the file must move on disk
        // within the camera folder.
        val renamed = runBlocking { repo.renameItem(repo.item("a.jpg"), "sea.jpg", File(camera, "sea.jpg").path) }!!
        assertTrue(File(camera, "sea.jpg").exists() && !File(camera, "a.jpg").exists())
        // The returned item equals the one the cache now lists under the new name.
        assertEquals(renamed, repo.item("sea.jpg"))
        runBlocking { repo.add2Favorite(listOf(repo.item("b.jpg")), true, null) }
        assertEquals(listOf("b.jpg"), runBlocking { repo.provideFavoriteData(0) }.map { it.displayName })
        runBlocking { repo.addLabel(repo.item("b.jpg"), "holiday") }
        // The prefix holi finds the label holiday. Results are groups whose media lists are
        // flattened before comparing names.
        assertEquals(listOf("b.jpg"), runBlocking { repo.provideSearchData("holi") }.flatMap { it.mediaList }.map { it.displayName })
    }

    @Test
    fun trashesRestoresAndDeletes() {
        val repo = startWith("a.jpg", "b.jpg")
        // a photo that was viewed (its click count is kept on the cached item)
        val a = repo.item("a.jpg").apply { clickTimes = 2 }
        // the system's trash request moves the row to MediaStore's trash for 30 days
        setTrashed(a, true)
        // markMediaTrashed must take the item out of the cache and into the recycle bin data.
        runBlocking { repo.markMediaTrashed(listOf(a)) }
        assertFalse(repo.getCachedItems().any { it.displayName == "a.jpg" })
        assertEquals(listOf("a.jpg"), runBlocking { repo.provideRecycleBinData(0) }.map { it.displayName })
        // restored by the system, the observer brings it back
        setTrashed(a, false)
        // Clearing is_trashed notifies observers through FakeMediaStore, and waitFor runs the main
        // looper until the repository lists the item again.
        waitFor { repo.getCachedItems().any { it.displayName == "a.jpg" } }
        // deleted for good
        runBlocking { repo.deleteMediaForever(listOf(repo.item("b.jpg")), null) }
        // Deleting for good removes the file as well as the cache entry.
        assertFalse(File(camera, "b.jpg").exists())
        assertFalse(repo.getCachedItems().any { it.displayName == "b.jpg" })
    }

    @Test
    fun aTrashedFavouriteLeavesTheFavourites() {
        val repo = startWith("a.jpg", "b.jpg")
        runBlocking { repo.add2Favorite(listOf(repo.item("b.jpg")), true, null) }
        val b = repo.item("b.jpg")
        setTrashed(b, true)
        runBlocking { repo.markMediaTrashed(listOf(b)) }
        // A trashed favourite no longer appears among the favourites.
        assertTrue(runBlocking { repo.provideFavoriteData(0) }.isEmpty())
    }

    @Test
    fun findsALabelWhateverItsCase() {
        val repo = startWith("a.jpg")
        runBlocking { repo.addLabel(repo.item("a.jpg"), "Holiday") }
        // The label was stored capitalised and is still found with a lower-case query.
        assertEquals(listOf("a.jpg"), runBlocking { repo.provideSearchData("holiday") }.flatMap { it.mediaList }.map { it.displayName })
    }

    @Test
    fun movesIntoAndOutOfThePrivateFolder() {
        val repo = startWith("a.jpg")
        val a = repo.item("a.jpg")
        val hidden = runBlocking { repo.move2PrivateAlbum(listOf(a), null) }
        // the system's delete request removes the public copy, then the move is confirmed
        app.contentResolver.delete(a.baseUri, null, null)
        // Only after that delete is the move confirmed, with the items move2PrivateAlbum returned.
        runBlocking { repo.confirmMoveMediaToPrivate(hidden) }
        val private = runBlocking { repo.providePrivateData(0) }.single()
        // The private copy exists at privatePath even though the public file was deleted.
        assertTrue(File(private.privatePath!!).exists())
        val restored = runBlocking { repo.restoreFromPrivateAlbum(listOf(private), null) }.single()
        assertFalse(restored.privateFlag)
        // Restoring brings the file back to the camera folder and leaves the private list empty.
        assertTrue(File(camera, "a.jpg").exists())
        assertTrue(runBlocking { repo.providePrivateData(0) }.isEmpty())
    }

    @Test
    fun twoPhotosOfOneNameKeepTheirTypeInThePrivateFolder() {
        GalleryTestEnv.device()
        add(jpeg(File(camera, "a.jpg")), T0)
        add(jpeg(File(trips, "a.jpg")), T0 - DAY)
        val repo = GalleryTestEnv.start()
        runBlocking { repo.move2PrivateAlbum(repo.getCachedItems().filter { it.displayName == "a.jpg" }, null) }
        // Both photos are named a.jpg. The second gets (1) before the extension, a(1).jpg, so it
        // keeps its .jpg type.
        assertEquals(setOf("a.jpg", "a(1).jpg"), File(StoragePaths.getPrivateDirectory()!!).list()!!.toSet())
    }

    /**
     * Updates through the item URI, which FakeMediaStore matches whether the row is trashed or
     * not, so the same call both trashes and restores. The expiry is set 30 days ahead, in
     * seconds.
     */
    private fun setTrashed(item: MediaItem, trashed: Boolean) {
        app.contentResolver.update(item.baseUri, ContentValues().apply {
            put(MediaStore.MediaColumns.IS_TRASHED, if (trashed) 1 else 0)
            put(MediaStore.MediaColumns.DATE_EXPIRES, (System.currentTimeMillis() + 30 * DAY) / 1000)
        }, null, null)
    }
}
