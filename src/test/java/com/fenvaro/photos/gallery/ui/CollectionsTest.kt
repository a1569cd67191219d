/*
 * Drives the home's Collections tab through its memories, its featured photos and its groups by
 * place and by year. A shadowed Geocoder gives photos with coordinates a locality. Each test adds
 * photos to the test device and starts the repository, sometimes editing database rows directly
 * through the media item DAO. It then opens the tab and walks into the groups. Results are read
 * through view ids, fragment lookups and HomeViewModel's timeline data, and every step waits for
 * asynchronous loading with waitFor.
 */
package com.fenvaro.photos.gallery.ui

import android.location.Address
import android.location.Geocoder
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.gallery.GalleryTestEnv
import app.gallery.GalleryTestEnv.DAY
import app.gallery.GalleryTestEnv.T0
import app.gallery.GalleryTestEnv.add
import app.gallery.GalleryTestEnv.camera
import app.gallery.GalleryTestEnv.jpeg
import app.gallery.GalleryTestEnv.waitFor
import app.gallery.picker.viewmodel.HomeViewModel
import app.timeline.ui.TimeMediaFragment
import app.ui.gallery.MediaListFragment
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.photos.gallery.common.R
import com.fenvaro.photos.gallery.common.ui.picker.CGallerySelectActivity
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.ui.timeline.TimeDetailFragment
import com.fenvaro.photos.gallery.ui.timeline.TimeExpandFragment
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.util.Calendar
import java.util.Locale

