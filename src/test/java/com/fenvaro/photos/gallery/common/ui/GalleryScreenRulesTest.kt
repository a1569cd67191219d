/*
 * Covers two rules for screens outside the home. A single ACTION_PICK for images ends the select
 * screen with the tapped photo's Uri, and a looped reverse slideshow wraps around. The first test
 * drives CGallerySelectActivity on the test device. The second runs SlideshowController alone on a
 * bare ViewPager2 with three blank pages and advances the main looper by hand.
 */
package com.fenvaro.photos.gallery.common.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.gallery.GalleryTestEnv
import app.gallery.GalleryTestEnv.T0
import app.gallery.GalleryTestEnv.add
import app.gallery.GalleryTestEnv.camera
import app.gallery.GalleryTestEnv.jpeg
import app.gallery.GalleryTestEnv.waitFor
import com.fenvaro.photos.gallery.common.R
import com.fenvaro.photos.gallery.common.ui.detail.SlideshowController
import com.fenvaro.photos.gallery.common.ui.picker.CGallerySelectActivity
import com.fenvaro.photos.gallery.common.widget.slider.SlideShowSettings
import com.fenvaro.photos.gallery.data.bean.ImageItem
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
class GalleryScreenRulesTest {

    @After
    fun finish() = GalleryTestEnv.finish()

    @Test
    fun anOutsidePickOfAnImageReturnsTheOnePickedUriAsTheResultData() {
        GalleryTestEnv.device()
        add(jpeg(File(camera, "a.jpg")), T0)
        // b is newer than a, so in the newest-first grid it sits at position 0, which is the item
        // clicked below.
        val b = add(jpeg(File(camera, "b.jpg")), T0 + 1000)
        GalleryTestEnv.start()

        val pick = Intent(Intent.ACTION_PICK).setType("image/*")
        pick.setClass(GalleryTestEnv.app, CGallerySelectActivity::class.java)
        val activity = Robolectric.buildActivity(CGallerySelectActivity::class.java, pick).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.cgallery_media_list)
        // Waiting until position 1 is laid out also means both items have loaded.
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        // one pick ends the picker at once: no "next" bar for a single item
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cgallery_select_multi_layout).visibility)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // The activity must have set its result as soon as the single item was tapped.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(b.lastPathSegment, shadowOf(activity).resultIntent.data!!.lastPathSegment)
    }

    @Test
    fun aLoopedReverseSlideshowWrapsFromTheFirstItemToTheLast() {
        val app = GalleryTestEnv.app
        // SlideShowSettings is a shared instance, so the finally block turns loop and reverse back
        // off for later tests.
        val settings = SlideShowSettings.getInstance(app)
        settings.setLoop(true)
        settings.setReversePlayback(true)
        try {
            val pager = ViewPager2(app)
            // Three full-size empty pages give the pager something to scroll through without
            // loading any images.
            pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(View(parent.context).apply {
                        layoutParams = ViewGroup.LayoutParams(-1, -1)
                    }) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
                override fun getItemCount() = 3
            }
            val items = listOf(ImageItem(1), ImageItem(2), ImageItem(3))
            // The controller gets the settings, the pager and one item per page, and null as its
            // last argument.
            val controller = SlideshowController(settings, pager, items, null)
            controller.start()
            // Each pass moves the main looper's clock on by 3 seconds, which is one slideshow
            // step, and records the page reached.
            val steps = (1..4).map {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
                pager.currentItem
            }
            controller.stop()
            // In reverse, page 0 wraps to 2, then goes to 1 and 0, and wraps to 2 again, so four
            // steps give 2, 1, 0, 2.
            assertEquals(listOf(2, 1, 0, 2), steps)
        } finally {
            settings.setLoop(false)
            settings.setReversePlayback(false)
        }
    }
}
