/*
 * Hosts a library home screen: a themed toolbar with search and a gift badge, a banner ad, a
 * HomeFragment whose ViewPager drives a three-title TabLayout, and a selection bar that takes the
 * toolbar's place in select mode. onCreate builds the views and commits HomeFragment, but the tabs
 * are only wired once the fragment calls back through onReady. Selection state arrives over
 * EventBus and is kept in selectMode, while select-bar clicks are forwarded back to the fragment.
 * ProductManager reports products through onProductsLoaded, which refreshes the gift badge.
 */
package com.fenvaro.photos.gallery.ui.libhome

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import app.orientation.BaseGalleryActivity
import app.gallery.event.ActivityFinishEvent
import app.gallery.event.ActivityReenterEvent
import app.gallery.event.SelectModeEvent
import app.gallery.event.SelectSizeChangeEvent
import app.gallery.picker.viewmodel.HomeViewModel
import app.ui.window.WindowHelper
import app.photos.gallery.lib.res.R
import app.storage.util.ScreenUtils

import com.fenvaro.photos.gallery.common.ui.search.SearchFragment3
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.ui.widget.TabItem
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import net.fenvaro.android.xmlparser.OnProductsLoadedListener
import net.fenvaro.android.xmlparser.ProductItem
import net.fenvaro.android.xmlparser.ProductManager
import net.fenvaro.android.xmlparser.ads.AdHelper
import net.fenvaro.android.xmlparser.settings.GiftSettings
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the listener interfaces itself so the activity can be handed directly as the callback
 * for products, fragment readiness and select-bar clicks.
 */
