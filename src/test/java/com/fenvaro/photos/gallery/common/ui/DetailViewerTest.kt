package com.fenvaro.photos.gallery.common.ui

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.provider.MediaStore
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import app.gallery.FakeMediaStore
import app.gallery.GalleryTestEnv
import app.gallery.GalleryTestEnv.T0
import app.gallery.GalleryTestEnv.add
import app.gallery.GalleryTestEnv.camera
import app.gallery.GalleryTestEnv.jpeg
import app.gallery.GalleryTestEnv.waitFor
import com.fenvaro.photos.gallery.common.R
import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity
import com.fenvaro.photos.gallery.common.ui.detail.MediaInfoFragment
import com.fenvaro.photos.gallery.common.widget.BottomControlBar
import gallery.facade.CGallery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DetailViewerTest {

    /** The test MediaStore, also answering the requests that ask the user (trash, delete, write). */
    class RequestMediaStore : FakeMediaStore() {
        companion object {
            var lastMethod: String? = null
        }

        override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
            lastMethod = method
            val pending = PendingIntent.getActivity(context, 0, Intent(method), PendingIntent.FLAG_IMMUTABLE)
            return Bundle().apply { putParcelable("result", pending) }
        }
    }

    @Test
    fun swipesSharesShowsInfoFavouritesAndDeletesInTheCameraAlbum() {
        GalleryTestEnv.device()
        Robolectric.setupContentProvider(RequestMediaStore::class.java, MediaStore.AUTHORITY)
        add(jpeg(File(camera, "a.jpg")), T0)
        val b = add(jpeg(File(camera, "b.jpg")), T0 + 1000)
        add(jpeg(File(camera, "c.jpg")), T0 + 2000)
        val repo = GalleryTestEnv.start()

        // the camera home's last-photo thumbnail
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(CGallery.go2DetailNoPri(home, b, camera.path))
        var intent: Intent? = null
        waitFor { shadowOf(home).nextStartedActivity?.also { intent = it } != null }
        val activity = Robolectric.buildActivity(GalleryDetailActivity::class.java, intent!!).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.detail_view_pager)
        val toolbar = activity.findViewById<Toolbar>(R.id.cgallery_detail_toolbar)
        val bar = activity.findViewById<BottomControlBar>(R.id.detail_bottom_bar)
        waitFor { pager.adapter?.itemCount == 3 }
        assertEquals(1, pager.currentItem)
        assertEquals("b.jpg", toolbar.title)

        pager.setCurrentItem(2, false)
        waitFor { toolbar.title == "a.jpg" }
        assertEquals("a.jpg", bar.mediaItem!!.displayName)

        bar.findViewById<android.view.View>(R.id.layout_cgallery_detail_share).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(bar.mediaItem!!.getMediaUri(activity), send.getParcelableExtra(Intent.EXTRA_STREAM))

        bar.findViewById<android.view.View>(R.id.layout_cgallery_detail_favorite).performClick()
        waitFor { repo.getCachedItems().first { it.displayName == "a.jpg" }.isFavorite }

        // the bar's "more" menu, entry "details"
        val menu = androidx.appcompat.widget.PopupMenu(activity, bar).apply { inflate(R.menu.menu_detail_more) }.menu
        bar.onMenuItemClick(menu.findItem(R.id.cgallery_detail_action_info))
        waitFor { activity.supportFragmentManager.fragments.first().childFragmentManager.findFragmentByTag("MediaInfoFragment") != null }
        val info = activity.supportFragmentManager.fragments.first().childFragmentManager
            .findFragmentByTag("MediaInfoFragment") as MediaInfoFragment
        assertEquals("a.jpg", info.requireView().findViewById<TextView>(R.id.name).text.toString())
        assertTrue(info.requireView().findViewById<TextView>(R.id.size).text.isNotEmpty())
        info.dismiss()

        // delete to the recycle bin: the system asks first, then the item leaves the pager
        bar.findViewById<android.view.View>(R.id.layout_cgallery_detail_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.confirm).performClick()
        val request = shadowOf(activity).lastIntentSenderRequest
        assertEquals("create_trash_request", RequestMediaStore.lastMethod)
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null)
        waitFor { pager.adapter?.itemCount == 2 }
        waitFor { repo.getCachedItems().none { it.displayName == "a.jpg" } }
    }
}
