/*
 * Shows the album grid of a gallery home screen and handles opening, selecting, deleting, renaming
 * and creating albums. HomeViewModel, shared with the host activity, feeds the grid through
 * homeAlbumList; updateActionState picks which refresh call fills it, based on the fragment
 * arguments and GallerySettings. Taps go through the adapter's listeners: outside edit mode they
 * open an album as a new fragment, and in edit mode they update the count on the selection
 * controller, whose callbacks lead to the delete and rename dialogs. Under scoped storage, deletes
 * and renames first ask the system for permission, keep the affected media in selectedMedia, and
 * finish in onActivityResult. That method is also reached through a HomeActivityResultEvent from
 * the EventBus. The progressData observer drives one reusable progress dialog while a batch runs
 * in selection mode and leaves selection mode when it finishes.
 */
package com.fenvaro.photos.gallery.ui.album

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.fenvaro.photos.gallery.common.widget.CenteredDialog
import com.fenvaro.photos.gallery.common.widget.GridSpacingDecoration
import com.fenvaro.photos.gallery.common.widget.SelectedControllerView
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.pinview.fragment.PinFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import gallery.lib.base.core.data.settings.GallerySettings
import app.storage.util.ScreenUtils
import gallery.lib.base.core.res.R
import gallery.album.adapter.AlbumAdapter
import app.gallery.event.HomeActivityResultEvent
import app.gallery.event.PlaceholderEvent
import app.gallery.event.SelectModeEvent
import app.ui.window.WindowHelper
import app.ui.listener.ActionCallback
import app.gallery.secret.PrivateFragment
import app.storage.util.StoragePaths
import app.ui.listener.ItemClickListener
import app.ui.listener.MediaListListener
import com.fenvaro.photos.gallery.common.ui.picker.CGalleryPickerActivity
import app.ui.listener.ShowHideListener
import app.ui.listener.ViewIndexListener
import app.util.ThemeManager
import app.gallery.picker.viewmodel.HomeViewModel
import kotlin.jvm.internal.Ref
import net.fenvaro.android.xmlparser.ads.AdHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Adds the fragment over the screen, on the back stack. */
private fun AppCompatActivity.addFragmentInActivity(fragment: Fragment, container: Int, tag: String?) =
    WindowHelper.addFragmentInActivity(this, fragment, container, tag, true)

/**
 * Implements the selection controller's callback, so the controller's delete and rename buttons
 * land in onDelete and onRename here.
 */
class AlbumFragment : Fragment(), SelectedControllerView.ActionCallback {

    // Scoped to the activity, so the album list and progress stream are the same objects the host
    // activity and its other fragments see.
    private val viewModel by activityViewModels<HomeViewModel>()

    // Backing list handed to AlbumAdapter in onCreate; the observer refills it in place, so the
    // adapter's reference stays valid.
    private val albums: MutableList<AlbumItem> = mutableListOf()
    // Media of the albums being deleted or renamed, kept across the system permission dialog so
    // onActivityResult can act on the same items.
    private val selectedMedia = mutableListOf<MediaItem>()

    private var darkMode = false
    // Chooses trash over permanent deletion; only the simple-mode delete dialog's checkbox changes
    // it.
    private var deleteChecked = true
    private var simpleMode = false
    // True while opening pendingAlbum is held back until onResume.
    private var pendingOpen = false
    // Set to 2 by one of two intent actions in onCreate, otherwise 0; 2 takes precedence over
    // every other album-list mode in updateActionState.
    private var actionMode = 0
    private var pendingAlbum: AlbumItem? = null

    private lateinit var albumAdapter: AlbumAdapter
    private var selectedController: SelectedControllerView? = null

    private lateinit var dialog: Dialog
    private lateinit var dialogView: View
    private lateinit var progressBar: ProgressBar
    private lateinit var dialogCount: TextView
    private lateinit var dialogTitle: TextView

    // The progress layout is put into the dialog only once, the first time a batch starts.
    private var dialogViewAttached = false
    // Target name of a scoped-storage rename, read when request code 256 comes back.
    private var pendingAlbumName: String? = null

