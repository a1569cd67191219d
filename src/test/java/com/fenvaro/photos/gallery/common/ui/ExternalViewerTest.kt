/*
 * Checks that an outside view request for a JPEG resolves to ActionViewActivity, and that the
 * viewer it opens shows the photo, its time and a share button that works. The test resolves the
 * intent through the package manager, builds that activity from the same intent, waits for its
 * views and then follows the share click to the intent it starts.
 */
package com.fenvaro.photos.gallery.common.ui

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.gallery.GalleryTestEnv
import app.gallery.GalleryTestEnv.T0
import app.gallery.GalleryTestEnv.add
import app.gallery.GalleryTestEnv.camera
import app.gallery.GalleryTestEnv.jpeg
import app.gallery.GalleryTestEnv.waitFor
import app.storage.util.DateUtils
import com.fenvaro.photos.gallery.common.R
import com.fenvaro.photos.gallery.common.ui.detail.ActionViewActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExternalViewerTest {

    @After
    fun finish() = GalleryTestEnv.finish()

    @Test
    fun anImageViewIntentOpensTheViewerWhichSharesIt() {
        GalleryTestEnv.device()
        val photo = add(jpeg(File(camera, "a.jpg")), T0)

        val view = Intent(Intent.ACTION_VIEW).setDataAndType(photo, "image/jpeg")
        // resolveActivity with flags 0 must find a match; the !! fails the test if nothing handles
        // image/jpeg.
        val resolved = GalleryTestEnv.app.packageManager.resolveActivity(view, 0)!!
        assertEquals(ActionViewActivity::class.java.name, resolved.activityInfo.name)

        // Robolectric builds the activity from the intent it is given, so the resolved class is
        // set on it before building.
        view.setClassName(GalleryTestEnv.app, resolved.activityInfo.name)
        val activity = Robolectric.buildActivity(ActionViewActivity::class.java, view).setup().get()
        val bottomBar = activity.findViewById<View>(R.id.bottom_bar)
        // Loading is asynchronous, so both the bottom bar and the pager image must be visible
        // before the subtitle is read.
        waitFor { bottomBar.visibility == View.VISIBLE && activity.findViewById<View>(R.id.iv_pager_image).visibility == View.VISIBLE }
        assertEquals(DateUtils.formatTime(T0), activity.findViewById<AppCompatTextView>(R.id.tv_subtitle).text.toString())

        activity.findViewById<View>(R.id.detail_share).performClick()
        // Share starts a chooser, and the ACTION_SEND intent is the one wrapped in its
        // EXTRA_INTENT.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Only the last path segments are compared, so the shared Uri needs only to end like the
        // MediaStore one.
        assertEquals(photo.lastPathSegment, send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment)
    }
}
