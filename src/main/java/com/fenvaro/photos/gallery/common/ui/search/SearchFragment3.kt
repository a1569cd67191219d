/*
 * Search screen with an edit box and clear and back buttons, whose colours and icons follow the
 * theme's night mode. The IME search action either adds a SearchFragment2 results page to the
 * parent back stack or, if one is already showing, passes it the new query. Lifecycle callbacks on
 * the activity's and this fragment's child fragment managers keep showResult and
 * searchResultFragment in step with that page. On first creation a TimeLocationListFragment fills
 * the child container; after recreation the flag is restored from saved state and the results page
 * is found again. The keyboard opens once the view is posted and closes on pause.
 */
package com.fenvaro.photos.gallery.common.ui.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import photo.gallery.core.lib.base.R
import app.timeline.ui.TimeLocationListFragment
import app.timeline.ui.TimeMediaFragment
import app.util.ThemeManager

class SearchFragment3 : Fragment(), View.OnClickListener {

    companion object {
        fun newInstance(bundle: Bundle? = null) = SearchFragment3().apply {
            bundle?.let { arguments = it }
        }
    }

    /**
     * Assigned in setupViews during onCreateView; the text watcher and button handlers use it, so
     * listeners are registered only afterwards in onViewCreated.
     */
    private lateinit var searchEdit: EditText
    private lateinit var clearButton: ImageButton
    private var searchResultFragment: SearchFragment2? = null
    /**
     * True while a SearchFragment2 has resumed; decides between adding a new results page and
     * updating the existing one.
     */
    private var showResult: Boolean = false
    /**
     * Trimmed text of the last search, e.g. "  cat " is stored as "cat"; both buttons reset it to
     * empty.
     */
    private var query: String = ""

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Only fully empty text hides the button, so a single space still shows it.
            clearButton.visibility = if (s.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    private val editorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Actions other than search return false, leaving them to default handling.
            return when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    view?.let {
                        // Empty text starts no search, but the action is still consumed (true).
                        // Text that is only spaces counts as empty and starts no search either.
                        if (it.text.isNotBlank()) {
                            hideKeyboard()
                            query = it.text.toString().trim()
                            showSearchResults()
                        }
                    }
                    true
                }

