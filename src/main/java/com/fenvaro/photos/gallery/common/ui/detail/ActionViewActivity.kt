/*
 * Shows one image handed to the app by an ACTION_VIEW intent, with day or night bar colors, a
 * banner ad, an optional gift switch, and share, wallpaper and info actions. onCreate binds the
 * views and applies colors, then queries the content URI on an IO coroutine and posts every view
 * change back to the UI thread. The imageItem stored by that coroutine is what the click handlers
 * and the toolbar menu read later, so those actions do nothing until loading succeeds. Tapping or
 * zooming the image goes through setFullScreen, which changes system UI flags and hides or shows
 * the bars and ad. MediaPlayer callbacks and two video buttons drive a video view, and onDestroy
 * releases the banner ad.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import app.res.DrawableRes
import app.res.IdRes
import app.res.LayoutRes
import app.photo.gallery.lib.common.MenuRes
import app.res.MipmapRes
import app.res.ResourceIds
import app.res.StringRes
import app.util.CallbackLoader
import app.util.ThemeManager
import app.ui.window.WindowHelper
import app.gallery.datasync.Settings2
import app.storage.util.DateUtils

import com.fenvaro.photos.gallery.common.widget.CompatVideoView
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.simplevideoplayer.SimpleVideoActivity
import com.google.android.gms.ads.AdView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.fenvaro.android.xmlparser.GiftHelper
import net.fenvaro.android.xmlparser.ads.AdHelper
import net.fenvaro.android.xmlparser.config.GiftConfig
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

/**
 * The activity is the click listener for its own buttons and the MediaPlayer prepared, info and
 * completion listener. onInfo returns false and onCompletion does nothing.
 */
class ActionViewActivity : AppCompatActivity(), View.OnClickListener,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener {

    private lateinit var mDetailToolBar: Toolbar
    private lateinit var imageView: SubsamplingScaleImageView
    /**
     * Set from the IO coroutine once a cursor row is read. It stays null when the query finds no
     * row, which makes share, wallpaper and the info menu do nothing.
     */
    private var imageItem: ImageItem? = null
    /**
     * Read only by the play button handler, which does nothing while this is null.
     */
    private var videoItem: VideoItem? = null
    private lateinit var mVideoView: CompatVideoView
    private lateinit var videoLayout: FrameLayout
    private lateinit var mPlayBtn: TextView
    private lateinit var mMuteBtn: ImageView
    private lateinit var mBannerAdLayout: FrameLayout
    private lateinit var mTitle: AppCompatTextView
    private lateinit var mSubTitle: AppCompatTextView
    private lateinit var mContainer: FrameLayout
    private lateinit var mBottomBar: LinearLayout

    private var audioManager: AudioManager? = null
    private var adView: AdView? = null
    /**
     * Holds the state last passed to setFullScreen. It starts false, so the first tap on the image
     * enters full screen.
     */
    private var isFullScreen: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read once here. Every theme-dependent color and icon below is picked from this value,
        // and nothing later in the class applies them again.
        val isNightMode = ThemeManager.factory.getOrCreate(this).isNightMode

        setContentView(LayoutRes.activity_action_view)
        // The second argument is true only when Settings2.getMaxRetries() returns 2, the same test
        // that picks the alternate icon and colors below.
        WindowHelper.immerseNavigationBar(this, Settings2.getMaxRetries() == 2)

        mDetailToolBar = findViewById(IdRes.cgallery_detail_toolbar)
        imageView = findViewById(IdRes.iv_pager_image)
        mTitle = findViewById(IdRes.tv_title)
        mSubTitle = findViewById(IdRes.tv_subtitle)
        // These title and subtitle colors are overwritten a few lines below when the alternate
        // branch runs.
        mTitle.setTextColor(
            ContextCompat.getColor(
                this, if (isNightMode) ResourceIds.title_text_night else ResourceIds.title_text_day
            )
        )
        mSubTitle.setTextColor(
            ContextCompat.getColor(
                this, if (isNightMode) ResourceIds.subtitle_text_night else ResourceIds.subtitle_text_day
            )
        )
        mContainer = findViewById(IdRes.container)
        mBottomBar = findViewById(IdRes.bottom_bar)
        mBottomBar.setBackgroundResource(if (isNightMode) ResourceIds.bar_background_night else ResourceIds.bar_background_day)
        mDetailToolBar.setBackgroundResource(if (isNightMode) ResourceIds.bar_background_night else ResourceIds.bar_background_day)
        mBannerAdLayout = findViewById(IdRes.detail_bannerAd)

        mVideoView = findViewById(IdRes.cgallery_detail_video)
        videoLayout = findViewById(IdRes.video_layout)

        mMuteBtn = findViewById(IdRes.cgallery_detail_video_mute)
        mMuteBtn.setOnClickListener(this)
        mPlayBtn = findViewById(IdRes.cgallery_detail_video_playVideo)
        mPlayBtn.setOnClickListener(this)

