/*
 * Drives the gallery's photo viewer under Robolectric, against a fake MediaStore and a camera
 * album of JPEGs set up by GalleryTestEnv. Each test adds photos, starts the environment and opens
 * the viewer the way the camera home's thumbnail does. It then works the bottom bar and its "more"
 * menu: paging, sharing, favouriting, info, delete to the bin, rename and print. Requests that
 * need the user's consent come back from RequestMediaStore as pending intents, and the test
 * answers each one by feeding RESULT_OK back to the activity. Print calls reach PrintService
 * through a delegating proxy registered as the print manager's binder.
 */
package com.fenvaro.photos.gallery.common.ui

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.os.Bundle
import android.print.ILayoutResultCallback
import android.print.IPrintDocumentAdapter
import android.print.IPrintManager
import android.print.PrintAttributes
import android.print.PrintDocumentInfo
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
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
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DetailViewerTest {

    /** The test MediaStore, also answering the requests that ask the user (trash, delete, write). */
    class RequestMediaStore : FakeMediaStore() {
        companion object {
            /**
             * Kept in the companion, so it is shared by every provider instance and read without
             * one. Nothing resets it, so it holds the previous call's method until the next call
             * overwrites it.
             */
            var lastMethod: String? = null
        }

        /**
         * Every provider call, whatever its method, is answered with a PendingIntent whose action
         * is the method name, under the key "result". The tests then find the viewer's
         * intent-sender request and complete it with callOnActivityResult.
         */
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
            lastMethod = method
            // FLAG_IMMUTABLE is given because recent platform levels refuse a PendingIntent that
            // states no mutability.
            val pending = PendingIntent.getActivity(context, 0, Intent(method), PendingIntent.FLAG_IMMUTABLE)
            return Bundle().apply { putParcelable("result", pending) }
        }
    }

    /** What the system's print service is handed: the job's name and its document. */
    class PrintService {
        var job: String? = null
        var document: IPrintDocumentAdapter? = null

        /**
         * The name and parameter types match IPrintManager.print, so the delegating proxy routes
         * the real binder call here. Returning null gives the caller no result bundle.
         */
        fun print(job: String, document: IPrintDocumentAdapter, attributes: PrintAttributes?, pkg: String, appId: Int, userId: Int): Bundle? {
            this.job = job
            this.document = document
            return null
        }
    }

    /** What the print system hears back when it asks the document to lay itself out. */
    class Layout {
        var info: PrintDocumentInfo? = null

        /**
         * Matches ILayoutResultCallback.onLayoutFinished, so the proxy delivers the finished
         * layout's info here.
         */
        fun onLayoutFinished(info: PrintDocumentInfo, changed: Boolean, sequence: Int) {
            this.info = info
        }
    }

    /** The viewer opened by the camera home's last-photo thumbnail. */
    private fun viewer(photo: Uri): GalleryDetailActivity {
        // A bare Activity acts as the camera home. go2DetailNoPri must accept the photo with the
        // camera album's path, and the started intent is then taken by polling, because
        // nextStartedActivity removes what it returns.
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(CGallery.go2DetailNoPri(home, photo, camera.path))
        var intent: Intent? = null
        waitFor { shadowOf(home).nextStartedActivity?.also { intent = it } != null }
        return Robolectric.buildActivity(GalleryDetailActivity::class.java, intent!!).setup().get()
    }

    /** An entry of the bottom bar's "more" menu. */
    private fun more(activity: Activity, entry: Int) {
        val bar = activity.findViewById<BottomControlBar>(R.id.detail_bottom_bar)
        // The same menu resource is inflated into a PopupMenu that is never shown, only to get a
        // MenuItem with the wanted id. That item goes straight to the bar's click handler.
        bar.onMenuItemClick(PopupMenu(activity, bar).apply { inflate(R.menu.menu_detail_more) }.menu.findItem(entry))
    }

    /** The viewer on the camera album's one photo, red_apple.jpg unless named otherwise. */
    private fun viewApple(name: String = "red_apple.jpg"): GalleryDetailActivity {
        GalleryTestEnv.device()
        // The request-answering provider replaces the default one before the photo is added and
        // the environment is started.
        Robolectric.setupContentProvider(RequestMediaStore::class.java, MediaStore.AUTHORITY)
        val photo = add(jpeg(File(camera, name)), T0)
        GalleryTestEnv.start()
        val activity = viewer(photo)
        val toolbar = activity.findViewById<Toolbar>(R.id.cgallery_detail_toolbar)
        // Polling for the title means callers get a viewer that has already loaded and shown the
        // photo.
        waitFor { toolbar.title == name }
        return activity
    }

    @After
    fun finish() = GalleryTestEnv.finish()

    @Test
    fun swipesSharesShowsInfoFavouritesAndDeletesInTheCameraAlbum() {
        GalleryTestEnv.device()
        Robolectric.setupContentProvider(RequestMediaStore::class.java, MediaStore.AUTHORITY)
        add(jpeg(File(camera, "a.jpg")), T0)
        // With times T0, T0 + 1000 and T0 + 2000, the newest-first order puts c at page 0, b at 1
        // and a at 2. So opening b lands on page 1, and page 2 shows a.jpg.
        val b = add(jpeg(File(camera, "b.jpg")), T0 + 1000)
        add(jpeg(File(camera, "c.jpg")), T0 + 2000)
        val repo = GalleryTestEnv.start()

        val activity = viewer(b)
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
        // Sharing starts a chooser wrapping an ACTION_SEND whose stream is the shown item's media
        // Uri.
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(bar.mediaItem!!.getMediaUri(activity), send.getParcelableExtra(Intent.EXTRA_STREAM))

        bar.findViewById<android.view.View>(R.id.layout_cgallery_detail_favorite).performClick()
        // The favourite flag is polled in the repository's cache until it appears.
        waitFor { repo.getCachedItems().first { it.displayName == "a.jpg" }.isFavorite }

        more(activity, R.id.cgallery_detail_action_info)
        // The info sheet is added to the child fragment manager of the activity's first fragment,
        // not to the activity's own manager.
        waitFor { activity.supportFragmentManager.fragments.first().childFragmentManager.findFragmentByTag("MediaInfoFragment") != null }
        val info = activity.supportFragmentManager.fragments.first().childFragmentManager
            .findFragmentByTag("MediaInfoFragment") as MediaInfoFragment
        assertEquals("a.jpg", info.requireView().findViewById<TextView>(R.id.name).text.toString())
        assertTrue(info.requireView().findViewById<TextView>(R.id.size).text.isNotEmpty())
        info.dismiss()

        // delete to the recycle bin: the system asks first, then the item leaves the pager
        bar.findViewById<android.view.View>(R.id.layout_cgallery_detail_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.confirm).performClick()
        // Confirming the dialog makes the viewer ask the provider for create_trash_request and
        // launch the returned intent. Only the RESULT_OK reply makes the item leave the pager,
        // dropping the count from 3 to 2.
        val request = shadowOf(activity).lastIntentSenderRequest
        assertEquals("create_trash_request", RequestMediaStore.lastMethod)
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null)
        waitFor { pager.adapter?.itemCount == 2 }
        waitFor { repo.getCachedItems().none { it.displayName == "a.jpg" } }
    }

    @Test
    fun renamesThePhotoOnceTheSystemAllowsTheWrite() {
        val activity = viewApple()
        val toolbar = activity.findViewById<Toolbar>(R.id.cgallery_detail_toolbar)
        val photo = activity.intent.data!!
        more(activity, R.id.cgallery_detail_action_rename)
        val rename = ShadowDialog.getLatestDialog()
        rename.findViewById<EditText>(R.id.cgallery_dialog_rename_edit).setText("holiday_red")
        rename.findViewById<View>(R.id.cgallery_input_name_confirm).performClick()
        // Confirming the new name first asks for write access. The file is renamed only after the
        // RESULT_OK reply that follows.
        assertEquals("create_write_request", RequestMediaStore.lastMethod)
        shadowOf(activity).callOnActivityResult(shadowOf(activity).lastIntentSenderRequest.requestCode, Activity.RESULT_OK, null)
        waitFor { toolbar.title == "holiday_red.jpg" }
        // The typed "holiday_red" keeps the old ".jpg" extension, and the old file must be gone
        // from the camera folder.
        assertTrue(File(camera, "holiday_red.jpg").exists() && !File(camera, "red_apple.jpg").exists())
        // The MediaStore row keeps its Uri while its display name changes to the new name.
        activity.contentResolver.query(photo, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("holiday_red.jpg", it.getString(0))
        }
        // and the renamed photo opens by its Uri
        activity.contentResolver.openInputStream(photo)!!.use { assertNotNull(BitmapFactory.decodeStream(it)) }
    }

    @Test
    fun renamingAPhotoWithoutExtensionAddsNoDot() {
        val activity = viewApple("red_apple")
        more(activity, R.id.cgallery_detail_action_rename)
        val rename = ShadowDialog.getLatestDialog()
        rename.findViewById<EditText>(R.id.cgallery_dialog_rename_edit).setText("holiday_red")
        rename.findViewById<View>(R.id.cgallery_input_name_confirm).performClick()
        shadowOf(activity).callOnActivityResult(shadowOf(activity).lastIntentSenderRequest.requestCode, Activity.RESULT_OK, null)
        // With no extension on the old name, the typed name is used as it stands, with no trailing
        // dot.
        waitFor { File(camera, "holiday_red").exists() }
    }

    @Test
    fun printHandsThePhotoToThePrintSystem() {
        // Declares the printing feature and binds the proxy as the print service, so the print
        // entry's calls end in PrintService.
        shadowOf(GalleryTestEnv.app.packageManager).setSystemFeature(PackageManager.FEATURE_PRINTING, true)
        val service = PrintService()
        ShadowServiceManager.addBinderService(Context.PRINT_SERVICE, IPrintManager::class.java,
            ReflectionHelpers.createDelegatingProxy(IPrintManager::class.java, service))
        // each activity has its own context, as on a device: the print manager prints only from one
        System.setProperty("robolectric.createActivityContexts", "true")
        // The property applies only while the viewer is built, and the finally block clears it
        // even if viewApple fails.
        val activity = try { viewApple() } finally { System.clearProperty("robolectric.createActivityContexts") }
        more(activity, R.id.cgallery_detail_action_print)
        // The job is named after the photo's display name.
        assertEquals("red_apple.jpg", service.job)
        // the print dialog has the document laid out: one page, of the photo read from its Uri
        val layout = Layout()
        // The print dialog's layout call is made directly, with no old attributes, A4 media and
        // sequence 1. The proxy sends the reply to Layout, which is polled until the document info
        // arrives.
        service.document!!.layout(null, PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(),
            ReflectionHelpers.createDelegatingProxy(ILayoutResultCallback::class.java, layout), Bundle(), 1)
        waitFor { layout.info != null }
        assertEquals(1, layout.info!!.pageCount)
    }
}
