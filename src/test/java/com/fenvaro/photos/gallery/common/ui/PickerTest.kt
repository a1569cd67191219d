/*
 * Tests the two picker screens. A multi-select started through CGallery.selectFromActivity returns
 * the chosen photos' Uris in the order they were tapped. The new-album picker survives recreation
 * and still accepts an activity result. The first test takes the request intent the home activity
 * started, builds CGallerySelectActivity from it and reads the result back with
 * CGallery.getSelectedUris.
 */
package com.fenvaro.photos.gallery.common.ui

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.gallery.GalleryTestEnv
import app.gallery.GalleryTestEnv.T0
import app.gallery.GalleryTestEnv.add
import app.gallery.GalleryTestEnv.camera
import app.gallery.GalleryTestEnv.jpeg
import app.gallery.GalleryTestEnv.waitFor
import com.fenvaro.photos.gallery.common.R
import com.fenvaro.photos.gallery.common.ui.picker.CGalleryPickerActivity
import com.fenvaro.photos.gallery.common.ui.picker.CGallerySelectActivity
import gallery.facade.CGallery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PickerTest {

    @After
    fun finish() = GalleryTestEnv.finish()

    @Test
    fun picksPhotosAndReturnsTheirUrisInPickOrder() {
        GalleryTestEnv.device()
        val a = add(jpeg(File(camera, "a.jpg")), T0)
        val b = add(jpeg(File(camera, "b.jpg")), T0 + 1000)
        add(jpeg(File(camera, "c.jpg")), T0 + 2000)
        GalleryTestEnv.start()

        // the camera home's edit card: photos only, 1 to 3 of them
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(CGallery.selectFromActivity(home, 7, 1, 1, 3, true))
        // selectFromActivity must start the select screen for a result, and that recorded intent
        // is what the screen is built from.
        val intent = shadowOf(home).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(CGallerySelectActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.cgallery_media_list)
        // The adapter must hold all three items, and the last of them must be laid out, before
        // positions can be clicked.
        waitFor { (list.adapter?.itemCount ?: 0) == 3 && list.findViewHolderForAdapterPosition(2) != null }

        // newest first: c, b, a; b is picked before a
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The next button ends the selection and sets the activity's result.
        activity.findViewById<android.view.View>(R.id.cgallery_select_multi_next).performClick()

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val uris = CGallery.getSelectedUris(result.resultIntent)!!
        // The expected order is b then a, which is the tap order, even though the grid shows a
        // below b.
        assertEquals(listOf(b, a).map { it.lastPathSegment }, uris.map { it.lastPathSegment })
    }

    @Test
    fun theNewAlbumPickerTakesAResultAfterItIsRecreated() {
        GalleryTestEnv.device()
        GalleryTestEnv.start()
        val pick = Intent(GalleryTestEnv.app, CGalleryPickerActivity::class.java)
            .setAction("cgallery.intent.action.MEDIA-PICK").putExtra("key-new-album-name", "Beach")
        // recreate() destroys the activity and builds it again, so the result below reaches the
        // new instance.
        val picker = Robolectric.buildActivity(CGalleryPickerActivity::class.java, pick).setup().recreate().get()
        // the answer to the write request that moving into the new album asks, here refused
        shadowOf(picker).callOnActivityResult(134, Activity.RESULT_CANCELED, null)
        // A refused write request must leave the picker open rather than finish it.
        assertFalse(picker.isFinishing)
    }
}
