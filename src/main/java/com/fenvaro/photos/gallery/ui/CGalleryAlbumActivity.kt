/*
 * Hosts the album screen: it themes a toolbar and a selection bar, adds an AlbumFragment built
 * from the intent extras, and loads a banner ad, app promotions and a gift view. Selection state
 * arrives through EventBus events, received only between onStart and onStop and delivered on the
 * main thread; they swap the toolbar for the selection bar and keep the count and select-all
 * button in step. Clicks and back presses go the other way, calling into the fragment. The theme
 * action and onResume share pendingReload so a fragment replacement can wait for the activity to
 * resume.
 */
package com.fenvaro.photos.gallery.ui

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.orientation.BaseGalleryActivity
import app.gallery.event.ActivityReenterEvent
import app.gallery.event.SelectModeEvent
import app.gallery.event.SelectSizeChangeEvent
import app.ui.window.WindowHelper
import app.photos.gallery.lib.res.ColorRes
import app.photos.gallery.lib.res.DrawableRes
import app.photos.gallery.lib.res.IdRes
import app.photos.gallery.lib.res.LayoutRes
import app.photos.gallery.lib.res.StringRes
import com.fenvaro.photos.gallery.common.ui.search.SearchFragment3
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.ui.album.AlbumFragment
import com.google.android.gms.ads.AdView
import net.fenvaro.android.xmlparser.AppItem
import net.fenvaro.android.xmlparser.OnAppListLoadedListener
import net.fenvaro.android.xmlparser.PromotionHelper
import net.fenvaro.android.xmlparser.ads.AdHelper
import net.fenvaro.android.xmlparser.consent.ConsentHelper
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CGalleryAlbumActivity : BaseGalleryActivity(), View.OnClickListener, OnAppListLoadedListener {
    private var bannerAd: AdView? = null

    private lateinit var mToolbar: Toolbar
    private lateinit var mSelectLayout: RelativeLayout
    private lateinit var mSelectTitle: AppCompatTextView
    private lateinit var mSelectAllBtn: AppCompatImageView

    private lateinit var mBannerAdLayout: FrameLayout
    /**
     * Mirrors the last SelectModeEvent; while false, size events are ignored and back presses use
     * the default handling.
     */
    private var selectMode: Boolean = false
    private lateinit var mAlbumFragment: AlbumFragment
    /**
     * Set when the theme action starts an interstitial; onResume reads it once, replaces the
     * fragment and clears it.
     */
    private var pendingReload: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.albumActivity)

        mBannerAdLayout = findViewById(IdRes.mainBannerAd)
        PromotionHelper.requestAppList(this,this)
        // The ad is kept so onDestroy can destroy it; it may be null, and every later use allows
        // for that.
        bannerAd  = AdHelper.getInstance().loadBannerAd(applicationContext,this.mBannerAdLayout)
        WindowHelper.immerseNavigationBar(this, isDarkMode())
        mToolbar = findViewById(IdRes.albumToolbar)
        mToolbar.setTitleTextColor(
            ContextCompat.getColor(
                this,
                if (isDarkMode()) ColorRes.toolbarTitleDark else ColorRes.toolbarTitleLight
            )
        )
        mToolbar.setNavigationIcon(if (isDarkMode()) DrawableRes.navigationIconDark else DrawableRes.navigationIconLight)
        mToolbar.menu.findItem(IdRes.themeAction)
            .setIcon(if (isDarkMode()) DrawableRes.themeActionIconDark else DrawableRes.themeActionIconLight)
        mToolbar.setNavigationOnClickListener { finish() }
        mToolbar.setOnMenuItemClickListener { item ->
            when (item?.itemId) {
                IdRes.themeAction -> {
                    // While an interstitial is showing, the fragment is shown later in onResume
                    pendingReload = AdHelper.getInstance().showInterstitialAd(this)
                    // If no interstitial was shown, the replacement happens at once instead of
                    // waiting for onResume.
                    if (!pendingReload) {
                        showAlbumFragment()
                    }
                    true
                }
                else -> false
            }
        }

        val giftAction = mToolbar.menu.findItem(IdRes.giftAction)

        val giftView = giftAction.actionView as GiftSwitchView
        // When the gift cannot be shown, only the action view is hidden; the menu item itself
        // stays in the menu.
        if (ConsentHelper.canShowGift()) {
            PromotionHelper.bindGiftView(this, giftView)
            giftView.bind(lifecycle)
        } else {
            giftView.visibility = View.GONE
        }

        mSelectLayout = findViewById(IdRes.selectLayout)
        mSelectTitle = findViewById(IdRes.selectTitle)
        mSelectAllBtn = findViewById(IdRes.selectAll)
        mSelectAllBtn.setOnClickListener(this)

        // One background resource is applied to both bars, so swapping them in selection mode
        // keeps the same background.
        val layoutResId = if (isDarkMode()) ColorRes.barBackgroundDark else ColorRes.barBackgroundLight
        mToolbar.setBackgroundResource(layoutResId)
        mSelectLayout.setBackgroundResource(layoutResId)
        findViewById<AppCompatImageView>(IdRes.selectExit).setOnClickListener(this)
        val args = intent.extras
        mAlbumFragment = AlbumFragment.newInstance(args)
        // The fragment is added to albumContainer under its simple class name; mAlbumFragment
        // keeps the direct reference that clicks and back presses call into.
        WindowHelper.addFragmentInActivity(
            this,
            mAlbumFragment,
            IdRes.albumContainer,
            AlbumFragment::class.simpleName,
            false
        )

        findViewById<AppCompatImageView>(IdRes.selectExit).apply {
            setImageResource(if (isDarkMode()) DrawableRes.selectExitIconDark else DrawableRes.selectExitIconLight)
        }
        mSelectTitle.setTextColor(
            ContextCompat.getColor(
                this,
                if (isDarkMode()) ColorRes.selectTitleDark else ColorRes.selectTitleLight
            )
        )
        mSelectAllBtn.setImageResource(if (isDarkMode()) DrawableRes.selectAllIconDark else DrawableRes.selectAllIconLight)

    }

    /**
     * Replaces what is in fragmentContainer with a SearchFragment3 built from the same intent
     * extras, using AlbumFragment's simple name as the tag.
     */
    private fun showAlbumFragment() {
        WindowHelper.replaceFragmentInActivity(
            this,
            SearchFragment3.newInstance(intent.extras),
            IdRes.fragmentContainer,
            AlbumFragment::class.simpleName
        )
    }

    private fun updateSelectCount(count: Int) {
        // The count goes into the format resource as a string, so 3 is passed as "3".
        val selectText = getString(StringRes.selectedSizeText, count.toString())
        mSelectTitle.text = selectText
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means events posted while the activity is
        // stopped are not received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Stores the list before showing the promotion; an IllegalStateException from showing it is
     * printed and does not propagate, and true is returned either way.
     */
    override fun onAppListLoaded(list: ArrayList<AppItem>?): Boolean {
        PromotionHelper.setAppList(list)
        try {
            PromotionHelper.showPromotion(this)
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }
        return true
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {

        // Results other than RESULT_OK, or a missing intent, go straight to the default handling
        // with no event posted.
        if (resultCode != RESULT_OK || data == null) {
            super.onActivityReenter(resultCode, data)
            return
        }

        // Sets the class loader so the MediaItem parcelable in the extras can be unmarshalled.
        data.setExtrasClassLoader(MediaItem::class.java.classLoader)
        val currentItem = data.getParcelableExtra<MediaItem>("key-result-shared")

        val fragmentName = data.getStringExtra("args-from-fragment")

        // An event is posted only when a shared item came back; the fragment name passed with it
        // may be null.
        if (currentItem != null) {
            EventBus.getDefault().post(ActivityReenterEvent<Parcelable>(currentItem, fragmentName))
        }

        super.onActivityReenter(resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the banner from its container before destroying the ad.
        this.mBannerAdLayout.removeAllViews();
        bannerAd?.destroy()

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            IdRes.selectExit -> {
                mAlbumFragment.exitSelectionMode()
            }
            IdRes.selectAll -> {
                // The toggle is driven by the button's own selected state. Selecting all leaves
                // the count text to the next SelectSizeChangeEvent, while clearing resets it to 0
                // here.
                if (!mSelectAllBtn.isSelected) {
                    mAlbumFragment.selectAll()
                    mSelectAllBtn.isSelected = true
                } else {
                    mAlbumFragment.clearSelection()
                    mSelectAllBtn.isSelected = false
                    updateSelectCount(0)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        // Entering and leaving selection mode both reset the count to 0; only leaving also
        // unselects the select-all button.
        selectMode = event.isInSelectMode
        if (selectMode) {
            mToolbar.visibility = View.GONE
            mSelectLayout.visibility = View.VISIBLE
            updateSelectCount(0)
        } else {
            mToolbar.visibility = View.VISIBLE
            mSelectLayout.visibility = View.GONE
            updateSelectCount(0)
            mSelectAllBtn.isSelected = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeChangeEvent) {
        // Select-all shows as selected only when every item is chosen, so size 5 of totalSize 5
        // selects it and 4 of 5 does not.
        if (selectMode) {
            updateSelectCount(event.size)
            mSelectAllBtn.isSelected = event.size == event.totalSize
        }
    }

    override fun onBackPressed() {
        // In selection mode back only leaves selection: the bars are swapped and the fragment is
        // told to exit, while selectMode itself is changed only by onSelectModeChangeEvent.
        if (selectMode) {
            mToolbar.visibility = View.VISIBLE
            mSelectLayout.visibility = View.GONE
            updateSelectCount(0)
            mAlbumFragment.exitSelectionMode()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs the replacement deferred by the theme action once the activity is resumed; clearing
        // the flag keeps later resumes from repeating it.
        if (pendingReload) {
            showAlbumFragment()
            pendingReload = false
        }
    }
}
