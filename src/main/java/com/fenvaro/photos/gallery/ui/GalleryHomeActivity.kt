/*
 * Runs the gallery home screen, with a collapsing app bar holding the tabs, search, settings, a
 * gift badge and a banner ad, above a GalleryFragment that owns the ViewPager. The fragment
 * reports back through PagerCallback (onViewPagerReady, onPageSelected). The activity calls the
 * fragment directly for back handling, selection actions and margins. Select mode and selection
 * size arrive as EventBus events, which are received only between onStart and onStop. App bar
 * offset listeners drive the tab margin, text size and title padding, and the recorded expand
 * state plus viewPagerPosition decide whether search is visible.
 */
package com.fenvaro.photos.gallery.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.gallery.R
import app.gallery.event.ActivityReenterEvent
import app.gallery.event.HomeActivityResultEvent
import app.gallery.event.HomeAppbarExpandEvent
import app.gallery.event.SelectModeEvent
import app.gallery.event.SelectSizeChangeEvent
import app.gallery.picker.viewmodel.HomeViewModel
import app.prefs.AppPreferences
import net.fenvaro.android.xmlparser.PromotionHelper
import app.orientation.BaseGalleryActivity
import app.storage.util.ScreenUtils
import app.ui.listener.AppBarStateListener
import app.ui.listener.AppBarStateListener.ExpandState
import app.ui.listener.FractionOffsetListener
import app.ui.listener.ScrollOffsetListener
import app.ui.window.WindowHelper
import app.util.ThemeManager
import com.fenvaro.photos.gallery.common.ui.search.SearchFragment3
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.ui.settings.SettingsFragment
import com.fenvaro.photos.gallery.ui.widget.TabItem
import com.fenvaro.pinview.PinModeUtils
import com.fenvaro.pinview.PinViewCallback
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import net.fenvaro.android.xmlparser.GiftDataCallback
import net.fenvaro.android.xmlparser.GiftEntity
import net.fenvaro.android.xmlparser.PromotionManager
import net.fenvaro.android.xmlparser.ads.AdHelper
import net.fenvaro.android.xmlparser.config.GiftConfig
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as PinViewCallback by keeping the pin in AppPreferences and as GiftDataCallback by
 * refreshing the gift badge. As the single click listener it handles search, settings, delete and
 * select-all, and which clicks count depends on selectMode.
 */
