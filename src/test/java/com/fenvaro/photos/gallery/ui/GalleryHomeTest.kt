/*
 * Walks through the gallery home end to end: the Photos tab's select mode, the Albums tab, the
 * recycle bin, the private folder, the day timeline, and how album screens read in the light and
 * dark themes. Tests put JPEGs in Camera and its sibling folders and start the repository through
 * home(). Screens pushed over the home are found with added(), and the pager's tabs with page().
 * System consent is played by RequestMediaStore, which records the last request method, and by
 * grant(), which first does the system's side and then answers with RESULT_OK. settle() runs
 * before each long press.
 */
package com.fenvaro.photos.gallery.ui

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.gallery.GalleryTestEnv
import app.gallery.GalleryTestEnv.DAY
import app.gallery.GalleryTestEnv.T0
import app.gallery.GalleryTestEnv.add
import app.gallery.GalleryTestEnv.camera
import app.gallery.GalleryTestEnv.jpeg
import app.gallery.GalleryTestEnv.waitFor
import app.gallery.R
import app.gallery.repo.GalleryLiveData
import app.gallery.repo.GalleryRepository
import app.gallery.secret.PrivateFragment
import app.prefs.AppPreferences
import app.storage.util.StoragePaths
import com.fenvaro.photos.gallery.common.ui.DetailViewerTest.RequestMediaStore
import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.common.ui.picker.CGalleryPickerActivity
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.ui.album.AlbumDetailFragment
import com.fenvaro.photos.gallery.ui.album.AlbumFragment
import com.fenvaro.photos.gallery.ui.album.AlbumListFragment
import com.fenvaro.photos.gallery.ui.album.RecycleBinFragment
import com.fenvaro.photos.gallery.ui.photos.SearchFragment
import com.fenvaro.pinview.fragment.PinFragment
import com.google.android.material.tabs.TabLayout
import gallery.album.adapter.AlbumAdapter
import gallery.album.adapter.AlbumAdapter2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class GalleryHomeTest {
    /**
     * A getter, so the path is built from the current camera folder on every use. Trips sits
     * beside Camera, which makes it a separate album.
     */
    private val trips get() = File(camera.parentFile, "Trips")
    /**
     * Set by home() or directly by a test. settle() and the album-delete grant read it, so they
     * only work once it has been set.
     */
    private lateinit var repo: GalleryRepository

    private fun home(): GalleryHomeActivity {
        // Starts the repository and keeps it in repo, then builds and fully sets up a new home
        // activity.
        repo = GalleryTestEnv.start()
        return Robolectric.buildActivity(GalleryHomeActivity::class.java).setup().get()
    }

    /** The home's Albums tab, opened, and its album list. */
    private fun albumList(home: GalleryHomeActivity): RecyclerView {
        // Page 1 of the pager is Albums. The list lives inside the AlbumFragment page, which
        // page() waits for.
        home.findViewById<ViewPager2>(R.id.pager).currentItem = 1
        return page<AlbumFragment>(home).requireView().findViewById(R.id.album_list)
    }

    @After
    fun finish() = GalleryTestEnv.finish()

    @Test
    fun photosTabSelectModeSharesMovesCopiesRenamesAndTrashes() {
        device()
        add(jpeg(File(camera, "a.jpg")), T0)
        add(jpeg(File(camera, "b.jpg")), T0 + 1000)
        add(jpeg(File(trips, "t.jpg")), T0 + 2000)
        val home = home()
        val tabs = home.findViewById<TabLayout>(R.id.tab_layout)
        // Tab labels come from each tab's custom TextView.
        assertEquals(listOf("Photos", "Albums", "Collections"),
            (0 until tabs.tabCount).map { (tabs.getTabAt(it)!!.customView as TextView).text.toString() })
        // search shows beside settings once the photos' large title is gone
        val search = home.findViewById<View>(R.id.btn_search)
        assertEquals(View.GONE, search.visibility)
        tabs.getTabAt(1)!!.select()
        assertEquals(1, home.findViewById<ViewPager2>(R.id.pager).currentItem)
        assertEquals(View.VISIBLE, search.visibility)
        tabs.getTabAt(0)!!.select()

        val photos = page<SearchFragment>(home)
        val title = home.findViewById<TextView>(R.id.select_big_title)
        waitFor { photoCount(photos) == 3 }

        // select one, then all from the top bar, and share them
        longPress(photos, "a.jpg")
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.select_layout).visibility)
        assertEquals("1 selected", title.text.toString())
        // Select all takes the selection from 1 photo to all 3.
        home.findViewById<View>(R.id.select_all).performClick()
        assertEquals("3 selected", title.text.toString())
        photos.selectedController!!.findViewById<View>(R.id.cgallery_selected_bottom_share).performClick()
        // Share starts a chooser, and the wrapped EXTRA_INTENT carries one stream Uri per selected
        // photo.
        val send = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(3, send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
        // A second tap on select all, with everything already selected, clears the selection and
        // leaves select mode.
        home.findViewById<View>(R.id.select_all).performClick()
        assertFalse(photos.isSelectMode())

        // move a.jpg and copy b.jpg to the Trips album, picked in the album picker
        longPress(photos, "a.jpg")
        more(photos, R.id.action_move)
        pickAlbum(home, "Trips")
        // After the move, the file exists only in Trips.
        waitFor { File(trips, "a.jpg").exists() && !File(camera, "a.jpg").exists() }
        // The count stays at 3 after a move. The wait also makes sure select mode has ended before
        // the next long press.
        waitFor { !photos.isSelectMode() && photoCount(photos) == 3 }
        longPress(photos, "b.jpg")
        more(photos, R.id.action_copy)
        pickAlbum(home, "Trips")
        // A copy adds a fourth photo and keeps the original in Camera.
        waitFor { File(trips, "b.jpg").exists() && photoCount(photos) == 4 }
        assertTrue(File(camera, "b.jpg").exists())

        // rename t.jpg: the system asks for write access first
        longPress(photos, "t.jpg")
        photos.selectedController!!.findViewById<View>(R.id.cgallery_selected_bottom_rename).performClick()
        val rename = ShadowDialog.getLatestDialog()
        rename.findViewById<EditText>(R.id.cgallery_dialog_rename_edit).setText("sunset")
        rename.findViewById<View>(R.id.cgallery_input_name_confirm).performClick()
        // Confirming the rename only asks the system; nothing is renamed until grant answers.
        assertEquals("create_write_request", RequestMediaStore.lastMethod)
        grant(home)
        // The new name keeps the .jpg extension.
        waitFor { photos.mediaAdapter.items.any { (it as? MediaItem)?.displayName == "sunset.jpg" } }

        // delete everything from the top bar: to the recycle bin, once the system agrees
        longPress(photos, "sunset.jpg")
        home.findViewById<View>(R.id.select_all).performClick()
        home.findViewById<View>(R.id.select_delete).performClick()
        // confirm is the delete dialog's button, and pressing it makes the gallery ask the system
        // to trash.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        assertEquals("create_trash_request", RequestMediaStore.lastMethod)
        // The system side trashes each selected item's Uri before the result arrives.
        grant(home) { photos.getSelectedMediaItems().forEach { trash(it.getMediaUri(home)!!) } }
        // With everything trashed, the photo list is empty and select mode ends.
        waitFor { photos.mediaAdapter.itemCount == 0 && !photos.isSelectMode() }

        // back on the home with nothing to leave: the exit dialog closes the app
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun albumsTabOpensCreatesRenamesAndDeletesAlbums() {
        device()
        add(jpeg(File(camera, "a.jpg")), T0)
        add(jpeg(File(trips, "t.jpg")), T0 + 1000)
        val home = home()
        val list = albumList(home)
        val albums = page<AlbumFragment>(home)
        val adapter = list.adapter as AlbumAdapter
        // Returns the first adapter position whose item has the given title, or null while that
        // album is absent.
        fun album(title: String) = (0 until adapter.itemCount).firstOrNull { adapter.getItem(it)?.title == title }
        waitFor { album("Trips") != null }

        // open one
        holder(list, album("Trips")!!).performClick()
        // The album opens as a fragment over the home, and Trips holds one photo.
        val detail = added<AlbumDetailFragment>(home)
        waitFor { detail.mediaAdapter.itemCount == 1 }
        home.onBackPressed()

        // create "Beach" with a.jpg picked from the Camera album, copied
        val pick = createAlbum(home, list, "Beach")
        // A new album starts the picker with the MEDIA-PICK action.
        assertEquals("cgallery.intent.action.MEDIA-PICK", pick.action)
        val picker = Robolectric.buildActivity(CGalleryPickerActivity::class.java, pick).setup().get()
        clickAlbum(picker, "Camera")
        // Inside the picker, the tapped album's photos form a BaseMediaFragment page. Camera holds
        // only a.jpg.
        val grid = page<BaseMediaFragment<*>>(picker)
        waitFor { grid.mediaAdapter.itemCount == 1 }
        holder(grid.recyclerView, 0).performClick()
        // OK opens a chooser dialog, and its first list item is chosen.
        picker.findViewById<View>(R.id.cgallery_multi_picker_ok).performClick()
        val chooser = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        shadowOf(chooser.listView).performItemClick(0)
        // New albums are folders under the pictures directory.
        val beach = File(StoragePaths.getPicturesDirectory(), "Beach")
        waitFor { File(beach, "a.jpg").exists() && album("Beach") != null }

        // rename Trips to "Journeys": the album's media need write access
        holder(list, album("Trips")!!).performLongClick()
        albums.requireView().findViewById<View>(R.id.cgallery_selected_bottom_rename).performClick()
        val rename = ShadowDialog.getLatestDialog()
        rename.findViewById<EditText>(R.id.cgallery_dialog_rename_edit).setText("Journeys")
        rename.findViewById<View>(R.id.cgallery_input_name_confirm).performClick()
        waitFor { RequestMediaStore.lastMethod == "create_write_request" }
        grant(home)
        // The rename moves the folder's content, so t.jpg must now be under Journeys.
        waitFor { File(StoragePaths.getPicturesDirectory(), "Journeys/t.jpg").exists() && album("Journeys") != null }

        // delete Beach: its media go to the recycle bin
        holder(list, album("Beach")!!).performLongClick()
        albums.requireView().findViewById<View>(R.id.cgallery_selected_bottom_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        waitFor { RequestMediaStore.lastMethod == "create_trash_request" }
        // The system side trashes every cached item whose file path lies under Beach.
        grant(home) { repo.getCachedItems().filter { it.filePath!!.startsWith(beach.path) }.forEach { trash(it.getMediaUri(home)!!) } }
        // Once its media are trashed, Beach leaves the list and select mode ends.
        waitFor { album("Beach") == null && !albums.isSelectionMode() }
    }

    @Test
    fun recycleBinRestoresDeletesForGoodAndTellsWhenItEmptiesItself() {
        device()
        val a = add(jpeg(File(camera, "a.jpg")), T0)
        val b = add(jpeg(File(camera, "b.jpg")), T0 + 1000)
        add(jpeg(File(camera, "c.jpg")), T0 + 2000)
        // Both are trashed before the home starts, so the bin holds them from the first load.
        trash(a)
        trash(b)
        val home = home()
        val list = albumList(home)
        val adapter = list.adapter as AlbumAdapter
        // albumType 4 is the album the built-in names test calls Recycle bin.
        waitFor { (0 until adapter.itemCount).any { adapter.getItem(it)!!.albumType == 4 } }
        holder(list, (0 until adapter.itemCount).first { adapter.getItem(it)!!.albumType == 4 }).performClick()
        val bin = added<RecycleBinFragment>(home)
        waitFor { bin.mediaAdapter.itemCount == 2 }
        // The 30 days in the hint match the expiry that trash() sets.
        assertEquals("Items here are deleted for good after 30 days",
            bin.requireView().findViewById<TextView>(R.id.cgallery_recycleBin_hint).text.toString())

        // restore a.jpg
        longPress(bin, "a.jpg")
        bin.requireView().findViewById<View>(R.id.layout_cgallery_recycleBin_recover).performClick()
        // The system side untrashes a. The bin then holds only b, and the Photos tab shows a and
        // c.
        grant(home) { untrash(a) }
        waitFor { bin.mediaAdapter.itemCount == 1 && photoCount(page<SearchFragment>(home)) == 2 }

        // delete b.jpg for good
        longPress(bin, "b.jpg")
        bin.requireView().findViewById<View>(R.id.layout_cgallery_recycleBin_delete).performClick()
        // Deleting from the bin asks for a delete request, not a trash request.
        assertEquals("create_delete_request", RequestMediaStore.lastMethod)
        // The system side deletes b's row, and the check below then requires the file itself to be
        // gone.
        grant(home) { GalleryTestEnv.app.contentResolver.delete(b, null, null) }
        waitFor { bin.mediaAdapter.itemCount == 0 }
        assertFalse(File(camera, "b.jpg").exists())
    }

    @Test
    fun privateFolderTakesAPinRefusesAWrongOneAndMovesItemsInAndOut() {
        device()
        val a = add(jpeg(File(camera, "a.jpg")), T0)
        add(jpeg(File(camera, "b.jpg")), T0 + 1000)
        val home = home()
        val photos = page<SearchFragment>(home)
        waitFor { photoCount(photos) == 2 }

        // move a.jpg to private: with no PIN yet, one is set first (twice the same)
        longPress(photos, "a.jpg")
        more(photos, R.id.action_private)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        pin(home, "1234")
        pin(home, "1234")
        // The PIN entered twice becomes the stored private password.
        assertEquals("1234", AppPreferences.Companion.getInstance(home).privatePassword)
        // Moving a photo into private ends with a delete request for its original Uri, granted
        // here by deleting that row.
        waitFor { RequestMediaStore.lastMethod == "create_delete_request" }
        grant(home) { GalleryTestEnv.app.contentResolver.delete(a, null, null) }
        waitFor { photoCount(photos) == 1 }

        // the private album asks for the PIN: a wrong one is refused
        val list = albumList(home)
        val adapter = list.adapter as AlbumAdapter
        // albumType 8 is the album the built-in names test calls Private.
        waitFor { (0 until adapter.itemCount).any { adapter.getItem(it)!!.albumType == 8 } }
        holder(list, (0 until adapter.itemCount).first { adapter.getItem(it)!!.albumType == 8 }).performClick()
        // 9999 taps keypad position 8 four times.
        pin(home, "9999")
        assertTrue(home.supportFragmentManager.findFragmentByTag("PinFragment") != null)
        assertEquals(null, home.supportFragmentManager.findFragmentByTag("PrivateFragment"))
        pin(home, "1234")
        val private = added<PrivateFragment>(home)
        waitFor { private.mediaAdapter.itemCount == 1 }
        // the first-time notice spans the window (a centred dialog), its OK, the only way out, inside it
        val notice = ShadowDialog.getLatestDialog().window!!.decorView
        val ok = notice.findViewById<View>(R.id.privacy_tips_confirm)
        // This is OK's position inside the notice's window.
        val at = IntArray(2).also { ok.getLocationInWindow(it) }
        assertEquals(home.window.decorView.width, notice.width)
        // OK must have a height, and its bottom must lie within the notice.
        assertTrue(ok.height > 0 && at[1] + ok.height <= notice.height)
        ok.performClick()

        // and moved out again, back among the photos
        longPress(private, "a.jpg")
        // Decryption moves the item back out after a confirm dialog; no system request is granted
        // here.
        private.requireView().findViewById<View>(R.id.layout_cgallery_private_decryption).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        waitFor { private.mediaAdapter.itemCount == 0 && photoCount(photos) == 2 }
        // The file is back in its Camera folder.
        assertTrue(File(camera, "a.jpg").exists())
    }

    @Test
    fun photosTabShowsTheTimelineWithADateHeaderPerDay() {
        device()
        add(jpeg(File(camera, "a.jpg")), T0)
        add(jpeg(File(camera, "b.jpg")), T0 + DAY)
        add(jpeg(File(camera, "c.jpg")), T0 + DAY + 1000)
        // b and c share a day, a second apart; a is a day earlier and t a day later, which gives
        // three days.
        add(jpeg(File(trips, "t.jpg")), T0 + 2 * DAY)
        val photos = page<SearchFragment>(home())
        // 7 entries means three day headers and four photos.
        waitFor { photos.mediaAdapter.itemCount == 7 }
        // Headers use the abbreviated month, a two-digit day and a four-digit year, in the default
        // locale.
        fun day(time: Long) = SimpleDateFormat("MMM dd, yyyy").format(Date(time))
        assertEquals(listOf(day(T0 + 2 * DAY), "t.jpg", day(T0 + DAY), "c.jpg", "b.jpg", day(T0), "a.jpg"),
            (0 until 7).map { (holder(photos.recyclerView, it) as? TextView)?.text?.toString() ?: (photos.mediaAdapter.getItem(it) as MediaItem).displayName })

        // a photo opens in the viewer, which pages the photos without the headers
        holder(photos.recyclerView, 4).performClick()
        assertEquals("b.jpg", GalleryLiveData.instance.mediaList.value!![GalleryLiveData.instance.totalCount.value!!].displayName)
    }

    @Test
    fun albumsTabNamesEachBuiltInAlbum() {
        device()
        add(jpeg(File(camera, "a.jpg")), T0)
        add(jpeg(File(camera, "v.mp4")), T0 + 1000)
        val home = home()
        val list = albumList(home)
        val adapter = list.adapter as AlbumAdapter
        // Waits until an album of type 8 is listed before any names are read.
        waitFor { (0 until adapter.itemCount).any { adapter.getItem(it)!!.albumType == 8 } }
        // Finds the first album of the given type and reads its title view.
        fun name(type: Int) = holder(list, (0 until adapter.itemCount).first { adapter.getItem(it)!!.albumType == type })
            .findViewById<TextView>(R.id.albumItemTitle).text.toString()
        // Types 1, 2, 3, 4 and 8 must map to these five names, in order.
        assertEquals(listOf("All photos", "Videos", "Favourites", "Recycle bin", "Private"), listOf(1, 2, 3, 4, 8).map(::name))
    }

    @Test
    fun albumsTabShowsAnAlbumMadeAfterTheUserCameBack() {
        device()
        add(jpeg(File(trips, "t.jpg")), T0)
        repo = GalleryTestEnv.start()
        // The controller is kept so the activity's lifecycle can be driven later.
        val screen = Robolectric.buildActivity(GalleryHomeActivity::class.java).setup()
        val adapter = albumList(screen.get()).adapter as AlbumAdapter
        fun album(title: String) = (0 until adapter.itemCount).any { adapter.getItem(it)?.title == title }
        waitFor { album("Trips") }
        // the user leaves the gallery, comes back, and then a photo lands in a new folder
        screen.pause().stop().restart().resume()
        add(jpeg(File(camera.parentFile, "Party/p.jpg")), T0 + 1000)
        // The album list must pick up the new Party folder after the return.
        waitFor { album("Party") }
    }

    @Test
    fun selectBarTakesATapOnSelectAll() {
        device()
        add(jpeg(File(camera, "a.jpg")), T0)
        add(jpeg(File(camera, "b.jpg")), T0 + 1000)
        val home = home()
        val photos = page<SearchFragment>(home)
        longPress(photos, "a.jpg")
        val selectAll = home.findViewById<View>(R.id.select_all)
        // The button must be laid out with a width before a tap on the screen can hit it.
        waitFor { selectAll.isShown && selectAll.width > 0 }
        // a finger on Select all: the window hands the touch to what is drawn on top there
        GalleryTestEnv.tapOnScreen(selectAll)
        // Idling runs whatever the touch posted, including the click, before the title is read.
        shadowOf(Looper.getMainLooper()).idle()
        // There are two photos, so select all gives 2 selected.
        assertEquals("2 selected", home.findViewById<TextView>(R.id.select_big_title).text.toString())
    }

    @Test
    fun allAlbumsListShowsItsRowsAndOpensAnAlbumOverThem() {
        device()
        // more albums than the Albums page shows: the rest are under one "all albums" tile
        for (n in 0 until 8) add(jpeg(File(camera.parentFile, "Album$n/p$n.jpg")), T0 + n * 1000)
        val home = home()
        val list = albumList(home)
        val adapter = list.adapter as AlbumAdapter
        // albumType 5 is the all-albums tile.
        waitFor { (0 until adapter.itemCount).any { adapter.getItem(it)!!.albumType == 5 } }
        holder(list, (0 until adapter.itemCount).first { adapter.getItem(it)!!.albumType == 5 }).performClick()
        val albums = added<AlbumListFragment>(home).requireView()
        val rows = albums.findViewById<RecyclerView>(R.id.recycler_view)
        // More than one row is needed so that row 1 exists.
        waitFor { (rows.adapter?.itemCount ?: 0) > 1 }
        val row = holder(rows, 1)
        assertTrue(row.isShown && row.width > 0 && row.height > 0)
        // The list must be taller than a single row yet shorter than the page it sits in.
        assertTrue(rows.height > row.height && rows.height < albums.height)
        // the select bar and its actions show only once a long press selects
        val bars = listOf(R.id.select_layout, R.id.selected_controller).map { albums.findViewById<View>(it) }
        assertFalse(bars.any { it.isShown })
        row.performLongClick()
        assertTrue(bars.all { it.isShown })
        // select_album_button leaves select mode and hides both bars again.
        albums.findViewById<View>(R.id.select_album_button).performClick()
        assertFalse(bars.any { it.isShown })

        // a tapped album opens in the list's container, covering the list
        holder(rows, 0).performClick()
        val page = added<AlbumDetailFragment>(home)
        waitFor { page.mediaAdapter.itemCount == 1 && page.requireView().height > 0 }
        // The album page's view must be a direct child of the list's container view.
        assertTrue(page.requireView().parent === albums.findViewById<View>(R.id.container))
        assertEquals(albums.height, page.requireView().height)
    }

    /** Album rows are as tall as their cover and texts: every album of a list is on the window at once. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun albumRowsFitTheirContentInAllAlbumsAndTheNewAlbumPicker() {
        device()
        // With twelve albums, the counts checked below are 8 rows for All albums and 12 for the
        // picker.
        for (n in 0 until 12) add(jpeg(File(camera.parentFile, "Album$n/p$n.jpg")), T0 + n * 1000)
        val home = home()
        val list = albumList(home)
        val adapter = list.adapter as AlbumAdapter
        // Waits for count items and the first row, then requires each row to be bound, shown and
        // non-zero in height, and to end within the list's height.
        // findViewHolderForAdapterPosition does not scroll, so every row must be bound without
        // scrolling.
        fun allOnWindow(rows: RecyclerView, count: Int) {
            waitFor { rows.adapter?.itemCount == count && rows.findViewHolderForAdapterPosition(0) != null }
            for (i in 0 until count) {
                val row = rows.findViewHolderForAdapterPosition(i)?.itemView
                assertTrue("row $i", row != null && row.isShown && row.height > 0 && row.bottom <= rows.height)
            }
        }
        // the All albums list the Albums page's last tile opens
        waitFor { (0 until adapter.itemCount).any { adapter.getItem(it)!!.albumType == 5 } }
        holder(list, (0 until adapter.itemCount).first { adapter.getItem(it)!!.albumType == 5 }).performClick()
        allOnWindow(added<AlbumListFragment>(home).requireView().findViewById(R.id.recycler_view), 8)
        home.onBackPressed()

        // the albums of the picker a new album opens
        val picker = Robolectric.buildActivity(CGalleryPickerActivity::class.java, createAlbum(home, list, "Beach")).setup().get()
        allOnWindow(picker.findViewById(R.id.rv_media_list), 12)
    }

    /**
     * The Albums page's Create album, its create, rename and delete dialogs and select bar title, the new album's
     * picker header, the All albums list's rename and delete dialogs, its toolbar and select bar titles, a row's count
     * and the select mode's Delete and Rename, in the light and the dark theme: each text reads on what is drawn
     * behind it; the create dialog's clear-name button and an unticked row's box stand apart from it, and so do the
     * back controls of the picker, All albums, search and settings, All albums' select-all and leave-select buttons
     * and the recycle bin's Recover; the search field's typed text reads and its hint is visibly weaker.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun albumsDialogsAndAllAlbumsTitleReadOnTheirBackgroundsInBothThemes() {
        device()
        for (n in 0 until 8) add(jpeg(File(camera.parentFile, "Album$n/p$n.jpg")), T0 + n * 1000)
        trash(add(jpeg(File(camera, "t.jpg")), T0 + 9000))
        // The toolbar's back control is taken to be its first ImageButton child.
        fun back(toolbar: Toolbar) = (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }
        // Draws the whole window into a bitmap. For each id looked up within the given view, it
        // compares the text colour with the pixel one step inside the view's top-left corner, and
        // every contrast must exceed 4.5. All ids must first reach a non-zero width.
        fun readable(window: View, vararg ids: Int, within: View = window) {
            waitFor { ids.all { (within.findViewById<View>(it)?.width ?: 0) > 0 } }
            val drawn = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
            window.draw(Canvas(drawn))
            val at = IntArray(2)
            for (id in ids) {
                val text = within.findViewById<TextView>(id)
                text.getLocationInWindow(at)
                val contrast = ColorUtils.calculateContrast(text.currentTextColor, drawn.getPixel(at[0] + 1, at[1] + 1))
                assertTrue("${text.text}: $contrast", contrast > 4.5)
            }
        }
        // Takes the pixel at the view's top-left corner as the background. Some pixel inside the
        // view must differ from it by a contrast above 3, so a blank or background-coloured
        // control fails.
        fun shows(window: View, view: View) {
            val drawn = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
            window.draw(Canvas(drawn))
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            val behind = drawn.getPixel(at[0], at[1])
            // This checks every pixel of the view; the view must lie wholly inside the window, or
            // getPixel throws.
            val most = (0 until view.width).maxOf { x ->
                (0 until view.height).maxOf { y -> ColorUtils.calculateContrast(drawn.getPixel(at[0] + x, at[1] + y), behind) }
            }
            assertTrue("$view: $most", most > 3)
        }
        // the app follows the system's night mode unless its own setting says otherwise
        for (dark in listOf(false, true)) {
            // +night adds the night qualifier to the current ones for the second pass; the first
            // pass runs without it.
            if (dark) RuntimeEnvironment.setQualifiers("+night")
            // Reads the latest dialog's texts and then dismisses it, so the next action starts
            // with no dialog open.
            fun dialog(vararg ids: Int) {
                val dialog = ShadowDialog.getLatestDialog()
                readable(dialog.window!!.decorView, *ids)
                dialog.dismiss()
            }
            // Each pass builds a new home, so the second one comes up in the night configuration.
            val home = home()
            val list = albumList(home)
            val albums = page<AlbumFragment>(home)
            val adapter = list.adapter as AlbumAdapter
            waitFor { (0 until adapter.itemCount).any { adapter.getItem(it)!!.albumType == 5 } }
            // Storage figures for the data directory are registered before the create tile is
            // used, as createAlbum also does.
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000)
            // albumType 7 is the create tile that holds actionCreateAlbum.
            val createRow = holder(list, (0 until adapter.itemCount).first { adapter.getItem(it)!!.albumType == 7 })
            // once the Albums page has slid in
            waitFor { IntArray(2).also { createRow.getLocationInWindow(it) }[0] == 0 }
            readable(home.window.decorView, R.id.actionCreateAlbum, within = createRow)
            createRow.findViewById<View>(R.id.actionCreateAlbum).performClick()
            val create = ShadowDialog.getLatestDialog()
            create.findViewById<EditText>(R.id.cgallery_edit_text).setText("Beach")
            readable(create.window!!.decorView, R.id.create_album_title, R.id.cgallery_edit_text,
                R.id.cgallery_input_name_cancel, R.id.cgallery_input_name_confirm)
            // The clear-name button is checked while the field already holds text.
            shows(create.window!!.decorView, create.findViewById(R.id.cgallery_input_name_delete))
            create.findViewById<View>(R.id.cgallery_input_name_confirm).performClick()
            // Confirming starts the new album's picker, which is built from the started intent.
            val picker = Robolectric.buildActivity(CGalleryPickerActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            readable(picker.window.decorView, R.id.cgallery_multi_picker_title, R.id.cgallery_multi_picker_tips)
            shows(picker.window.decorView, picker.findViewById(R.id.cgallery_multi_picker_back_btn))

            // the All albums list: its title and a row's count, then its select bar's title, actions and dialogs
            holder(list, (0 until adapter.itemCount).first { adapter.getItem(it)!!.albumType == 5 }).performClick()
            val all = added<AlbumListFragment>(home).requireView()
            readable(home.window.decorView, R.id.main_title, R.id.album_item_count, within = all)
            shows(home.window.decorView, back(all.findViewById(R.id.toolbar)))
            // A long press on row 0 enters select mode. Row 1 stays unticked, and its checkbox is
            // what gets checked below.
            holder(all.findViewById(R.id.recycler_view), 0).performLongClick()
            readable(home.window.decorView, R.id.select_title, R.id.tv_cgallery_selected_bottom_delete,
                R.id.tv_cgallery_selected_bottom_rename, within = all)
            shows(home.window.decorView, holder(all.findViewById(R.id.recycler_view), 1).findViewById(R.id.album_checkbox))
            for (id in listOf(R.id.select_all, R.id.select_album_button)) shows(home.window.decorView, all.findViewById(id))
            all.findViewById<View>(R.id.cgallery_selected_bottom_rename).performClick()
            dialog(R.id.rename_title, R.id.cgallery_dialog_rename_edit, R.id.cgallery_input_name_cancel, R.id.cgallery_input_name_confirm)
            all.findViewById<View>(R.id.cgallery_selected_bottom_delete).performClick()
            // These are the delete dialog's title, content and both buttons.
            dialog(R.id.title, R.id.content, R.id.cancel, R.id.confirm)
            // This leaves select mode, and back then closes All albums.
            all.findViewById<View>(R.id.select_album_button).performClick()
            home.onBackPressed()

            // the recycle bin's bar, the search field and the settings
            holder(list, (0 until adapter.itemCount).first { adapter.getItem(it)!!.albumType == 4 }).performClick()
            val bin = added<RecycleBinFragment>(home)
            // t.jpg was trashed during setup, so the bin lists it.
            longPress(bin, "t.jpg")
            val recover = bin.requireView().findViewById<View>(R.id.cgallery_recycleBin_recover)
            waitFor { recover.isShown && recover.width > 0 }
            shows(home.window.decorView, recover)
            bin.requireView().findViewById<View>(R.id.cgallery_media_select_cancel).performClick()
            home.onBackPressed()
            // Select mode is left first and back closes the bin; the wait makes sure the bin is
            // gone before search opens.
            waitFor { !bin.isAdded }
            home.findViewById<View>(R.id.btn_search).performClick()
            var search: EditText? = null
            // The search field exists only after the search screen opens, so it is looked up again
            // on every check.
            waitFor { search = home.findViewById(R.id.edt_search); (search?.width ?: 0) > 0 }
            shows(home.window.decorView, home.findViewById(R.id.backButton))
            search!!.setText("Beach")
            val drawn = Bitmap.createBitmap(home.window.decorView.width, home.window.decorView.height, Bitmap.Config.ARGB_8888)
            home.window.decorView.draw(Canvas(drawn))
            val at = IntArray(2).also { search!!.getLocationInWindow(it) }
            // The field's background is sampled 2 px in from its right edge and 1 px below its
            // top.
            val field = drawn.getPixel(at[0] + search!!.width - 2, at[1] + 1)
            val text = ColorUtils.calculateContrast(search!!.currentTextColor, field)
            val hint = ColorUtils.calculateContrast(search!!.currentHintTextColor, field)
            // The hint alone must pass 4.5, and the text must more than double the hint's
            // contrast. For example, a hint contrast of 5 needs text above 10.
            assertTrue("text $text, hint $hint", hint > 4.5 && text > 2 * hint)
            home.onBackPressed()
            home.findViewById<View>(R.id.btn_setting).performClick()
            waitFor { (home.findViewById<View>(R.id.setting_toolbar)?.width ?: 0) > 0 }
            // This is the settings toolbar's back control.
            shows(home.window.decorView, back(home.findViewById(R.id.setting_toolbar)))
            home.onBackPressed()

            // A user album, one whose title starts with Album, is long-pressed on the Albums page
            // itself.
            holder(list, (0 until adapter.itemCount).first { adapter.getItem(it)?.title?.startsWith("Album") == true }).performLongClick()
            // The select title shown on the home must read on its background.
            readable(home.window.decorView, R.id.select_big_title)
            albums.requireView().findViewById<View>(R.id.cgallery_selected_bottom_rename).performClick()
            dialog(R.id.rename_title, R.id.cgallery_dialog_rename_edit, R.id.cgallery_input_name_cancel, R.id.cgallery_input_name_confirm)
            albums.requireView().findViewById<View>(R.id.cgallery_selected_bottom_delete).performClick()
            dialog(R.id.title, R.id.content, R.id.cancel, R.id.confirm)
        }
    }

    /** The photos (not the day headers) a media page lists. */
    private fun photoCount(fragment: BaseMediaFragment<*>) = fragment.mediaAdapter.items.count { it is MediaItem }

    /** The device with the test MediaStore, which also answers the requests that ask the user. */
    private fun device() {
        GalleryTestEnv.device()
        // RequestMediaStore is registered for the MediaStore authority, so media content Uris go
        // through it.
        Robolectric.setupContentProvider(RequestMediaStore::class.java, MediaStore.AUTHORITY)
        // Cleared so that checks of lastMethod see only requests made in this test.
        RequestMediaStore.lastMethod = null
    }

    /** What the system does when the user agrees to trash: the item stays 30 days in the bin. */
    private fun trash(uri: Uri) = GalleryTestEnv.app.contentResolver.update(uri, ContentValues().apply {
        put(MediaStore.MediaColumns.IS_TRASHED, 1)
        // The expiry is in seconds: now plus 30 * 86,400, which is 2,592,000 seconds.
        put(MediaStore.MediaColumns.DATE_EXPIRES, System.currentTimeMillis() / 1000 + 30 * 86_400)
    }, null, null)

    private fun untrash(uri: Uri) = GalleryTestEnv.app.contentResolver.update(uri, ContentValues().apply {
        put(MediaStore.MediaColumns.IS_TRASHED, 0)
        // Restoring clears the expiry as well as the trashed flag.
        putNull(MediaStore.MediaColumns.DATE_EXPIRES)
    }, null, null)

    /** The user agrees to the last system request, which the system carries out first. */
    private fun grant(activity: Activity, system: () -> Unit = {}) {
        // The system side runs before the result, so the gallery sees the changed MediaStore when
        // it handles RESULT_OK.
        system()
        // The request code comes from the last IntentSender request the activity made, and no data
        // intent is sent back.
        val request = shadowOf(activity).lastIntentSenderRequest
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null)
    }

    private fun pin(activity: FragmentActivity, digits: String) {
        // The keypad is the RecyclerView inside the PinFragment that is currently added.
        val keypad = added<PinFragment>(activity).requireView().findViewById<RecyclerView>(R.id.pin_keypad)
        // Digit d sits at position d - 1 for 1 to 9, and 0 sits at position 10. Each key view is
        // found by the Int tag d. For 1234, the taps go to positions 0, 1, 2 and 3.
        for (d in digits.map { it - '0' }) holder(keypad, if (d == 0) 10 else d - 1).findViewWithTag<View>(d).performClick()
        waitFor { true }
    }

    /** The screen added over the home. */
    private inline fun <reified T : Fragment> added(activity: FragmentActivity): T {
        // Only the activity's own fragments are searched, and the first of type T is returned.
        waitFor { activity.supportFragmentManager.fragments.any { it is T } }
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().first()
    }

    private inline fun <reified T : Fragment> page(activity: FragmentActivity): T {
        // Searches one level down, among fragments hosted by the activity's fragments, which is
        // where the pager's pages are.
        waitFor { activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { it is T } }
        return activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<T>().first()
    }

    private fun holder(list: RecyclerView, position: Int): View {
        // Scrolling first lets an off-screen position get a bound holder before it is looked up.
        list.scrollToPosition(position)
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The changes seen in the MediaStore are synced (the gallery turns requests down meanwhile). */
    private fun settle() {
        var quiet = 0
        // Each check adds one while the repository is not loading and resets to 0 when it is. So
        // this returns only after 21 non-loading checks in a row.
        waitFor { quiet = if (repo.isLoading()) 0 else quiet + 1; quiet > 20 }
    }

    private fun longPress(fragment: BaseMediaFragment<*>, name: String) {
        // Settling first keeps the press from arriving while the gallery is still syncing.
        settle()
        waitFor { fragment.mediaAdapter.items.any { (it as? MediaItem)?.displayName == name } }
        // The index in items is also the adapter position, headers included.
        holder(fragment.recyclerView, fragment.mediaAdapter.items.indexOfFirst { (it as? MediaItem)?.displayName == name })
            .performLongClick()
    }

    /** The select-mode bar's "more" menu, entry [id]. */
    private fun more(fragment: BaseMediaFragment<*>, id: Int) {
        fragment.selectedController!!.findViewById<View>(R.id.cgallery_selected_botttom_more).performClick()
        // The more menu is a popup window whose content is a ListView.
        val list = shadowOf(GalleryTestEnv.app).latestPopupWindow.contentView as ListView
        // The entries are taken to be in this order, so an id's index here is the row that gets
        // clicked.
        val items = listOf(R.id.action_move, R.id.action_copy, R.id.action_private)
        shadowOf(list).performItemClick(items.indexOf(id))
    }

    private fun clickAlbum(picker: Activity, title: String) {
        val list = picker.findViewById<RecyclerView>(R.id.rv_media_list)
        // Returns the position of the album with the given title in the picker's AlbumAdapter2
        // list, or null while it is not listed.
        fun index() = (0 until (list.adapter?.itemCount ?: 0)).firstOrNull { (list.adapter as AlbumAdapter2).getItem(it).title == title }
        waitFor { index() != null }
        holder(list, index()!!).performClick()
    }

    /** The Albums page's create tile, the name typed and confirmed: returns the photo picker it starts. */
    private fun createAlbum(home: Activity, list: RecyclerView, name: String): Intent {
        // Registers storage figures for the data directory: 100,000 blocks, 50,000 free and 50,000
        // available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000)
        val adapter = list.adapter as AlbumAdapter
        holder(list, (0 until adapter.itemCount).first { adapter.getItem(it)!!.albumType == 7 })
            .findViewById<View>(R.id.actionCreateAlbum).performClick()
        val create = ShadowDialog.getLatestDialog()
        create.findViewById<EditText>(R.id.cgallery_edit_text).setText(name)
        create.findViewById<View>(R.id.cgallery_input_name_confirm).performClick()
        return shadowOf(home).nextStartedActivity
    }

    /** The album picker the select mode opens for a result: the user taps the album. */
    private fun pickAlbum(home: Activity, title: String) {
        val request = shadowOf(home).nextStartedActivityForResult
        // The picker must have been started for a result with the ALBUM-PICK action.
        assertEquals("cgallery.intent.action.ALBUM-PICK", request.intent.action)
        val picker = Robolectric.buildActivity(CGalleryPickerActivity::class.java, request.intent).setup().get()
        clickAlbum(picker, title)
        // Waits for the repository to settle before the picker's result is handed back.
        settle()
        // The picker's result intent goes to the home with RESULT_OK, as the answer to that same
        // request intent.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
    }
}
