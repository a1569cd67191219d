/*
 * Checks slideshow stepping in the detail viewer. Started from the detail bar's more menu, the
 * slideshow moves one page per interval and ends on the last item. With shuffle on, it leaves the
 * first of two photos shown. Each test opens GalleryDetailActivity on a photo's Uri, waits for the
 * pager's adapter, passes the slideshow menu item straight to BottomControlBar and drives time
 * through the main looper.
 */
package com.fenvaro.photos.gallery.common.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.gallery.GalleryTestEnv
import app.gallery.GalleryTestEnv.T0
import app.gallery.GalleryTestEnv.add
import app.gallery.GalleryTestEnv.camera
import app.gallery.GalleryTestEnv.jpeg
import app.gallery.GalleryTestEnv.waitFor
import com.fenvaro.photos.gallery.common.R
import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity
import com.fenvaro.photos.gallery.common.widget.BottomControlBar
import com.fenvaro.photos.gallery.common.widget.slider.SlideShowSettings
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SlideshowTest {

    @After
    fun finish() = GalleryTestEnv.finish()

    @Test
    fun slideshowStepsThroughTheItemsAndStopsAtTheLast() {
        GalleryTestEnv.device()
        add(jpeg(File(camera, "a.jpg")), T0)
        add(jpeg(File(camera, "b.jpg")), T0 + 1000)
        // c is the newest of the three, so when the viewer opens on it the pager starts at
        // position 0.
        val c = add(jpeg(File(camera, "c.jpg")), T0 + 2000)
        GalleryTestEnv.start()

        val intent = Intent(GalleryTestEnv.app, GalleryDetailActivity::class.java).setData(c)
        val activity = Robolectric.buildActivity(GalleryDetailActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.detail_view_pager)
        val bar = activity.findViewById<BottomControlBar>(R.id.detail_bottom_bar)
        waitFor { pager.adapter?.itemCount == 3 }
        assertEquals(0, pager.currentItem)

        // The menu is inflated only to get a MenuItem with the slideshow id to hand to the bar's
        // click handler.
        val menu = androidx.appcompat.widget.PopupMenu(activity, bar).apply { inflate(R.menu.menu_detail_more) }.menu
        bar.onMenuItemClick(menu.findItem(R.id.cgallery_detail_action_slideShow))
        // Starting the slideshow hides the bottom bar.
        assertEquals(View.GONE, bar.visibility)
        val looper = shadowOf(Looper.getMainLooper())
        // one step every 3 seconds (the default interval)
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(1, pager.currentItem)
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(2, pager.currentItem)
        // The third interval finds no next page, so the position stays at 2. The bar coming back
        // shows that the slideshow stopped rather than wrapped.
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(2, pager.currentItem)
        assertEquals(View.VISIBLE, bar.visibility)
    }

    @Test
    fun shuffledSlideshowOfTwoPhotosMovesOnFromTheSecond() {
        GalleryTestEnv.device()
        val a = add(jpeg(File(camera, "a.jpg")), T0)
        add(jpeg(File(camera, "b.jpg")), T0 + 1000)
        GalleryTestEnv.start()
        // isRandom lives on the shared settings instance and is turned back off in finally.
        val settings = SlideShowSettings.getInstance(GalleryTestEnv.app).apply { isRandom = true }
        try {
            val intent = Intent(GalleryTestEnv.app, GalleryDetailActivity::class.java).setData(a)
            val activity = Robolectric.buildActivity(GalleryDetailActivity::class.java, intent).setup().get()
            val pager = activity.findViewById<ViewPager2>(R.id.detail_view_pager)
            val bar = activity.findViewById<BottomControlBar>(R.id.detail_bottom_bar)
            waitFor { pager.adapter?.itemCount == 2 }
            // Listed newest first, a sits at position 1 of the two.
            assertEquals(1, pager.currentItem)
            val menu = androidx.appcompat.widget.PopupMenu(activity, bar).apply { inflate(R.menu.menu_detail_more) }.menu
            bar.onMenuItemClick(menu.findItem(R.id.cgallery_detail_action_slideShow))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            // With two items, the one step can only land on the other page, position 0.
            assertEquals(0, pager.currentItem)
        } finally {
            settings.isRandom = false
        }
    }
}
