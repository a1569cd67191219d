package app.gallery

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.media.ExifInterface
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import app.gallery.repo.GalleryRepository
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.Locale
import javax.imageio.ImageIO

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

    @Test
    fun syncsMediaStoreIntoTheCacheGroupsGeocodesAndFollowsChanges() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        val resolver = app.contentResolver
        val camera = File(Environment.getExternalStorageDirectory(), "DCIM/Camera").apply { mkdirs() }
        val day = 86_400_000L
        val t0 = 1_700_000_000_000L
        FakeMediaStore.add(resolver, jpeg(File(camera, "a.jpg"), 38.71, -9.14), t0)
        FakeMediaStore.add(resolver, jpeg(File(camera, "b.jpg"), 0.0, 0.0), t0 + 60_000)
        FakeMediaStore.add(resolver, File(camera, "c.mp4").apply { writeBytes(ByteArray(64)) }, t0 - 3 * day)

        val repo = GalleryRepository.obtain(app)
        waitFor { !repo.isLoading() && repo.getCachedItems().size == 3 }

        // grouped by day: two headers, the newest day first, with its two photos under it
        val timeline = runBlocking { repo.provideTimeLineData() }
        val headers = timeline.filterIsInstance<TimeLineGroupItem>()
        assertEquals(2, headers.size)
        assertEquals(2, headers[0].sortOrder)
        // grouped by album: the camera folder holds the three items
        val album = repo.findAlbumByName(camera.path)!!
        assertEquals(2, album.imageCount)
        assertEquals(1, album.videoCount)
        // the place of a.jpg is read from its EXIF position through the Geocoder
        waitFor { runBlocking { repo.provideLocalityData() }.any { it.title == "Lisbon" } }

        // a new photo reaches the cache through the MediaStore observer
        FakeMediaStore.add(resolver, jpeg(File(camera, "d.jpg"), 0.0, 0.0), t0 + day)
        waitFor { repo.getCachedItems().any { it.displayName == "d.jpg" } }
        assertTrue(repo.getCachedItems().first().displayName == "d.jpg")
    }

    companion object {
        fun jpeg(file: File, latitude: Double, longitude: Double): File {
            ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", file)
            if (latitude != 0.0 || longitude != 0.0) {
                ExifInterface(file.path).apply {
                    setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(latitude))
                    setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, if (latitude < 0) "S" else "N")
                    setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(longitude))
                    setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, if (longitude < 0) "W" else "E")
                    saveAttributes()
                }
            }
            return file
        }

        private fun dms(value: Double): String {
            val seconds = Math.round(Math.abs(value) * 3600 * 100)
            return "${seconds / 360000}/1,${seconds / 6000 % 60}/1,${seconds % 6000}/100"
        }

        fun waitFor(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
        }
    }
}
