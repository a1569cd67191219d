package app.gallery

import app.gallery.datasync.MediaStoreObserver
import android.Manifest
import android.app.Application
import android.media.ExifInterface
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import app.gallery.repo.DataRepository
import app.gallery.repo.GalleryRepository
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import app.prefs.AppPreferences
import app.storage.util.StoragePaths
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/**
 * Test helper: a device with storage permission, the test MediaStore and a camera folder, and the
 * gallery's process-wide singletons cleared (Robolectric keeps statics between tests).
 */
object GalleryTestEnv {
    const val DAY = 86_400_000L
    const val T0 = 1_700_000_000_000L

    val app: Application get() = RuntimeEnvironment.getApplication()
    val camera: File get() = File(Environment.getExternalStorageDirectory(), "DCIM/Camera")

    fun device() {
        // StoragePaths keeps the public folders of the first test that used it: every test
        // shares that card, emptied first.
        val sdcard = File(StoragePaths.getPicturesDirectory()).parentFile!!
        sdcard.deleteRecursively()
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath())
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard.toPath())
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        camera.mkdirs()
        GalleryRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        DataRepository.setInstance(null)
        AppPreferences.setInstance(null)
        // a change the previous test's app suppressed is not this one's
        MediaStoreObserver.setSuppressed(false)
    }

    /** The gallery as the app starts it: androidx.startup runs the initializers in the manifest. */
    fun start(): GalleryRepository {
        startup()
        val repo = GalleryRepository.obtain(app)
        waitFor { !repo.isLoading() }
        return repo
    }

    /** androidx.startup runs the manifest's initializers on this test's app, WorkManager's among them. */
    fun startup() {
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        // so are the constraint trackers (network, battery), which watch this app's services
        Trackers::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, app.packageName + ".androidx-startup")
    }

    fun add(file: File, dateTaken: Long) = FakeMediaStore.add(app.contentResolver, file, dateTaken)

    fun jpeg(file: File, latitude: Double = 0.0, longitude: Double = 0.0): File {
        file.parentFile.mkdirs()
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

    /** Runs the main looper (advancing its clock) until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }
}