        // The gift switch stays in its layout default state unless gifts are enabled and not
        // hidden. attach ties it to this activity's lifecycle.
        if (GiftConfig.isGiftEnabled() && !GiftHelper.isGiftHidden()) {
            val giftSwitchView = findViewById<GiftSwitchView>(IdRes.gift_switch_view)
            giftSwitchView.attach(lifecycle)
            giftSwitchView.visibility = View.VISIBLE
            GiftHelper.setupGiftSwitchView(this, giftSwitchView)
        }

        // This runs after the first color assignments, so the alternate colors replace them. The
        // alternate subtitle color ignores night mode.
        if (Settings2.getMaxRetries() == 2) {
            mDetailToolBar.setNavigationIcon(MipmapRes.ic_back_alt)
            mTitle.setTextColor(
                ContextCompat.getColor(
                    this, if (isNightMode) ResourceIds.alt_title_text_night else ResourceIds.alt_title_text_day
                )
            )
            mSubTitle.setTextColor(
                ContextCompat.getColor(
                    this, ResourceIds.alt_subtitle_text
                )
            )
        } else {
            mDetailToolBar.setNavigationIcon(if (isNightMode) DrawableRes.ic_back_night else DrawableRes.ic_back_day)
        }

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        findViewById<View>(IdRes.detail_share).setOnClickListener(this)
        findViewById<View>(IdRes.detail_set_wallpaper).setOnClickListener(this)
        // The banner may be null, which is why every later use goes through a safe call.
        adView = AdHelper.getInstance().createBannerAdView(applicationContext, mBannerAdLayout)

        val intent = intent
        val action = intent.action
        val mediaUri = intent.data
        val mediaType = intent.type

        // Any other launch, with a different action or no data URI, closes the activity at once.
        // The views are already bound, so onDestroy can still clear the ad layout.
        if (action == Intent.ACTION_VIEW && mediaUri != null) {
            // setupToolbar sets the navigation icon again from isNightMode, so in this branch it
            // replaces the alternate back icon chosen above.
            setupToolbar(isNightMode)
            CoroutineScope(Dispatchers.IO).launch {
                // Only MIME types containing "image" are handled. For any other type, or a null
                // type, the coroutine ends without touching the views.
                if (mediaType?.contains("image") == true) {
                    // Views are touched on the UI thread only.
                    runOnUiThread {
                        mBottomBar.visibility = View.VISIBLE
                        mVideoView.visibility = View.GONE
                    }
                    try {
                        // Only the first row is used. A null cursor or an empty result leaves
                        // imageItem null and the image view hidden or unchanged.
                        val cursor = contentResolver.query(mediaUri, ImageItem.getProjection(), null, null, null)
                        if (cursor != null && cursor.moveToFirst()) {
                            imageItem = ImageItem.fromCursor(cursor)
                            imageItem?.let { image ->
                                runOnUiThread {
                                    imageView.visibility = View.VISIBLE
                                    // -1 is the library's EXIF orientation setting, so the
                                    // rotation comes from the image's own metadata.
                                    imageView.setOrientation(-1)
                                    imageView.setMinimumTileDpi(160)
                                    // The minimum DPI caps how far the user can zoom in, while the
                                    // tile DPI sets when tiles are loaded at a higher resolution.
                                    imageView.setMinimumDpi(80)
                                    imageView.setImage(ImageSource.uri(mediaUri))

                                    mTitle.text = image.title
                                    mSubTitle.text = DateUtils.formatTime(
                                        image.dateTaken
                                    )
                                    // A tap toggles full screen. A scale change only ever enters
                                    // full screen and never leaves it, so only a tap can bring the
                                    // controls back.
                                    imageView.setOnClickListener {
                                        setFullScreen(!isFullScreen)
                                    }
                                    imageView.setOnStateChangedListener(
                                        object :
                                            SubsamplingScaleImageView.DefaultOnStateChangedListener() {
                                            override fun onScaleChanged(newScale: Float, origin: Int) {
                                                if (!isFullScreen) {
                                                    setFullScreen(!isFullScreen)
                                                }
                                            }
                                        })
                                }
                            }
                        }
                        // The cursor is closed only when no exception is thrown first; an
                        // exception from fromCursor skips this line, and the catch logs it and closes the screen.
                        cursor?.close()
                    } catch (e: Exception) {
                        // Any failure in the query or in parsing the row is logged, and the
                        // activity is closed on the UI thread.
                        Log.e("ActionViewActivity", "Failed to load image", e)
                        runOnUiThread { finish() }
                    }
                }
            }
        } else {
            finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The ad view is detached from its container before it is destroyed.
        mBannerAdLayout.removeAllViews()
        adView?.destroy()
    }

    /**
     * This is the full-screen counterpart of showControls. The toolbar becomes INVISIBLE and keeps
     * its space, while the bottom bar and ad become GONE.
     */
    private fun hideControls() {
        mDetailToolBar.visibility = View.INVISIBLE
        mContainer.setBackgroundColor(ContextCompat.getColor(this, ResourceIds.fullscreen_background))
        adView?.visibility = View.GONE
        mBottomBar.visibility = View.GONE
    }

