/*
 * Robolectric tests of the CGallery facade, each reset by GalleryTestEnv.finish afterwards. The
 * first test sets up one camera JPEG, starts the gallery, and checks that the picker, collage and
 * detail calls start the expected screens with the expected actions and extras. The second moves
 * every item to the private album, removes the original row and confirms the move. It then
 * restores everything and waits until the file is back and the private list is empty.
 */
package app.gallery

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.gallery.GalleryTestEnv.T0
import app.gallery.GalleryTestEnv.add
import app.gallery.GalleryTestEnv.app
import app.gallery.GalleryTestEnv.camera
import app.gallery.GalleryTestEnv.jpeg
import app.gallery.GalleryTestEnv.waitFor
import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity
import com.fenvaro.photos.gallery.common.ui.detail.OpaqueDetailActivity
import com.fenvaro.photos.gallery.common.ui.picker.CGallerySelectActivity
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import gallery.facade.CGallery
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CGalleryFacadeTest {

    @After
    fun finish() = GalleryTestEnv.finish()

    @Test
    fun opensThePickerCollageAndDetailScreens() {
        GalleryTestEnv.device()
        val photo = add(jpeg(File(camera, "a.jpg")), T0)
        GalleryTestEnv.start()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The fragment is attached with commitNow, so selectFromFragment has a live fragment whose
        // starts show up on this activity's shadow.
        val fragment = Fragment().also { activity.supportFragmentManager.beginTransaction().add(it, "f").commitNow() }
        val shadow = shadowOf(activity)
        // Drains the shadow's queue of started activities until one targets the given screen,
        // polling through waitFor for starts that happen later. Intents ahead of the match are
        // discarded, and generateSequence stops at the first null.
        fun started(screen: Class<*>): Intent {
            var found: Intent? = null
            waitFor { generateSequence { shadow.nextStartedActivity }.firstOrNull { it.component?.className == screen.name }?.also { found = it } != null }
            return found!!
        }

        // Only request code 17, the target, the action and max-picked 9 are checked. These starts
        // are read from the for-result queue, separate from the one started drains.
        assertTrue(CGallery.selectFromActivity(activity, 17, 1, 1, 9, false))
        val picked = shadow.nextStartedActivityForResult
        assertEquals(17, picked.requestCode)
        assertEquals(CGallerySelectActivity::class.java.name, picked.intent.component!!.className)
        assertEquals("cgallery.intent.action.SELECT", picked.intent.action)
        assertEquals(9, picked.intent.getIntExtra("key-max-picked", 0))
        // From this call only key-media-type arriving as 2 is checked.
        assertTrue(CGallery.selectFromFragment(fragment, 18, 2, 1, 2, true))
        assertEquals(2, shadow.nextStartedActivityForResult.intent.getIntExtra("key-media-type", 0))
        // The selected list is read back from key-select-uris; an intent without that extra gives
        // null, not an empty list.
        val result = Intent().putParcelableArrayListExtra("key-select-uris", arrayListOf(photo))
        assertEquals(listOf(photo), CGallery.getSelectedUris(result))
        assertNull(CGallery.getSelectedUris(Intent()))

        CGallery.openCollage(activity)
        assertEquals("cgallery.intent.action.COLLAGE", started(CGallerySelectActivity::class.java).action)

        assertTrue(CGallery.go2DetailNoPri(activity, photo, camera.path))
        val detail = started(GalleryDetailActivity::class.java)
        assertEquals(photo, detail.data)
        val args = detail.getBundleExtra("args")!!
        // The camera album holds the single added photo, so its image count is 1.
        assertEquals(1, args.getParcelable<AlbumItem>("args-album-item")!!.imageCount)
        // A null path is accepted here.
        assertTrue(CGallery.go2OpaqueDetailNoPri(activity, photo, null))
        assertEquals(photo, started(OpaqueDetailActivity::class.java).data)
    }

    @Test
    fun restoresEveryPrivateItem() {
        GalleryTestEnv.device()
        val uri = add(jpeg(File(camera, "a.jpg")), T0)
        val repo = GalleryTestEnv.start()
        // Every cached item is moved, and the returned items are what confirmMoveMediaToPrivate
        // takes.
        val hidden = runBlocking { repo.move2PrivateAlbum(repo.getCachedItems(), null) }
        app.contentResolver.delete(uri, null, null)
        runBlocking { repo.confirmMoveMediaToPrivate(hidden) }

        // The restore finishes later, so waitFor polls until the file is back in the camera folder
        // and page 0 of private data is empty.
        CGallery.restoreAllPrivateAlbum(app, null)
        waitFor { File(camera, "a.jpg").exists() && runBlocking { repo.providePrivateData(0) }.isEmpty() }
    }
}
