/*
 * Drives a media grid screen and the actions taken on the items picked in it. onCreateView
 * inflates the layout and finds the optional views. onViewCreated then wires the adapter,
 * pinch-to-zoom and pull-to-refresh, calls setupViews and refreshData, and registers for EventBus
 * events. Taps open the viewer, and a long press starts select mode. The selection is kept in two
 * lists that setItemSelected updates together. Action callbacks either call the activity-scoped
 * HomeViewModel directly or, under scoped storage, launch a MediaStore consent request. In that
 * case the items wait in pendingItems until onActivityResult finishes the action.
 */
package com.fenvaro.photos.gallery.common.ui.media

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.fenvaro.photos.gallery.common.ui.picker.CGalleryPickerActivity
import com.fenvaro.photos.gallery.common.widget.CenteredDialog
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.pinview.fragment.PinFragment
import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.gallery.event.SelectModeEvent
import app.gallery.event.SelectSizeChangeEvent
import app.gallery.picker.viewmodel.HomeViewModel
import app.gallery.repo.GalleryLiveData
import app.prefs.AppPreferences
import app.storage.util.StoragePaths
import app.ui.listener.MediaSelectionListener
import app.ui.window.WindowHelper
import app.util.CallbackLoader
import app.util.ThemeManager
import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity
import com.fenvaro.photos.gallery.common.widget.FastScrollBar
import com.fenvaro.photos.gallery.common.widget.ScaleRecyclerView
import com.fenvaro.photos.gallery.common.widget.SelectedControllerView
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaObject
import lib.gallery.photos.core.ui.R
import org.apache.commons.io.FilenameUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.gallery.event.PlaceholderEvent

/**
 * T is the adapter's item type; only the items that are MediaItem count for actions, because
 * getSelectedMediaItems filters the selection down to them.
 */
