package com.fenvaro.photos.gallery.ui

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import app.gallery.GalleryTestEnv
import app.gallery.GalleryTestEnv.DAY
import app.gallery.GalleryTestEnv.add
import app.gallery.GalleryTestEnv.camera
import app.gallery.GalleryTestEnv.jpeg
import app.gallery.GalleryTestEnv.waitFor
import app.orientation.BaseGalleryActivity
import com.fenvaro.photos.gallery.common.R
import com.fenvaro.photos.gallery.common.ui.search.SearchContentFragment
import com.fenvaro.photos.gallery.common.ui.search.SearchFragment2
import com.fenvaro.photos.gallery.common.ui.search.SearchFragment3
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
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

    @Test
    fun listsTheItemsWhosePlaceDateOrLabelMatch() {
        GalleryTestEnv.device()
        val y2019 = Calendar.getInstance().apply { set(2019, 4, 1, 12, 0) }.timeInMillis
        val y2023 = Calendar.getInstance().apply { set(2023, 4, 1, 12, 0) }.timeInMillis
        repeat(2) { add(jpeg(File(camera, "lisbon$it.jpg"), 38.71, -9.14), y2019 + it * DAY) }
        add(jpeg(File(camera, "cat.jpg")), y2023)
        add(jpeg(File(camera, "dog.jpg")), y2023 + DAY)
        val repo = GalleryTestEnv.start()
        waitFor { runBlocking { repo.provideLocalityData() }.isNotEmpty() }
        runBlocking { repo.addLabel(repo.getCachedItems().first { it.displayName == "cat.jpg" }, "tabby") }

        val activity = Robolectric.buildActivity(BaseGalleryActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.fragment_container })
        activity.supportFragmentManager.beginTransaction().add(R.id.fragment_container, SearchFragment3.newInstance()).commitNow()
        val edit = activity.findViewById<EditText>(R.id.edt_search)
        val fm = activity.supportFragmentManager
        fun search(text: String, expected: List<String>) {
            edit.setText(text)
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            waitFor {
                fm.fragments.filterIsInstance<SearchFragment2>().flatMap { it.childFragmentManager.fragments }
                    .filterIsInstance<SearchContentFragment>().any { it.mediaAdapter.items.map { item -> item.displayName } == expected }
            }
        }

        // an empty query starts no search
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { fm.executePendingTransactions(); true }
        assertTrue(fm.fragments.none { it is SearchFragment2 })

        search("lisbon", listOf("lisbon1.jpg", "lisbon0.jpg"))
        search("2023", listOf("dog.jpg", "cat.jpg"))
        search("tabby", listOf("cat.jpg"))
    }
}
