/*
 * Seeds three JPEGs in three folders through GalleryTestEnv, starts it, then drives the library
 * home and the album screen under Robolectric. On each screen the test long-clicks one row to
 * enter select mode, checks the counter, selects all, then confirms or exits and checks that the
 * select bar is hidden. The holder helper scrolls a RecyclerView and waits until the row is bound
 * before returning its view. GalleryTestEnv.finish runs after each test.
 */
package com.fenvaro.photos.gallery.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.gallery.GalleryTestEnv
import app.gallery.GalleryTestEnv.T0
import app.gallery.GalleryTestEnv.add
import app.gallery.GalleryTestEnv.camera
import app.gallery.GalleryTestEnv.jpeg
import app.gallery.GalleryTestEnv.waitFor
import app.gallery.R
import com.fenvaro.photos.gallery.ui.album.AlbumFragment
import com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity
import com.fenvaro.photos.gallery.ui.photos.SearchFragment
import com.google.android.material.tabs.TabLayout
import gallery.album.adapter.AlbumAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LibraryHomeTest {

    @After
    fun finish() = GalleryTestEnv.finish()

    @Test
    fun libraryHomeAndAlbumScreenListSelectAndConfirm() {
        // device() comes before any add, and start() only after all three files are added. The
        // files sit in camera and in the Trips and Party folders beside it, with times one second
        // apart.
        GalleryTestEnv.device()
        add(jpeg(File(camera, "a.jpg")), T0)
        add(jpeg(File(File(camera.parentFile, "Trips"), "t.jpg")), T0 + 1000)
        add(jpeg(File(File(camera.parentFile, "Party"), "p.jpg")), T0 + 2000)
        GalleryTestEnv.start()

        // the library home, started by another part with its "args" bundle
        val args = Bundle().apply { putString("args-intent-action", "cgallery.intent.action.SimpleMain") }
        // The Intent carries the bundle under the "args" key. setup() runs the activity through
        // its lifecycle, so its views and fragments exist before the lookups below.
        val lib = Robolectric.buildActivity(LibHomeActivity::class.java, Intent().putExtra("args", args)).setup().get()
        val tabs = lib.findViewById<TabLayout>(R.id.lib_home_table)
        // Each label is read from the tab's custom view, so a tab whose custom view is not a
        // TextView makes this cast throw.
        assertEquals(listOf("Photos", "Albums"),
            (0 until tabs.tabCount).map { (tabs.getTabAt(it)!!.customView as TextView).text.toString() })
        // The photos fragment is nested in the first top-level fragment's child manager, not held
        // by the activity directly.
        val photos = lib.supportFragmentManager.fragments.first().childFragmentManager.fragments
            .filterIsInstance<SearchFragment>().first()
        // the day's header, then its three photos
        waitFor { photos.mediaAdapter.itemCount == 4 }
        // Position 0 is the day header, so position 1 is the first photo.
        holder(photos.recyclerView, 1).performLongClick()
        val title = lib.findViewById<TextView>(R.id.select_title)
        assertEquals("1 selected", title.text.toString())
        lib.findViewById<View>(R.id.select_all).performClick()
        // Select all counts only the three photos, not the header row.
        assertEquals("3 selected", title.text.toString())
        lib.findViewById<View>(R.id.select_confirm).performClick()
        assertFalse(photos.isSelectMode())
        assertEquals(View.GONE, lib.findViewById<View>(R.id.select_layout).visibility)

        // the album screen
        val screen = Robolectric.buildActivity(CGalleryAlbumActivity::class.java, Intent()).setup().get()
        val list = (screen.supportFragmentManager.findFragmentByTag("AlbumFragment") as AlbumFragment)
            .requireView().findViewById<RecyclerView>(R.id.album_list)
        val adapter = list.adapter as AlbumAdapter
        // getItem may return null, so the title check uses a safe call. The wait repeats until a
        // "Trips" row appears.
        waitFor { (0 until adapter.itemCount).any { adapter.getItem(it)?.title == "Trips" } }
        holder(list, (0 until adapter.itemCount).first { adapter.getItem(it)?.title == "Trips" }).performLongClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.selectLayout).visibility)
        assertEquals("1 selected", screen.findViewById<TextView>(R.id.selectTitle).text.toString())
        screen.findViewById<View>(R.id.selectAll).performClick()
        assertEquals("2 selected", screen.findViewById<TextView>(R.id.selectTitle).text.toString())
        screen.findViewById<View>(R.id.selectExit).performClick()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.selectLayout).visibility)
    }

    /**
     * Until waitFor succeeds, findViewHolderForAdapterPosition can return null after the scroll.
     * The non-null assertion on the return line relies on that wait.
     */
    private fun holder(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
