package com.fenvaro.photos.gallery.common.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.gallery.GalleryTestEnv
import app.gallery.GalleryTestEnv.T0
import app.gallery.GalleryTestEnv.add
import app.gallery.GalleryTestEnv.camera
import app.gallery.GalleryTestEnv.jpeg
import app.gallery.GalleryTestEnv.waitFor
import com.fenvaro.photos.gallery.common.R
import com.fenvaro.photos.gallery.common.ui.picker.CGallerySelectActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PickerTest {

    @Test
    fun picksPhotosAndReturnsTheirUrisInPickOrder() {
        GalleryTestEnv.device()
        val a = add(jpeg(File(camera, "a.jpg")), T0)
        val b = add(jpeg(File(camera, "b.jpg")), T0 + 1000)
        add(jpeg(File(camera, "c.jpg")), T0 + 2000)
        GalleryTestEnv.start()

        // what CGallery.selectFromActivity sends: photos only, 1 to 3 of them
        val intent = Intent(GalleryTestEnv.app, CGallerySelectActivity::class.java)
            .setAction("cgallery.intent.action.SELECT")
            .putExtras(Bundle().apply {
                putInt("key-media-type", 1)
                putInt("key-max-picked", 3)
                putInt("key-min-picked", 1)
                putBoolean("key-video-contain-4k", true)
            })
        val activity = Robolectric.buildActivity(CGallerySelectActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.cgallery_media_list)
        waitFor { (list.adapter?.itemCount ?: 0) == 3 && list.findViewHolderForAdapterPosition(2) != null }

        // newest first: c, b, a; b is picked before a
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        activity.findViewById<android.view.View>(R.id.cgallery_select_multi_next).performClick()

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val uris = result.resultIntent.getParcelableArrayListExtra<Uri>("key-select-uris")!!
        assertEquals(listOf(b, a).map { it.lastPathSegment }, uris.map { it.lastPathSegment })
    }
}
