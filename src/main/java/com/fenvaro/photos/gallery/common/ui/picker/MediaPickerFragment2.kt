/*
 * Hosts a media picker screen: a child PickerFragment shows the media grid, and this fragment
 * keeps a horizontal strip of picked items, an animated album popup and the Next button that hands
 * the selection back. As the MediaPickListener it receives addPickedItem and removePickedItem,
 * which update selectedItems; selectedAdapter and confirmSelection both work from that list. Album
 * lists arrive through the activity-scoped GalleryPickerViewModel's LiveData into popAlbumList.
 * Calls must come in lifecycle order: newInstance stores the arguments, onCreate reads them,
 * onCreateView binds the views, and onViewCreated creates listFragment before onResume and the
 * click handlers use it.
 */
package com.fenvaro.photos.gallery.common.ui.picker

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import gallery.photos.lib.common.core.R
import app.anim.SlideAlphaAnimator
import app.util.CallbackLoader
import app.gallery.event.PlaceholderEvent
import app.ui.listener.ViewIndexListener
import app.gallery.picker.viewmodel.GalleryPickerViewModel
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Collections
import kotlin.math.max

class MediaPickerFragment2 : Fragment(), View.OnClickListener, MediaPickListener {
    /**
     * Backing list for selectedAdapter; the size checks, drag swaps and confirmSelection all read
     * this same list.
     */
    private val selectedItems = ArrayList<MediaItem>()
    private val popAlbumList = ArrayList<AlbumItem>()

    /**
     * Set to false while animatePopup runs and back to true when the slide reaches its end value;
     * popup clicks are ignored meanwhile.
     */
    private var clickable = true
    private var popupShown = false
    /**
     * Lets the first album load hide the popup card once; later loads leave its visibility alone.
     */
    private var hidePopupOnLoad = true

    /**
     * Album shown in the grid; null until the user picks one from the popup.
     */
    private var selectedAlbum: AlbumItem? = null
    private var hasPopAlbums = false

    /**
     * When false, addPickedItem rejects any video whose longer side is 3840 px or more.
     */
    private var videoContain4k = true

    /**
     * Used only in single-uri mode: true returns the uri as the activity result, false passes it
     * to the callback and keeps the picker open.
     */
    private var finishActivityOnSelect = true

    /**
     * Tap on a picked thumbnail: the bounds check skips positions that are stale after the list
     * changed, then the item is removed from both lists.
     */
    private val mediaClickListener = object : ViewIndexListener {
        override fun bindView(view: View, position: Int) {
            if (position >= 0 && position < selectedItems.size) {
                val mediaItem = selectedItems[position]
                removePickedItem(mediaItem)
            }
        }
    }

    /**
     * Popup row tap switches the grid to that album while keeping the current photo or video type.
     */
    private val albumClickListener = object : ViewIndexListener {
        override fun bindView(view: View, position: Int) {
            changeAlbum(selectType, popAlbumList[position])
        }
    }