                else -> false
            }
        }
    }

    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentDestroyed(fm, f)
            // When the results page is destroyed (Back or popBackStack), the flag and reference
            // are reset so the next search adds a fresh page.
            if (f is SearchFragment2) {
                showResult = false
                searchResultFragment = null
            }
        }

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            super.onFragmentResumed(fm, f)
            if (f is TimeMediaFragment) {
                hideKeyboard()
            } else if (f is SearchFragment2) {
                showResult = true
            }
        }
    }

    private fun showKeyboard() {
        searchEdit.requestFocus()
        activity?.run {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager!!.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun showSearchResults() {
        if (!showResult) {
            // The page goes on the parent manager's back stack, so Back or the clear button can
            // pop it.
            val fragment = SearchFragment2.FACTORY.create(context, query)
            searchResultFragment = fragment
            parentFragmentManager.beginTransaction().run {
                add(R.id.fragmentContainer, fragment, SearchFragment2::class.simpleName)
                addToBackStack(null)
                commit()
            }
        } else {
            // An existing page gets the new query instead of a second page being stacked.
            searchResultFragment?.setSearchText(query)
        }
    }

    private fun hideKeyboard() {
        context?.run {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The window token comes from searchEdit, so the view must still be attached for the
            // keyboard to close.
            inputMethodManager.hideSoftInputFromWindow(searchEdit.windowToken, 0)
        }
    }

    private fun registerListeners() {
        searchEdit.addTextChangedListener(textWatcher)
        searchEdit.setOnEditorActionListener(editorActionListener)
    }

    private fun setupViews(view: View) {
        // Giving the root a click listener makes it clickable, so taps on empty areas are consumed
        // instead of reaching views beneath this layout.
        view.setOnClickListener(NoOpClickListener)
        searchEdit = view.findViewById(R.id.edt_search)
        // Night mode is read once here; every colour and icon below is chosen as a night/day pair
        // from it.
        val isNightMode = ThemeManager.factory.getOrCreate(searchEdit.context).isNightMode()
        view.setBackgroundResource(if (isNightMode) R.color.search_bg_night else R.color.search_bg_day)
        view.findViewById<LinearLayout>(R.id.searchBar)
            .setBackgroundResource(if (isNightMode) R.color.search_bar_bg_night else R.color.search_bar_bg_day)
        val searchIcon = ContextCompat.getDrawable(
            searchEdit.context,
            if (isNightMode) R.drawable.search_icon_night else R.drawable.search_icon_day
        )?.apply {
            // setCompoundDrawables draws with the drawable's bounds, so without these the icon
            // would have zero size.
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
        searchEdit.setCompoundDrawables(searchIcon, null, null, null)
        searchEdit.setTextColor(
            ContextCompat.getColor(
                view.context,
                if (isNightMode) R.color.search_text_night else R.color.search_text_day
            )
        )
        searchEdit.setHintTextColor(
            ContextCompat.getColor(
                view.context,
                if (isNightMode) R.color.search_hint_night else R.color.search_hint_day
            )
        )
        view.findViewById<LinearLayout>(R.id.searchBox)
            .setBackgroundResource(if (isNightMode) R.drawable.gallery_search_box_night_bg else R.drawable.gallery_search_box_day_bg)
        clearButton = view.findViewById(R.id.btn_clear_search)
        clearButton.setImageResource(if (isNightMode) R.drawable.clear_search_icon_night else R.drawable.clear_search_icon_day)
        // Both buttons route to this fragment's onClick, which dispatches on view id.
        clearButton.setOnClickListener(this)

        view.findViewById<ImageButton>(R.id.backButton).apply {
            setOnClickListener(this@SearchFragment3)
            setImageResource(if (isNightMode) R.drawable.back_icon_night else R.drawable.back_icon_day)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with recursive false, so only fragments directly in these two managers are
        // reported; both registrations are removed in onDestroyView.
        activity?.supportFragmentManager?.registerFragmentLifecycleCallbacks(
            fragmentCallbacks,
            false
        )
        childFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.search_layout, container, false).apply {
            setupViews(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
        childFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only on first creation: after recreation the fragment manager restores the child
        // fragment itself, and adding it again would duplicate it.
        if (savedInstanceState == null) {
            TimeLocationListFragment.Companion(null).newInstance(null, false).let {
                childFragmentManager.beginTransaction().run {
                    add(R.id.fragmentContainer, it, TimeLocationListFragment::class.simpleName)
                    addToBackStack(null)
                    commit()
                }
            }
        } else {
            // Same key that onSaveInstanceState writes; missing key means no results page.
            showResult = savedInstanceState.getBoolean("key-search-show-result", false)
            if (showResult) {
                // If several SearchFragment2 instances exist, the last one in the list is kept.
                parentFragmentManager.fragments.forEach {
                    if (it is SearchFragment2) {
                        searchResultFragment = it
                    }
                }
            }
        }
        // Registered after the views exist and the state is restored, so the first callbacks see a
        // consistent flag.
        registerListeners()
        searchEdit.isFocusable = true
        // Posting delays focus and showSoftInput until the view is attached and processed, when
        // the request can take effect.
        searchEdit.post { showKeyboard() }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.backButton -> {
                hideKeyboard()
                // Text, focus and query are cleared before the activity handles Back.
                searchEdit.text.clear()
                searchEdit.clearFocus()
                query = ""
                activity?.onBackPressed()
            }

            R.id.btn_clear_search -> {
                if (showResult)
                    // Pops the top entry, the results page; its destruction then resets showResult
                    // through the lifecycle callback.
                    parentFragmentManager.popBackStack()
                searchEdit.text.clear()
                query = ""
                showKeyboard()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Hidden on pause so the keyboard does not stay up over the next screen.
        hideKeyboard()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored in onViewCreated to decide whether to look up an existing results page.
        outState.putBoolean("key-search-show-result", showResult)
    }
}
