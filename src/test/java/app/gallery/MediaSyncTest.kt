package app.gallery

import android.content.ContentValues
import android.location.Address
import android.location.Geocoder
import android.provider.MediaStore
import app.gallery.GalleryTestEnv.DAY
import app.gallery.GalleryTestEnv.T0
import app.gallery.GalleryTestEnv.add
import app.gallery.GalleryTestEnv.app
import app.gallery.GalleryTestEnv.camera
import app.gallery.GalleryTestEnv.jpeg
import app.gallery.GalleryTestEnv.waitFor
import app.storage.util.StoragePaths
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MediaSyncTest.PlaceGeocoder::class])
class MediaSyncTest {

    /** Geocoder backend for the test: Lisbon for coordinates west of Greenwich, else nothing. */
    @Implements(Geocoder::class)
    class PlaceGeocoder {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
            if (longitude >= 0) return emptyList()
            return listOf(Address(Locale.US).apply {
                setAddressLine(0, "Praça do Comércio, Lisboa"); adminArea = "Lisboa"; locality = "Lisbon"; countryName = "Portugal"
            })
        }
    }

    @After
    fun finish() = GalleryTestEnv.finish()

    @Test
    fun syncsMediaStoreIntoTheCacheGroupsGeocodesAndFollowsChanges() {
        GalleryTestEnv.device()
        add(jpeg(File(camera, "a.jpg"), 38.71, -9.14), T0)
        add(jpeg(File(camera, "b.jpg")), T0 + 60_000)
        add(File(camera, "c.mp4").apply { writeBytes(ByteArray(64)) }, T0 - 3 * DAY)

        val repo = GalleryTestEnv.start()
        // CGallery.init ran at the start: its folders are set up for this app
        assertTrue(StoragePaths.getPrivateDirectory()!!.startsWith(GalleryTestEnv.app.filesDir.path))
        assertEquals(3, repo.getCachedItems().size)
        // grouped by day: two headers, the newest day first, with its two photos under it
        val headers = runBlocking { repo.provideTimeLineData() }.filterIsInstance<TimeLineGroupItem>()
        assertEquals(listOf(2, 1), headers.map { it.itemCount })
        // grouped by album: the camera folder holds the three items
        val album = repo.findAlbumByName(camera.path)!!
        assertEquals(2, album.imageCount)
        assertEquals(1, album.videoCount)
        // the place of a.jpg is read from its EXIF position through the Geocoder
        waitFor { runBlocking { repo.provideLocalityData() }.any { it.title == "Lisbon" } }

        // a new photo reaches the cache through the MediaStore observer
        add(jpeg(File(camera, "d.jpg")), T0 + DAY)
        waitFor { repo.getCachedItems().any { it.displayName == "d.jpg" } }
        assertEquals("d.jpg", repo.getCachedItems().first().displayName)
    }

    @Test
    fun aFeaturedPhotoAndVideoLabelledWithTheirFeaturedLabelStayFeaturedWhenTheMediaStoreChangesThem() {
        GalleryTestEnv.device()
        val photo = add(jpeg(File(camera, "a.jpg")), T0)
        val video = add(File(camera, "v.mp4").apply { writeBytes(ByteArray(64)) }, T0 - DAY)
        val repo = GalleryTestEnv.start()
        val dao = repo.appMediaDatabase.getMediaItemDao()
        // featured in 2025, and labelled "2025" by the user
        runBlocking(Dispatchers.IO) {
            dao.insertFeaturedImages(dao.getAllImages().map { FeaturedImageItem(it).apply { featuredLabel = "2025" } })
            dao.insertFeaturedVideos(dao.getAllVideos().map { FeaturedVideoItem(it).apply { featuredLabel = "2025" } })
        }
        repo.getCachedItems().forEach { runBlocking { repo.addLabel(it, "2025") } }

        // both are edited on the device: their MediaStore rows get a new modification time
        val modified = T0 / 1000 + 60
        listOf(photo, video).forEach {
            app.contentResolver.update(it, ContentValues().apply { put(MediaStore.MediaColumns.DATE_MODIFIED, modified) }, null, null)
        }
        val photoId = photo.lastPathSegment!!.toInt()
        val videoId = video.lastPathSegment!!.toInt()
        waitFor {
            runBlocking(Dispatchers.IO) { dao.getImage(photoId)?.modifiedTime == modified && dao.getVideo(videoId)?.modifiedTime == modified }
        }
        // the sync that wrote them holds the gallery's lock until it is done with the featured rows
        runBlocking { repo.provideTimeLineData() }
        runBlocking(Dispatchers.IO) {
            assertEquals("2025", dao.getFeaturedImage(photoId)?.featuredLabel)
            assertEquals("2025", dao.getFeaturedVideo(videoId)?.featuredLabel)
        }
    }
}
