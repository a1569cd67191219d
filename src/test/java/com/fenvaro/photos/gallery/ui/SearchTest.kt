/*
 * These tests drive the gallery's search under Robolectric. Each one seeds media files through
 * GalleryTestEnv, starts the repository and then reads the display names that a
 * SearchContentFragment's adapter lists. That fragment sits in the child fragment manager of a
 * SearchFragment2. The first test opens search from the home activity and runs queries that match
 * by place, by year and by label. The second test hosts the search fragment directly and checks
 * that its results are still shown after the activity is recreated.
 */
package com.fenvaro.photos.gallery.ui

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.gallery.GalleryTestEnv
import app.gallery.GalleryTestEnv.DAY
import app.gallery.GalleryTestEnv.T0
import app.gallery.GalleryTestEnv.add
import app.gallery.GalleryTestEnv.camera
import app.gallery.GalleryTestEnv.jpeg
import app.gallery.GalleryTestEnv.waitFor
import com.fenvaro.photos.gallery.common.R
import com.fenvaro.photos.gallery.common.ui.search.SearchContentFragment
import com.fenvaro.photos.gallery.common.ui.search.SearchFragment2
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CollectionsTest.PlaceGeocoder::class])
class SearchTest {

    /**
     * Runs after each test, so the files and the repository that one test set up are wound down
     * before the next test starts.
     */
    @After
    fun finish() = GalleryTestEnv.finish()

    @Test
    fun listsTheItemsWhosePlaceDateOrLabelMatch() {
        GalleryTestEnv.device()
        // Calendar months count from zero, so 4 is May. The two timestamps differ in year, which
        // lets the "2023" query select only the later files.
        val y2019 = Calendar.getInstance().apply { set(2019, 4, 1, 12, 0) }.timeInMillis
        val y2023 = Calendar.getInstance().apply { set(2023, 4, 1, 12, 0) }.timeInMillis
        // Creates lisbon0 and lisbon1 at the same coordinates, one DAY apart. lisbon1 is the newer
        // file and is expected first, just as dog.jpg (y2023 + DAY) comes before cat.jpg.
        repeat(2) { add(jpeg(File(camera, "lisbon$it.jpg"), 38.71, -9.14), y2019 + it * DAY) }
        add(jpeg(File(camera, "cat.jpg")), y2023)
        add(jpeg(File(camera, "dog.jpg")), y2023 + DAY)
        val repo = GalleryTestEnv.start()
        // Polls until locality data exists, so that the "lisbon" query has place data to match
        // against.
        waitFor { runBlocking { repo.provideLocalityData() }.isNotEmpty() }
        // Only cat.jpg gets the label, so the "tabby" query below can match it only through that
        // label.
        runBlocking { repo.addLabel(repo.getCachedItems().first { it.displayName == "cat.jpg" }, "tabby") }

        val activity = Robolectric.buildActivity(GalleryHomeActivity::class.java).setup().get()
        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        activity.findViewById<View>(R.id.btn_search).performClick()
        var edit: EditText? = null
        // The search field does not have to exist right after the click, so the lookup is retried.
        // edit is a var so that the lambda can assign it.
        waitFor { edit = activity.findViewById(R.id.edt_search); edit != null }
        val fm = activity.supportFragmentManager
        fun search(text: String, expected: List<String>) {
            edit!!.setText(text)
            edit!!.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            // Compares whole lists, so extra, missing or reordered results keep the wait going.
            waitFor {
                fm.fragments.filterIsInstance<SearchFragment2>().flatMap { it.childFragmentManager.fragments }
                    .filterIsInstance<SearchContentFragment>().any { it.mediaAdapter.items.map { item -> item.displayName } == expected }
            }
        }

        // an empty query starts no search, nor does one of spaces
        for (blank in listOf("", "  ")) {
            edit!!.setText(blank)
            edit!!.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            // The block always returns true. Its job is to flush pending fragment transactions
            // before the check, so that any SearchFragment2 a blank query added would be present.
            waitFor { fm.executePendingTransactions(); true }
            assertTrue(fm.fragments.none { it is SearchFragment2 })
        }

        search("lisbon", listOf("lisbon1.jpg", "lisbon0.jpg"))
        // The query matches cat.jpg and dog.jpg by their 2023 dates and leaves out the lisbon
        // files from 2019. The newer dog.jpg is listed first.
        search("2023", listOf("dog.jpg", "cat.jpg"))
        search("tabby", listOf("cat.jpg"))
    }

    @Test
    fun theResultsComeBackWhenTheirScreenIsRecreated() {
        GalleryTestEnv.device()
        add(jpeg(File(camera, "cat.jpg")), T0)
        GalleryTestEnv.start()
        // Hosts the fragment in a plain AppCompatActivity. commitNow attaches it before recreate()
        // runs.
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        screen.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, SearchFragment2.FACTORY.create(null, "2023")).commitNow()

        // The fragment manager is taken from the recreated activity, so the check sees the
        // restored fragments and not the destroyed ones.
        val fm = screen.recreate().get().supportFragmentManager
        waitFor {
            // Requiring isShown means the restored results must be visible, not just held by a
            // fragment that is detached or hidden.
            fm.fragments.filterIsInstance<SearchFragment2>().flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<SearchContentFragment>().any { it.view?.isShown == true && it.mediaAdapter.items.map { item -> item.displayName } == listOf("cat.jpg") }
        }
    }
}