/**
 * The Config line installs PlaceGeocoder as the Geocoder shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CollectionsTest.PlaceGeocoder::class])
class CollectionsTest {

    /** Geocoder backend for the test: every position west of Greenwich is in Lisbon. */
    @Implements(Geocoder::class)
    class PlaceGeocoder {
        /**
         * A longitude of 0 or more returns no address, so only points such as -9.14 get the Lisbon
         * address. maxResults is ignored, and at most one address comes back.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            if (longitude >= 0) emptyList() else listOf(Address(Locale.US).apply { setAddressLine(0, "Rua Augusta, Lisboa"); adminArea = "Lisboa"; locality = "Lisbon"; countryName = "Portugal" })
    }

    /** The gallery home on its Collections tab. */
    private fun collections(): GalleryHomeActivity {
        // Tab index 2 is Collections in the home's tab order of Photos, Albums, Collections.
        val home = Robolectric.buildActivity(GalleryHomeActivity::class.java).setup().get()
        home.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        return home
    }

    /**
     * The view is looked up again on every check, so the helper works for views that appear only
     * after a fragment is added. It returns the first lookup that is not null.
     */
    private fun <T : View> AppCompatActivity.await(id: Int): T {
        var view: T? = null
        waitFor { view = findViewById(id); view != null }
        return view!!
    }

    @After
    fun finish() = GalleryTestEnv.finish()

    @Test
    fun showsMemoriesAndFeaturedOpensAGroupAndCreatesInTheEditor() {
        GalleryTestEnv.device()
        // twelve photos taken in Lisbon a year ago today, and looked at then
        val noon = Calendar.getInstance().apply { add(Calendar.YEAR, -1); set(Calendar.HOUR_OF_DAY, 12) }.timeInMillis
        // The twelve photos are one minute apart and all at 38.71, -9.14, so the shadow geocoder
        // places every one in Lisbon.
        repeat(12) { add(jpeg(File(camera, "p$it.jpg"), 38.71, -9.14), noon + it * 60_000L) }
        val repo = GalleryTestEnv.start()
        val dao = repo.appMediaDatabase.getMediaItemDao()
        // Geocoding runs after start, so the test waits until all twelve database rows have the
        // locality Lisbon.
        waitFor { runBlocking(Dispatchers.IO) { dao.getAllImages().count { it.locality == "Lisbon" } } == 12 }
        // Every image row is written back with clickTimes 1, which stands for the photos having
        // been looked at.
        runBlocking(Dispatchers.IO) { dao.updateImages(dao.getAllImages().onEach { it.clickTimes = 1 }) }

        val activity = collections()
        val list = activity.await<RecyclerView>(R.id.rv_time_list)
        // on this day, featured of last year, the memories' title and the Lisbon memory
        waitFor { list.adapter?.itemCount == 4 && list.findViewHolderForAdapterPosition(3) != null }
        // The view types by position are 0, 2, 5 and 4, in the order of the sections named in the
        // comment above.
        assertEquals(listOf(0, 2, 5, 4), (0..3).map { list.adapter!!.getItemViewType(it) })

        // view_more on the Lisbon memory's card opens its group page.
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.view_more).performClick()
        waitFor { activity.supportFragmentManager.fragments.isNotEmpty() }
        var group: MediaListFragment? = null
        waitFor {
            // The group page is a MediaListFragment nested inside a top-level fragment, so the
            // child fragment managers are searched.
            group = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<MediaListFragment>().firstOrNull()
            // 13 entries means the header at position 0 plus the twelve photos.
            group?.mediaAdapter?.itemCount == 13
        }
        // the page's header: the memory's place over its cover, and its count
        waitFor { group!!.recyclerView.findViewHolderForAdapterPosition(0) != null }
        val header = group!!.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Lisbon", header.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("12 photos", header.findViewById<TextView>(R.id.tv_count).text.toString())

        // the create buttons: the picker in select mode, then the editor in the chosen mode
        activity.onBackPressed()
        activity.findViewById<View>(R.id.create_free_layout).performClick()
        val pick = shadowOf(activity).nextStartedActivity
        // The picker is told the editor type under key-editor-type.
        assertEquals("Free", pick.getStringExtra("key-editor-type"))
        val picker = Robolectric.buildActivity(CGallerySelectActivity::class.java, pick).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.cgallery_media_list)
        waitFor { grid.findViewHolderForAdapterPosition(1) != null }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        picker.findViewById<View>(R.id.cgallery_select_multi_next).performClick()
        val editor = shadowOf(picker).nextStartedActivity
        assertEquals(PhotoEditorActivity::class.java.name, editor.component!!.className)
        // The editor's intent carries the same type, but under key_editor_type with underscores.
        assertEquals("Free", editor.getStringExtra("key_editor_type"))
    }

    @Test
    fun groupsByPlaceAndByYearAndOpensAGroupsPhotos() {
        GalleryTestEnv.device()
        // Calendar months count from 0, so 4 is May. This is noon on May 1, 2019, with the current
        // seconds.
        val y2019 = Calendar.getInstance().apply { set(2019, 4, 1, 12, 0) }.timeInMillis
        repeat(3) { add(jpeg(File(camera, "lisbon$it.jpg"), 38.71, -9.14), y2019 + it * DAY) }
        // 1000 days after May 1, 2019 falls in late January 2022. The two photos without
        // coordinates therefore make up the 2022 year and have no place.
        repeat(2) { add(jpeg(File(camera, "home$it.jpg")), y2019 + 1000 * DAY + it * DAY) }
        val repo = GalleryTestEnv.start()
        // This waits until the repository reports locality data, which means the three Lisbon
        // photos have been geocoded.
        waitFor { runBlocking { repo.provideLocalityData() }.isNotEmpty() }

        val activity = collections()
        val times = activity.await<RecyclerView>(R.id.rv_time)
        val places = activity.await<RecyclerView>(R.id.rv_location)
        // There are two years but only one place, because only the Lisbon photos have a locality.
        waitFor { times.adapter?.itemCount == 2 && places.adapter?.itemCount == 1 && times.findViewHolderForAdapterPosition(1) != null }
        // Reads tv_title at every position; each position must already be laid out, which the wait
        // before each call ensures.
        fun titles(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_title).text.toString()
        }
        // Years are listed newest first.
        assertEquals(listOf("2022", "2019"), titles(times))

        // all places, then the photos of one
        activity.findViewById<View>(R.id.location_more).performClick()
        val grid = activity.await<RecyclerView>(R.id.timeLocationRecyclerView)
        waitFor { grid.findViewHolderForAdapterPosition(0) != null }
        assertEquals(listOf("Lisbon"), titles(grid))
        // Opening the place shows its three photos in a TimeMediaFragment titled with the place's
        // name.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        var photos: TimeMediaFragment? = null
        waitFor {
            photos = activity.supportFragmentManager.fragments.filterIsInstance<TimeMediaFragment>().firstOrNull()
            photos?.mediaAdapter?.itemCount == 3
        }
        assertEquals("Lisbon", photos!!.requireView().findViewById<TextView>(R.id.cgallery_media_title).text)

        // a year from the times strip
        activity.onBackPressed()
        // The first back closes the place's photos and the second closes the list of all places.
        activity.onBackPressed()
        // Position 0 is 2022, and its photos are home1 then home0, newest first.
        times.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<TimeMediaFragment>()
                .any { it.mediaAdapter.items.map { item -> item.displayName } == listOf("home1.jpg", "home0.jpg") }
        }
    }

    @Test
    fun featuredOfSeveralYearsOpenAsAListThenAYear() {
        GalleryTestEnv.device()
        // Four photos one day apart, with f0 the oldest and f3 the newest.
        repeat(4) { add(jpeg(File(camera, "f$it.jpg")), T0 + it * DAY) }
        val repo = GalleryTestEnv.start()
        val dao = repo.appMediaDatabase.getMediaItemDao()
        // what two yearly runs of the featured photos left behind
        runBlocking(Dispatchers.IO) {
            // Labels come from comparing display names as strings: f0.jpg and f1.jpg sort before
            // f2 and get 2022, while f2.jpg and f3.jpg sort after it and get 2023.
            dao.insertFeaturedImages(dao.getAllImages().map { FeaturedImageItem(it).apply { featuredLabel = if (it.displayName!! < "f2") "2022" else "2023" } })
        }

        val activity = collections()
        val list = activity.await<RecyclerView>(R.id.rv_time_list)
        // Both years fall into a single featured card, which is the list's only item.
        waitFor { list.adapter?.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.view_more).performClick()
        val years = activity.await<RecyclerView>(R.id.rv_time_expand)
        waitFor { years.findViewHolderForAdapterPosition(1) != null }
        // Position 1 of the years list opens 2023, whose photos are f3 then f2.
        years.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor {
            activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<MediaListFragment>()
                .any { it.mediaAdapter.items.filterIsInstance<MediaItem>().map { item -> item.displayName } == listOf("f3.jpg", "f2.jpg") }
        }
    }

    @Test
    fun aFeaturedYearThatGoesAwayClosesItsPageButNotTheListOfYears() {
        GalleryTestEnv.device()
        repeat(4) { add(jpeg(File(camera, "f$it.jpg")), T0 + it * DAY) }
        val repo = GalleryTestEnv.start()
        val dao = repo.appMediaDatabase.getMediaItemDao()
        runBlocking(Dispatchers.IO) {
            // This uses the same labelling as the previous test: 2022 for f0 and f1, 2023 for f2
            // and f3.
            dao.insertFeaturedImages(dao.getAllImages().map { FeaturedImageItem(it).apply { featuredLabel = if (it.displayName!! < "f2") "2022" else "2023" } })
        }
        val activity = collections()
        val list = activity.await<RecyclerView>(R.id.rv_time_list)
        waitFor { list.adapter?.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.view_more).performClick()
        val years = activity.await<RecyclerView>(R.id.rv_time_expand)
        waitFor { years.findViewHolderForAdapterPosition(1) != null }
        years.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        fun open() = activity.supportFragmentManager.fragments
        // Position 1 opens 2023's TimeDetailFragment on top of the years list, which stays open.
        waitFor { open().any { it is TimeDetailFragment } }

        // 2023 is no longer featured: its page closes once the gallery sees the next change
        runBlocking(Dispatchers.IO) { dao.deleteFeaturedImages(dao.getFeaturedImages().filter { it.featuredLabel == "2023" }) }
        // Adding g0, ten days after the first photos, gives the gallery a media change to react to
        // after the DAO edit.
        add(jpeg(File(camera, "g0.jpg")), T0 + 10 * DAY)
        waitFor { open().none { it is TimeDetailFragment } }
        // a later change leaves the list of years open
        runBlocking(Dispatchers.IO) { dao.insertFeaturedImages(dao.getAllImages().filter { it.displayName == "f2.jpg" }.map { FeaturedImageItem(it).apply { featuredLabel = "2022" } }) }
        add(jpeg(File(camera, "g1.jpg")), T0 + 11 * DAY)
        val timeline = ViewModelProvider(activity)[HomeViewModel::class.java].timeDataList
        // The timeline must show a type 2 entry whose first group has three items, so this wait
        // lasts until the second change has been loaded.
        waitFor { timeline.value.orEmpty().any { it.itemType == 2 && it.multipleData.firstOrNull()?.size == 3 } }
        waitFor { true }
        // After that reload, the years page must still be among the activity's fragments.
        assertTrue(open().any { it is TimeExpandFragment })
    }
}