@Suppress("INACCESSIBLE_TYPE")
abstract class BaseMediaFragment<T : MediaObject> : BaseFragment(), View.OnClickListener,
    MediaAdapter.Listener, MediaSelectionListener, SelectedControllerView.ActionCallback {

    /**
     * The store and factory come from the hosting activity through the two provider classes below,
     * so fragments that use the activity's store share one HomeViewModel and its progressData. The
     * activity is looked up on first access, which throws if the fragment is not attached by then.
     */
    val mediaViewModel: HomeViewModel by createViewModelLazy(
        HomeViewModel::class, ActivityViewModelStoreProvider(this), factoryProducer = ActivityViewModelFactoryProvider(this)
    )

    /** The activity's view model, under the name the time screens use. */
    fun getViewModel(): HomeViewModel = mediaViewModel

    /**
     * Created in onViewCreated, so anything that reads it earlier, such as isSelectMode, throws
     * because it is lateinit.
     */
    lateinit var mediaAdapter: MediaAdapter<T>
        private set
    /**
     * Found in onCreateView; any layout from getLayoutRes must contain cgallery_media_list.
     */
    lateinit var recyclerView: RecyclerView
        private set
    /**
     * Non-null lateinit field, so the layout must also contain cgallery_no_photos_layout.
     */
    lateinit var noPhotosLayout: RelativeLayout
    /**
     * These views are optional in the layout; every use goes through ?. so a missing one is simply
     * skipped.
     */
    private var refreshLayout: SwipeRefreshLayout? = null
    private var titleView: TextView? = null
    private var subTitleView: TextView? = null
    var selectedController: SelectedControllerView? = null
        private set
    var selectCountView: TextView? = null
        private set
    /**
     * Replaced by getDefaultColumnCount in onViewCreated, and changed later only by changeColumns.
     */
    private var columnCount = 3

    /** Selected items, in the order they were picked, and their positions in the list. */
    val selectedItems = ArrayList<T>()
    /**
     * The adapter asks isItemSelected by position, and that call reads this list, not
     * selectedItems.
     */
    val selectedIndices = ArrayList<Int>()
    val selectedCount: Int
        get() = selectedItems.size

    /** Whether the viewer opened from this grid offers "move to private". */
    var containPrivate = true

    /** Items handed to a system request, kept until its result comes back. */
    val pendingItems = ArrayList<MediaItem>()
    /**
     * Mirrors the delete dialog's checkbox: true sends items to the trash, false deletes them for
     * good (see ConfirmSelectionClickListener).
     */
    var isDeleteChecked = true
    /**
     * Set by onRename just before the write request and read back when REQUEST_WRITE returns.
     */
    private var pendingName: String? = null
    private var pendingPath: String? = null

    val isDarkTheme: Boolean
        get() = ThemeManager.factory.getOrCreate(requireContext()).isNightMode

    /**
     * When this is true, the album picker is told not to offer the movies folder.
     */
    val hasSelectedImage: Boolean
        get() = getSelectedMediaItems().any { it is ImageItem }

    private var progressDialog: CenteredDialog? = null
    /**
     * The progress dialog is built only on the first read of this property. Until then, the
     * progressData observer's ?. calls on progressDialog do nothing, so progress is shown only
     * after a delete or move has set this title.
     */
    val dialogTitle: TextView by lazy {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_media_progress, null)
        val dialog = CenteredDialog(requireContext(), if (isDarkTheme) R.style.DialogDark else R.style.DialogLight)
        dialog.setContentView(view)
        progressDialog = dialog
        view.findViewById<TextView>(R.id.media_progress_title)
    }

    open fun getLayoutRes(): Int = R.layout.fragment_base_media

    /** Called with the inflated layout, before the list is set up. */
    open fun onMediaListCreated(view: View) {}

    /**
     * Called from onViewCreated after the adapter, layout manager and listeners are in place, and
     * before the first refreshData.
     */
    abstract fun setupViews()

    /**
     * Called once when the view is created; reloadData covers every later refresh.
     */
    abstract fun refreshData()

    /**
     * The hook that pull-to-refresh, PlaceholderEvent and every handled request result go through.
     */
    open fun reloadData() = refreshData()

    open fun shouldHandleBackPress(): Boolean = true

    open fun isPullToRefreshEnabled(): Boolean = true

    open fun isSelectAllSupported(): Boolean = true

    /** Whether a long press starts selecting. */
    open fun isDragSelectEnabled(): Boolean = true

    open fun isFavoriteSource(): Boolean = false

    open fun isToolbarVisible(): Boolean = true

    open fun hasSelectedControllerView(): Boolean = true

    open fun hasScrollBar(): Boolean = true

    /**
     * Uses the saved span count, or 4 when the stored value is 0 or less. changeColumns saves each
     * new count, so the last pinch is remembered.
     */
    open fun getDefaultColumnCount(): Int =
        AppPreferences.Companion.getInstance(requireContext()).photosSpanCount.takeIf { it > 0 } ?: 4

    /**
     * Null means no limit; otherwise setItemSelected refuses new items once the selection reaches
     * this size.
     */
    open fun getMaxSelectCount(): Int? = null

    open fun getSelectedMediaItems(): List<MediaItem> = selectedItems.filterIsInstance<MediaItem>()

    open fun onMediaItemSelectChanged(mediaItem: T, isSelect: Boolean) {}

    /** The position the viewer opens at, for lists that hold more than media items. */
    open fun adjustPosition(pos: Int): Int = pos

    /** Hands the list and the tapped item's position to the viewer. */
    open fun publishMediaList(item: MediaItem?) {
        // Only MediaItem entries reach the viewer, so header rows drop out and indices shift.
        val list = mediaAdapter.items.filterIsInstance<MediaItem>()
        // Example: with list [A, B, C] and item C this stores 2; a null item, or one not found
        // (indexOf gives -1), stores 0. onItemClick overwrites this value right after the call.
        GalleryLiveData.instance.totalCount.value = if (item == null) 0 else list.indexOf(item).coerceAtLeast(0)
        GalleryLiveData.instance.mediaList.value = list
    }

    fun setTitle(title: String) {
        titleView?.text = title
    }

    fun setSubTitle(subTitle: String) {
        subTitleView?.text = subTitle
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(getLayoutRes(), container, false)
        recyclerView = view.findViewById(R.id.cgallery_media_list)
        noPhotosLayout = view.findViewById(R.id.cgallery_no_photos_layout)
        refreshLayout = view.findViewById(R.id.cgallery_media_refresh)
        titleView = view.findViewById(R.id.cgallery_media_title)
        subTitleView = view.findViewById(R.id.cgallery_media_subtitle)
        selectCountView = view.findViewById(R.id.cgallery_media_select_count)
        // The toolbar is hidden with GONE, so it takes no space when isToolbarVisible is false.
        view.findViewById<View>(R.id.cgallery_media_toolbar)?.visibility = if (isToolbarVisible()) View.VISIBLE else View.GONE
        onMediaListCreated(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is built here, not in onCreateView, so it is new each time the view is
        // recreated.
        mediaAdapter = MediaAdapter(this)
        columnCount = getDefaultColumnCount()
        recyclerView.layoutManager = MediaLayoutManager(requireContext(), columnCount)
        recyclerView.adapter = mediaAdapter
        (recyclerView as? ScaleRecyclerView)?.setOnScaleListener(object : ScaleRecyclerView.ScaleListener {
            // Zooming in means fewer, larger columns; changeColumns clamps both directions.
            override fun onZoomIn() = changeColumns(columnCount - 1)
            override fun onZoomOut() = changeColumns(columnCount + 1)
        })
        val scrollBar = view.findViewById<FastScrollBar>(R.id.cgallery_media_scrollbar)
        if (scrollBar != null) {
            // Nothing is done when the layout has no scrollbar view.
            if (hasScrollBar()) scrollBar.setRecyclerView(recyclerView) else scrollBar.visibility = View.GONE
        }
        refreshLayout?.isEnabled = isPullToRefreshEnabled()
        refreshLayout?.setOnRefreshListener {
            reloadData()
            // The spinner is cleared as soon as reloadData returns; it does not wait for any load
            // that finishes later.
            refreshLayout?.isRefreshing = false
        }
        if (hasSelectedControllerView()) {
            // Without the controller, select mode still works, but the action bar callbacks never
            // fire from this screen.
            selectedController = view.findViewById(R.id.selected_controller)
            selectedController?.mCallback = this
        }
        view.findViewById<View>(R.id.cgallery_media_select_all)?.setOnClickListener(this)
        view.findViewById<View>(R.id.cgallery_media_select_cancel)?.setOnClickListener(this)
        mediaViewModel.progressData.observe(viewLifecycleOwner) { progress ->
            if (progress == null) return@observe
            // Null values are ignored. A finished progress closes the dialog and any other value
            // shows it, but only once dialogTitle has created the dialog.
            if (progress.isFinished) progressDialog?.dismiss() else progressDialog?.show()
        }
        setupViews()
        refreshData()
        // EventBus throws when the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        // Pairs with the register in onViewCreated, so events stop once the views are gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /** The media changed (the repository posts this after each sync). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaChanged(event: PlaceholderEvent) {
        // Delivered on the main thread, so reloadData can touch views directly.
        reloadData()
    }

    private fun changeColumns(columns: Int) {
        // Example: at 2 columns a zoom-in asks for 1, which is clamped back to 2; the count then
        // equals columnCount, so the method returns and nothing is saved.
        val count = columns.coerceIn(2, 8)
        if (count == columnCount) return
        columnCount = count
        (recyclerView.layoutManager as? MediaLayoutManager)?.spanCount = count
        AppPreferences.Companion.getInstance(requireContext()).setPhotosSpanCount(count)
    }

    override fun isItemSelected(position: Int): Boolean = selectedIndices.contains(position)

    override fun onItemClick(position: Int) {
        // Stale or out-of-range positions from the adapter are dropped.
        if (position < 0 || position >= mediaAdapter.itemCount) return
        if (mediaAdapter.isSelectMode) {
            // In select mode a tap toggles the item instead of opening it.
            setItemSelected(position, !selectedIndices.contains(position), true)
            return
        }
        // Taps on rows that are not MediaItem, such as headers, do nothing.
        val item = mediaAdapter.getItem(position) as? MediaItem ?: return
        publishMediaList(item)
        // Replaces the index publishMediaList just stored with adjustPosition(position). By
        // default that is the raw adapter position, counting header rows.
        GalleryLiveData.instance.totalCount.value = adjustPosition(position)
        startActivity(Intent(requireContext(), GalleryDetailActivity::class.java).putExtra("args", Bundle().apply {
            putBoolean("args-contain-private", containPrivate)
        }))
    }

    override fun onItemLongClick(position: Int) {
        // A long press does nothing when drag select is off or select mode is already on.
        if (!isDragSelectEnabled() || mediaAdapter.isSelectMode) return
        mediaAdapter.setSelectionEnabled(true)
        showSelectedController()
        setItemSelected(position, true, true)
    }

    /**
     * Selects or deselects the item at index. With callback false the subclass is not told, for
     * changes that come from outside. Header rows are not selected.
     */
    fun setItemSelected(index: Int, isSelect: Boolean, callback: Boolean) {
        // View type 0 marks a media row; any other type, or an index outside the list, leaves the
        // selection untouched.
        if (index < 0 || index >= mediaAdapter.itemCount || mediaAdapter.getItemViewType(index) != 0) return
        val item = mediaAdapter.getItem(index)
        if (isSelect) {
            val max = getMaxSelectCount()
            // Example: with a limit of 3 and three items picked, a fourth select returns here with
            // no redraw and no callback.
            if (selectedIndices.contains(index) || (max != null && selectedItems.size >= max)) return
            selectedIndices.add(index)
            // An item that appears at more than one index is added to selectedItems only once.
            if (!selectedItems.contains(item)) selectedItems.add(item)
        } else {
            // On MutableList<Int>, remove takes an element, so this removes the value index, not
            // the entry at that position.
            selectedIndices.remove(index)
            selectedItems.remove(item)
        }
        mediaAdapter.notifyItemChanged(index)
        // The count view and the event are updated before the subclass hears of the change.
        onSelectionChanged()
        if (callback) onMediaItemSelectChanged(item, isSelect)
    }

    private fun onSelectionChanged() {
        selectCountView?.text = selectedItems.size.toString()
        selectedController?.updateForSelection(getSelectedMediaItems())
        // The second number counts media rows by scanning the whole adapter on every change.
        EventBus.getDefault().post(SelectSizeChangeEvent(selectedItems.size,
            (0 until mediaAdapter.itemCount).count { mediaAdapter.getItemViewType(it) == 0 }))
    }

    open fun showSelectedController() {
        selectedController?.visibility = View.VISIBLE
        EventBus.getDefault().post(SelectModeEvent(true))
    }

    open fun hideSelectedController() {
        selectedController?.visibility = View.GONE
        EventBus.getDefault().post(SelectModeEvent(false))
    }

    fun isSelectMode(): Boolean = mediaAdapter.isSelectMode

    fun clearSelection() = exitSelectMode()

    fun selectAllItems() {
        // Each index goes through setItemSelected, so header rows are skipped, the select limit
        // holds, and already-selected rows return early.
        for (i in 0 until mediaAdapter.itemCount) setItemSelected(i, true, true)
    }

    /** Lifts the select-mode bar above whatever covers the bottom of the screen. */
    fun setSelectedControllerMargin(bottomMargin: Int) {
        val controller = selectedController ?: return
        (controller.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.bottomMargin = bottomMargin
            controller.requestLayout()
        }
    }

    /** Leaves select mode and clears the selection. */
    fun exitSelectMode() {
        // Both lists are cleared first, so the onSelectionChanged call at the end reports 0 to the
        // count view and to listeners.
        selectedIndices.clear()
        selectedItems.clear()
        mediaAdapter.setSelectionEnabled(false)
        hideSelectedController()
        onSelectionChanged()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.cgallery_media_select_all -> if (isSelectAllSupported()) selectAllItems()
            R.id.cgallery_media_select_cancel -> exitSelectMode()
        }
    }

    /**
     * Items without a URI are dropped, so the result can be shorter than the input list.
     */
    fun toUriList(items: List<MediaItem>): List<Uri> = items.mapNotNull { it.getMediaUri(context) }

    fun requestTrash(uris: List<Uri>) {
        // The true argument asks for items to be moved into the trash. The caller must fill
        // pendingItems first, because the REQUEST_TRASH result reads that list and this method
        // does not set it.
        val request = MediaStore.createTrashRequest(requireContext().contentResolver, uris, true)
        startIntentSenderForResult(request.intentSender, REQUEST_TRASH, null, 0, 0, 0, null)
    }

    /** Takes items out of the system trash again (the recycle bin's recover). */
    fun requestMediaTrash(uris: List<Uri>) {
        // Unlike requestTrash, this method fills pendingItems itself, from the current selection.
        pendingItems.clear()
        pendingItems.addAll(getSelectedMediaItems())
        val request = MediaStore.createTrashRequest(requireContext().contentResolver, uris, false)
        startIntentSenderForResult(request.intentSender, REQUEST_UNTRASH, null, 0, 0, 0, null)
    }

    /**
     * The caller picks the code: REQUEST_DELETE for plain deletes, REQUEST_PRIVATE to finish a
     * move to private storage.
     */
    fun requestDelete(uris: List<Uri>, requestCode: Int) {
        val request = MediaStore.createDeleteRequest(requireContext().contentResolver, uris)
        startIntentSenderForResult(request.intentSender, requestCode, null, 0, 0, 0, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or denied request changes nothing and leaves select mode on.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // Each branch passes a copy of pendingItems, so refilling that list for a later
            // request does not alter what the view model received.
            REQUEST_TRASH -> mediaViewModel.markMediaTrashed(ArrayList(pendingItems))
            REQUEST_UNTRASH -> mediaViewModel.restoreFromRecyclerBin(ArrayList(pendingItems))
            REQUEST_DELETE -> mediaViewModel.removeFromMemory(ArrayList(pendingItems))
            REQUEST_PRIVATE -> mediaViewModel.confirmMoveMediaToPrivate(ArrayList(pendingItems))
            // The rename always targets the first pending item, with the name and path onRename
            // stored.
            REQUEST_WRITE -> mediaViewModel.renameItem(pendingItems[0], pendingName!!, pendingPath!!, this)
            // Codes 3 and 6 come from the move and copy menu actions. A result with no picked
            // album returns here, before select mode is left.
            3 -> mediaViewModel.moveToAlbum(data?.getParcelableExtra<AlbumItem>("key-result-pick-album") ?: return,
                getSelectedMediaItems().toMutableList(), this)
            6 -> mediaViewModel.copyToAlbum(data?.getParcelableExtra<AlbumItem>("key-result-pick-album") ?: return,
                getSelectedMediaItems().toMutableList())
            else -> return
        }
        // Every handled result leaves select mode and reloads the list.
        exitSelectMode()
        reloadData()
    }

    override fun onDelete() {
        val items = getSelectedMediaItems()
        if (items.isEmpty()) return
        val dialog = CenteredDialog(requireContext(), if (isDarkTheme) R.style.DialogDark else R.style.DialogLight)
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.detail_dialog_delete, null)
        val checkBox = view.findViewById<CheckBox>(R.id.delete_checkbox)
        // The flag starts from the checkbox's initial state, so it is right even if the user never
        // touches it.
        isDeleteChecked = checkBox.isChecked
        checkBox.setOnCheckedChangeListener { _, checked -> isDeleteChecked = checked }
        // The listener captures this list of items, so later selection changes do not alter what
        // gets deleted.
        view.findViewById<View>(R.id.confirm).setOnClickListener(ConfirmSelectionClickListener(dialog, this, items))
        view.findViewById<View>(R.id.cancel).setOnClickListener(DismissDialogClickListener(dialog))
        dialog.setContentView(view)
        dialog.show()
        // Clears the window's background after show, leaving only the inflated layout's look.
        dialog.window?.decorView?.setBackgroundResource(0)
    }

    override fun onShare() {
        // Wrapped in an ArrayList because putParcelableArrayListExtra requires one.
        val uris = ArrayList(toUriList(getSelectedMediaItems()))
        if (uris.isEmpty()) return
        val send = Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        startActivity(Intent.createChooser(send, getString(R.string.share_chooser_title)))
    }

    override fun onFavoriteToggle(favorite: Boolean) {
        val items = getSelectedMediaItems()
        // Updates the in-memory items as well as asking the view model to store the new flag.
        items.forEach { it.isFavorite = favorite }
        mediaViewModel.addToFavorite(items, favorite)
    }

    override fun edit() {
        val item = getSelectedMediaItems().firstOrNull() ?: return
        // Nothing happens when CallbackLoader provides no callback.
        CallbackLoader.createCallback()?.callback?.editItem(requireContext(), item)
    }

    /** Renames the one selected item; the extension stays. */
    override fun onRename() {
        // Only runs with exactly one item selected; zero or several do nothing.
        val item = getSelectedMediaItems().singleOrNull() ?: return
        val dialog = CenteredDialog(requireContext(), if (isDarkTheme) R.style.DialogDark else R.style.DialogLight)
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_rename_layout, null)
        val input = view.findViewById<EditText>(R.id.cgallery_dialog_rename_edit)
        // Example: "IMG_1.jpg" shows as "IMG_1". If the user types "Trip", pendingName becomes
        // "Trip.jpg" and pendingPath becomes the folder of filePath plus "Trip.jpg".
        input.setText(FilenameUtils.getBaseName(item.displayName))
        view.findViewById<View>(R.id.cgallery_input_name_cancel).setOnClickListener(DismissDialogClickListener(dialog))
        view.findViewById<View>(R.id.cgallery_input_name_confirm).setOnClickListener {
            dialog.dismiss()
            val name = input.text.toString().trim()
            // Blank input closes the dialog without renaming.
            if (name.isEmpty()) return@setOnClickListener
            val extension = FilenameUtils.getExtension(item.displayName)
            pendingName = if (extension.isNullOrEmpty()) name else name + "." + extension
            pendingPath = FilenameUtils.getFullPath(item.filePath) + pendingName
            pendingItems.clear()
            pendingItems.add(item)
            // Under scoped storage the rename waits for write consent and finishes in the
            // REQUEST_WRITE branch; otherwise it runs at once.
            if (StoragePaths.isScopedStorage()) {
                val request = MediaStore.createWriteRequest(requireContext().contentResolver, toUriList(pendingItems))
                startIntentSenderForResult(request.intentSender, REQUEST_WRITE, null, 0, 0, 0, null)
            } else {
                mediaViewModel.renameItem(item, pendingName!!, pendingPath!!, this)
            }
        }
        dialog.setContentView(view)
        dialog.show()
    }

    override fun onMore(anchor: View?) {
        val view = anchor ?: return
        val popup = PopupMenu(requireContext(), view)
        popup.inflate(R.menu.menu_media_more)
        // Each popup gets its own listener holding the anchor view for later lookups.
        popup.setOnMenuItemClickListener(PopupMenuItemClickListener(requireContext(), this, view))
        popup.show()
    }

    override fun onItemClicked(item: MediaItem) {
        reloadData()
    }

    @JvmSuppressWildcards
    override fun onItemsRemoved(items: List<MediaItem>) {
        exitSelectMode()
        reloadData()
    }

    @JvmSuppressWildcards
    override fun onItemsReplaced(oldItems: List<MediaItem>, newItems: List<MediaItem>) {
        exitSelectMode()
        reloadData()
    }

    /**
     * The items now have a private copy. Under scoped storage the originals go only with the
     * user's consent; the result confirms the move.
     */
    @JvmSuppressWildcards
    override fun onItemsSelected(items: List<MediaItem>) {
        // Without scoped storage, or with nothing moved, the originals need no consent, so this
        // behaves like a removal.
        if (!StoragePaths.isScopedStorage() || items.isEmpty()) return onItemsRemoved(items)
        pendingItems.clear()
        pendingItems.addAll(items)
        // A consented delete returns as REQUEST_PRIVATE, which calls confirmMoveMediaToPrivate on
        // these items.
        requestDelete(toUriList(items), REQUEST_PRIVATE)
    }

    companion object {
        /**
         * These codes do not clash with 3 and 6, which the album picker results use.
         */
        const val REQUEST_TRASH = 15
        const val REQUEST_DELETE = 16
        const val REQUEST_UNTRASH = 18
        const val REQUEST_PRIVATE = 17
        const val REQUEST_WRITE = 19
    }


    /**
     * Passed as lambdas to createViewModelLazy and run on first access of mediaViewModel, so the
     * store belongs to the activity, not the fragment.
     */
    class ActivityViewModelStoreProvider(private val fragment: Fragment) :
        Function0<ViewModelStore> {
        override fun invoke(): ViewModelStore {
            val activity = fragment.requireActivity()
            val viewModelStore = activity.viewModelStore
            return viewModelStore
        }
    }

    class ActivityViewModelFactoryProvider(private val fragment: Fragment) :
        Function0<ViewModelProvider.Factory> {
        override fun invoke(): ViewModelProvider.Factory {
            val activity = fragment.requireActivity()
            val defaultViewModelProviderFactory = activity.defaultViewModelProviderFactory
            return defaultViewModelProviderFactory
        }
    }

    private class DismissDialogClickListener(private val dialog: CenteredDialog) :
        View.OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }

    /**
     * With scoped storage, a checked box sends a trash request and an unchecked one a delete
     * request, both via pendingItems. Without it, the view model trashes (checked) or drops
     * (unchecked) the items directly.
     */
    private class ConfirmSelectionClickListener(
        private val dialog: CenteredDialog,
        private val fragment: BaseMediaFragment<*>,
        private val items: List<MediaItem>
    ) :
        View.OnClickListener {

        final override fun onClick(view: View) {
            val dialog = dialog
            dialog.dismiss()
            val fragment = fragment
            // Reading dialogTitle creates the progress dialog if needed, so the view model's
            // progress updates can then show it.
            fragment.dialogTitle.text = fragment.getString(R.string.deleting)
            if (StoragePaths.isScopedStorage()) {
                if (fragment.isDeleteChecked) {
                    fragment.pendingItems.clear()
                    fragment.pendingItems.addAll(items)
                    fragment.requestTrash(fragment.toUriList(fragment.pendingItems))
                } else {
                    fragment.pendingItems.clear()
                    fragment.pendingItems.addAll(items)
                    // 16 is REQUEST_DELETE, so the result calls removeFromMemory.
                    fragment.requestDelete(fragment.toUriList(fragment.pendingItems), 16)
                }
            } else if (!fragment.isDeleteChecked) {
                fragment.mediaViewModel.dropMedia(items.toMutableList())
            } else {
                fragment.mediaViewModel.markMediaTrashed(items.toMutableList())
            }
        }
    }

    private class PopupMenuItemClickListener(
        private val context: Context,
        private val fragment: BaseMediaFragment<*>,
        private val anchorView: View
    ) :
        PopupMenu.OnMenuItemClickListener {
        final override fun onMenuItemClick(item: MenuItem): Boolean {
            val itemId = item.itemId
            if (itemId == R.id.action_move) {
                val fragment = fragment
                val context = fragment.context
                val intent = Intent(
                    context,
                    CGalleryPickerActivity::class.java
                )
                intent.action = "cgallery.intent.action.ALBUM-PICK"
                intent.putExtras(Bundle().apply {
                    // The movies folder is offered only when no still image is selected.
                    putBoolean("key-support-movies-dir", !fragment.hasSelectedImage)
                })
                // The picked album returns as code 3 and is handled by moveToAlbum in
                // onActivityResult.
                fragment.startActivityForResult(intent, 3)
            } else if (itemId == R.id.action_copy) {
                val fragment = fragment
                val context = fragment.context
                val intent = Intent(
                    context,
                    CGalleryPickerActivity::class.java
                )
                val supportMoviesDir = !fragment.hasSelectedImage
                intent.action = "cgallery.intent.action.ALBUM-PICK"
                intent.putExtras(Bundle().apply {
                    putBoolean("key-support-movies-dir", supportMoviesDir)
                })
                // Returns as code 6 and is handled by copyToAlbum.
                fragment.startActivityForResult(intent, 6)
            } else if (itemId == R.id.action_private) {

                val dialog =
                    CenteredDialog(
                        context,
                        if (fragment.isDarkTheme) R.style.DialogDark else R.style.DialogLight
                    )
                val layoutRes =
                    R.layout.dialog_private
                @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS") val view =
                    LayoutInflater.from(context).inflate(layoutRes, null)
                val getIsDarkTheme = fragment.isDarkTheme
                val themeRes = if (getIsDarkTheme) R.drawable.bg_dialog_dark else R.drawable.bg_dialog_light
                view.setBackgroundResource(themeRes)
                val title = view.findViewById<TextView>(R.id.title)
                var textColor = ContextCompat.getColor(context, if (fragment.isDarkTheme) R.color.dialog_title_dark else R.color.dialog_title_light)
                title.setTextColor(textColor)
                val isDarkTheme = fragment.isDarkTheme
                val themeResources = if (isDarkTheme) R.color.dialog_content_dark else R.color.dialog_content_light
                textColor = ContextCompat.getColor(context, themeResources)
                val content = view.findViewById<AppCompatTextView>(R.id.content)
                content.setTextColor(textColor)
                // Under scoped storage with no private password yet, the dialog asks the user to
                // set one and shows a tip icon 52 by 52 pixels wide.
                if (StoragePaths.isScopedStorage() && AppPreferences.Companion.getInstance(anchorView.context).privatePassword == null) {
                    content.setText(R.string.set_password_message)
                    title.setText(R.string.set_password_title)
                    val drawable = ContextCompat.getDrawable(context, R.drawable.ic_dialog_tips)
                    if (drawable != null) {
                        drawable.bounds = Rect(0, 0, 52, 52)
                    }
                    title.compoundDrawablePadding = context.resources.getDimensionPixelSize(R.dimen.dialog_title_drawable_padding)
                    title.setCompoundDrawables(drawable, null, null, null)
                }
                view.findViewById<TextView>(R.id.confirm).setOnClickListener {
                    dialog.dismiss()
                    fragment.dialogTitle.text = fragment.getString(R.string.moving_to_private)
                    val activity = fragment.activity
                    if (activity != null) {
                        // With a password stored, the move starts at once. Otherwise a PinFragment
                        // is added to fragment_container with this fragment as its base, but only
                        // when the host is an AppCompatActivity.
                        if (AppPreferences.Companion.getInstance(activity.applicationContext).privatePassword != null) {
                            fragment.mediaViewModel
                                .moveToPrivate(fragment.getSelectedMediaItems(), fragment)
                        } else if (activity is AppCompatActivity) {
                            WindowHelper.addFragmentInActivity(
                                activity,
                                PinFragment.newInstance(true).apply { setBaseFragment(fragment) },
                                R.id.fragment_container,
                                PinFragment::class.simpleName,
                                false
                            )
                        }
                    }
                }
                val cancelId = R.id.cancel
                val onClickListener = CancelDialogClickListener(dialog)
                view.findViewById<View>(cancelId).setOnClickListener(onClickListener)
                dialog.setContentView(view)
                dialog.show()
                val window = dialog.window
                if (window != null) {
                    val decorView = window.decorView
                    if (decorView != null) {
                        decorView.setBackgroundResource(0)
                    }
                }
            }
            return false
        }

        private class CancelDialogClickListener(private val dialog: CenteredDialog) :
            View.OnClickListener {

            final override fun onClick(view: View) {
                val dialog = dialog
                dialog.dismiss()
            }
        }
    }
}
