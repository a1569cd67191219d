/*
 * Runs the full-screen media viewer: a ViewPager2 is filled once with a media list, and each page
 * change keeps the toolbar title, bottom bar and play button in step with the selected item. The
 * list arrives in one of two ways: straight from GalleryLiveData when no Uri is given, or after
 * the view model loads the item for a Uri and then either its album's children or the timeline.
 * Trash, delete and rename go through pendingItems; under scoped storage they wait for the system
 * prompt's answer in onActivityResult before the view model and the pager change. Slideshow and
 * control visibility flags are shared by the pager callback, the dismiss listener and the show and
 * hide handlers.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.print.PrintHelper
import androidx.viewpager2.widget.ViewPager2
import app.gallery.picker.viewmodel.HomeViewModel
import app.gallery.repo.GalleryLiveData
import app.storage.util.StoragePaths
import app.ui.listener.MediaSelectionListener
import app.util.CallbackLoader
import com.fenvaro.photos.gallery.common.R
import com.fenvaro.photos.gallery.common.widget.BottomControlBar
import com.fenvaro.photos.gallery.common.widget.DismissFrameLayout
import com.fenvaro.photos.gallery.common.widget.slider.SlideShowSettings
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.simplevideoplayer.SimpleVideoActivity

/**
 * The detail viewer: a pager of MediaPageFragment over a media list, with the bottom action bar,
 * the slideshow and the system requests that scoped storage needs for delete, trash and rename.
 * Opened with a media Uri (the item is looked up, then its album or the whole timeline is paged),
 * or with no Uri after a grid has published its list and position to GalleryLiveData.
 */