    /**
     * Drag-to-reorder for the picked strip. Only LEFT and RIGHT drag flags are set, with no swipe
     * flags, so items can be dragged sideways but not swiped away.
     */
    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        private var fromPosition = 0
        private var toPosition = 0

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun getMovementFlags(
            recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder
        ): Int {
            return makeMovementFlags(
                ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
            )
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // ItemTouchHelper calls onMove once per neighbour crossed, so a long drag is a chain
            // of adjacent swaps; dragging A over B in [A,B,C] gives [B,A,C].
            fromPosition = viewHolder.bindingAdapterPosition
            toPosition = target.bindingAdapterPosition
            if (fromPosition != toPosition) {
                if (!selectedItems.isNullOrEmpty()) {
                    // Swapping the backing list keeps confirmSelection's order matching what the
                    // user sees.
                    Collections.swap(selectedItems, fromPosition, toPosition)
                }
                // selectedAdapter is declared below but is only read when a drag happens, after
                // construction has finished.
                selectedAdapter.notifyItemMoved(fromPosition, toPosition)
            }
            return true
        }
    })

    /**
     * Built over the shared selectedItems list with the tap-to-remove listener.
     */
    private val selectedAdapter = MediaPickerAdapter(
        selectedItems, mediaClickListener
    )
    /**
     * Created lazily by the album observer; set back to null when the type changes so the next
     * load rebuilds it.
     */
    private var popAdapter: AlbumListAdapter? = null

    private lateinit var listFragment: PickerFragment

    private lateinit var layoutManager: LinearLayoutManager

    private val viewModel: GalleryPickerViewModel by activityViewModels()

    //common
    private var backgroundColorType = 0
    /**
     * mediaType is the type the picker was opened for; selectType is the type the grid currently
     * shows, and the tabs can change it.
     */
    private var mediaType = 0
    private var selectType = 2
    private var isSelectSingleUri = false
    private var isCollage = true
    private var maxPicked = 9
    private var minPicked = 1

    //view
    private lateinit var closeBtn: AppCompatImageButton
    private lateinit var topLayout: ConstraintLayout
    private lateinit var videoTxt: AppCompatTextView
    private lateinit var photoTxt: AppCompatTextView
    private lateinit var popupTxt: AppCompatTextView
    private lateinit var popupSingleTxt: AppCompatTextView
    private lateinit var multiTips: AppCompatTextView
    private lateinit var multiNextBtn: AppCompatTextView
    private lateinit var selectedList: RecyclerView
    private lateinit var multiLayout: ConstraintLayout
    private lateinit var popupMask: View
    private lateinit var popupCard: CardView
    private lateinit var popupList: RecyclerView

    /**
     * Rebuilds the hint text and the Next button from the strip's item count. With items picked it
     * shows an HTML count line chosen by background theme; with none it shows a prompt for the
     * media type, worded for an exact count when min equals max.
     */
    private fun updateMultiTips() {
        val pickCount = selectedAdapter.itemCount
        if (pickCount > 0) {
            val spanned = Html.fromHtml(when (backgroundColorType) {
                0 -> {
                    "${getString(R.string.picker_tips_picked_count, pickCount, maxPicked)} ${getString(R.string.picker_tips_drag)}"
                }
                1 -> {
                    "${getString(R.string.picker_tips_picked_count_dark, pickCount, maxPicked)} ${getString(R.string.picker_tips_drag)}"
                }
                else -> null
            })
            multiTips.text = spanned
        } else {
            when (mediaType) {
                0 -> {
                    multiTips.setText(R.string.picker_tips_pick_media)
                }
                1 -> {
                    if (minPicked == maxPicked) {
                        multiTips.text = getString(R.string.picker_tips_pick_photos_exact, minPicked)
                    } else {
                        multiTips.text = getString(R.string.picker_tips_pick_photos_range, minPicked, maxPicked)
                    }
                }
                2 -> {
                    if (minPicked == maxPicked) {
                        multiTips.text = getString(R.string.picker_tips_pick_videos_exact, minPicked)
                    } else {
                        multiTips.text = getString(R.string.picker_tips_pick_videos_range, minPicked, maxPicked)
                    }
                }
            }
        }
        // Collage needs at least two items whatever minPicked is; otherwise minPicked is the
        // threshold. With minPicked 1, one picked item enables Next only when not in collage mode.
        if ((!isCollage && pickCount >= minPicked) || (isCollage && pickCount >= 2)) {
            multiNextBtn.isSelected = true
            multiNextBtn.isEnabled = true
        } else {
            multiNextBtn.isSelected = false
            multiNextBtn.isEnabled = false
        }
        // Three picked items label the button "Next (3)".
        if (pickCount > 0) {
            multiNextBtn.text = "${getString(R.string.picker_next)} ($pickCount)"
        } else {
            multiNextBtn.text = getString(R.string.picker_next)
        }
    }

    private fun finishActivity() {
        // Zero enter and exit animations make the activity close without a transition.
        activity?.overridePendingTransition(0, 0)
        activity?.finish()
    }

    private fun loadMedia() {
        // Results come back through popAlbumsLiveData, which the observer in onViewCreated
        // handles.
        viewModel.loadPopAlbums(mediaType, true)
    }

    /**
     * Delivers the picks in one of four ways: collage and editor-launched runs go to the
     * callback's shareMultiple; single-uri mode either returns the first uri as the result or
     * shares it and resets; any other run returns the three parallel lists in an intent.
     */
    private fun confirmSelection() {
        // Stops the child grid's event updates before leaving; onResume registers them again if
        // the screen comes back.
        listFragment.unregisterEventBus()
        val uris = ArrayList<Uri>()
        val paths = ArrayList<String>()
        val mediaTypes = ArrayList<String>()
        // Every picked item must have a non-null thumbnailUri, filePath and title, since the !!
        // operator throws on null. Index i of each list refers to the same item.
        selectedItems.forEach {
            uris.add(it.thumbnailUri!!)
            paths.add(it.filePath!!)
            mediaTypes.add(it.title!!)
        }
        if (isCollage) {
            // Nothing happens, and the activity stays open, if no callback is available.
            CallbackLoader.createCallback()?.callback?.apply {
                shareMultiple(activity, uris)
                finishActivity()
            }
        } else {
            if (isSelectSingleUri) {
                if (uris.size > 0) {
                    if (finishActivityOnSelect) {
                        val resultIntent = Intent().apply {
                            data = uris[0]
                        }
                        activity?.setResult(Activity.RESULT_OK, resultIntent)
                        finishActivity()
                    } else {
                        CallbackLoader.createCallback()?.callback?.apply {
                            shareMedia(
                                activity,
                                uris[0],
                                paths[0],
                                mediaTypes[0],
                                arguments?.getBundle("key-select-activity-bundle")
                            )
                        }
                        listFragment.removeMediaItem(selectedItems[0])
                        selectedItems.clear()
                        selectedAdapter.notifyDataSetChanged()
                        updateMultiTips()
                    }
                }
            } else {
                var fromMain = false
                var fromEditor = false

                // A "key-editor-type" extra on the launching intent sends the picks to the
                // callback instead of returning them as a result.
                activity?.intent?.extras?.apply {
                    fromMain = containsKey("key-editor-type")
                }
                if (fromMain) {
                    fromEditor = true
                    CallbackLoader.createCallback()?.callback?.apply {
                        shareMultiple(activity, uris)
                        finishActivity()
                    }
                }
                if (!fromEditor) {
                    val dataIntent = Intent().apply {
                        putParcelableArrayListExtra("key-select-uris", uris)
                        putStringArrayListExtra("key-select-paths", paths)
                        putStringArrayListExtra("key-select-media-types", mediaTypes)
                    }
                    activity?.setResult(Activity.RESULT_OK, dataIntent)
                    finishActivity()
                }
            }
        }
    }

    /**
     * Runs three parallel 500 ms animators: the card slides between -height and 0, its alpha fades
     * between 0 and 1, and the mask fades between 0 and 0.9.
     */
    private fun animatePopup(visible: Boolean) {
        val height = popupCard.height
        val valueAnim = ValueAnimator.ofFloat(
            if (visible) -height.toFloat() else 0f,
            if (visible) 0f else -height.toFloat()
        )
        valueAnim.addUpdateListener {
            val value = it.animatedValue as Float
            clickable = false
            popupCard.translationY = value
            // -height is the start value when opening and the end value when closing, so the card
            // becomes visible on the first frame of a show and gone on the last frame of a hide.
            when (value) {
                -height.toFloat() -> {
                    if (visible) {
                        popupCard.visibility = View.VISIBLE
                    } else {
                        popupCard.visibility = View.GONE
                    }
                }
            }
            when {
                (visible && value == 0f) || (!visible && value == -height.toFloat()) -> {
                    clickable = true
                }
            }
        }
        val alphaAnim =
            ValueAnimator.ofFloat(if (visible) 0f else 1f, if (!visible) 0f else 1f)
        alphaAnim.addUpdateListener {
            val value = it.animatedValue as Float
            popupCard.alpha = value
        }
        val maskAnim = ValueAnimator.ofFloat(if (visible) 0f else 0.9f, if (visible) 0.9f else 0f)
        maskAnim.addUpdateListener {
            val value = it.animatedValue as Float
            popupMask.alpha = value
            // The mask is made visible at 0 alpha on the first frame of a show and gone at 0 alpha
            // on the last frame of a hide.
            when (value) {
                0f -> {
                    if (visible) {
                        popupMask.visibility = View.VISIBLE
                    } else {
                        popupMask.visibility = View.GONE
                    }
                }
            }
        }
        valueAnim.duration = 500
        alphaAnim.duration = 500
        maskAnim.duration = 500
        valueAnim.start()
        alphaAnim.start()
        maskAnim.start()
    }

    /**
     * Switches the grid to a media type and album. A re-tap on the current album, or a first
     * choice of an album with albumType 6 when nothing was chosen yet, only closes the popup.
     * Anything else replaces the child PickerFragment and updates the labels.
     */
    private fun changeAlbum(type: Int, album: AlbumItem?) {
        if (selectType == type) {
            if (selectedAlbum == null) {
                if (album != null && album.albumType == 6) {
                    selectedAlbum = album
                    popupShown = false
                    animatePopup(false)
                    return
                }
            }
            // With the same type, two null albums also count as a match and only close the popup.
            if (selectedAlbum?.albumType == album?.albumType) {
                popupShown = false
                animatePopup(false)
                return
            }
        }
        if (popupShown) {
            popupShown = false
            popupTxt.isSelected = false
            popupSingleTxt.isSelected = false
            animatePopup(false)
        }
        selectType = type
        // The old list is cleared before a new fragment replaces it in the same container.
        listFragment.clearMediaList()
        listFragment = PickerFragment.newInstance(type, album = album, max = maxPicked)
        val transaction = childFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.picker_enter,
            R.anim.picker_exit,
            R.anim.picker_pop_enter,
            R.anim.picker_pop_exit
        )
        transaction.replace(R.id.picker_list_container, listFragment)
        transaction.commit()
        // Labels and selectedAlbum change only for a real album; a tab switch with no album chosen
        // keeps the existing labels.
        context?.apply {
            if (album != null) {
                selectedAlbum = album
                popupTxt.isSelected = false
                popupTxt.text = album.getLocalizedName(this)
                popupSingleTxt.text = album.getLocalizedName(this)
                popupSingleTxt.isSelected = false
                popupShown = false
                animatePopup(false)
            }
        }
    }

    /**
     * Called when the user picks in the grid. A 2160x3840 video counts as 4K because the larger
     * dimension is compared, and it is unmarked in the grid after the toast.
     */
    override fun addPickedItem(mediaItem: MediaItem) {
        if (!videoContain4k && mediaItem is VideoItem && max(
                mediaItem.width,
                mediaItem.height
            ) >= 3840
        ) {
            Toast.makeText(requireContext(), R.string.picker_tips_no_4k_video, Toast.LENGTH_SHORT).show()
            listFragment.removeMediaItem(mediaItem)
            return
        }
        // Single-pick mode confirms right away; in multi-pick a pick beyond maxPicked changes
        // nothing here.
        if (maxPicked == 1) {
            selectedAdapter.addMediaItem(mediaItem)
            confirmSelection()
        } else if (selectedItems.size < maxPicked) {
            selectedAdapter.addMediaItem(mediaItem)
            updateMultiTips()
            // Scrolls so the newest thumbnail, added at the end, is in view.
            layoutManager.scrollToPosition(selectedAdapter.itemCount - 1)
        }
    }

    override fun removePickedItem(mediaItem: MediaItem) {
        // Unknown items give index -1 and are ignored, so repeat removals do nothing.
        val index = selectedItems.indexOf(mediaItem)
        if (index >= 0) {
            selectedAdapter.removeMediaItem(index)
            updateMultiTips()
            listFragment.removeMediaItem(mediaItem)
        }
    }

    /**
     * Returns the live list itself, not a copy.
     */
    override fun getPickedItems(): List<MediaItem> {
        return selectedItems
    }

    /**
     * Packs every option into the arguments bundle so the values survive recreation; onCreate
     * reads them back under the same keys.
     */
    companion object Factory {
        fun newInstance(
            backgroundColorType: Int,
            maxPicked: Int,
            minPicked: Int,
            selectType: Int,
            mediaType: Int,
            isCollage: Boolean,
            isSelectSingleUri: Boolean,
            videoContain4k: Boolean,
            finishActivityOnSelect: Boolean,
            selectActivityBundle: Bundle?,
        ): MediaPickerFragment2 {
            return MediaPickerFragment2().apply {
                val bundle = Bundle().apply {
                    putInt("key-background-color-type", backgroundColorType)
                    putInt("key-max-picked", maxPicked)
                    putInt("key-min-picked", minPicked)
                    putInt("key-select-type", selectType)
                    putInt("key-media-type", mediaType)
                    putBoolean("key-is-collage", isCollage)
                    putBoolean("key-is-select-single-uri", isSelectSingleUri)
                    putBoolean("key-video-contain-4k", videoContain4k)
                    putBoolean("key-select-activity-finish", finishActivityOnSelect)
                    selectActivityBundle?.let { bundle ->
                        putBundle("key-select-activity-bundle", bundle)
                    }
                }
                arguments = bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Apart from background type and finish-on-select, missing keys fall back to 0 or false,
        // which would replace the field defaults.
        arguments?.apply {
            backgroundColorType = getInt("key-background-color-type", 0)
            mediaType = getInt("key-media-type")
            selectType = getInt("key-select-type")
            maxPicked = getInt("key-max-picked")
            minPicked = getInt("key-min-picked")
            isCollage = getBoolean("key-is-collage")
            isSelectSingleUri = getBoolean("key-is-select-single-uri")
            videoContain4k = getBoolean("key-video-contain-4k")
            finishActivityOnSelect = getBoolean("key-select-activity-finish", true)
        }
        // Registered for the whole fragment lifetime; onDestroy unregisters it.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Background type 1 picks the dark layout; any other value picks the light one.
        val contentView = inflater.inflate(
            if (backgroundColorType == 1)
                R.layout.picker_fragment_dark
            else
                R.layout.picker_fragment_light,
            container,
            false
        )
        closeBtn = contentView.findViewById(R.id.cgallery_select_close)
        multiTips = contentView.findViewById(R.id.cgallery_select_multi_tips)
        multiNextBtn = contentView.findViewById(R.id.cgallery_select_multi_next)
        selectedList = contentView.findViewById(R.id.cgallery_select_picked_list)
        topLayout = contentView.findViewById(R.id.cgallery_select_top_bar)
        videoTxt = contentView.findViewById(R.id.cgallery_select_video_txt)
        photoTxt = contentView.findViewById(R.id.cgallery_select_photo_txt)
        popupTxt = contentView.findViewById(R.id.cgallery_select_popup_txt)
        popupSingleTxt = contentView.findViewById(R.id.cgallery_select_popup_txt_single)
        multiLayout = contentView.findViewById(R.id.cgallery_select_multi_layout)
        popupMask = contentView.findViewById(R.id.cgallery_select_popup_mask)
        popupCard = contentView.findViewById(R.id.cgallery_select_popup_card)
        popupList = contentView.findViewById(R.id.cgallery_select_popup_list)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutManager =
            LinearLayoutManager(requireContext()).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
        selectedList.layoutManager = layoutManager
        selectedList.adapter = selectedAdapter
        // New picks slide and fade in with a slight overshoot.
        selectedList.itemAnimator = SlideAlphaAnimator(OvershootInterpolator(1f))
        val lmPopup = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        popupList.layoutManager = lmPopup
        itemTouchHelper.attachToRecyclerView(selectedList)
        // The first grid uses mediaType with no album; changeAlbum later swaps it for a new
        // instance.
        listFragment = PickerFragment.newInstance(mediaType, album = null, max = maxPicked)
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.picker_list_container, listFragment)
        transaction.commit()

        popupTxt.setOnClickListener(this)
        popupSingleTxt.setOnClickListener(this)
        multiNextBtn.setOnClickListener(this)
        popupMask.setOnClickListener(this)
        closeBtn.setOnClickListener(this)
        multiTips.isSelected = true

        // The picked strip and Next bar appear only when more than one item can be picked.
        if (maxPicked > 1) {
            multiLayout.visibility = View.VISIBLE
        }

        // Mixed media (type 0) shows the video and photo tabs with video selected; a single type
        // hides the tabs and uses the single popup label instead.
        if (mediaType == 0) {
            videoTxt.isSelected = true
            videoTxt.setOnClickListener(this)
            photoTxt.setOnClickListener(this)

        } else {
            topLayout.visibility = View.GONE
            popupSingleTxt.visibility = View.VISIBLE
        }
        updateMultiTips()
        // Refills the popup list each time albums load and records whether any exist so the popup
        // button can refuse to open when there are none.
        viewModel.popAlbumsLiveData.observe(viewLifecycleOwner) { albums ->
            hasPopAlbums = albums.isNotEmpty()
            if (popAdapter == null) {
                popAdapter = AlbumListAdapter(
                    popAlbumList,
                    albumClickListener,
                    backgroundColorType,
                    mediaType
                )
                popupList.adapter = popAdapter
            }
            popAlbumList.clear()
            popAlbumList.addAll(albums)
            popAdapter!!.notifyDataSetChanged()
            if (hidePopupOnLoad) {
                hidePopupOnLoad = false
                // Posting hides the card after the pending layout pass instead of right away.
                popupList.post {
                    popupCard.visibility = View.GONE
                }
            }
        }
        loadMedia()
    }

    /**
     * Routes all button taps. The video tab passes type 2 and the photo tab type 1 to changeAlbum,
     * keeping the chosen album.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.cgallery_select_close -> {
                    activity?.finish()
                }
                R.id.cgallery_select_video_txt -> {
                    changeAlbum(2, selectedAlbum)
                    videoTxt.isSelected = true
                    photoTxt.isSelected = false
                }
                R.id.cgallery_select_photo_txt -> {
                    changeAlbum(1, selectedAlbum)
                    videoTxt.isSelected = false
                    photoTxt.isSelected = true
                }
                // Toggles the album popup. It refuses when there are no albums or an animation is
                // running, and reloads albums when the shown type differs from mediaType.
                R.id.cgallery_select_popup_txt, R.id.cgallery_select_popup_txt_single -> {
                    if (!hasPopAlbums) {
                        Toast.makeText(requireContext(), R.string.picker_tips_no_media, Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (!clickable) return
                    if (selectType != mediaType) {
                        popAdapter = null
                        loadMedia()
                    }
                    if (popupShown) {
                        popupTxt.isSelected = false
                        popupSingleTxt.isSelected = false
                        animatePopup(false)
                    } else {
                        popupTxt.isSelected = true
                        popupSingleTxt.isSelected = true
                        animatePopup(true)
                    }
                    popupShown = !popupShown
                }
                // Tapping the dim mask closes the popup and clears the selected state of whichever
                // label is on screen.
                R.id.cgallery_select_popup_mask -> {
                    if (!clickable) return
                    if (popupSingleTxt.visibility == View.VISIBLE) {
                        popupSingleTxt.isSelected = false
                    } else {
                        popupTxt.isSelected = false
                    }
                    popupShown = false
                    animatePopup(false)
                }
                R.id.cgallery_select_multi_next -> {
                    confirmSelection()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread; each event reloads the album list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: PlaceholderEvent) {
        loadMedia()
    }

    /**
     * Registers the child grid's events again after confirmSelection unregistered them;
     * listFragment is already set by onViewCreated.
     */
    override fun onResume() {
        super.onResume()
        listFragment.registerEventBus()
    }
}