    private fun showControls() {
        mDetailToolBar.visibility = View.VISIBLE
        mContainer.setBackgroundColor(ContextCompat.getColor(this, ResourceIds.detail_background))
        adView?.visibility = View.VISIBLE
        mBottomBar.visibility = View.VISIBLE
    }

    /**
     * Updates isFullScreen first, then adds or clears the full-screen, hide-navigation and
     * immersive bits. Below Lollipop, or with no window, only the field changes and the controls
     * stay as they were.
     */
    private fun setFullScreen(fullScreen: Boolean) {
        isFullScreen = fullScreen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && window != null) {
            val decorView = window.decorView
            // The current flags are the starting point, so any other system UI bits already set
            // are kept.
            var newVis = decorView.systemUiVisibility
            if (fullScreen) {
                newVis = newVis or View.SYSTEM_UI_FLAG_FULLSCREEN
                newVis = newVis or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                newVis = newVis or View.SYSTEM_UI_FLAG_IMMERSIVE
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                hideControls()
            } else {
                newVis = newVis and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
                newVis = newVis and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv()
                newVis = newVis and View.SYSTEM_UI_FLAG_IMMERSIVE.inv()
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                showControls()
            }
            decorView.systemUiVisibility = newVis
        }
    }

    /**
     * Muting the music stream happens when playback is prepared, before start. The mute button is
     * enabled only from this point on.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        audioManager?.let { am ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On M and later the stream is muted only when it is not already muted. Earlier
                // versions mute it every time.
                if (!am.isStreamMute(AudioManager.STREAM_MUSIC)) {
                    audioManager?.setStreamMute(AudioManager.STREAM_MUSIC, true)
                }
            } else {
                am.setStreamMute(AudioManager.STREAM_MUSIC, true)
            }
        }
        mMuteBtn.isEnabled = true
        mVideoView.start()
    }

    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        return false
    }

    override fun onCompletion(mp: MediaPlayer?) {
    }

    /**
     * A null view or an unknown id matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            IdRes.detail_set_wallpaper -> {
                imageItem?.let {
                    // createCallback may return null, in which case setting the wallpaper silently
                    // does nothing.
                    CallbackLoader.createCallback()?.let { generatedCGalleryCallbackProxy ->
                        generatedCGalleryCallbackProxy.callback
                            .setAsWallpaper(this, it.getMediaUri(this), it.title)
                    }
                }
            }
            IdRes.detail_share -> {//Share
                imageItem?.let {
                    // The loaded item's content URI is sent through a system chooser. The MIME
                    // type field is filled from the item's title.
                    val action = Intent(Intent.ACTION_SEND)
                    val uri = it.getMediaUri(this)
                    action.putExtra(Intent.EXTRA_STREAM, uri)
                    action.type = it.title
                    startActivity(Intent.createChooser(action, getString(StringRes.share_chooser_title)))
                }
            }
            IdRes.cgallery_detail_video_mute -> {//Video Mute
                // The old selection is read, flipped, and then passed to setStreamMute. For
                // example, a selected button becomes unselected and the music stream is muted,
                // while an unselected button becomes selected and the stream is unmuted.
                val isMute = mMuteBtn.isSelected
                mMuteBtn.isSelected = !isMute
                audioManager?.setStreamMute(AudioManager.STREAM_MUSIC, isMute)
            }
            IdRes.cgallery_detail_video_playVideo -> { // Play video in SimpleVideoActivity
                videoItem?.let {
                    // Inline playback is paused before the full player starts. The !! operators
                    // throw if the URI or the display name is null.
                    mVideoView.pause()
                    val videoIntent = Intent(this, SimpleVideoActivity::class.java)
                    videoIntent.data = it.getMediaUri(this)!!
                    videoIntent.putExtra("extra_title", it.displayName!!)
                    startActivity(videoIntent)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // Delegates only, with no request code handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun setupToolbar(isNightMode: Boolean) {
        mDetailToolBar.setNavigationIcon(
            if (isNightMode) DrawableRes.ic_back_night else DrawableRes.ic_back_day
        )
        // The navigation button closes the activity. The menu is inflated here and not in
        // onCreateOptionsMenu.
        mDetailToolBar.setNavigationOnClickListener {
            finish()
        }
        mDetailToolBar.inflateMenu(MenuRes.detail_toolbar_menu)
        mDetailToolBar.setOnMenuItemClickListener(menuItemClickListener)
    }

    /**
     * This property is set at construction, before onCreate calls setupToolbar, so a non-null
     * listener is passed there. Every menu item opens MediaInfoFragment for the loaded image, and
     * the click counts as handled even when imageItem is null.
     */
    private val menuItemClickListener = Toolbar.OnMenuItemClickListener { item ->
        imageItem?.let { item ->
            MediaInfoFragment.newInstance(item).show(supportFragmentManager, MediaInfoFragment::class.simpleName)
        }
        true
    }
}
