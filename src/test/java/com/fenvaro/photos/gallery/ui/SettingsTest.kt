/*
 * One test goes through the home activity's settings page. It sets a 5 second slideshow interval,
 * turns screen flip off, opens four rows that start activities, and finally switches to the dark
 * theme. Each choice is checked against both the on-screen text or window state and the stored
 * preference. Screen flip is checked again on a newly built activity. The theme change comes last
 * because it recreates the activity, and the controller kept at the start is then used to reach
 * the new instance.
 */
package com.fenvaro.photos.gallery.ui

import android.content.pm.ActivityInfo
import android.widget.EditText
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import app.gallery.GalleryTestEnv
import app.gallery.GalleryTestEnv.waitFor
import app.prefs.AppPreferences
import app.util.ThemeManager
import com.fenvaro.photos.gallery.common.R
import com.fenvaro.photos.gallery.common.widget.slider.SlideShowSettings
import net.fenvaro.android.xmlparser.PrivacyActivity
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @After
    fun finish() = GalleryTestEnv.finish()

    @Test
    fun savesAndAppliesTheSlideshowScreenFlipAndThemeAndOpensTheStandIns() {
        GalleryTestEnv.device()
        GalleryTestEnv.start()
        // The controller is kept because the theme change replaces the activity, and
        // controller.get() is what later returns the new instance.
        val controller = Robolectric.buildActivity(GalleryHomeActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<View>(R.id.btn_setting).performClick()
        // Waits until the settings page has been inflated into the activity before any row is
        // clicked.
        waitFor { activity.findViewById<View>(R.id.setting_theme_layout) != null }
        fun click(id: Int) = activity.findViewById<View>(id).performClick()

        // slideshow every 5 s
        click(R.id.setting_slide_show_layout)
        // This is the dialog that the slideshow row just opened.
        val slideshow = ShadowDialog.getLatestDialog()
        slideshow.findViewById<EditText>(R.id.cgallery_slide_show_time_input).setText("5")
        slideshow.findViewById<View>(R.id.cgallery_slide_show_confirm).performClick()
        assertEquals("5s", activity.findViewById<TextView>(R.id.setting_slide_show_content).text.toString())
        // The stored interval must match the "5s" label, so both the UI and SlideShowSettings see
        // the value 5.
        assertEquals(5, SlideShowSettings.getInstance(activity).getIntervalTime())

        // screen flip off: the screen keeps portrait
        click(R.id.setting_screen_flip_layout)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Item 0 of the flip dialog stores 0 and locks the current activity to portrait.
        assertEquals(0, AppPreferences.Companion.getInstance(activity).screenFlip)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        // and the next start keeps it
        val next = Robolectric.buildActivity(GalleryHomeActivity::class.java).setup().get()
        // A freshly built activity reads the stored value, so it is also portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, next.requestedOrientation)

        // rate, privacy, update and feedback go through the promotion stand-in
        for (row in listOf(R.id.setting_rate_layout, R.id.setting_privacy_layout, R.id.setting_update_layout, R.id.setting_feedback_layout)) click(row)
        // The sequence stops at the first null. The started activities come back newest first, and
        // reversed() restores click order: rate, privacy, update, feedback. That is why index 1 is
        // privacy and index 3 is feedback.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList().reversed()
        // Each of the four rows starts exactly one activity.
        assertEquals(4, started.size)
        assertEquals(PrivacyActivity::class.java.name, started[1].component!!.className)
        assertEquals(FeedbackActivity::class.java.name, started[3].component!!.className)

        // dark theme: saved, and the recreated screen is dark
        // AppCompat recreates every live activity on a night-mode change: those of earlier tests in this JVM are not ours
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null)
            as MutableCollection<WeakReference<AppCompatDelegate>>).removeAll { it.get() !== activity.delegate }
        // The theme row is clicked only after the delegate set has been narrowed to this activity.
        click(R.id.setting_theme_layout)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // Item 1 of the theme dialog stores 1.
        assertEquals(1, AppPreferences.Companion.getInstance(activity).theme)
        // The recreation is complete once the controller holds another activity or the old one is
        // destroyed.
        waitFor { controller.get() !== activity || activity.isDestroyed }
        try {
            assertTrue(ThemeManager.factory.getOrCreate(controller.get()).isNightMode)
        } finally {
            // Placed in finally, so applyNightMode(-1) runs whether or not the assertion passes,
            // before other tests in this JVM.
            ThemeManager.factory.getOrCreate(controller.get()).applyNightMode(-1)
        }
    }
}
