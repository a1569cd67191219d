/*
 * Shows the albums from the shared HomeViewModel in a grid and opens an AlbumDetailFragment when
 * one is tapped, waiting until after an interstitial ad if one is shown. Once the adapter reports
 * selection mode after a long click, a select bar and a SelectedControllerView appear. That
 * controller's delete and rename callbacks land here: they either call the view model directly or,
 * under scoped storage, launch MediaStore consent requests. Those results come back through
 * onActivityResult, which is also fed by the EventBus HomeActivityResultEvent. A single progress
 * dialog, built in onCreate, follows the view model's progressData only while selection mode is on
 * and leaves selection mode when the work finishes. The selection survives recreation through
 * onSaveInstanceState and restoreSelectState, which share one key prefix.
 */
package com.fenvaro.photos.gallery.ui.album

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.gallery.picker.viewmodel.HomeViewModel
import app.storage.util.ScreenUtils
import app.storage.util.StoragePaths
import net.fenvaro.android.xmlparser.config.AppConfig
import app.ui.listener.ItemClickListener
import app.ui.listener.MediaListListener
import app.ui.listener.ViewIndexListener
import app.util.ThemeManager
import app.ui.window.WindowHelper
import app.gallery.event.HomeActivityResultEvent
import app.gallery.event.PlaceholderEvent
import app.gallery.event.SelectSizeChangeEvent
import gallery.album.adapter.AlbumAdapter2
import library.gallery.photos.base.res.R
import com.fenvaro.photos.gallery.common.widget.CenteredDialog
import com.fenvaro.photos.gallery.common.widget.GridSpacingDecoration
import com.fenvaro.photos.gallery.common.widget.SelectedControllerView
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem

import net.fenvaro.android.xmlparser.PromotionHelper
import net.fenvaro.android.xmlparser.ads.AdHelper
import net.fenvaro.android.xmlparser.config.GiftConfig
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.File
import java.util.ArrayList

/**
 * 相册列表。
 */