abstract class BaseDetailFragment : Fragment(), BottomControlBar.BottomBarClickCallback,
    MediaSelectionListener, DetailVisibilityListener {

    /**
     * Request codes for the system's trash, delete and write prompts; onActivityResult tells the
     * answers apart by these values only.
     */
    companion object {
        const val REQUEST_TRASH = 15
        const val REQUEST_DELETE = 16
        const val REQUEST_WRITE = 17
    }

    /**
     * The list the pager shows, given to the adapter, the slideshow controller and the bottom bar;
     * its indices are the pager's page positions.
     */
    protected val mediaItems = ArrayList<MediaItem>()
    /**
     * deleteCurrent fills this with the current item alone; onActivityResult acts on the whole
     * list but takes only its first entry off the pager.
     */
    val pendingItems = ArrayList<MediaItem>()
    private lateinit var viewPager: ViewPager2
    private lateinit var toolbar: Toolbar
    private lateinit var bottomBar: BottomControlBar
    private lateinit var playButton: View
    private var pagerAdapter: MediaDetailPagerAdapter? = null
    private var slideshowController: SlideshowController? = null
    private var slideShowRunning = false
    private var albumItem: AlbumItem? = null
    /**
     * The item loaded for the Uri; once set, later mediaItemByUri emissions are ignored, and the
     * album observer opens the pager at this item's index.
     */
    private var startItem: MediaItem? = null
    /** The list GalleryLiveData held when the timeline was asked for: an earlier screen's. */
    private var earlierList: List<MediaItem>? = null
    private var controlsShown = true
    private var zoomed = false

    /**
     * New name and path for a rename, read when REQUEST_WRITE returns OK; unless both are set,
     * nothing is renamed.
     */
    var pendingName: String? = null
    var pendingPath: String? = null

    /**
     * Null until showList has set an adapter, so every action that reads it does nothing before
     * the list arrives.
     */
    val currentMediaItem: MediaItem?
        get() = if (pagerAdapter == null) null else mediaItems.getOrNull(viewPager.currentItem)

    abstract fun requireViewModel(): HomeViewModel

    /**
     * What the pages report: the thumbnail being ready, the video's duration and progress, taps and
     * the end of a video.
     */
    private val pagerCallback = object : MediaDetailPagerAdapter.DetailPagerCallback {
        override fun isDetailShown(): Boolean = controlsShown

        override fun onItemSelected(id: Long) {}

        override fun onItemMoved(first: Long, second: Long) {}

        override fun onItemRemoved(mediaItem: MediaItem) {
            activity?.supportStartPostponedEnterTransition()
        }

        override fun onBackPressed() {
            onShow()
        }

        // A tap on a page ends a running slideshow first; otherwise it toggles the controls.
        override fun onDismissed() {
            if (slideShowRunning) {
                stopSlideShow()
            } else if (controlsShown) {
                onHide()
            } else {
                onShow()
            }
        }

        override fun isZoomed(): Boolean = zoomed

        // Swipe-to-dismiss is refused while a slideshow runs, here and in the dismiss listener.
        override fun canDismiss(): Boolean = !slideShowRunning

        override fun onZoomChanged(isZoom: Boolean) {
            zoomed = isZoom
        }
    }

    private val dismissListener = object : DismissFrameLayout.DismissListener {
        override fun canDismiss(): Boolean = !slideShowRunning

        override fun onProgress(process: Float) {
            // Fades the black background with the drag: process 0.25 gives alpha 0.75 * 255 = 191,
            // so 0xBF000000; values outside 0..1 are clamped first.
            view?.setBackgroundColor((((1f - process).coerceIn(0f, 1f) * 255).toInt() shl 24))
        }

        override fun onCancel() {
            // A cancelled drag restores fully opaque black.
            view?.setBackgroundColor(0xFF000000.toInt())
        }

        override fun onDismiss() {
            activity?.finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_gallery_detail, container, false)
        viewPager = view.findViewById(R.id.detail_view_pager)
        toolbar = view.findViewById(R.id.cgallery_detail_toolbar)
        bottomBar = view.findViewById(R.id.detail_bottom_bar)
        playButton = view.findViewById(R.id.cgallery_detail_video_playVideo)
        toolbar.setNavigationOnClickListener { activity?.finish() }
        playButton.setOnClickListener { playInPlayer() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Options sit in a nested "args" bundle; without it the album stays null and both bottom
        // bar flags are false.
        val args = arguments?.getBundle("args")
        albumItem = args?.getParcelable("args-album-item")
        bottomBar.mContainPrivate = args?.getBoolean("args-contain-private") ?: false
        bottomBar.mIsSimpleMode = args?.getBoolean("key-is-simple-mode") ?: false
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                onCurrentChanged(position)
            }
        })
        val viewModel = requireViewModel()
        val uri: Uri? = arguments?.getParcelable("uri")
        if (uri == null) {
            // A grid published its list and the clicked position before opening the viewer.
            GalleryLiveData.instance.mediaList.observe(viewLifecycleOwner) { list ->
                if (list != null) showList(list, GalleryLiveData.instance.totalCount.value ?: 0)
            }
            // Returning here leaves the Uri observers below unregistered, so only the published
            // list can fill the pager.
            return
        }
        viewModel.mediaItemByUri.observe(viewLifecycleOwner) { item ->
            if (item == null || startItem != null) return@observe
            // Setting startItem before asking for the list makes this branch run once per view and
            // lets both list observers know which item to open at.
            startItem = item
            val album = albumItem
            if (album != null) {
                viewModel.getAlbumChildrenList(album)
            } else {
                // LiveData hands its current value to a new observer at once, so the list held now
                // is remembered and the observer below waits for a different list object.
                earlierList = GalleryLiveData.instance.mediaList.value
                viewModel.viewTimeLineDetailList(item, false)
            }
        }
        // Album path: the pager opens at the Uri item's index, or at 0 when it is not in the list
        // (indexOfFirst gives -1).
        viewModel.privateDataList.observe(viewLifecycleOwner) { list ->
            val item = startItem
            if (list != null && albumItem != null && item != null) {
                showList(list, list.indexOfFirst { it.mediaStoreId == item.mediaStoreId }.coerceAtLeast(0))
            }
        }
        GalleryLiveData.instance.mediaList.observe(viewLifecycleOwner) { list ->
            if (list != null && list !== earlierList && albumItem == null && startItem != null) {
                // Timeline path: the start position is read from totalCount, 0 when unset, and
                // showList clamps it into range.
                showList(list, GalleryLiveData.instance.totalCount.value ?: 0)
            }
        }
        // Starts the lookup whose result arrives in the mediaItemByUri observer above.
        viewModel.loadMediaItemByUri(uri)
    }

    private fun showList(list: List<MediaItem>, position: Int) {
        // Runs at most once per view: later lists are ignored once the adapter exists, and an
        // empty list leaves no pager so a later emission can still fill it.
        if (pagerAdapter != null || list.isEmpty()) return
        mediaItems.clear()
        mediaItems.addAll(list)
        val adapter = MediaDetailPagerAdapter(childFragmentManager, lifecycle, mediaItems, pagerCallback, dismissListener, true)
        pagerAdapter = adapter
        viewPager.adapter = adapter
        val controller = SlideshowController(SlideShowSettings.getInstance(requireContext()), viewPager, mediaItems, this)
        slideshowController = controller
        bottomBar.setCallback(this, mediaItems.size)
        bottomBar.mSlideController = controller
        // Clamps the start: with 10 items, position 14 opens at 9 and -1 opens at 0;
        // onCurrentChanged then sets the bar, title and pages for it.
        val start = position.coerceIn(0, mediaItems.size - 1)
        viewPager.setCurrentItem(start, false)
        onCurrentChanged(start)
    }

    /**
     * Only attached page fragments are updated: the chosen one is flagged selected, every other
     * one pauses its video, and positions without a fragment are skipped.
     */
    private fun onCurrentChanged(position: Int) {
        val item = mediaItems.getOrNull(position) ?: return
        bottomBar.setMediaItem(item)
        toolbar.title = item.displayName
        // The play button needs both a video item and visible controls.
        playButton.visibility = if (item is VideoItem && controlsShown) View.VISIBLE else View.GONE
        // Each time a page becomes current, the view model counts a view of that item.
        requireViewModel().addMediaClickTimes(item)
        for (i in mediaItems.indices) {
            val page = findPage(i) ?: continue
            page.setPageSelectedFlag(i == position)
            if (i != position) page.pauseVideo()
        }
    }

    private fun findPage(position: Int): MediaPageFragment? {
        val adapter = pagerAdapter ?: return null
        // Finds the page by the tag "f" plus the adapter's item id, the tag ViewPager2's
        // FragmentStateAdapter gives its fragments; null when the page has no fragment yet.
        return childFragmentManager.findFragmentByTag("f" + adapter.getItemId(position)) as? MediaPageFragment
    }

    /** A video of the viewer plays full screen in the video player. */
    private fun playInPlayer() {
        val item = currentMediaItem as? VideoItem ?: return
        // The inline video is paused first so it does not keep playing behind the full-screen
        // player.
        findPage(viewPager.currentItem)?.pauseVideo()
        val intent = Intent(requireContext(), SimpleVideoActivity::class.java)
        intent.data = item.getMediaUri(requireContext())
        intent.putExtra("extra_title", item.displayName)
        startActivity(intent)
    }

    override fun onShow() {
        // the slideshow ended (at its last item, or by a tap)
        if (slideShowRunning) {
            slideShowRunning = false
            // Undoes what startSlideShow set on the adapter and on each attached page.
            pagerAdapter?.setShowDetail(false)
            for (i in mediaItems.indices) findPage(i)?.updateSlideShow(false)
        }
        controlsShown = true
        toolbar.visibility = View.VISIBLE
        bottomBar.visibility = View.VISIBLE
        playButton.visibility = if (currentMediaItem is VideoItem) View.VISIBLE else View.GONE
    }

    override fun onHide() {
        controlsShown = false
        toolbar.visibility = View.GONE
        bottomBar.visibility = View.GONE
        playButton.visibility = View.GONE
    }

    private fun startSlideShow() {
        val controller = slideshowController ?: return
        // The flag is set before the controller starts, so taps and dismiss checks already treat
        // the slideshow as running.
        slideShowRunning = true
        pagerAdapter?.setShowDetail(true)
        for (i in mediaItems.indices) findPage(i)?.updateSlideShow(true)
        controller.start()
    }

    private fun stopSlideShow() {
        // Only the controller stops here; the flag and the pages are reset in onShow.
        slideshowController?.stop()
    }

    val isSlideShowRunning: Boolean
        get() = slideShowRunning

    /**
     * Removes the item from the pager, and closes the viewer when nothing is left.
     */
    fun onItemRemoved(item: MediaItem) {
        // Nothing can be removed before the pager exists.
        val adapter = pagerAdapter ?: return
        adapter.removeItem(item)
        // The bar and the close check both read mediaItems, the list the adapter was created with.
        bottomBar.setMDataSourceSize(mediaItems.size)
        if (mediaItems.isEmpty()) {
            activity?.finish()
        } else {
            // Refreshes the chrome for whichever item now sits at the current position.
            onCurrentChanged(viewPager.currentItem)
        }
    }

    /**
     * Items whose Uri is null are dropped, so the result can be shorter than items.
     */
    fun getUriListFor(items: List<MediaItem>): List<Uri> = items.mapNotNull { it.getMediaUri(context) }

    /**
     * Moves the current item to the trash, or deletes it for good. Under scoped storage the
     * system asks the user first, and the result arrives in onActivityResult.
     */
    fun deleteCurrent(moveToTrash: Boolean) {
        val item = currentMediaItem ?: return
        pendingItems.clear()
        pendingItems.add(item)
        // Under scoped storage nothing changes until the user confirms; onActivityResult then
        // updates the view model and the pager.
        if (StoragePaths.isScopedStorage()) {
            // An item already in the trash (recycledFlag) is deleted for good even when trash was
            // asked for; the same rule holds without scoped storage.
            if (moveToTrash && !item.recycledFlag) {
                requestTrash(getUriListFor(pendingItems))
            } else {
                requestDelete(getUriListFor(pendingItems), REQUEST_DELETE)
            }
        } else {
            if (moveToTrash && !item.recycledFlag) {
                // Without scoped storage the view model changes the media at once and the page is
                // removed without waiting.
                requireViewModel().markMediaTrashed(ArrayList(pendingItems))
            } else {
                requireViewModel().dropMedia(ArrayList(pendingItems))
            }
            onItemRemoved(item)
        }
    }

    fun requestTrash(uris: List<Uri>) {
        // Passing true asks the system to move the Uris into the trash; the prompt's answer
        // returns under REQUEST_TRASH.
        val request = MediaStore.createTrashRequest(requireContext().contentResolver, uris, true)
        startIntentSenderForResult(request.intentSender, REQUEST_TRASH, null, 0, 0, 0, null)
    }

    fun requestDelete(uris: List<Uri>, requestCode: Int) {
        val request = MediaStore.createDeleteRequest(requireContext().contentResolver, uris)
        // The caller's requestCode comes back to onActivityResult, which handles only the three
        // codes in the companion.
        startIntentSenderForResult(request.intentSender, requestCode, null, 0, 0, 0, null)
    }

    fun requestWrite(uris: List<Uri>, requestCode: Int) {
        val request = MediaStore.createWriteRequest(requireContext().contentResolver, uris)
        startIntentSenderForResult(request.intentSender, requestCode, null, 0, 0, 0, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A refused or cancelled prompt, or an empty pendingItems, leaves everything as it was.
        if (resultCode != Activity.RESULT_OK || pendingItems.isEmpty()) return
        val item = pendingItems[0]
        when (requestCode) {
            REQUEST_TRASH -> {
                requireViewModel().markMediaTrashed(ArrayList(pendingItems))
                onItemRemoved(item)
            }
            REQUEST_DELETE -> {
                // Once the user approves a delete request the system removes the files, so only
                // the in-memory entries are dropped here.
                requireViewModel().removeFromMemory(ArrayList(pendingItems))
                onItemRemoved(item)
            }
            REQUEST_WRITE -> {
                val name = pendingName
                val path = pendingPath
                // The write grant only unlocks the rename; the view model performs it with this
                // fragment as listener, and the renamed item returns through onItemClicked.
                if (name != null && path != null) requireViewModel().renameItem(item, name, path, this)
            }
        }
    }

    override fun onShare() {
        val item = currentMediaItem ?: return
        val send = Intent(Intent.ACTION_SEND)
        send.putExtra(Intent.EXTRA_STREAM, item.getMediaUri(context))
        send.type = item.title
        startActivity(Intent.createChooser(send, getString(R.string.share_chooser_title)))
    }

    override fun onEdit() {
        val item = currentMediaItem ?: return
        // When no callback is available, the edit tap does nothing.
        CallbackLoader.createCallback()?.callback?.editItem(requireContext(), item)
    }

    override fun onMoreEditor() {
        onEdit()
    }

    override fun onFavorite() {
        val item = currentMediaItem ?: return
        // The flag is flipped on the item first, and the view model is told the new value.
        item.isFavorite = !item.isFavorite
        requireViewModel().addToFavorite(listOf(item), item.isFavorite)
    }

    override fun onInfo() {
        val item = currentMediaItem ?: return
        MediaInfoFragment.newInstance(item).show(childFragmentManager, MediaInfoFragment::class.simpleName)
    }

    override fun onSlideShow() {
        startSlideShow()
    }

    override fun onSetAs() {
        val item = currentMediaItem ?: return
        val attach = Intent(Intent.ACTION_ATTACH_DATA)
        attach.setDataAndType(item.getMediaUri(context), item.title)
        attach.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(attach, getString(R.string.share_chooser_title)))
    }

    override fun onSetAsWallpaper() {
        val item = currentMediaItem ?: return
        CallbackLoader.createCallback()?.callback?.setAsWallpaper(requireActivity(), item.getMediaUri(context), item.title)
    }

    override fun onPrint() {
        val item = currentMediaItem ?: return
        val uri = item.getMediaUri(context) ?: return
        // A generic job name from resources is used when the item has no display name.
        PrintHelper(requireActivity()).printBitmap(item.displayName ?: getString(R.string.detail_action_print), uri)
    }

    override fun onMenuAction() {}

    override fun onConfirm() {
        onMoveToPrivate()
    }

    override fun onMoveToPrivate() {
        val item = currentMediaItem ?: return
        requireViewModel().moveToPrivate(listOf(item), this)
    }

    override fun onMoveOut() {
        onDecrypt()
    }

    override fun onItemClicked(item: MediaItem) {
        // a renamed item comes back here
        val index = mediaItems.indexOfFirst { it.mediaStoreId == item.mediaStoreId }
        if (index >= 0) {
            mediaItems[index] = item
            pagerAdapter?.notifyItemChanged(index)
            // Only the current page's title, bar and play button need refreshing.
            if (index == viewPager.currentItem) onCurrentChanged(index)
        }
    }

    override fun onItemsRemoved(items: List<MediaItem>) {
        items.forEach { onItemRemoved(it) }
    }

    override fun onItemsReplaced(oldItems: List<MediaItem>, newItems: List<MediaItem>) {
        oldItems.forEach { onItemRemoved(it) }
    }

    override fun onItemsSelected(items: List<MediaItem>) {}

    override fun onDestroyView() {
        // Stops the slideshow before the pager's views are torn down.
        slideshowController?.stop()
        super.onDestroyView()
    }
}