class LibHomeActivity : BaseGalleryActivity(), OnProductsLoadedListener, HomeFragment.OnHomeReadyListener,
    View.OnClickListener {
    private lateinit var toolbar: Toolbar
    private lateinit var selectLayout: RelativeLayout
    private lateinit var selectTitle: AppCompatTextView
    private lateinit var selectAllBtn: AppCompatImageView
    private lateinit var tabLayout: TabLayout

    private lateinit var homeFragment: HomeFragment
    /**
     * Mirrors the last SelectModeEvent, and size events are ignored while it is false.
     */
    private var selectMode = false
    private lateinit var bannerAdLayout: FrameLayout
    /**
     * Kept so onDestroy can destroy the ad, and the destroy call is skipped when this is null.
     */
    private var bannerAd: AdView?=null
    private lateinit var giftBadgeActionView: GiftBadgeActionView

    private val viewModel:HomeViewModel by viewModels()

    /**
     * Only the search item is handled, yet the listener returns true for every item, marking all
     * of them as consumed. The search fragment receives the same "args" bundle that HomeFragment
     * gets and is added into search_container.
     */
    private val toolbarMenuListener = Toolbar.OnMenuItemClickListener {
        when (it?.itemId) {
            R.id.action_search -> {
                val fragment = SearchFragment3.newInstance()
                fragment.arguments = intent.getBundleExtra("args")
                WindowHelper.addFragmentInActivity(
                    this,
                    fragment,
                    R.id.search_container,
                    SearchFragment3::class.simpleName,
                true
                )
            }
        }
        true
    }

    /**
     * Indexed by ViewPager position in onReady, so the pager must have no more than three pages or
     * the lookup throws.
     */
    private val tabTitles = listOf(
        R.string.tab_title_first,
        R.string.tab_title_second,
        R.string.tab_title_third
    )
    private var hintShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lib_home)

        // Each icon and color in this method is chosen once from isDarkMode() at creation time.
        WindowHelper.immerseNavigationBar(this, isDarkMode())
        findViewById<ConstraintLayout>(R.id.root_layout)
            .setBackgroundResource(if (isDarkMode()) R.color.background_dark else R.color.background_light)

        bannerAdLayout = findViewById(R.id.main_bannerAd)
        // Passes this activity as the listener, so loaded products come back through
        // onProductsLoaded.
        ProductManager.loadProducts(this, this)
        bannerAd = AdHelper.getInstance()
            .loadBannerAd(applicationContext, bannerAdLayout)

        toolbar = findViewById(R.id.lib_home_toolbar)
        toolbar.menu.findItem(R.id.action_search)
            .setIcon(if (isDarkMode()) R.drawable.ic_search_dark else R.drawable.ic_search_light)
        toolbar.setNavigationIcon(if (isDarkMode()) R.drawable.ic_back_dark else R.drawable.ic_back_light)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        toolbar.setOnMenuItemClickListener(toolbarMenuListener)

        // The gift menu item's action view must be a GiftBadgeActionView, otherwise this cast
        // throws ClassCastException.
        giftBadgeActionView =
            toolbar.menu.findItem(R.id.gallery_action_gift_view).actionView as GiftBadgeActionView
        if (GiftSettings.isGiftEnabled()) {
            giftBadgeActionView.setGiftColor(
                ContextCompat.getColor(
                    this,
                    if (isDarkMode()) R.color.gift_color_dark else R.color.gift_color_light
                )
            )
        } else {
            giftBadgeActionView.visibility = View.GONE
        }

        val argument = intent.getBundleExtra("args")
        // The fragment is built from the intent's "args" bundle, and replace keeps a single
        // fragment in the container.
        homeFragment = HomeFragment.FACTORY.newInstance(argument)
        supportFragmentManager.beginTransaction()
            .replace(R.id.home_fragment_container, homeFragment)
            .commit()

        tabLayout = findViewById(R.id.lib_home_table)
        // Both callbacks cast customView to TabItem, which relies on onReady installing a TabItem
        // on every tab. Unselected tabs use one color in either theme, and the selected tab's
        // color depends on the theme.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.apply {
                    (customView as TabItem).setTextColor(
                        ContextCompat.getColor(
                            this@LibHomeActivity,
                            R.color.tab_text_unselected
                        )
                    )
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.apply {
                    (customView as TabItem).setTextColor(
                        ContextCompat.getColor(
                            this@LibHomeActivity,
                            if (isDarkMode()) R.color.tab_text_selected_dark else R.color.tab_text_selected_light
                        )
                    )
                }
            }
        })

        selectLayout = findViewById(R.id.select_layout)
        selectTitle = findViewById(R.id.select_title)
        selectAllBtn = findViewById(R.id.select_all)
        selectAllBtn.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.select_confirm).setOnClickListener(this)

        if (!hintShown) {
            hintShown = true
            // Posted on tabLayout, so syncData runs on the main thread about 3000 ms after
            // onCreate.
            tabLayout.postDelayed({
                viewModel.syncData()
            }, 3000)
        }

        findViewById<AppCompatImageView>(R.id.select_confirm)
            .setImageResource(if (isDarkMode()) R.drawable.ic_confirm_dark else R.drawable.ic_confirm_light)
        selectTitle.setTextColor(
            ContextCompat.getColor(
                this,
                if (isDarkMode()) R.color.select_title_dark else R.color.select_title_light
            )
        )
        selectAllBtn.setImageResource(if (isDarkMode()) R.drawable.ic_select_all_dark else R.drawable.ic_select_all_light)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the ad view from its container before destroying the ad.
        bannerAdLayout.removeAllViews()
        bannerAd?.destroy()
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts from onStart to onStop, so the @Subscribe methods below receive
        // events only while the activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Restores the pager page written by onSaveInstanceState. The containsKey check avoids forcing
     * page 0 when nothing was saved, and homeFragment is already assigned because onCreate runs
     * first.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState.containsKey("key_viewpager_position")) {
            val pos = savedInstanceState.getInt("key_viewpager_position", 0)
            homeFragment.getViewPager().currentItem = pos
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("key_viewpager_position", homeFragment.getViewPager().currentItem)
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The class loader is set so that MediaItem can be unparcelled from the extras.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val item = data.getParcelableExtra<MediaItem?>(
                "key-result-shared"
            )
            val parentTag = data.getStringExtra("args-from-fragment")

            // Forwards the returned item together with the tag of the fragment it came from, and
            // no event is posted when the item is missing.
            if (item != null) {
                EventBus.getDefault().post(ActivityReenterEvent(item, parentTag))
            }
        }

        super.onActivityReenter(resultCode, data)
    }

    override fun onBackPressed() {
        // HomeFragment gets the first chance at back, and the activity only falls back to the
        // default handling when the fragment does not consume it.
        if (!homeFragment.handleBackPressed()) {
            super.onBackPressed()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishActivityEvent(event: ActivityFinishEvent) {
        if (event.finishActivity) {
            // Zero animations make the activity close without a transition.
            overridePendingTransition(0, 0)
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        selectMode = event.isInSelectMode
        // Entering and leaving select mode both reset the count to 0, and leaving also clears the
        // select-all state.
        if (selectMode) {
            toolbar.visibility = View.GONE
            selectLayout.visibility = View.VISIBLE
            updateSelectTitle(0)
        } else {
            toolbar.visibility = View.VISIBLE
            selectLayout.visibility = View.GONE
            updateSelectTitle(0)
            selectAllBtn.isSelected = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeChangeEvent) {
        if (selectMode) {
            updateSelectTitle(event.size)
            // The select-all button shows as selected only when every item is selected: a size of
            // 5 with totalSize 5 selects it, while 4 of 5 does not. With both at 0 it also shows
            // as selected.
            selectAllBtn.isSelected = event.size == event.totalSize
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.select_confirm -> {
                // 确定
                homeFragment.confirmSelection()
            }
            R.id.select_all -> {
                // The button's own selected state decides which way this toggles. The cancel
                // branch resets the title to 0 directly.
                if (!selectAllBtn.isSelected) {
                    // 全选
                    homeFragment.performSelectionAction()
                    selectAllBtn.isSelected = true
                } else {
                    // 取消选择
                    homeFragment.dismissSelection()
                    selectAllBtn.isSelected = false
                    updateSelectTitle(0)
                }
            }
        }
    }

    private fun updateSelectTitle(size: Int) {
        // The count is inserted as a string into the selected_count_format resource.
        val title = getString(R.string.selected_count_format, size.toString())
        selectTitle.text = title
    }

    override fun onReady() {
        // A single params instance is assigned to every tab and mutated as each position is
        // visited, so margins set for earlier positions stay on it.
        val tabItemLP = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        // Builds one TabItem per ViewPager page and links tab selection to the pager's current
        // item. attach() must run after the pager exists, which is why this happens in onReady
        // rather than in onCreate.
        TabLayoutMediator(tabLayout, homeFragment.getViewPager()) { tab, position ->
            when (position) {
                0 -> {
                    tabItemLP.rightMargin = ScreenUtils.dpToPx(this@LibHomeActivity, 20)
                }
                1 -> {
                    tabItemLP.leftMargin = ScreenUtils.dpToPx(this@LibHomeActivity, 20)
                }
            }

            val tabItem = TabItem(this@LibHomeActivity).apply {
                layoutParams = tabItemLP
                text = getString(tabTitles[position])
                textSize = 19f
                // Each tab starts in the selected color, and the tab listener from onCreate
                // recolors tabs as the selection changes.
                setTextColor(
                    ContextCompat.getColor(
                        this@LibHomeActivity,
                        if (isDarkMode()) R.color.tab_text_selected_dark else R.color.tab_text_selected_light
                    )
                )
            }
            tab.customView = tabItem
            // Removes the tab view's default padding so that only the TabItem margins set the
            // spacing.
            ViewCompat.setPaddingRelative(tab.view, 0, 0, 0, 0)
        }.attach()
    }

    override fun onProductsLoaded(products: ArrayList<ProductItem>?): Boolean {
        ProductManager.setProducts(products)
        // An IllegalStateException from the refresh is caught and printed, so the badge refresh
        // and the true return still happen.
        try {
            ProductManager.refreshProducts(this)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        if (GiftSettings.isGiftEnabled()) {
            giftBadgeActionView.refreshBadge()
        }
        return true
    }
}