class GalleryHomeActivity : BaseGalleryActivity(), GalleryFragment.PagerCallback,
    View.OnClickListener, GiftDataCallback, PinViewCallback {

    private lateinit var toolbar: Toolbar
    private lateinit var collapsingToolbar: CollapsingToolbarLayout
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var btnSearch: AppCompatImageView
    private lateinit var btnSetting: AppCompatImageView
    private lateinit var giftBadgeActionView: GiftBadgeActionView
    private lateinit var bannerAdLayout: FrameLayout
    private var adView: AdView? = null

    /**
     * Holds the value of the last SelectModeEvent; it switches onClick between the normal buttons
     * and the selection actions, and gates the size updates and the controller margin updates.
     */
    private var selectMode: Boolean = false

    private lateinit var selectLayout: RelativeLayout
    private lateinit var bigSelectTitle: AppCompatTextView
    private lateinit var selectAllBtn: AppCompatImageView
    private lateinit var tabLayout: TabLayout

    /**
     * Set from the last onPageSelected and saved under key_viewpager_position;
     * AppBarExpandListener compares it with 0 because only the first page hides search while the
     * bar is expanded.
     */
    private var viewPagerPosition: Int = 0
    /**
     * Not saved in the bundle, so a recreated activity starts false again and schedules its own
     * sync.
     */
    private var tabsSetUp: Boolean = false
    /**
     * True when the search click showed an interstitial instead of opening search; onResume then
     * opens search and clears the flag.
     */
    private var searchPendingOnResume: Boolean = false

    private lateinit var galleryHomeFragment: GalleryFragment
    private val viewModel by viewModels<HomeViewModel>()

    /**
     * Each tab built by the mediator strategy is appended here so TitleSizeListener can resize its
     * TabItem text; the list is only ever appended to.
     */
    private val tabs = mutableListOf<TabLayout.Tab>()

    /**
     * onPageSelected reads this to decide whether page 0 shows search.
     */
    private var appBarState: ExpandState = ExpandState.EXPANDED

    /**
     * Indexed by tab position in the mediator strategy: 0 photos, 1 albums, 2 collections,
     * matching the three cases in onPageSelected.
     */
    private val tabIds = listOf(
        R.string.tab_photos,
        R.string.tab_albums,
        R.string.tab_collections
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_home)
        // the screen flip chosen in the settings (the view model reads it as the sort mode)
        setOrientationMode(viewModel.getSortMode())

        WindowHelper.immerseNavigationBar(this, isDarkMode())

        toolbar = findViewById(R.id.anim_toolbar)
        collapsingToolbar = findViewById(R.id.collapsing_toolbar)
        tabLayout = findViewById(R.id.tab_layout)
        btnSearch = findViewById(R.id.btn_search)
        btnSetting = findViewById(R.id.btn_setting)
        btnSearch.setImageResource(if (isDarkMode()) R.drawable.ic_search_night else R.drawable.ic_search)
        btnSetting.setImageResource(if (isDarkMode()) R.mipmap.ic_setting_night else R.mipmap.ic_setting)
        btnSetting.setOnClickListener(this)
        appBarLayout = findViewById(R.id.app_bar)

        // One color serves as both content scrim and app bar background, so the bar shows the same
        // color collapsed and expanded.
        val scrimColor = ContextCompat.getColor(this, if(isDarkMode()) R.color.toolbar_background_night else R.color.toolbar_background)
        collapsingToolbar.setContentScrimColor(scrimColor)
        appBarLayout.setBackgroundColor(scrimColor)

        toolbar.title = ""
        setSupportActionBar(toolbar)
        // A fresh GalleryFragment is committed on every onCreate, including recreation, and the
        // activity keeps a direct reference to it for later calls.
        galleryHomeFragment =
            GalleryFragment.Companion.create().also {
                supportFragmentManager.beginTransaction().replace(R.id.gallery_home_container, it).commit()
            }
        // A selected tab gets tab_text_selected; an unselected one goes back to the day or night
        // color that onViewPagerReady gave it when it was created.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    val tabItem = it.customView as TabItem
                    tabItem.setTextColor(ContextCompat.getColor(this@GalleryHomeActivity, R.color.tab_text_selected))
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    val tabItem = it.customView as TabItem
                    tabItem.setTextColor(
                        ContextCompat.getColor(
                            this@GalleryHomeActivity,
                            if (isDarkMode()) R.color.tab_text_night else R.color.tab_text
                        )
                    )
                }
            }
        })

        // Five listeners on one AppBarLayout: state tracking, remaining scroll, then tab end
        // margin 22dp to 96dp, text size 26 to 19, and title padding 40dp to 56dp, each pair
        // handed to FractionOffsetListener, which supplies the value given to onFractionChanged.
        appBarLayout.addOnOffsetChangedListener(AppBarExpandListener())
        appBarLayout.addOnOffsetChangedListener(VerticalOffsetListener())
        appBarLayout.addOnOffsetChangedListener(ToolbarMarginListener(22.dp, 96.dp))
        appBarLayout.addOnOffsetChangedListener(TitleSizeListener(26, 19))
        //for padding
        appBarLayout.addOnOffsetChangedListener(TitlePaddingListener(40.dp, 56.dp))

        PromotionManager.init(this, "/PhotoAppList.xml")
        // This activity is the callback, so onGiftDataUpdated later stores the list and updates
        // the badge.
        PromotionManager.requestGiftData(this, this)

        //set gift badge actionView
        giftBadgeActionView = findViewById(R.id.ml_menu_gift)
        giftBadgeActionView.setGiftColor(
            ContextCompat.getColor(
                this,
                if (isDarkMode()) R.color.gift_night else R.color.gift
            )
        )
        //set search button margin depending on giftBadgeActionView
        (btnSearch.layoutParams as ViewGroup.MarginLayoutParams).let {
            // With gifts enabled the badge is made visible and search sits close to it with a -4dp
            // right margin; otherwise the badge keeps its layout visibility and search gets 29dp.
            if (GiftConfig.isGiftEnabled()) {
                giftBadgeActionView.visibility = View.VISIBLE
                it.rightMargin = -4.dp
            } else {
                it.rightMargin = 29.dp
            }
        }

        bannerAdLayout = findViewById(R.id.main_bannerAd)
        // The returned AdView may be null; it is kept only so onDestroy can destroy it.
        adView = AdHelper.getInstance().loadBannerAd(applicationContext, bannerAdLayout)

        selectLayout = findViewById(R.id.select_layout)
        bigSelectTitle = findViewById(R.id.select_big_title)
        bigSelectTitle.setTextColor(
            ContextCompat.getColor(
                this,
                if (isDarkMode())
                    R.color.select_title_night else R.color.select_title
            )
        )
        selectAllBtn = findViewById(R.id.select_all)

        btnSearch.setOnClickListener(this)
        // Search starts hidden; onPageSelected and AppBarExpandListener show it later.
        hideSearchButton()

        findViewById<AppCompatImageView>(R.id.select_delete)
            .setImageResource(if (isDarkMode()) R.drawable.ic_delete_night else R.drawable.ic_delete)
        findViewById<View>(R.id.select_delete).setOnClickListener(this)
        selectAllBtn.setOnClickListener(this)
        selectAllBtn.setImageResource(
            if (isDarkMode()) R.drawable.ic_select_all_night else R.drawable.ic_select_all
        )
    }

    /**
     * Reads the page stored by onSaveInstanceState, defaulting to 0, and moves the fragment's
     * pager to it.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState.containsKey("key_viewpager_position")) {
            val position = savedInstanceState.getInt("key_viewpager_position", 0)
            galleryHomeFragment.viewPager.currentItem = position
        }
    }

    /**
     * On a RESULT_OK return, the MediaItem under key-result-shared and the source fragment name
     * are rebroadcast as ActivityReenterEvent. The class loader is set first so the Parcelable
     * extra can be unmarshalled. Nothing is posted if the item is absent.
     */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val currentMediaItem =
                data.getParcelableExtra<MediaItem?>("key-result-shared")
            val from = data.getStringExtra("args-from-fragment")
            if (currentMediaItem != null) {
                EventBus.getDefault().post(ActivityReenterEvent(currentMediaItem, from))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    /**
     * No result is handled here; every request and result code, with its data, is forwarded as a
     * HomeActivityResultEvent.
     */
    @SuppressLint("RestrictedApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        EventBus.getDefault()
            .post(HomeActivityResultEvent(requestCode, resultCode, data))
    }

    /**
     * Collapses the app bar whenever a HomeAppbarExpandEvent arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppbarExpand(event: HomeAppbarExpandEvent) {
        appBarLayout.setExpanded(false)
    }

    /**
     * A back-stack fragment is popped first. Otherwise the gallery fragment gets the press, and
     * the exit dialog shows only if the fragment did not consume it.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            if (!galleryHomeFragment.handleBackPressed()) {
                PromotionManager.showExitDialog(this);
            }
        }
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        // In select mode only delete and select-all respond; search and settings clicks do
        // nothing, and outside select mode the reverse holds.
        if (!selectMode) {
            if (viewId == R.id.btn_search) {
                // showInterstitialAd returns whether an ad was shown; if it was, search is
                // deferred to onResume, otherwise it opens at once.
                searchPendingOnResume = AdHelper.getInstance().showInterstitialAd(this)
                if (!searchPendingOnResume) {
                    openSearch()
                }
            } else if (viewId == R.id.btn_setting) {
                WindowHelper.addFragmentInActivity(
                    this,
                    SettingsFragment.newInstance(),
                    R.id.fragment_container,
                    SettingsFragment::class.simpleName,
                true
                )
            }
        } else {
            if (viewId == R.id.select_delete) {
                galleryHomeFragment.deleteSelected()
            } else if (viewId == R.id.select_all) {
                // First press selects everything and marks the button; a second press cancels
                // editing and resets the title to 0 selected. onSelectSizeChangeEvent can also set
                // the mark when every item is selected.
                if (!selectAllBtn.isSelected) {
                    galleryHomeFragment.selectAll()
                    selectAllBtn.isSelected = true
                } else {
                    galleryHomeFragment.cancelEdit()
                    selectAllBtn.isSelected = false
                    updateSelectTitle(0)
                }
            }
        }
    }

    private fun openSearch() {
        WindowHelper.addFragmentInActivity(
            this,
            SearchFragment3.newInstance(),
            R.id.fragment_container,
            SearchFragment3::class.simpleName,
                true
        )
    }

    private fun hideSearchButton() {
        btnSearch.visibility = View.GONE
    }

    private fun showSearchButton() {
        btnSearch.visibility = View.VISIBLE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("key_viewpager_position", viewPagerPosition)
    }

    /**
     * Entering select mode swaps the tabs for the select bar and big title and hides the toolbar
     * only by alpha, so it keeps its layout space; leaving restores them, resets the count to 0
     * and clears select-all.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        selectMode = event.isInSelectMode
        if (selectMode) {
            tabLayout.visibility = View.GONE
            selectLayout.visibility = View.VISIBLE
            bigSelectTitle.visibility = View.VISIBLE
            updateSelectTitle(0)

            toolbar.alpha = 0f

        } else {
            tabLayout.visibility = View.VISIBLE
            selectLayout.visibility = View.GONE
            bigSelectTitle.visibility = View.GONE
            toolbar.alpha = 1f
            updateSelectTitle(0)
            selectAllBtn.isSelected = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeChangeEvent) {
        // Events outside select mode are ignored. The button is marked only when every item is
        // chosen, e.g. size 5 of totalSize 5, so the next press cancels rather than selecting.
        if (selectMode) {
            updateSelectTitle(event.size)
            selectAllBtn.isSelected = event.size == event.totalSize
        }
    }

    private fun updateSelectTitle(size: Int) {
        // The count is passed as a String into the selected_count format resource.
        val selectedNum = getString(R.string.selected_count, size.toString())
        bigSelectTitle.text = selectedNum
    }

    override fun onStart() {
        super.onStart()
        // Events are received only from here until onStop, so events posted while the activity is
        // stopped do not reach it.
        EventBus.getDefault().register(this)
        PromotionManager.onActivityStart(this);
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onPageSelected(position: Int) {
        viewPagerPosition = position
        // Page 0 shows search only while the app bar is collapsed; pages 1 and 2 always show it;
        // any other position leaves the button as it was.
        when (position) {
            0 -> {
                if(appBarState == ExpandState.COLLAPSED){
                    showSearchButton()
                } else {
                    hideSearchButton()
                }
            }
            1 -> {
                showSearchButton()
            }
            2 -> {
                showSearchButton()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        PromotionManager.release();
        // The ad layout's children are removed before the AdView is destroyed, so it is no longer
        // attached to the view tree.
        bannerAdLayout.removeAllViews()
        adView?.destroy()
    }

    /**
     * Returns true after storing the list; an IllegalStateException from refreshGifts is only
     * printed, so the badge update still runs.
     */
    override fun onGiftDataUpdated(giftModelList: ArrayList<GiftEntity>?): Boolean {
        PromotionManager.setGiftList(giftModelList)
        try {
            PromotionManager.refreshGifts(this)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        if (GiftConfig.isGiftEnabled()) {
            giftBadgeActionView.updateBadge()
        }
        return true
    }

    /**
     * A null password is ignored and leaves the stored one in place.
     */
    override fun setStoredValue(password: String?) {
        password?.let { AppPreferences.Companion.getInstance(this).setPrivatePassword(it) }
    }

    override fun getStoredValue(): String? =
        AppPreferences.Companion.getInstance(this).privatePassword

    override fun getPinMode(): Int = PinModeUtils.getPinMode(this)

    override fun onResume() {
        super.onResume()
        // Completes a search that was deferred behind an interstitial, then clears the flag so it
        // opens only once.
        if (searchPendingOnResume) {
            openSearch()
            searchPendingOnResume = false
        }
        if(PromotionManager.hasPendingDialog()){
            PromotionManager.showPendingDialog(this);
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * GalleryFragment calls this once its pager exists. The mediator builds one TabItem per page
     * from tabIds, and they all share one LayoutParams with a 23dp right margin; attach() links
     * tab selection to the pager.
     */
    override fun onViewPagerReady() {
        val lp =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        lp.rightMargin = ScreenUtils.dpToPx(this, 23)
        TabLayoutMediator(
            tabLayout,
            galleryHomeFragment.viewPager,
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                val tabItem = TabItem(this)
                tabItem.layoutParams = lp
                tabItem.text = getString(tabIds[position])
                tabItem.setTextColor(ContextCompat.getColor(this, if (isDarkMode()) R.color.tab_text_night else R.color.tab_text))
                tab.customView = tabItem
                // Tab padding and the strip children's minimum width, padding and margins are
                // zeroed each time a tab is built, so spacing comes only from the TabItem's 23dp
                // margin.
                ViewCompat.setPaddingRelative(tab.view, 0, 0, 0, 0)
                resetTabPadding()
                tabs.add(tab)

            }).attach()
        // the first data sync runs once, a few seconds after the tabs are set up
        if (!tabsSetUp) {
            tabsSetUp = true
            // Posting on tabLayout runs syncData on the main thread after 3000 ms.
            tabLayout.postDelayed({
                viewModel.syncData()
            }, 3000)
        }
    }

    override fun isVipUser(): Boolean {
        return PromotionHelper.isPurchased()
    }

    /**
     * Converts dp to pixels for this activity's screen, e.g. 22.dp for the starting tab margin.
     */
    private val Int.dp: Int
        get() = ScreenUtils.dpToPx(this@GalleryHomeActivity, this);

    private fun clearMargins(params: ViewGroup.MarginLayoutParams) {
            params.marginStart = 0
            params.marginEnd = 0
            params.leftMargin = 0
            params.rightMargin = 0
    }

    private fun resetTabPadding() {
        // The TabLayout's first child is taken as the tab strip; each tab view in it loses its
        // minimum width, padding and margins.
        val c = tabLayout.getChildAt(0)
        if (c is ViewGroup) {
            for (i in 0 until c.childCount) {
                val tp = c.getChildAt(i)
                tp.minimumWidth = 0
                tp.setPadding(0, 0, 0, 0)
                tp.layoutParams?.let {
                    if (it is ViewGroup.MarginLayoutParams) clearMargins(it)
                }
            }
        }
    }

    //listener to change tablayout margin
    inner class ToolbarMarginListener(fromValue: Int, toValue: Int) :
        FractionOffsetListener(fromValue, toValue) {
        override fun onFractionChanged(value: Float) {
            // The cast requires the tab layout to sit in a FrameLayout; the value, in pixels,
            // becomes its end margin.
            val layoutParams = tabLayout.getLayoutParams() as FrameLayout.LayoutParams
            layoutParams.marginEnd = value.toInt()
            tabLayout.layoutParams = layoutParams
        }

    }

    //listener to change title font size
    inner class TitleSizeListener(fromValue: Int, toValue: Int) :
        FractionOffsetListener(fromValue, toValue) {
        override fun onFractionChanged(value: Float) {
            // setTextSize(Float) on a text view takes sp, and the same value goes to the select
            // title and every recorded tab.
            bigSelectTitle.setTextSize(value)
            for (tab in tabs) {
                val tabItem = tab.customView as TabItem
                tabItem.setTextSize(value)
            }
        }
    }

    //listener to change title padding
    inner class TitlePaddingListener(fromValue: Int, toValue: Int) :
        FractionOffsetListener(fromValue, toValue) {
        override fun onFractionChanged(value: Float) {
            // Only the left padding of the select title changes; the other sides stay 0.
            bigSelectTitle.setPadding(value.toInt(), 0, 0, 0)
        }

    }

    /**
     * Passes the remaining collapse scroll from ScrollOffsetListener to the fragment's selection
     * controllers.
     */
    inner class VerticalOffsetListener : ScrollOffsetListener() {

        override fun onScrollRemainingChanged(newRemaining: Int) {
            // The selection controllers' margin follows the remaining scroll only in select mode.
            if (selectMode) {
                galleryHomeFragment.setSelectedControllerMargin(newRemaining)
            }
        }
    }

    inner class AppBarExpandListener : AppBarStateListener() {
        /**
         * Records the bar state for onPageSelected and toggles search only on page 0; any other
         * state, null included, is stored as IDLE and leaves the button unchanged.
         */
        override fun onStateChanged(appBarLayout: AppBarLayout?, state: ExpandState?) {
            when(state){
                ExpandState.COLLAPSED -> {
                    appBarState = ExpandState.COLLAPSED
                    if(viewPagerPosition == 0)
                    showSearchButton()
                }
                ExpandState.EXPANDED -> {
                    appBarState = ExpandState.EXPANDED
                    if(viewPagerPosition == 0)
                    hideSearchButton()
                }else -> {
                    appBarState = ExpandState.IDLE
                }
            }
        }
    }

}
