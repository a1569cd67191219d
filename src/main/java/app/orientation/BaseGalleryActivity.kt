/*
 * Base activity that, on Android 8.0, clears a fixed orientation from translucent or floating
 * windows before super.onCreate runs. When storage permission is granted, it then sets up storage
 * directories and the gallery repository. It caches the night-mode flag at creation and offers
 * helpers for orientation, landscape full screen, the system auto-rotate setting and bar colours.
 */
package app.orientation

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.gallery.repo.GalleryRepository
import app.storage.api.AppIdProvider
import app.storage.util.StoragePaths
import app.util.StoragePermissionHelper
import app.util.ThemeManager

open class BaseGalleryActivity : AppCompatActivity() {
    private var darkMode = false

    // Clears the screen orientation held in Activity.mActivityInfo through reflection.
    private fun resetScreenOrientation() {
        // Any reflection failure is printed and ignored, leaving the declared orientation in
        // place.
        try {
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            val ai = field[this] as ActivityInfo
            ai.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            field.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isWindowTranslucent(): Boolean {
        var result = false
        var windowStyle: TypedArray? = null
        try {
            // Reads the platform's internal Window attribute set and passes it to the hidden
            // ActivityInfo check. Any failure leaves the result false, so no reset happens.
            val clazz = Class.forName("com.android.internal.R\$styleable")
            val styleableRes = clazz.getField("Window")[null]
            windowStyle = obtainStyledAttributes(styleableRes as IntArray)
            val isTranslucentOrFloating = ActivityInfo::class.java.getMethod(
                "isTranslucentOrFloating", TypedArray::class.java
            )
            isTranslucentOrFloating.isAccessible = true
            result = isTranslucentOrFloating.invoke(null, windowStyle) as Boolean
            isTranslucentOrFloating.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Recycled in finally so the styled attributes are released even when a reflective
            // call throws.
            windowStyle?.recycle()
        }
        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // On API 26 a translucent or floating window gets its orientation reset before creation.
        if (Build.VERSION.SDK_INT == 26) {
            if (isWindowTranslucent()) {
                resetScreenOrientation()
            }
        }
        // The reset must come first, because Android 8.0 rejects a fixed orientation on a
        // translucent window inside super.onCreate.
        super.onCreate(savedInstanceState)
        // Without storage permission, neither the directories nor the repository are set up here.
        if (StoragePermissionHelper.INSTANCE.hasStoragePermissions(this)) {
            // Directories come from the Application only when it implements AppIdProvider;
            // otherwise null is passed.
            if (application is AppIdProvider) {
                StoragePaths.initDirectories(application, application as AppIdProvider)
            } else {
                StoragePaths.initDirectories(application, null)
            }
            GalleryRepository.obtain(application)
        }

        // Read once per creation; isDarkMode returns this cached value.
        darkMode = ThemeManager.factory.getOrCreate(this).isNightMode
    }

    override fun onStart() {
        super.onStart()
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun setOrientationMode(mode: Int) {
        // 0 locks portrait, 1 locks landscape, and any other value follows the user's rotation
        // preference.
        requestedOrientation = when (mode) {
            0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            1 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_USER
        }
    }

    fun isAutoRotateOn(): Int {
        // Returns the system setting: 1 when auto-rotate is on, and 0 when it is off or missing.
        return Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
    }

    fun isDarkMode(): Boolean = darkMode

    /** Tints the status and navigation bars with the chosen theme colour. */
    fun applyThemeColor(color: Int) {
        window.statusBarColor = color
        window.navigationBarColor = color
    }
}
