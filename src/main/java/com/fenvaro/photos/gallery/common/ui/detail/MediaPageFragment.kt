/*
 * Shows one media item, either an image or a video, as a page of a detail pager. onCreate reads
 * the item from the arguments that newInstance packs. onCreateView binds the zoomable image view,
 * the plain thumbnail view and the video view. onViewCreated loads a Glide thumbnail into the
 * plain view and wires whichever main view the item needs. When the thumbnail is ready, loadMedia
 * passes the full URI to the zoomable view or the video view, and that view then covers the
 * thumbnail. The pager drives playback through playVideo, startVideo and pauseVideo, and
 * pendingPlay holds back a start until onPrepared.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.gallery.datasync.Settings2
import app.storage.util.ScreenUtils
import app.res.IdRes
import app.res.LayoutRes
import app.res.MipmapRes
import app.util.ThemeManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fenvaro.photos.gallery.common.ui.detail.MediaDetailPagerAdapter.DetailPagerCallback
import com.fenvaro.photos.gallery.common.widget.CompatVideoView
import com.fenvaro.photos.gallery.common.widget.DismissFrameLayout
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

class MediaPageFragment : Fragment(), MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
    MediaPlayer.OnCompletionListener {
    /**
     * Read from the "mediaItem" argument in onCreate; when it is null, the loading and wiring
     * steps in onViewCreated are skipped.
     */
    private var mediaItem: MediaItem? = null

    /**
     * The three lateinit views are assigned only in onCreateView, so the public methods that touch
     * them must not run before the view exists.
     */
    private lateinit var imageView: SubsamplingScaleImageView
    private lateinit var imageViewNoScale: ImageView
    private lateinit var videoView: CompatVideoView

    /**
     * Set only by onImageLoaded; loadMedia and the delayed load in updateSlideShow both check it
     * so a loaded image is not set again.
     */
    private var imageLoaded = false

    /**
     * When true, images stay on the thumbnail view and loadMedia skips the full image.
     */
    private var slideShow = false
    /**
     * Set when playVideo cannot start yet or when onResume reloads the video; onPrepared consumes
     * it only if pageSelected is also true.
     */
    private var pendingPlay = false
    /**
     * Records that a drag paused a playing video, so onCancel knows to restart it.
     */
    private var resumeAfterDrag = false
    /**
     * Keeps the thumbnail visible after a cancelled drag, because the zoomable view has nothing to
     * show.
     */
    private var imageLoadFailed = false

    private var pageSelected = false
    /**
     * Set in onPause for videos so that onResume reloads the URI that stopPlayback discarded.
     */
    private var resumePending = false

    /**
     * True after pauseVideo and cleared by every start; onCancel uses it to show the video view
     * again, paused, after a drag.
     */
    private var pausedByUser = false

    /**
     * Assigned only in newInstance, so every call through it first checks isInitialized.
     */
    private lateinit var dismissListener: DismissFrameLayout.DismissListener
    private var dismissEnabled = true

    /**
     * Wraps the outer dismissListener: it swaps views around a drag and then forwards each event.
     */
    private val dismissFrameListener = object : DismissFrameLayout.DismissListener {
        override fun canDismiss(): Boolean {
            return dismissEnabled
        }

        // Called repeatedly during a drag; the video is paused only on the first call while it
        // plays, and resumeAfterDrag stays true until onCancel.
        override fun onProgress(f: Float) {
            imageViewNoScale.visibility = View.VISIBLE
            if (mediaItem is ImageItem) {
                imageView.visibility = View.GONE
            } else {
                videoView.visibility = View.GONE
                if (videoView.isPlaying) {
                    videoView.pause()
                    resumeAfterDrag = true
                }
            }
            if (::dismissListener.isInitialized) dismissListener.onProgress(f)
        }

        // Video example: with resumeAfterDrag true, the video view is shown and restarted; with
        // only pausedByUser true, it is shown but stays paused.
        override fun onCancel() {
            if (mediaItem is ImageItem) {
                if (!imageLoadFailed) {
                    imageView.visibility = View.VISIBLE
                    imageViewNoScale.visibility = View.GONE
                }
            } else {
                if (resumeAfterDrag || pausedByUser) {
                    imageViewNoScale.visibility = View.GONE
                    videoView.visibility = View.VISIBLE
                    if (resumeAfterDrag) {
                        videoView.start()
                        pausedByUser = false
                    }
                    resumeAfterDrag = false
                }
            }
            if (::dismissListener.isInitialized) dismissListener.onCancel()
        }

        override fun onDismiss() {
            if (::dismissListener.isInitialized) dismissListener.onDismiss()
        }
    }

    /**
     * Runs from the Glide success callback after the thumbnail arrives. For a video, setVideoURI
     * starts preparing, which later leads to onPrepared.
     */
    private fun loadMedia() {
        if (!imageLoaded) {
            mediaItem?.let { item ->
                val uri = item.thumbnailUri
                uri?.let {
                    if (item is ImageItem) {
                        if (slideShow) {
                            return
                        }
                        imageView.setImage(ImageSource.uri(uri))
                    } else {
                        // video
                        videoView.setVideoURI(uri)
                    }
                }
            }
        }
    }

    fun rotateImage() {
        // Example: appliedOrientation 270 gives (270 + 90) % 360 = 0, back to upright.
        imageView.orientation = (imageView.appliedOrientation + 90) % 360
    }

    fun showThumbnail() {
        pauseVideo()
        // INVISIBLE rather than GONE keeps the hidden views' layout space.
        videoView.visibility = View.INVISIBLE
        imageView.visibility = View.INVISIBLE
        imageViewNoScale.visibility = View.VISIBLE
    }

    fun isVideoPlaying(): Boolean {
        return videoView.isPlaying
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { bundle ->
            mediaItem = bundle.getParcelable("mediaItem")
        }
    }

    /**
     * Switching slideshow on shows the thumbnail in place of the image; switching it off brings
     * the zoomable view back.
     */
    fun updateSlideShow(slideShow: Boolean) {
        this.slideShow = slideShow
        when (mediaItem) {
            is ImageItem -> {
                if (slideShow) {
                    imageViewNoScale.visibility = View.VISIBLE
                    imageView.visibility = View.GONE
                } else {
                    imageView.visibility = View.VISIBLE
                    // The 300 ms delay rechecks imageLoaded because a load may finish in the
                    // meantime; the thumbnail stays up until onImageLoaded hides it.
                    if (!imageLoaded) { // delayed loading
                        view?.postDelayed({
                            if (!imageLoaded) {
                                mediaItem?.thumbnailUri?.run {
                                    imageView.setImage(ImageSource.uri(this))
                                }
                            }
                        }, 300)
                    } else {
                        imageViewNoScale.visibility = View.GONE
                    }
                }
            }
            is VideoItem -> {
                // Posted so the flag reaches the video view on its next message-queue turn, as in
                // onCreateView.
                videoView.post{
                    videoView.setSlideShow(slideShow)
                }
            }
        }
    }

    fun pauseVideo() {
        if (videoView.isPlaying) {
            videoView.pause()
            // Marks the pause so that onCancel re-shows the paused video after a drag.
            pausedByUser = true
        }
    }

    fun seekVideo(position: Float) {
        videoView.seekToFraction(position)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(LayoutRes.fragment_media_page, container, false)
        imageView = view.findViewById(IdRes.iv_pager_image)
        imageViewNoScale = view.findViewById(IdRes.iv_image)
        videoView = view.findViewById(IdRes.cgallery_detail_video)
        videoView.post{
            videoView.setSlideShow(slideShow)
        }
        imageView.also {
            // Starts at ORIENTATION_USE_EXIF (-1), the value the view is given before any rotation;
            // rotateImage adds 90 to the orientation actually applied.
            it.orientation = SubsamplingScaleImageView.ORIENTATION_USE_EXIF
            it.setMinimumTileDpi(160)
            it.setMinimumDpi(80)
            it.setDoubleTapZoomScale(1.5f)
        }
        // The view tag and the thumbnail's transition name both use the item's media store id.
        mediaItem?.let {
            view.tag = it.mediaStoreId
            imageViewNoScale.setTransitionName(it.mediaStoreId.toString())
        }
        // For a zoomed video, whether the tap dismisses or only pauses depends on
        // Settings2.getMaxRetries() == 4; any other tap dismisses.
        view.findViewById<View>(IdRes.click_area).setOnClickListener {
            val isZoomed = pagerCallback?.isZoomed() ?: false
            if (isZoomed && mediaItem is VideoItem) {
                if (Settings2.getMaxRetries() == 4) {
                    pagerCallback?.onDismissed()
                } else {
                    if (videoView.isPlaying) {
                        videoView.pause()
                    }
                }
            } else {
                pagerCallback?.onDismissed()
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as DismissFrameLayout).apply {
            setDismissListener(dismissFrameListener)
            mediaItem?.let { item ->
                val uri = item.thumbnailUri
                uri?.let {
                    // Used only to pick the day or night placeholder drawable.
                    val isNight = ThemeManager.factory.getOrCreate(context).isNightMode
                    imageViewNoScale.setOnClickListener {
                        pagerCallback?.onDismissed()
                        val isZoomed = pagerCallback?.isZoomed() ?: false
                        if (isZoomed && mediaItem is VideoItem && videoView.isPlaying) {
                            videoView.pause()
                        }
                    }

                    val videoBackground = item is VideoItem
                    if (videoBackground) { // video
                        videoView.visibility = View.VISIBLE
                        imageView.visibility = View.GONE
                        videoView.setOnPreparedListener(this@MediaPageFragment)
                        videoView.setOnCompletionListener(this@MediaPageFragment)
                        videoView.setOnInfoListener(this@MediaPageFragment)
                        videoView.setOnClickListener {
                            pagerCallback?.onDismissed()
                        }
                        // Progress is forwarded only while the fragment is resumed; the first
                        // report also hides the thumbnail.
                        videoView.setOnProgressListener { state, current, duration ->
                            if (isResumed) {
                                imageViewNoScale.visibility = View.GONE
                                pagerCallback?.onItemMoved(duration, current)
                            }
                        }
                    } else { // image
                        videoView.visibility = View.GONE
                        imageView.visibility = View.VISIBLE
                        imageView.setOnClickListener {
                            pagerCallback?.onDismissed()
                        }
                        imageView.apply {
                            setOnImageEventListener(object :
                                SubsamplingScaleImageView.DefaultOnImageEventListener() {
                                override fun onImageLoadError(e: java.lang.Exception?) {
                                    super.onImageLoadError(e)
                                    imageLoadFailed = true
                                }

                                // Hides the thumbnail, since the full image now covers it.
                                override fun onImageLoaded() {
                                    super.onImageLoaded()
                                    imageLoaded = true
                                    imageViewNoScale.visibility = View.GONE
                                }
                            })
                            setOnStateChangedListener(object :
                                SubsamplingScaleImageView.DefaultOnStateChangedListener() {
                                // Any scale change while the pager reports the detail as not shown
                                // triggers onDismissed.
                                override fun onScaleChanged(newScale: Float, origin: Int) {
                                    pagerCallback?.run {
                                        if (!isDetailShown()) {
                                            onDismissed()
                                        }
                                    }
                                }
                            })
                        }
                    }
                    // Both outcomes report onItemRemoved. Returning false lets Glide still place
                    // the drawable or error into imageViewNoScale as usual.
                    val listener = object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            pagerCallback?.onItemRemoved(mediaItem!!)
                            // The image is hidden for 500 ms so the thumbnail shows first before
                            // the zoomable view appears.
                            if (item is ImageItem) {
                                imageView.visibility = View.INVISIBLE
                                imageView.postDelayed({
                                    imageView.visibility = View.VISIBLE
                                }, 500)
                            }
                            loadMedia()
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // loadMedia is not called here, so after a failed thumbnail the full
                            // image or video is not loaded by this path.
                            pagerCallback?.onItemRemoved(mediaItem!!)
                            return false
                        }
                    }
                    // Both dimensions are sized to the screen's longer side, and the item's
                    // cacheKey keeps its cache entries apart from other items'.
                    val builder = Glide.with(this@MediaPageFragment)
                        .load(uri)
                        .override(ScreenUtils.getLongerSide(), ScreenUtils.getLongerSide())
                        .placeholder(if (isNight) MipmapRes.ic_media_night else MipmapRes.ic_media_day)
                        .signature(item.cacheKey)
                        .listener(listener)
                    // Slideshow cross-fades, while normal paging first loads a 30% size thumbnail.
                    if (slideShow) {
                        builder.transition(DrawableTransitionOptions.withCrossFade())
                    } else {
                        builder.thumbnail(0.3f)
                    }
                    if (videoBackground) {
                        builder.dontAnimate()
                    }
                    builder.into(imageViewNoScale)
                }
            }
        }
    }

    fun setMute(mute: Boolean) {
        if (mediaItem is VideoItem) {
            videoView.setMute(mute)
        }
    }

    fun setPageSelectedFlag(selected: Boolean) {
        pageSelected = selected
    }

    /**
     * Unlike playVideo, this starts directly without checking the playback state and never sets
     * pendingPlay.
     */
    fun startVideo() {
        if (mediaItem is VideoItem) {
            if (!videoView.isPlaying) {
                videoView.start()
                pausedByUser = false
                imageViewNoScale.visibility = View.GONE
                videoView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * At the end of a video the thumbnail comes back and the pager is asked to go back.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        imageViewNoScale.visibility = View.VISIBLE
        videoView.visibility = View.GONE
        pagerCallback?.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the player and releases its surface so neither outlives the fragment.
        videoView.stopPlayback()
        videoView.releaseSurfaceTexture()
    }

    /**
     * Returning true marks rendering start as handled; at that point the thumbnail is hidden and
     * the pager is told that zoom changed.
     */
    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        return when (what) {
            MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                pagerCallback?.onZoomChanged(true)
                imageViewNoScale.visibility = View.INVISIBLE
                true
            }
            else -> false
        }
    }

    override fun onPause() {
        super.onPause()

        mediaItem?.let { item ->
            when (item) {
                is VideoItem -> {
                    // Posted, so these steps run on a later message turn. Setting both
                    // resumePending and pageSelected makes onResume reload the URI and lets
                    // onPrepared play it again.
                    videoView.post{
                        resumePending = true
                        pageSelected = true
                        videoView.stopPlayback()
                        pendingPlay = false
                        videoView.visibility = View.GONE
                        imageViewNoScale.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * The duration reaches the pager only while resumed, but a pending play starts either way once
     * the page is selected.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        if (isResumed) {
            val item = mediaItem
            if (item is VideoItem) {
                pagerCallback?.onItemSelected(item.duration)
            }
        }
        if (pendingPlay && pageSelected) {
            pendingPlay = false
            playVideo()
        }
    }

    /**
     * Plays at once only when the video view is idle and in a playback state; otherwise
     * pendingPlay is set and onPrepared retries.
     */
    fun playVideo() {
        if (!videoView.isPlaying) {
            if (videoView.isInPlaybackState()) {
                imageViewNoScale.visibility = View.GONE
                videoView.visibility = View.VISIBLE
                videoView.start()
                pausedByUser = false
                // When the setting differs from 4 and the pager reports canDismiss() false,
                // playback starts muted.
                if (Settings2.getMaxRetries() != 4) {
                    pagerCallback?.run {
                        if (!canDismiss()) videoView.setMute(true)
                    }
                }
                // A non-zero position gets the same thumbnail hiding and zoom callback that onInfo
                // gives on rendering start.
                if (videoView.currentPosition != 0) {
                    imageViewNoScale.visibility = View.INVISIBLE
                    pagerCallback?.onZoomChanged(true)
                }
                return
            }
        }
        pendingPlay = true
    }

    override fun onResume() {
        super.onResume()

        // Runs only after onPause has marked a video; the reload is posted and sets pendingPlay,
        // so onPrepared restarts playback.
        mediaItem?.let { item ->
            if (item is VideoItem && resumePending) {
                videoView.post{
                    videoView.setVideoURI(item.thumbnailUri)
                    pendingPlay = true
                }
                resumePending = false
            }
        }
    }

    /**
     * Set by newInstance; every use is null-safe, so a missing callback makes those steps do
     * nothing.
     */
    var pagerCallback: DetailPagerCallback? = null

    companion object {
        /**
         * Only mediaItem goes into the arguments bundle. The callbacks, slideShow, pageSelected
         * and dismissEnabled live in fields, so an instance rebuilt from arguments alone starts
         * with their defaults.
         */
        fun newInstance(
            mediaItem: MediaItem,
            pagerCallback: DetailPagerCallback,
            dismissListener: DismissFrameLayout.DismissListener,
            slideShow: Boolean,
            selected: Boolean,
            enabled: Boolean
        ): MediaPageFragment {
            return MediaPageFragment().apply {
                this.dismissListener = dismissListener
                this.pagerCallback = pagerCallback
                this.slideShow = slideShow
                pageSelected = selected
                dismissEnabled = enabled

                val bundle = Bundle()
                bundle.putParcelable("mediaItem", mediaItem)
                arguments = bundle
            }
        }
    }

}