class AlbumListFragment : Fragment(), SelectedControllerView.ActionCallback,
    View.OnClickListener {

    /**
     * The adapter is built on this list. It is refilled in place (clear, then addAll) by the
     * albumList observer, and the tap listener indexes it by adapter position.
     */
    private val albumItems = mutableListOf<AlbumItem>()
    /**
     * Media of the album being renamed under scoped storage. It is stored before the write request
     * so that the request code 2185 result can pass it to renameAlbumAfterAndroidR.
     */
    private val mediaItems = mutableListOf<MediaItem>()
    /**
     * True after a tap showed an interstitial. The next onResume clears it and opens pendingItem.
     */
    private var adPending = false
    /**
     * Chooses trash (true) or permanent delete. Only the simple-mode delete dialog changes it, so
     * the other layout uses whatever value it last held, starting at true.
     */
    private var moveToTrash = true
    /**
     * Album tapped last, kept so that onResume can open it after the ad.
     */
    private var pendingItem: AlbumItem? = null
    private var darkTheme = false
    /**
     * Last name confirmed in the rename dialog. It is read again when the write-access result
     * arrives.
     */
    private var newAlbumName: String? = null
    /**
     * Read from the "key-is-simple-mode" argument. It picks the delete dialog layout and a span
     * count, and it is passed on to the detail fragment.
     */
    private var simpleMode = false


    private lateinit var selectAllButton: AppCompatImageView
    private var selectedController: SelectedControllerView? = null
    private lateinit var albumAdapter: AlbumAdapter2
    private lateinit var selectLayout: RelativeLayout
    private var toolbar: Toolbar? = null
    private lateinit var selectTitle: AppCompatTextView
    /**
     * Only passed to viewModel.refreshOtherAlbum; the grid's real column count is 3 or 6 and
     * depends on orientation. For example, simple mode without either special intent action gives
     * 7.
     */
    private var gridSpanCount = 5
    private lateinit var progressDialog: Dialog
    /**
     * Makes sure the progress view is set as the dialog's content only once, because the same
     * dialog is reused for every delete or rename.
     */
    private var progressDialogShown = false
    private lateinit var progressBar: ProgressBar
    private lateinit var dialogCount: TextView
    private lateinit var dialogTitle: TextView
    private lateinit var dialogView: View
    private var giftView: GiftSwitchView? = null
    /**
     * Scoped to the host activity, so other fragments in the same activity share this albumList
     * and progressData.
     */
    private val viewModel by activityViewModels<HomeViewModel>()

    /**
     * Long-click listener. It acts only if the adapter is in selection mode after the click, then
     * shows the controller and select bar and refreshes the count.
     */
    private val selectListener = object : ItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            if (albumAdapter.isSelectionMode) {
                selectedController?.visibility = View.VISIBLE
                selectLayout.visibility = View.VISIBLE
                refreshSelectedCount()
            }
        }
    }

    /**
     * Tap listener. In selection mode it only refreshes the count; otherwise it opens the album at
     * that position, possibly after an ad.
     */
    private val itemClickListener = object : ViewIndexListener {
        override fun bindView(view: View, position: Int) {
            if (albumAdapter.isSelectionMode) {
                refreshSelectedCount()
            } else {
                val item = albumItems[position]
                pendingItem = item
                val host = activity ?: return
                // When showInterstitialAd returns true, the open is deferred to onResume instead
                // of happening under the ad.
                adPending = AdHelper.getInstance().showInterstitialAd(host)
                if (adPending) {
                    return
                }
                openAlbum(item)
            }
        }
    }

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        // The theme is read once at attach. Every color and drawable choice in the views and
        // dialogs below uses this snapshot.
        darkTheme = ThemeManager.factory.getOrCreate(context).isNightMode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister call in onDestroy. The @Subscribe methods receive events on
        // the main thread.
        EventBus.getDefault().register(this)
        // Back callback tied to this fragment's lifecycle. In selection mode, back only leaves
        // selection. Otherwise the callback disables itself first, so that re-dispatching back
        // reaches the next handler instead of this one again.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (albumAdapter.isSelectionMode) {
                    exitSelectMode()
                } else {
                    isEnabled = false
                    activity?.onBackPressed()
                }
            }
        })
        // Created in onCreate, before any view exists, because the back callback and later
        // lifecycle methods all read albumAdapter.
        albumAdapter = AlbumAdapter2(albumItems, itemClickListener)
        albumAdapter.setLongClickListener(selectListener)
        simpleMode = arguments?.getBoolean("key-is-simple-mode") ?: false
        val action = arguments?.getString("args-intent-action")
        // Either of the two intent actions gives 9. Otherwise simple mode gives 7. Otherwise the
        // home style decides: 1 or 2 gives 9, 3 gives 5, 4 gives 12, and any other style keeps the
        // default 5.
        if (action == "cgallery.intent.action.Go2MainNoPri"
            || action.equals("cgallery.intent.action.Go2DetailNoPri")
        ) {
            gridSpanCount = 9
        } else if (simpleMode) {
            gridSpanCount = 7
        } else {
            when (AppConfig.getHomeStyle()) {
                1, 2 -> gridSpanCount = 9
                3 -> gridSpanCount = 5
                4 -> gridSpanCount = 12
            }
        }
        // Built here so that progressDialog, progressBar and the dialog text views exist before
        // the progress observer in onViewCreated uses them.
        initProgressDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_album_list, container, false).apply {
            setBackgroundResource(if (darkTheme) R.color.bg_dark else R.color.bg_light)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selectedController = view.findViewById(R.id.selected_controller)
        selectedController?.setRenameMode(true)
        selectedController?.mCallback = this

        selectLayout = view.findViewById(R.id.select_layout)
        selectAllButton = view.findViewById(R.id.select_all)
        selectAllButton.setOnClickListener(this)
        selectAllButton.setImageResource(if (darkTheme) R.drawable.ic_select_all_dark else R.drawable.ic_select_all)
        selectTitle = view.findViewById(R.id.select_title)
        selectTitle.setTextColor(
            ContextCompat.getColor(
                view.context,
                if (darkTheme) R.color.title_dark else R.color.title_light
            )
        )

        toolbar = view.findViewById(R.id.toolbar)
        toolbar?.visibility = View.VISIBLE
        val bg = if (darkTheme) R.color.toolbar_dark else R.color.toolbar_light
        toolbar?.setBackgroundResource(bg)
        toolbar?.setNavigationIcon(if (darkTheme) R.drawable.ic_back_dark else R.drawable.ic_back)
        selectLayout.setBackgroundResource(bg)

        selectLayout.setOnClickListener(this)
        // The gift switch is shown only when gifts are enabled and nothing was purchased;
        // otherwise giftView stays null.
        if (GiftConfig.isGiftEnabled() && !PromotionHelper.isPurchased()) {
            giftView = view.findViewById(R.id.gift_switch)
            giftView?.visibility = View.VISIBLE
            PromotionHelper.bindGiftView(activity, giftView)
            giftView?.attachLifecycle(lifecycle)
        }
        // Navigation goes through the activity's back press, so the back callback above still
        // decides between leaving selection and leaving the screen.
        toolbar!!.setNavigationOnClickListener { activity?.onBackPressed() }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = albumAdapter
        val isLandscape =
            view.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Columns depend only on orientation: 6 in landscape, 3 in portrait.
        recyclerView.layoutManager =
            if (isLandscape) GridLayoutManager(view.context, 6) else GridLayoutManager(
                view.context,
                3
            )
        recyclerView.addItemDecoration(
            GridSpacingDecoration(
                requireContext(),
                R.dimen.grid_spacing_top,
                R.dimen.grid_spacing_side,
                R.dimen.grid_spacing_bottom
            )
        )
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // This button is routed to onClick, where it leaves selection mode.
        view.findViewById<AppCompatImageView>(R.id.select_album_button).apply {
            setOnClickListener(this@AlbumListFragment)
            setImageResource(if (darkTheme) R.drawable.ic_add_dark else R.drawable.ic_add)
        }


        // A null list is ignored, so the grid keeps its previous contents. Otherwise the list is
        // replaced wholesale and the whole adapter redrawn.
        viewModel.albumList.observe(viewLifecycleOwner) { list ->
            if (list == null) {
                return@observe
            }
            albumItems.clear()
            albumItems.addAll(list)
            albumAdapter.notifyDataSetChanged()
        }
        // Requests a load after the observer is attached, so the loaded list reaches it.
        viewModel.refreshOtherAlbum(gridSpanCount)

        // Updates are dropped outside selection mode, since delete and rename both start from it.
        viewModel.progressData.observe(viewLifecycleOwner) { progressData ->
            if (!isSelectModeActive()) {
                return@observe
            }
            when {
                // On start, the bar is reset to 0 of totalCount, for example "0/12". show() runs
                // on every start, but the content view is attached only on the first.
                progressData.isStarted -> {
                    progressBar.max = progressData.totalCount
                    progressBar.progress = 0
                    dialogCount.text = "0/" + progressData.totalCount
                    progressDialog.show()
                    if (progressDialogShown) {
                        return@observe
                    }
                    progressDialogShown = true
                    progressDialog.setContentView(dialogView)
                }

                // Finish dismisses the dialog and leaves selection mode only if the dialog was
                // showing; otherwise it does nothing.
                progressData.isFinished -> if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                    exitSelectMode()
                }

                // Intermediate counts are applied only while the dialog is visible; for example,
                // processedCount 5 of 12 shows "5/12".
                progressDialog.isShowing -> {
                    progressBar.progress = progressData.processedCount
                    dialogCount.text =
                        progressData.processedCount.toString() + "/" + progressData.totalCount
                }
            }
        }
        val mainTitle = view.findViewById<AppCompatTextView>(R.id.main_title)
        mainTitle.setTextColor(
            ContextCompat.getColor(
                mainTitle.context,
                if (darkTheme) R.color.main_title_dark else R.color.main_title_light
            )
        )
        // Runs last, after the adapter, select bar, title and controller are wired.
        restoreSelectState(savedInstanceState)
    }

    /**
     * Shared with the EventBus path below. Any result other than RESULT_OK is ignored, so a
     * declined consent keeps selection mode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Request code 2185 comes from the rename write request. The view model renames only if a
        // name and a non-empty media list were stored beforehand.
        if (requestCode == 2185) {
            val albumName = newAlbumName
            if (albumName != null && mediaItems.isNotEmpty()) {
                viewModel.renameAlbumAfterAndroidR(albumName, mediaItems)
            }
            return
        }
        // 2184 is used by requestTrash and 2192 by the delete path in onDelete; a successful
        // result leaves selection mode.
        if (requestCode == 2184 || requestCode == 2192) {
            exitSelectMode()
        }
    }

    /**
     * The event carries a request code, result code and data, and is handled exactly like a direct
     * result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(event: HomeActivityResultEvent) {
        onActivityResult(event.requestCode, event.resultCode, event.data)
    }

    /**
     * Ids other than the two checked ones are ignored. The select-all button's isSelected is not
     * changed here; onSelectSizeChange sets it.
     */
    override fun onClick(view: View?) {
        val id = view?.id ?: return
        if (id == R.id.select_album_button) {
            exitSelectMode()
        } else if (id == R.id.select_all) {
            // Acts as a toggle: if the button currently shows all selected, the selection is
            // cleared; otherwise everything is selected.
            if (selectAllButton.isSelected) {
                albumAdapter.clearSelection()
            } else {
                albumAdapter.selectAll()
            }
            refreshSelectedCount()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Any PlaceholderEvent reloads the albums with the current span count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: PlaceholderEvent) {
        viewModel.refreshOtherAlbum(gridSpanCount)
    }

    /**
     * The flag is cleared before opening, so a later resume does not reopen the same album.
     * openAlbum still does nothing if selection mode is on by then.
     */
    override fun onResume() {
        super.onResume()
        if (adPending) {
            adPending = false
            pendingItem?.let { openAlbum(it) }
        }
    }

    /**
     * State is saved only in selection mode. Every key is the class's simple name followed by a
     * fixed suffix, matching restoreSelectState. The count and indices are written only when
     * something is selected; the select-all flag is always written.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (!albumAdapter.isSelectionMode) {
            return
        }
        var key = AlbumListFragment::class.java.simpleName
        outState.putBoolean("$key" + "key-in-select-mode", true)
        val selectIndices: List<Int> = albumAdapter.selectedPositionsList
        if (selectIndices.isNotEmpty()) {
            outState.putInt("$key" + "key-select-count", selectIndices.size)
            val list = ArrayList<Int>()
            list.addAll(selectIndices)
            outState.putIntegerArrayList("$key" + "key-select-indices", list)
        }
        // key now becomes the full select-all key.
        key = "$key" + "key-select-all"
        outState.putBoolean(key, selectAllButton.isSelected)
    }

    /**
     * The title shows the event's size. The select-all icon is marked when size equals totalSize,
     * for example 4 of 4, and unmarked for 3 of 4.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChange(event: SelectSizeChangeEvent) {
        if (isSelectModeActive()) {
            updateSelectTitle(event.size)
            selectAllButton.isSelected = event.size == event.totalSize

        }
    }


    /**
     * Builds the delete confirmation. The simple layout binds a checkbox to moveToTrash; the other
     * layout leaves moveToTrash untouched.
     */
    override fun onDelete() {
        val host = context ?: return
        val dialog =
            CenteredDialog(host, if (darkTheme) R.style.dialog_dark else R.style.dialog_light)
        val titleColor = ContextCompat.getColor(
            host,
            if (darkTheme) R.color.delete_title_dark else R.color.delete_title_light
        )
        val deleteView: View
        val titleView: TextView
        if (simpleMode) {
            deleteView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_simple, null)
            val checkBox = deleteView.findViewById<CheckBox>(R.id.delete_checkbox)
            // The flag starts from the checkbox's initial state, not from its previous value.
            moveToTrash = checkBox.isChecked
            checkBox.setOnCheckedChangeListener { _, isChecked -> moveToTrash = isChecked }
            titleView = deleteView.findViewById<AppCompatTextView>(R.id.delete_title)
            deleteView.findViewById<TextView>(R.id.delete_detail).setTextColor(titleColor)
        } else {
            deleteView = LayoutInflater.from(host).inflate(R.layout.dialog_delete, null)
            titleView = deleteView.findViewById<AppCompatTextView>(R.id.title)
            val contentColor = ContextCompat.getColor(
                host,
                if (darkTheme) R.color.delete_content_dark else R.color.delete_content_light
            )
            deleteView.findViewById<AppCompatTextView>(R.id.content).setTextColor(contentColor)
        }
        titleView.setTextColor(titleColor)
        // Confirm dismisses this dialog, labels the progress dialog as deleting, then fetches the
        // media of every selected album.
        deleteView.findViewById<TextView>(R.id.confirm).setOnClickListener {
            dialog.dismiss()
            val selectedAlbums = albumAdapter.selectedItems
            dialogTitle.text = getString(R.string.deleting)
            viewModel.getAlbumDetail(selectedAlbums.toMutableList(),
                object : MediaListListener {
                    override fun onMediaListChanged(mediaItems: List<MediaItem>) {
                        // Under scoped storage the system asks for consent: trash uses code 2184
                        // and delete uses 2192, and an empty media list launches nothing.
                        // Otherwise the view model trashes or drops the media directly.
                        if (StoragePaths.isScopedStorage()) {
                            if (mediaItems.isNotEmpty()) {
                                if (moveToTrash) {
                                    requestTrash(toUris(mediaItems))
                                } else {
                                    requestDelete(toUris(mediaItems), 2192)
                                }
                            }
                        } else if (moveToTrash) {
                            viewModel.markMediaTrashed(mediaItems.toMutableList())
                        } else {
                            viewModel.dropMedia(mediaItems.toMutableList())
                        }
                    }
                })
        }
        deleteView.findViewById<View>(R.id.cancel).setOnClickListener { dialog.dismiss() }
        deleteView.setBackgroundResource(if (darkTheme) R.drawable.bg_delete_dark else R.drawable.bg_delete)
        dialog.setContentView(deleteView)
        dialog.show()
        // Clears the window's decor background so that only deleteView's own background shows.
        dialog.window?.decorView?.setBackgroundResource(0)
    }

    /**
     * The rename dialog is built but only shown when exactly one album is selected; with any other
     * count nothing appears.
     */
    override fun onRename() {
        val host = context ?: return
        val dialogView = LayoutInflater.from(host).inflate(R.layout.dialog_rename_layout, null)
        dialogView.setBackgroundResource(if (darkTheme) R.drawable.bg_rename_dark else R.drawable.bg_rename)
        dialogView.findViewById<AppCompatTextView>(R.id.rename_title).setTextColor(
            ContextCompat.getColor(
                dialogView.context,
                if (darkTheme) R.color.rename_title_dark else R.color.rename_title_light
            )
        )
        val editText = dialogView.findViewById<AppCompatEditText>(R.id.cgallery_dialog_rename_edit)
        editText.setTextColor(
            ContextCompat.getColor(
                dialogView.context,
                if (darkTheme) R.color.rename_edit_dark else R.color.rename_edit_light
            )
        )
        val selectedItems = albumAdapter.selectedItems
        if (selectedItems.size == 1) {
            val selectedItem = selectedItems[0]
            val selectedTitle = selectedItem.title
            val deleteButton = dialogView.findViewById<AppCompatImageView>(R.id.cgallery_input_name_delete)
            // Prefills the current title with the cursor at its end. A null title leaves the field
            // empty and the clear button hidden.
            if (selectedTitle != null) {
                editText.setText(selectedTitle)
                editText.setSelection(selectedTitle.length)
                deleteButton.visibility = View.VISIBLE
            }
            val tipsView = dialogView.findViewById<AppCompatTextView>(R.id.cgallery_dialog_rename_tips)
            val confirmButton = dialogView.findViewById<AppCompatTextView>(R.id.cgallery_input_name_confirm)
            val cancelButton = dialogView.findViewById<AppCompatTextView>(R.id.cgallery_input_name_cancel)
            deleteButton.setOnClickListener {
                editText.setText(null)
                deleteButton.visibility = View.GONE
                tipsView.visibility = View.GONE
            }
            // Keeps the confirm button enabled and the clear button visible only while the text is
            // non-empty.
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    if (s.isNotEmpty()) {
                        deleteButton.visibility = View.VISIBLE
                        confirmButton.isEnabled = true
                    } else {
                        deleteButton.visibility = View.GONE
                        confirmButton.isEnabled = false
                    }
                }

                override fun afterTextChanged(s: Editable) {}
            })
            val dialog =
                CenteredDialog(host, if (darkTheme) R.style.dialog_dark else R.style.dialog_light)
            dialog.setContentView(dialogView)
            dialog.show()
            val decorView = dialog.window?.decorView
            decorView?.setBackgroundResource(0)
            cancelButton.setOnClickListener { dialog.dismiss() }
            confirmButton.setOnClickListener {
                // matches needs the whole string to fit, so only empty or all-whitespace names are
                // rejected. For example, "  " is refused but " a" is accepted.
                val name = editText.text?.toString() ?: return@setOnClickListener
                newAlbumName = name
                if (!TextUtils.isEmpty(newAlbumName) && !newAlbumName!!.matches("^\\s{1,}".toRegex())) {
                    dialogTitle.text = getString(R.string.renaming)
                    // If a directory with that name already exists under the pictures directory,
                    // only a toast is shown and nothing is renamed.
                    val path = StoragePaths.getPicturesDirectory() + File.separator + newAlbumName
                    val file = File(path)
                    if (file.exists() && file.isDirectory) {
                        Toast.makeText(context, R.string.name_exists, Toast.LENGTH_LONG).show()
                    } else if (StoragePaths.isScopedStorage()) {
                        // Under scoped storage, the album's media are stored and write access is
                        // requested with code 2185; the rename finishes in onActivityResult.
                        viewModel.getAlbumDetail(mutableListOf(selectedItem),
                            object : MediaListListener {
                                override fun onMediaListChanged(mediaItems: List<MediaItem>) {
                                    this@AlbumListFragment.mediaItems.clear()
                                    this@AlbumListFragment.mediaItems.addAll(mediaItems)
                                    requestWriteAccess(toUris(mediaItems), 2185)
                                }
                            })
                    } else {
                        viewModel.renameAlbum(selectedItem, newAlbumName!!)
                    }
                } else {
                    Toast.makeText(context, R.string.name_invalid, Toast.LENGTH_LONG).show()
                }
                // The dialog is dismissed in every branch, including after an invalid name.
                dialog.dismiss()
            }
            editText.isFocusable = true
            editText.isFocusableInTouchMode = true
            editText.requestFocus()
        }
    }


    /**
     * Turns off selection mode on the adapter and hides the controller and the select bar.
     */
    fun exitSelectMode() {
        albumAdapter.setSelectionMode(false)
        selectedController?.visibility = View.GONE
        selectLayout.visibility = View.GONE
    }

    /**
     * Ignored in selection mode. The detail fragment receives this fragment's arguments, the album
     * and simple mode, and is added into R.id.container under its class name.
     */
    fun openAlbum(albumItem: AlbumItem) {
        if (albumAdapter.isSelectionMode) {
            return
        }
        val create = AlbumDetailFragment.factory.newInstance(arguments, albumItem, simpleMode)
        val host = activity ?: return
        WindowHelper.addFragmentInActivity(
            host as AppCompatActivity,
            create,
            R.id.container,
            AlbumDetailFragment::class.simpleName,
            true
        )
    }

    /**
     * The dialog cannot be canceled by back or by touching outside, and is sized from the screen.
     * For example, 1080x2400 gives a width of 972 (90% of the shorter side) and a height of 960
     * (40% of the longer side).
     */
    private fun initProgressDialog() {
        val builder = MaterialAlertDialogBuilder(
            requireContext(),
            if (darkTheme) R.style.dialog_dark else R.style.dialog_light
        )
        builder.setCancelable(false)
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_progressbar, null)
        dialogView.setBackgroundResource(if (darkTheme) R.color.progress_bg_dark else R.color.progress_bg_light)
        progressBar = dialogView.findViewById(R.id.progress)
        dialogCount = dialogView.findViewById(R.id.cgallery_deleting_count)
        dialogTitle = dialogView.findViewById(R.id.cgallery_album_dialog_title)
        val color = ContextCompat.getColor(
            dialogView.context,
            if (darkTheme) R.color.progress_text_dark else R.color.progress_text_light
        )
        dialogTitle.setTextColor(color)
        dialogCount.setTextColor(color)
        progressDialog = builder.create()
        progressDialog.window?.let { window ->
            val layoutParams = window.attributes
            layoutParams.width =
                (ScreenUtils.getShorterSide() * 0.9).toInt()
            layoutParams.height =
                (ScreenUtils.getLongerSide() * 0.4).toInt()
            window.attributes = layoutParams
        }
        progressDialog.setCanceledOnTouchOutside(false)
    }

    private fun isSelectModeActive(): Boolean {
        return albumAdapter.isSelectionMode
    }

    /**
     * Asks the system for write consent on the given URIs using MediaStore.createWriteRequest. The
     * request code i comes back to onActivityResult.
     */
    private fun requestWriteAccess(uriList: List<Uri>, i: Int) {
        val host = activity ?: return
        val createWriteRequest = MediaStore.createWriteRequest(host.contentResolver, uriList)
        startIntentSenderForResult(
            createWriteRequest.intentSender,
            i,
            null,
            0,
            0,
            0,
            null
        )
    }

    /**
     * Reverses onSaveInstanceState and does nothing without a bundle or when selection mode wasn't
     * saved. Saved indices are added straight into the adapter's selected positions list before
     * selection mode is turned on.
     */
    private fun restoreSelectState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            return
        }
        val key = AlbumListFragment::class.java.simpleName
        if (!savedInstanceState.getBoolean("$key" + "key-in-select-mode", false)) {
            return
        }
        val selectCount = savedInstanceState.getInt("$key" + "key-select-count", 0)
        if (selectCount > 0) {
            val selectedIndices =
                savedInstanceState.getIntegerArrayList("$key" + "key-select-indices")
            selectedIndices?.let { list ->
                val selectIndices = albumAdapter.selectedPositionsList as MutableList<Int>
                for (index in list) {
                    selectIndices.add(index)
                }
            }
        }
        albumAdapter.setSelectionMode(true)
        // The count is set now and again in a posted runnable, which also makes the controller
        // visible after the current message is handled.
        selectedController?.updateForCount(selectCount)
        selectedController?.post {
            selectedController?.visibility = View.VISIBLE
            selectedController?.updateForCount(selectCount)
        }
        selectLayout.visibility = View.VISIBLE
        updateSelectTitle(selectCount)
        selectAllButton.isSelected = savedInstanceState.getBoolean("$key" + "key-select-all", false)
    }

    /**
     * Passing true to createTrashRequest asks to move the items to trash. The result returns with
     * code 2184, which leaves selection mode.
     */
    private fun requestTrash(uriList: List<Uri>) {
        val host = activity ?: return
        val createTrashRequest =
            MediaStore.createTrashRequest(host.contentResolver, uriList, true)
        startIntentSenderForResult(
            createTrashRequest.intentSender,
            2184,
            null,
            0,
            0,
            0,
            null
        )
    }

    /**
     * Formats the count into the selected_count string resource.
     */
    private fun updateSelectTitle(selectCount: Int) {
        selectTitle.text =
            getString(R.string.selected_count, selectCount.toString())
    }


    /**
     * The caller chooses the request code; onDelete passes 2192, which onActivityResult treats as
     * success for leaving selection mode.
     */
    fun requestDelete(
        urisToDelete: List<Uri>,
        i: Int
    ) {
        val host = activity ?: return
        val createDeleteRequest = MediaStore.createDeleteRequest(host.contentResolver, urisToDelete)
        startIntentSenderForResult(
            createDeleteRequest.intentSender,
            i,
            null,
            0,
            0,
            0,
            null
        )
    }

    /**
     * Maps each item to its baseUri in the same order; an empty list gives an empty list.
     */
    private fun toUris(mediaItems: List<MediaItem>): List<Uri> {
        val uris = mutableListOf<Uri>()
        mediaItems.forEach { mediaItem ->
            uris.add(mediaItem.baseUri)
        }
        return uris
    }

    /**
     * Only the controller's count is updated here; the title follows SelectSizeChangeEvent
     * instead.
     */
    fun refreshSelectedCount() {
        selectedController?.updateForCount(albumAdapter.selectedCount)

    }


    companion object {
        /**
         * Arguments are set only for a non-null bundle. The fragment reads "key-is-simple-mode"
         * and "args-intent-action" from them in onCreate.
         */
        fun newInstance(bundle: Bundle?): AlbumListFragment {
            val fragment = AlbumListFragment()
            bundle?.let { fragment.arguments = it }
            return fragment
        }


    }
}
