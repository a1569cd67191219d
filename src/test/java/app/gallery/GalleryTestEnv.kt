package app.gallery

import app.gallery.datasync.MediaStoreObserver
import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.AsyncTask
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.params.StreamConfiguration
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.ExifInterface
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import app.gallery.repo.DataRepository
import app.gallery.repo.GalleryRepository
import org.greenrobot.eventbus.EventBus
import androidx.core.content.FileProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import app.prefs.AppPreferences
import com.fenvaro.hdcamera.CameraPreferences
import app.storage.util.StoragePaths
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowEnvironment
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.concurrent.ExecutorService
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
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
        // the camera's settings and the file provider's roots are the app's, not an earlier test's
        CameraPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // the main thread's animation clock is this test's: an earlier test's last frame time held the
        // frames of animations (a pager's smooth scroll) until the clock caught up with it
        (AnimationUtils::class.java.getDeclaredField("sAnimationState").apply { isAccessible = true }.get(null) as ThreadLocal<*>).remove()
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
        // and so is the default EventBus: its main-thread poster stays "active" for good when the
        // previous test ended with its message still queued, and then delivers nothing more
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, app.packageName + ".androidx-startup")
    }

    /**
     * Ends a test as a user leaves the app, so that none of its work runs into Robolectric's reset
     * or into the next test: each screen still open is paused, stopped and destroyed as
     * ActivityController does it (its window removed), the camera threads have closed their
     * cameras and ended, the AsyncTasks have run, and WorkManager's executor is shut once its
     * workers are done (the next test's startup makes a new WorkManager).
     */
    fun finish() {
        val monitor = ActivityLifecycleMonitorRegistry.getInstance()
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        val stop = Activity::class.java.getDeclaredMethod("performStop", Boolean::class.javaPrimitiveType, String::class.java)
            .apply { isAccessible = true }
        shadowOf(Looper.getMainLooper()).runPaused {
            monitor.getActivitiesInStage(Stage.RESUMED).forEach { instrumentation.callActivityOnPause(it) }
            listOf(Stage.STARTED, Stage.RESTARTED, Stage.PAUSED).flatMap { monitor.getActivitiesInStage(it) }
                .forEach { stop.invoke(it, true, "finish()") }
            listOf(Stage.CREATED, Stage.STOPPED).flatMap { monitor.getActivitiesInStage(it) }.forEach { activity ->
                instrumentation.callActivityOnDestroy(activity)
                activity.window.peekDecorView()?.takeIf { it.parent != null }?.let { activity.windowManager.removeViewImmediate(it) }
            }
        }
        // a released camera's thread closes the camera device, then its looper quits
        Thread.getAllStackTraces().keys.filter { it.name == "Thread-Camera2Advance" }.forEach {
            it.join(30_000)
            check(!it.isAlive) { "a camera thread still runs" }
        }
        FutureTask<Unit> { }.also { AsyncTask.SERIAL_EXECUTOR.execute(it) }.get(30, TimeUnit.SECONDS)
        (WorkManagerImpl.getInstance()?.configuration?.executor as ExecutorService?)?.run {
            shutdown()
            check(awaitTermination(30, TimeUnit.SECONDS)) { "WorkManager's workers still run" }
        }
    }

    /**
     * The device's back camera, as camera2 lists it through the shadow camera manager: sensor
     * turned 90 degrees, a flash, JPEG and preview sizes of 4:3 and 16:9.
     */
    fun camera() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val shadow = shadowOf(characteristics)
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        // 0x21 is the HAL's JPEG (blob) format, 0x22 the one of preview surfaces
        val sizes = listOf(640 to 480, 640 to 360, 320 to 240, 320 to 180)
        val outputs = sizes.flatMap { (w, h) -> listOf(0x21, 0x22).map { StreamConfiguration(it, w, h, false) } }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMap(outputs.toTypedArray(),
            arrayOf(), arrayOf(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, false))
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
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
    /** A finger's tap on the middle of the view, given to the window where the view is laid out. */
    @JvmStatic
    fun tapOnScreen(view: View) {
        check(view.isShown && view.width > 0 && view.height > 0) { "not on the window: $view" }
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val t = SystemClock.uptimeMillis()
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }
}