    // Handles taps on an album cell; the adapter calls bindView with the tapped position in
    // albums.
    private val albumClickListener = object : ViewIndexListener {
        override fun bindView(view: View, position: Int) {
            if (!albumAdapter.isEditMode()) {
                pendingAlbum = albums[position]
                activity?.let {
                    // When showInterstitialAd returns true the album is not opened now; onResume
                    // opens pendingAlbum once the fragment resumes.
                    pendingOpen = AdHelper.getInstance().showInterstitialAd(it)
                    if (!pendingOpen) {
                        openAlbum(pendingAlbum!!)
                    }
                }
            } else {
                // In edit mode a tap only toggles selection inside the adapter, so the
                // controller's count is refreshed.
                updateSelectionCount()
            }
        }
    }

    // Acts only if the adapter is in edit mode after the long click, then reveals the selection
    // controller and broadcasts that select mode began.
    private val albumLongClickListener = object : ItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            if (albumAdapter.isEditMode()) {
                selectedController?.isVisible = true
                EventBus.getDefault().post(SelectModeEvent(true))
                updateSelectionCount()
            }
        }
    }

    private val createAlbumListener = object : ActionCallback {
        override fun onAction() {
            showCreateAlbumDialog()
        }
    }


    // The adapter's show and hide events open different full-screen fragments over the activity
    // container, both on the back stack.
    private val addAlbumListener = object : ShowHideListener {
        override fun onShow() {
            val pinFragment = PinFragment.newInstance(true)
            pinFragment.setCallback(PinSetupCallback())
            activity?.let {
                (it as AppCompatActivity).addFragmentInActivity(
                    pinFragment,
                    R.id.fragment_container, PinFragment::class.simpleName
                )
            }
        }

        // Opens the recycle bin, the same screen an album of type 4 opens in openAlbum.
        override fun onHide() {
            val recycleBinFragment = RecycleBinFragment.factory.newInstance()
            activity?.let {
                (it as AppCompatActivity).addFragmentInActivity(
                    recycleBinFragment,
                    R.id.fragment_container, RecycleBinFragment::class.simpleName
                )
            }
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Read once at attach, so every later color, drawable and dialog theme choice follows the
        // night-mode state at that moment.
        darkMode = ThemeManager.factory.getOrCreate(context).isNightMode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // With no arguments, long clicks stay enabled and simpleMode and actionMode keep false and
        // 0.
        val enabledLongClick = if (args != null) {
            simpleMode = args.getBoolean("key-is-simple-mode")
            // A missing action leaves actionMode at 0; either of the two listed action strings
            // sets it to 2.
            args.getString("args-intent-action")?.let { action ->
                actionMode = if (action == "cgallery.intent.action.Go2MainNoPri" ||
                    action == "cgallery.intent.action.Go2DetailNoPri"
                ) 2 else 0
            }
            args.getBoolean("args-enabled-long-click", true)
        } else {
            true
        }
        // Built in onCreate rather than onCreateView so the same adapter, and its selection state,
        // survives a view rebuild.
        albumAdapter = AlbumAdapter(
            albums,
            albumClickListener,
            albumLongClickListener,
            createAlbumListener,
            addAlbumListener,
            enabledLongClick
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Background follows darkMode taken in onAttach.
        val view = inflater.inflate(R.layout.fragment_album, container, false)
        view.setBackgroundResource(if (darkMode) R.color.page_bg_dark else R.color.page_bg_light)
        val recyclerView = view.findViewById<RecyclerView>(R.id.album_list)
        if (recyclerView.itemAnimator is DefaultItemAnimator) {
            (recyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        }
        if (recyclerView.itemAnimator is SimpleItemAnimator) {
            (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        // Three columns, with the adapter deciding how many of them each item spans, so some rows
        // can fill the full width.
        val gridLayoutManager = GridLayoutManager(requireContext(), 3).apply {
            spanSizeLookup = albumAdapter.createSpanSizeLookup()
        }
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = albumAdapter
        recyclerView.addItemDecoration(
            GridSpacingDecoration(
                requireContext(),
                R.dimen.album_decoration_spacing,
                R.dimen.album_decoration_edge,
                R.dimen.album_decoration_offset
            )
        )
        val itemAnimator = recyclerView.itemAnimator
        if (itemAnimator is DefaultItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }

        // The controller starts with rename enabled and reports its actions back to this fragment.
        selectedController = view.findViewById(R.id.selected_controller)
        selectedController?.setRenameMode(true)
        selectedController?.mCallback = this
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the progressData observer, which uses dialog, progressBar and
        // dialogCount, all lateinit and set only here.
        showProgressDialog()
        // Each new list replaces the whole contents and redraws the grid; an empty list empties
        // the grid.
        viewModel.homeAlbumList.observe(viewLifecycleOwner, Observer {
            albums.clear()
            albums.addAll(it)
            albumAdapter.notifyDataSetChanged()
        })
        // Requests the first load; the result arrives through the homeAlbumList observer above.
        updateActionState()


        // Progress updates pass through three states: started (dialog reset and shown), finished
        // (dialog closed, selection ended) and in between (bar and counter advanced).
        viewModel.progressData.observe(viewLifecycleOwner, Observer {
            // Progress is shown only for batches started from this fragment's selection mode;
            // other emissions are ignored.
            if (!isSelectionMode()) return@Observer
            if (it.isStarted) {
                progressBar.max = it.totalCount
                progressBar.progress = 0
                dialogCount.text = "${0}/${it.totalCount}"
                dialog.show()
                // Sets the content only on the first start; later batches reuse the same attached
                // view and only reset the bar and the counter.
                if (!dialogViewAttached) {
                    dialogViewAttached = true
                    dialog.setContentView(dialogView)
                }
            } else if (it.isFinished) {
                if (dialog.isShowing) {
                    dialog.dismiss()
                    exitSelectionMode()
                }
            } else {
                if (dialog.isShowing) {
                    progressBar.progress = it.processedCount
                    dialogCount.text = "${it.processedCount}/${it.totalCount}"
                }
            }
        })
        // First registration; onStart checks isRegistered, so this registration is not repeated
        // when the fragment first starts.
        EventBus.getDefault().register(this)
    }


    // Builds the non-cancelable progress dialog used for album batch operations and stores its
    // views in fields for the progressData observer.
    private fun showProgressDialog() {
        val builder =
            MaterialAlertDialogBuilder(
                requireContext(),
                if (darkMode) R.style.dialog_theme_dark else R.style.dialog_theme_light
            )
        builder.setCancelable(false)
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_progressbar, null)
        dialogView.setBackgroundResource(if (darkMode) R.color.dialog_bg_dark else R.color.dialog_bg_light)
        progressBar = dialogView.findViewById(R.id.progress)
        dialogCount = dialogView.findViewById(R.id.cgallery_deleting_count)
        dialogTitle = dialogView.findViewById(R.id.cgallery_album_dialog_title)
        dialog = builder.create()
        val semanticColor = ContextCompat.getColor(
            dialogView.context,
            if (darkMode) R.color.count_dark else R.color.count_light
        )
        dialogTitle.setTextColor(semanticColor)
        dialogCount.setTextColor(semanticColor)
        dialog = builder.create()
        dialog.window?.let { window ->
            val lp = window.attributes
            // Size comes from the screen sides, e.g. sides of 1080 and 2400 give a width of 972
            // and a height of 960.
            lp.width = (ScreenUtils.getShorterSide() * 0.9).toInt()
            lp.height = (ScreenUtils.getLongerSide() * 0.4).toInt()
            window.attributes = lp
        }
        dialog.setCanceledOnTouchOutside(false)
    }

    // Chooses which list to load, by precedence: actionMode 2, then simpleMode, then the stored
    // album mode; a stored mode outside 1 to 3 requests nothing.
    private fun updateActionState() {
        when {
            actionMode == 2 -> viewModel.refreshNoPrivateModeAlbum()

            simpleMode -> viewModel.refreshSimpleModeAlbum()

            else -> when (GallerySettings.getAlbumMode()) {
                1 -> viewModel.refreshHomeAlbum()

                2 -> viewModel.refreshNoPrivateModeAlbum()

                3 -> viewModel.refreshGallery()
            }
        }
    }

    // Opens an album by its type: 4 opens the recycle bin, 5 opens AlbumListFragment, 8 asks for
    // the PIN before opening the private album, and any other type opens AlbumDetailFragment.
    // Nothing opens while the adapter is in edit mode.
    fun openAlbum(albumItem: AlbumItem) {
        if (albumAdapter.isEditMode()) return

        when (albumItem.albumType) {
            4 -> {
                val recycleBinFragment = RecycleBinFragment.factory.newInstance()
                activity?.let {
                    (it as AppCompatActivity).addFragmentInActivity(
                        recycleBinFragment,
                        R.id.fragment_container, RecycleBinFragment::class.simpleName
                    )
                }
            }

            5 -> {
                // When arguments exist, the flag is written into this fragment's own arguments
                // bundle, which is then handed on.
                val fragmentParams = arguments ?: Bundle()
                fragmentParams.putBoolean("key-is-simple-mode", simpleMode)
                val albumListFragment = AlbumListFragment.newInstance(fragmentParams)
                activity?.let {
                    (it as AppCompatActivity).addFragmentInActivity(
                        albumListFragment,
                        R.id.fragment_container,
                        AlbumListFragment::class.simpleName
                    )
                }
            }

            8 -> {
                val fragment = PinFragment.newInstance(true)
                fragment.setCallback(PinSuccessCallback())
                activity?.let {
                    (it as AppCompatActivity).addFragmentInActivity(
                        fragment,
                        R.id.fragment_container,
                        PinFragment::class.simpleName
                    )
                }
            }

            else -> {
                // Detail view receives this fragment's arguments, which may be null, together with
                // the album and simpleMode.
                val detailFragment =
                    AlbumDetailFragment.factory.newInstance(arguments, albumItem, simpleMode)
                activity?.let {
                    (it as AppCompatActivity).addFragmentInActivity(
                        detailFragment,
                        R.id.fragment_container,
                        AlbumDetailFragment::class.simpleName
                    )
                }
            }
        }


    }

    // Selection mode is the adapter's edit mode; this fragment keeps no separate flag.
    fun isSelectionMode(): Boolean {
        return albumAdapter.isEditMode()
    }

    // Turns off edit mode, tells other screens through SelectModeEvent and hides the controller;
    // the delete and rename paths and the progress observer all end here.
    fun exitSelectionMode() {
        albumAdapter.setEditMode(false)
        EventBus.getDefault().post(SelectModeEvent(false))
        selectedController?.isVisible = false
    }

    fun updateControllerBottomMargin(bottomMargin: Int) {
        if (!isAdded) return
        // The controller's layout params must be RelativeLayout.LayoutParams, so its parent has to
        // be a RelativeLayout or the cast throws.
        selectedController?.let {
            (it.layoutParams as RelativeLayout.LayoutParams).bottomMargin = bottomMargin
            it.requestLayout()
        }
    }

    // Count shown by the controller comes straight from the adapter's current selection.
    fun updateSelectionCount() {
        selectedController?.updateForCount(albumAdapter.getSelectedItems().size)
    }

    fun selectAll() {
        albumAdapter.selectAll()
        updateSelectionCount()
    }

    fun clearSelection() {
        albumAdapter.clearSelection()
        updateSelectionCount()
    }

    // Asks for confirmation before deleting the selected albums; the confirm button hands off to
    // DeleteConfirmClick and cancel only closes the dialog.
    override fun onDelete() {
        val context = context ?: return
        val dialog = CenteredDialog(
            context, if (darkMode) R.style.dialog_theme_dark else R.style.dialog_theme_light
        )
        val semanticColor = ContextCompat.getColor(
            context,
            if (darkMode)
                R.color.delete_dark
            else R.color.delete_light
        )
        // Simple mode uses a layout with a checkbox that decides trash versus permanent delete;
        // the other layout has no choice.
        val view = if (simpleMode) {
            val customCheckBox = LayoutInflater.from(context).inflate(
                R.layout.dialog_delete_check, null
            )
            val checkBox = customCheckBox.findViewById<CheckBox>(R.id.check_box)
            // Takes the checkbox's initial state at once, so confirming without touching it uses
            // that state instead of the previous value.
            deleteChecked = checkBox.isChecked
            checkBox.setOnCheckedChangeListener { _, isChecked -> deleteChecked = isChecked }
            val title = customCheckBox.findViewById<AppCompatTextView>(R.id.delete_title)
            title.setTextColor(semanticColor)
            val detail = customCheckBox.findViewById<TextView>(R.id.delete_detail)
            detail.setTextColor(semanticColor)
            customCheckBox
        } else {
            // Here deleteChecked is left as it is, and since simpleMode is set only in onCreate,
            // it keeps its initial true in this mode.
            val addToCollection =
                LayoutInflater.from(context)
                    .inflate(R.layout.dialog_delete, null)
            val title = addToCollection.findViewById<AppCompatTextView>(R.id.title)
            title.setTextColor(semanticColor)
            val content = addToCollection.findViewById<AppCompatTextView>(R.id.content)
            val textCount =
                ContextCompat.getColor(
                    context,
                    if (darkMode) R.color.content_dark else R.color.content_light
                )
            content.setTextColor(textCount)
            addToCollection
        }
        // Both layouts must contain views with ids confirm and cancel.
        val textConfirm: TextView = view.findViewById(R.id.confirm)
        textConfirm.setOnClickListener(DeleteConfirmClick(dialog, this))
        val textCancel = view.findViewById<View>(R.id.cancel)
        textCancel.setOnClickListener(DismissClick(dialog))
        view.setBackgroundResource(if (darkMode) R.drawable.delete_bg_dark else R.drawable.delete_bg_light)
        dialog.setContentView(view)
        dialog.show()
        // Clears the window's own background after show, so only the view's drawable is visible.
        dialog.window?.decorView?.setBackgroundResource(0)
    }


    // Shows the rename dialog only when exactly one album is selected; with none or several
    // nothing appears.
    override fun onRename() {
        val context = context ?: return
        val view = LayoutInflater.from(context).inflate(
            R.layout.dialog_rename_layout,
            null
        )
        view.setBackgroundResource(if (darkMode) R.drawable.rename_bg_dark else R.drawable.rename_bg_light)
        view.findViewById<AppCompatTextView>(R.id.rename_title).setTextColor(
            ContextCompat.getColor(
                view.context,
                if (darkMode) R.color.rename_title_dark else R.color.rename_title_light
            )
        )
        val inputName = view.findViewById<AppCompatEditText>(R.id.cgallery_dialog_rename_edit)
        inputName.setTextColor(
            ContextCompat.getColor(
                view.context,
                if (darkMode) R.color.rename_edit_dark else R.color.rename_edit_light
            )
        )
        val selectedItems = albumAdapter.getSelectedItems()
        // With a single selection the field is prefilled with the current title and the cursor
        // placed after it; a null title leaves it empty.
        if (selectedItems.size == 1) {
            val albumItem: AlbumItem = selectedItems[0]
            val albumName = albumItem.title

            val nameDelete = view.findViewById<AppCompatImageView>(R.id.cgallery_input_name_delete)
            albumName?.let {
                inputName.setText(it)
                inputName.setSelection(it.length)
                nameDelete.visibility = View.VISIBLE
            }
            val deleteTips = view.findViewById<AppCompatTextView>(R.id.cgallery_dialog_rename_tips)
            val nameConfirm = view.findViewById<AppCompatTextView>(R.id.cgallery_input_name_confirm)
            val nameCancel = view.findViewById<AppCompatTextView>(R.id.cgallery_input_name_cancel)
            nameDelete.setOnClickListener(ClearNameClick(inputName, nameDelete, deleteTips))
            inputName.addTextChangedListener(NameWatcher(nameDelete, nameConfirm))
            val dialog = CenteredDialog(
                context, if (darkMode) R.style.dialog_theme_dark else R.style.dialog_theme_light
            )
            dialog.setContentView(view)
            dialog.show()
            dialog.window?.decorView?.setBackgroundResource(0)
            // The click listeners are set after show, and they need the dialog so they can close
            // it.
            nameCancel.setOnClickListener(DismissClick(dialog))
            nameConfirm.setOnClickListener(RenameConfirmClick(inputName, context, albumItem, dialog, this))

            // Focus is requested so typing can start at once in the name field.
            inputName.isFocusable = true
            inputName.isFocusableInTouchMode = true
            inputName.requestFocus()
        }
    }


    // Collects a name for a new album, then starts the media picker with it; it refuses when the
    // data partition has less than 20 MB free.
    fun showCreateAlbumDialog() {
        val context = context ?: return
        val statFs = StatFs(Environment.getDataDirectory().path)
        val blockSize: Long = statFs.blockSize.toLong()
        val availableBlocks: Long = statFs.availableBlocks.toLong()
        // Free space in whole megabytes, e.g. 5000 free blocks of 4096 bytes give 20,480,000
        // bytes, which is 19 after both divisions, so the toast appears and no dialog opens.
        if ((availableBlocks * blockSize) / 1024 / 1024 < 20) {
            Toast.makeText(context, R.string.no_space, Toast.LENGTH_SHORT).show()
            return
        }
        val view = LayoutInflater.from(context).inflate(
            R.layout.dialog_create_album,
            null
        )
        view.setBackgroundResource(if (darkMode) R.drawable.create_bg_dark else R.drawable.create_bg_light)
        val title = view.findViewById<AppCompatTextView>(R.id.create_album_title)
        title.setText(R.string.create_album)
        title.setTextColor(
            ContextCompat.getColor(
                title.context,
                if (darkMode) R.color.title_dark else R.color.title_light
            )
        )
        val editText = view.findViewById<AppCompatEditText>(R.id.cgallery_edit_text)
        editText.setTextColor(
            ContextCompat.getColor(
                editText.context,
                if (darkMode) R.color.edit_dark else R.color.edit_light
            )
        )
        val nameDelete = view.findViewById<AppCompatImageView>(R.id.cgallery_input_name_delete)
        val nameConfirm = view.findViewById<AppCompatTextView>(R.id.cgallery_input_name_confirm)
        val nameCancel = view.findViewById<AppCompatTextView>(R.id.cgallery_input_name_cancel)
        nameDelete.setOnClickListener(ClearClick(editText, nameDelete))
        editText.addTextChangedListener(NameWatcher(nameDelete, nameConfirm))
        val dialog = CenteredDialog(
            context, if (darkMode) R.style.dialog_theme_dark else R.style.dialog_theme_light
        )
        dialog.setContentView(view)
        dialog.show()
        dialog.window?.decorView?.setBackgroundResource(0)
        nameCancel.setOnClickListener(DismissClick(dialog))
        // Holder into which CreateAlbumClick writes the confirmed name.
        val resultHolder = Ref.ObjectRef<Any?>()
        resultHolder.element = null
        nameConfirm.setOnClickListener(CreateAlbumClick(editText, resultHolder, context, dialog, this))

        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        // The keyboard request is posted 200 ms later, after the dialog has been shown and the
        // field focused.
        editText.postDelayed(ShowKeyboard(editText, this), 200)
    }


    // Registers again after each onStop; the check skips the first start, where onViewCreated has
    // already registered.
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    // Unregisters while stopped, so result and memory events posted then do not reach this
    // fragment.
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    // Turns each media item into its content URI for the MediaStore requests; a null URI throws a
    // NullPointerException.
    private fun toUris(list: List<MediaItem>): MutableList<Uri> {
        return mutableListOf<Uri>().apply {
            for (mediaItem in list) {
                // Uses the fragment's context, which may be null once it is detached.
                add(mediaItem.getMediaUri(context)!!)
            }
        }
    }

    // Asks the system to move the URIs to the trash; true means set them trashed, and the answer
    // returns with request code 153.
    private fun requestTrashAccess(list: MutableList<Uri>) {
        activity?.let {
            val intentSender: IntentSender = MediaStore.createTrashRequest(
                it.contentResolver,
                list,
                true
            ).intentSender
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult or through HomeActivityResultEvent.
            startIntentSenderForResult(intentSender, 153, null, 0, 0, 0, null)
        }
    }

    // Asks for write access to the URIs through MediaStore.createWriteRequest; the rename flow
    // passes 256.
    private fun requestWriteAccess(
        list: MutableList<Uri>,
        requestCode: Int
    ) {
        activity?.let {
            val intentSender: IntentSender = MediaStore.createWriteRequest(
                it.contentResolver,
                list
            ).intentSender
            startIntentSenderForResult(intentSender, requestCode, null, 0, 0, 0, null)
        }
    }

    // Asks the system to delete the URIs permanently; the delete flow passes 257.
    fun requestDeleteAccess(urisToDelete: MutableList<Uri>, requestCode: Int) {
        activity?.let {
            val intentSender: IntentSender = MediaStore.createDeleteRequest(
                it.contentResolver,
                urisToDelete
            ).intentSender
            startIntentSenderForResult(intentSender, requestCode, null, 0, 0, 0, null)
        }
    }

    // Results the host activity receives are posted as events on the main thread and handled the
    // same way as direct results.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(activityResultEvent: HomeActivityResultEvent) {
        val requestCode = activityResultEvent.requestCode
        val resultCode = activityResultEvent.resultCode
        onActivityResult(requestCode, resultCode, activityResultEvent.data)
    }

    // Acts only on RESULT_OK; when the user declines, selectedMedia stays as it is and selection
    // mode is not exited.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // 153 is the trash request code from requestTrashAccess: the albums' media are marked
            // as trashed; after 257 (deleted for good) they leave the cache.
            153 -> {
                viewModel.markMediaTrashed(selectedMedia.toMutableList())
                exitSelectionMode()
            }

            // Works on a copy of selectedMedia, so later changes to the field do not affect the
            // view model call.
            257 -> {
                viewModel.removeFromMemory(selectedMedia.toMutableList())
                exitSelectionMode()
            }

            // Finishes a scoped-storage rename once write access is granted, using the name
            // RenameConfirmClick stored.
            256 -> {
                if (pendingAlbumName != null && selectedMedia.isNotEmpty()) {
                    viewModel.renameAlbumAfterAndroidR(pendingAlbumName!!, selectedMedia)
                }
            }
        }
    }


    // Reloads the album list with the same mode rules as the first load whenever a
    // PlaceholderEvent arrives.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: PlaceholderEvent) {
        updateActionState()
    }

    // Completes an album open held back by the tap listener, then clears both fields so it happens
    // only once.
    override fun onResume() {
        super.onResume()
        if (pendingOpen) {
            pendingOpen = false
            pendingAlbum?.let {
                openAlbum(it)
            }
            pendingAlbum = null
        }
    }

    /** After a PIN was set up, the private album opens. */
    private inner class PinSetupCallback : PinFragment.Callback {
        override fun onPinSuccess() {
            openPrivateAlbum()
        }
    }

    /** After the PIN was entered, the private album opens. */
    private inner class PinSuccessCallback : PinFragment.Callback {
        override fun onPinSuccess() {
            openPrivateAlbum()
        }
    }

    // Both PIN callbacks end here, adding PrivateFragment over the container on the back stack.
    private fun openPrivateAlbum() {
        (activity as? AppCompatActivity)?.addFragmentInActivity(
            PrivateFragment.newInstance(), R.id.fragment_container, PrivateFragment::class.simpleName
        )
    }

    // Shared by every dialog here to close without doing anything else.
    private class DismissClick(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**
     * Deletes every item of the selected albums: into the trash when the box is checked, for good
     * otherwise. Under scoped storage the system asks first.
     */
    private class DeleteConfirmClick(private val dialog: Dialog, private val fragment: AlbumFragment) :
        View.OnClickListener {
        /**
         * The confirmation dialog closes before the media lookup starts.
         */
        override fun onClick(v: View?) {
            dialog.dismiss()
            val albums = fragment.albumAdapter.getSelectedItems().toMutableList()
            // Retitles the shared progress dialog, which the progressData observer shows once
            // deletion starts.
            fragment.dialogTitle.text = fragment.getString(R.string.deleting)
            fragment.viewModel.getAlbumDetail(albums, object : MediaListListener {
                override fun onMediaListChanged(items: List<MediaItem>) {
                    // Albums with no media make no request, and selectedMedia keeps its earlier
                    // contents.
                    if (items.isEmpty()) return
                    fragment.selectedMedia.clear()
                    fragment.selectedMedia.addAll(items)
                    // Scoped storage needs the system's consent and finishes in onActivityResult
                    // with 153 or 257; otherwise the view model acts directly.
                    if (StoragePaths.isScopedStorage()) {
                        if (fragment.deleteChecked) fragment.requestTrashAccess(fragment.toUris(items))
                        else fragment.requestDeleteAccess(fragment.toUris(items), 257)
                    } else if (fragment.deleteChecked) {
                        fragment.viewModel.markMediaTrashed(items.toMutableList())
                    } else {
                        fragment.viewModel.dropMedia(items.toMutableList())
                    }
                }
            })
        }
    }

    /** Clears the name field of the rename dialog and hides its tip. */
    private class ClearNameClick(
        private val input: AppCompatEditText,
        private val clearButton: View,
        private val tips: View
    ) : View.OnClickListener {
        /**
         * Setting null text fires NameWatcher, which also disables the confirm button.
         */
        override fun onClick(v: View?) {
            input.setText(null)
            clearButton.visibility = View.GONE
            tips.visibility = View.GONE
        }
    }

    // Same as ClearNameClick but for the create-album dialog, which has no tip view.
    private class ClearClick(private val input: AppCompatEditText, private val clearButton: View) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            input.setText(null)
            clearButton.visibility = View.GONE
        }
    }

    /** The clear button shows and confirm is enabled only while there is a name. */
    private class NameWatcher(private val clearButton: View, private val confirm: View) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val hasText = !s.isNullOrEmpty()
            clearButton.visibility = if (hasText) View.VISIBLE else View.GONE
            confirm.isEnabled = hasText
        }
    }

    /**
     * Renames the album to the typed name. Under scoped storage the album's media need write
     * access first; the answer arrives with request code 256.
     */
    private class RenameConfirmClick(
        private val input: AppCompatEditText,
        private val context: Context,
        private val albumItem: AlbumItem,
        private val dialog: Dialog,
        private val fragment: AlbumFragment
    ) : View.OnClickListener {
        /**
         * A blank name shows a toast and keeps the dialog open; only a non-empty name closes it.
         */
        override fun onClick(v: View?) {
            // Surrounding spaces are trimmed, so "  Trip " becomes "Trip" and "   " counts as
            // empty.
            val name = input.text?.toString()?.trim()
            if (name.isNullOrEmpty()) {
                Toast.makeText(context, R.string.gallery_not_empty, Toast.LENGTH_SHORT).show()
                return
            }
            dialog.dismiss()
            // Under scoped storage the rename waits for write access to all of the album's media
            // and completes in onActivityResult with request code 256.
            if (StoragePaths.isScopedStorage()) {
                fragment.viewModel.getAlbumDetail(mutableListOf(albumItem), object : MediaListListener {
                    override fun onMediaListChanged(items: List<MediaItem>) {
                        fragment.selectedMedia.clear()
                        fragment.selectedMedia.addAll(items)
                        fragment.pendingAlbumName = name
                        fragment.requestWriteAccess(fragment.toUris(items), 256)
                    }
                })
            } else {
                // Without scoped storage the rename runs at once and selection mode ends right
                // away.
                fragment.viewModel.renameAlbum(albumItem, name)
                fragment.exitSelectionMode()
            }
        }
    }

    /** A new album is made by picking the media to put in it. */
    private class CreateAlbumClick(
        private val input: AppCompatEditText,
        private val result: Ref.ObjectRef<Any?>,
        private val context: Context,
        private val dialog: Dialog,
        private val fragment: AlbumFragment
    ) : View.OnClickListener {
        /**
         * Trims and checks the name the same way as RenameConfirmClick.
         */
        override fun onClick(v: View?) {
            val name = input.text?.toString()?.trim()
            if (name.isNullOrEmpty()) {
                Toast.makeText(context, R.string.gallery_not_empty, Toast.LENGTH_SHORT).show()
                return
            }
            result.element = name
            dialog.dismiss()
            // The picker gets the name as an extra; the album itself is not created here.
            val intent = Intent(context, CGalleryPickerActivity::class.java)
            intent.action = "cgallery.intent.action.MEDIA-PICK"
            intent.putExtra("key-new-album-name", name)
            fragment.startActivity(intent)
        }
    }

    private class ShowKeyboard(private val input: AppCompatEditText, private val fragment: AlbumFragment) : Runnable {
        override fun run() {
            // Does nothing if the fragment lost its context during the 200 ms delay.
            val manager = fragment.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            manager?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    companion object {
        fun newInstance(): AlbumFragment {
            return AlbumFragment()
        }

        /**
         * Arguments may be null; onCreate then uses its defaults.
         */
        fun newInstance(args: Bundle?): AlbumFragment {
            val fragment: AlbumFragment = newInstance()
            fragment.arguments = args
            return fragment
        }
    }


}
