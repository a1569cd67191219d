/*
 * Shows a grid of albums and lets the user gather media for a new album, then copy or move it
 * there with progress feedback. Tapping an album either returns it as the activity result, when
 * the activity's intent carries the album-pick action, or stacks a PickerFragment child over the
 * grid. The MediaPickListener methods keep selectedItems and the tips line in step. The confirm
 * button offers copy or move through GalleryPickerViewModel, whose ProgressListener callbacks
 * drive a separate progress dialog and finish the activity on completion. When
 * StoragePaths.isScopedStorage() is true, a move first asks MediaStore for write access and only
 * runs once onActivityResult sees request 134 succeed.
 */
package com.fenvaro.photos.gallery.common.ui.picker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.photos.gallery.common.widget.GridSpacingDecoration
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.gallery.datasync.ProgressListener
import app.storage.util.StoragePaths
import lib.gallery.app.base.ui.R
import gallery.album.adapter.AlbumAdapter2
import app.gallery.event.PlaceholderEvent
import app.ui.listener.ViewIndexListener
import app.util.ThemeManager
import app.ui.window.BundleUtils
import app.gallery.picker.viewmodel.GalleryPickerViewModel
import org.greenrobot.eventbus.EventBus
import kotlin.math.abs

class MediaPickerFragment : Fragment(), ViewIndexListener, View.OnClickListener, MediaPickListener,
    ProgressListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var backButton: AppCompatImageView
    private lateinit var confirmButton: AppCompatTextView
    private lateinit var tipsText: AppCompatTextView
    private lateinit var titleText: AppCompatTextView
    private lateinit var albumPickerTitle: AppCompatTextView

    /**
     * Target album name from the arguments; when null the fragment only browses albums, with the
     * tips, title and confirm button hidden, and copy or move never starts.
     */
    private var createAlbumName: String? = null
    /**
     * Read with getInt default 0 whenever arguments exist, so it stays null only when the fragment
     * has no arguments at all.
     */
    private var mediaType: Int? = null
    private var supportMoviesDir = true
    private val viewModel: GalleryPickerViewModel by activityViewModels()
    private val albumList: MutableList<AlbumItem> = mutableListOf()
    /**
     * Items picked so far, in pick order; saved and restored across recreation and passed to the
     * view model for copy or move.
     */
    private val selectedItems = mutableListOf<MediaItem>()

    //进度对话框
    private var dialog: AlertDialog? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var dialogTitle: TextView
    private lateinit var dialogCount: TextView
    /**
     * Total item count last reported by onProgress; onPhaseChanged uses it for the "phase/max"
     * label and its dismiss threshold.
     */
    private var maxCount = 0
    /**
     * Content view of the progress dialog, inflated once in initDialog and set on the dialog each
     * time onProgress shows it.
     */
    private lateinit var dialogView: View

    /**
     * The adapter holds the same albumList instance, so the LiveData observer refills that list in
     * place instead of replacing it.
     */
    private val mAdapter = AlbumAdapter2(albumList, this, 0)

    companion object {
        // Builds the fragment with its arguments; createAlbumName is stored only when non-null, so
        // onCreate reads it back as null and the fragment opens in browse-only mode.
        fun newInstance(
            mediaType: Int,
            createAlbumName: String?,
            supportMoviesDir: Boolean,
        ) = MediaPickerFragment().apply {
            arguments = Bundle().apply {
                putInt("mediaType", mediaType)
                putBoolean("supportMoviesDir", supportMoviesDir)
                createAlbumName?.let {
                    putString("createAlbumName", it)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing keys fall back to defaults here: mediaType 0 and supportMoviesDir false,
        // although newInstance always writes both.
        arguments?.let {
            mediaType = it.getInt("mediaType", 0)
            createAlbumName = it.getString("createAlbumName")
            supportMoviesDir = it.getBoolean("supportMoviesDir")
        }

        (activity as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // While a child album fragment is stacked, back closes it and restores the grid's
                // title and icon instead of leaving the screen.
                override fun handleOnBackPressed() {
                    if (childFragmentManager.fragments.size > 0) {
                        childFragmentManager.popBackStack()
                        backButton.context.run {
                            val themeManager =
                                ThemeManager.factory.getOrCreate(this@run)
                            val isNightMode = themeManager.isNightMode()
                            backButton.setImageResource(if (isNightMode) R.drawable.picker_ic_back_night else R.drawable.picker_ic_back_light)
                        }
                        titleText.text = getString(R.string.picker_select_albums)
                    } else {
                        // Disabling this callback before forwarding keeps the dispatcher from
                        // routing the same back press into it again, so the next handler or the
                        // default behaviour runs.
                        isEnabled = false
                        (activity as ComponentActivity?)?.onBackPressed()
                    }
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every color and icon here is picked from ThemeManager's night-mode flag, so the layout
        // has no theme-specific resources of its own.
        val rootView =
            inflater.inflate(R.layout.picker_fragment_media_picker, container, false)
        rootView.context.run {
            val themeManager =
                ThemeManager.factory.getOrCreate(this)
            val isNightMode = themeManager.isNightMode()
            rootView.setBackgroundResource(if (isNightMode) R.color.picker_bg0 else R.color.picker_bg13)
            val topBar: ConstraintLayout = rootView.findViewById(R.id.action_bar)
            topBar.setBackgroundResource(if (isNightMode) R.color.picker_bg10 else R.color.picker_bg7)
            recyclerView = rootView.findViewById(R.id.rv_media_list)
            backButton = rootView.findViewById(R.id.cgallery_multi_picker_back_btn)
            confirmButton = rootView.findViewById(R.id.cgallery_multi_picker_ok)
            tipsText = rootView.findViewById(R.id.cgallery_multi_picker_tips)
            tipsText.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (isNightMode) R.color.picker_text4 else R.color.picker_text10
                )
            )
            titleText = rootView.findViewById(R.id.cgallery_multi_picker_title)
            titleText.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (isNightMode) R.color.picker_text5 else R.color.picker_text11
                )
            )
            albumPickerTitle = rootView.findViewById(R.id.cgallery_album_picker_title)
            albumPickerTitle.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (isNightMode) R.color.picker_text6 else R.color.picker_text12
                )
            )
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backButton.setOnClickListener(this)
        confirmButton.setOnClickListener(this)

        /* recyclerView */
        recyclerView.setHasFixedSize(true)
        // Six columns in landscape and three in portrait; the count is fixed when the view is
        // created, not updated on later rotation.
        if (view.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.layoutManager = GridLayoutManager(requireContext(), 6)
        } else {
            recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        }
        recyclerView.addItemDecoration(
            GridSpacingDecoration(
                requireContext(),
                R.dimen.picker_space_main2_grid_h,
                R.dimen.picker_space_main2_grid_v,
                R.dimen.picker_margin_main2_hv
            )
        )
        recyclerView.adapter = mAdapter
        /* recyclerView */

        viewModel.albumsLiveData.observe(viewLifecycleOwner) { value ->
            albumList.clear()
            // Replaces the whole album list on every emission and redraws the full grid.
            albumList.addAll(value)
            mAdapter.notifyDataSetChanged()
        }
        if (mediaType != null) {
            // A missing mediaType is passed as 0, the same value onCreate uses when the argument
            // is absent.
            viewModel.loadAlbums(3, mediaType!!, supportMoviesDir)
        } else {
            viewModel.loadAlbums(3, 0, supportMoviesDir)
        }

        backButton.context.run {
            val themeManager =
                ThemeManager.factory.getOrCreate(this)
            val isNightMode = themeManager.isNightMode()

            // Default icon for the create-album flow; the else branch below swaps it for an arrow
            // in browse-only mode.
            backButton.setImageResource(if (isNightMode) R.drawable.picker_ic_back_night else R.drawable.picker_ic_back_light)
        }

        // With a target album the top bar shows the tips and select-albums title; isSelected is
        // set so the single-line text views can scroll long text when the layout enables marquee.
        if (createAlbumName != null) {
            tipsText.text = getString(R.string.picker_move_to_new_album, createAlbumName)
            tipsText.isSelected = true
            titleText.text = getString(R.string.picker_select_albums)
            titleText.isSelected = true

        } else {
            albumPickerTitle.visibility = View.VISIBLE
            titleText.visibility = View.GONE
            tipsText.visibility = View.GONE
            confirmButton.visibility = View.GONE

            /* 如果无 createAlbumName，隐藏确定按钮，返回按钮变为箭头 */
            backButton.context.run {
                val themeManager =
                    ThemeManager.factory.getOrCreate(this)
                val isNightMode = themeManager.isNightMode()

                backButton.setImageResource(if (isNightMode) R.drawable.picker_ic_arrow_back_night else R.drawable.picker_ic_arrow_back_light)
            }
        }

        // Restored after all views are wired, because restoreState writes into tipsText, titleText
        // and confirmButton.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Same behaviour as the back-press callback: pop an open album child, or hand the
            // press to the activity.
            R.id.cgallery_multi_picker_back_btn -> {
                if (childFragmentManager.fragments.size > 0) {
                    childFragmentManager.popBackStack()
                    backButton.context.run {
                        val themeManager =
                            ThemeManager.factory.getOrCreate(this)
                        val isNightMode = themeManager.isNightMode()
                        backButton.setImageResource(if (isNightMode) R.drawable.picker_ic_back_night else R.drawable.picker_ic_back_light)
                    }
                    titleText.text = getString(R.string.picker_select_albums)
                } else {
                    (activity as ComponentActivity?)?.onBackPressed()
                }
            }
            R.id.cgallery_multi_picker_ok -> {
                // Confirm does nothing while the selection is empty; otherwise it builds the
                // progress dialog once, then a choice dialog offering copy or move.
                if (selectedItems.size > 0) {
                    v.context.run {
                        val themeManager =
                            ThemeManager.factory.getOrCreate(this)
                        val isNightMode = themeManager.isNightMode()

                        if (dialog == null) {
                            initDialog()
                        }

                        val builder = MaterialAlertDialogBuilder(
                            requireContext(), if (isNightMode) {
                                R.style.DialogTime_Night
                            } else {
                                R.style.DialogTime_Light
                            }
                        )
                        // The choice dialog's header repeats the current selection summary by
                        // running updateTipsText on its own text view.
                        val popView = LayoutInflater.from(context)
                            .inflate(R.layout.picker_layout_main2_cardview, null)
                        val dialogTeamAdmin =
                            popView.findViewById<View>(R.id.cgallery_create_album_dialog_tips) as AppCompatTextView
                        dialogTeamAdmin.isSelected = true
                        dialogTeamAdmin.setTextColor(
                            ContextCompat.getColor(
                                dialogTeamAdmin.context,
                                if (isNightMode) R.color.picker_text8 else R.color.picker_text14
                            )
                        )
                        updateTipsText(dialogTeamAdmin)

                        builder.apply {
                            setView(popView)

                            // which is the index into the two-item array: 0 copies, 1 moves; each
                            // first sets the progress dialog's title so it is ready if onProgress
                            // shows it.
                            setItems(
                                arrayOf(
                                    this@MediaPickerFragment.getString(R.string.common_ui_copy),
                                    this@MediaPickerFragment.getString(R.string.common_ui_move)
                                )
                            ) { dialog, which ->
                                if (which == 0) {
                                    dialogTitle.setText(R.string.picker_dialog_copy_title)
                                    createAlbumName?.let {
                                        viewModel.copyToNewAlbum(it, selectedItems, this@MediaPickerFragment)
                                    }

                                } else if (which == 1) {
                                    dialogTitle.setText(R.string.picker_dialog_move_title)
                                    createAlbumName?.let {
                                        if (StoragePaths.isScopedStorage()) {
                                            // The selection is snapshotted into tempMediaList and
                                            // turned into content URIs for the system write-access
                                            // prompt; the move itself waits for onActivityResult.
                                            tempMediaList.clear()
                                            tempMediaList.addAll(selectedItems)
                                            // 134: request code checked in onActivityResult
                                            requestWriteAccess(toUriList(tempMediaList), 134)
                                        } else {
                                            viewModel.moveToNewAlbum(
                                                it,
                                                selectedItems,
                                                this@MediaPickerFragment
                                            )
                                        }
                                    }
                                }
                            }

                            setNegativeButton(R.string.common_ui_cancel, null)
                        }

                        // This local dialog is the copy/move chooser and shadows the field; the
                        // field dialog keeps holding the progress dialog built by initDialog.
                        val dialog = builder.create()
                        dialog.show()

                        // The rounded background is applied after show(), once the dialog's window
                        // has been set up.
                        dialog.window?.setBackgroundDrawableResource(
                            if (isNightMode) {
                                R.drawable.picker_btn_bg_main3_night
                            } else {
                                R.drawable.picker_btn_bg_main3_light
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns the live list itself, not a copy, so callers see every later add and remove.
     */
    override fun getPickedItems(): List<MediaItem> {
        return selectedItems
    }

    /**
     * No duplicate check: adding the same item twice stores it twice and counts it twice in the
     * tips.
     */
    override fun addPickedItem(mediaItem: MediaItem) {
        selectedItems.add(mediaItem)
        confirmButton.isEnabled = true
        updateTipsText(tipsText)
    }

    override fun removePickedItem(mediaItem: MediaItem) {
        // Removes only the first equal element; an item not in the list leaves the selection
        // unchanged. Confirm stays enabled only while something remains selected.
        selectedItems.remove(mediaItem)
        confirmButton.isEnabled = selectedItems.size > 0
        updateTipsText(tipsText)
    }

    /**
     * Called with the tapped grid position, which indexes albumList directly.
     */
    override fun bindView(view: View, position: Int) {
        val albumItem = albumList[position]
        val intent = activity?.intent
        // In album-pick mode the tapped album is returned under "key-result-pick-album" with
        // RESULT_OK and the activity closes, so no child fragment is pushed.
        if (intent != null && "cgallery.intent.action.ALBUM-PICK" == intent.action) {
            activity?.let {
                val resultIntent = Intent()
                resultIntent.putExtra("key-result-pick-album", albumItem)
                it.setResult(Activity.RESULT_OK, resultIntent)
                it.finish()
            }
            return
        }
        // Adds rather than replaces the child so the album grid stays underneath; the back-stack
        // entry is what the back handlers pop, and the title becomes the album's localized name.
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.picker_fragment_fade_in,
                R.anim.picker_fragment_fade_out,
                R.anim.picker_fragment_pop_enter, R.anim.picker_fragment_pop_exit
            )
            .add(
                R.id.mContainer,
                PickerFragment.newInstance(
                    mediaType,
                    albumItem,
                    null
                )
            )
            .addToBackStack("main2AlbumChildren")
            .commit()
        context?.let {
            titleText.text = albumItem.getLocalizedName(it)
        }

        backButton.context.run {
            val themeManager =
                ThemeManager.factory.getOrCreate(this)
            val isNightMode = themeManager.isNightMode()

            backButton.setImageResource(if (isNightMode) R.drawable.picker_ic_arrow_back_night else R.drawable.picker_ic_arrow_back_light)
        }
    }

    /**
     * Picks the summary string by media kinds in the selection. For example 1 image gives the
     * singular image text, 3 videos the plural video text, and 2 images with 1 video the mixed
     * text with the total 3.
     */
    private fun updateTipsText(textView: TextView) {
        // An empty selection falls back to the plain "move to new album" text with only the album
        // name.
        if (selectedItems.size == 0) {
            textView.text = getString(R.string.picker_move_to_new_album, createAlbumName)
            return
        }

        var imageCount = 0
        var videoCount = 0

        selectedItems.forEach {
            // Items that are neither ImageItem nor VideoItem are not counted, so a selection made
            // only of them matches no branch below and leaves the text unchanged.
            when (it) {
                is ImageItem -> {
                    ++imageCount
                }
                is VideoItem -> {
                    ++videoCount
                }
                else -> {

                }
            }
        }

        if (imageCount == 0 && videoCount != 0) {
            if (videoCount == 1) {
                textView.text = getString(R.string.picker_move_to_new_album_video, videoCount, createAlbumName)
            } else {
                textView.text = getString(R.string.picker_move_to_new_album_videos, videoCount, createAlbumName)
            }
        } else if (imageCount != 0 && videoCount == 0) {
            if (imageCount == 1) {
                textView.text = getString(R.string.picker_move_to_new_album_image, imageCount, createAlbumName)
            } else {
                textView.text = getString(R.string.picker_move_to_new_album_images, imageCount, createAlbumName)
            }
        } else if (imageCount != 0 && videoCount != 0) {
            textView.text = getString(R.string.picker_move_to_new_album_items, selectedItems.size, createAlbumName)
        }
    }

    /**
     * View.post queues the work on the main thread, so the view-model callback may arrive from any
     * thread. Completion broadcasts a PlaceholderEvent on the default EventBus, closes the
     * progress dialog and finishes the activity.
     */
    override fun onComplete() {
        recyclerView.post {
            EventBus.getDefault().post(PlaceholderEvent())
            dialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
            activity?.finish()
        }
    }

    /**
     * The count is stored at once but applied on the main thread. The progress dialog appears only
     * for more than 5 items: with 3 items nothing is shown, with 10 the bar resets to 0/10.
     */
    override fun onProgress(progress: Int) {
        maxCount = progress
        recyclerView.post {
            if (maxCount > 5) {
                progressBar.max = maxCount
                progressBar.progress = 0
                dialogCount.text = "0/$maxCount"
                // The confirm handler calls initDialog before offering copy or move, which is what
                // makes dialog and dialogView available here.
                dialog!!.show()
                dialog!!.setContentView(dialogView)
            }
        }
    }

    override fun onPhaseChanged(phase: Int) {
        recyclerView.post {
            // Updates run only while the dialog is showing, so small jobs that never opened it are
            // skipped.
            if (dialog!!.isShowing) {
                progressBar.progress = phase
                dialogCount.text = "$phase/$maxCount"
                // The dialog closes once the phase is within 2 of the total: with a total of 10,
                // phase 8 gives |8 - 10| = 2 and dismisses; onComplete also dismisses if it is
                // still open.
                if (abs(phase - maxCount) <= 2) {
                    dialog!!.dismiss()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keys are prefixed with the class's simple name, "MediaPickerFragment", and must match
        // those read in restoreState.
        val key = MediaPickerFragment::class.java.simpleName
        if (selectedItems.isNotEmpty()) {
            // The selection is written only when non-empty; the title is always saved so a stacked
            // album name survives recreation.
            BundleUtils.putMediaItemList(outState, key + "key-select-list", selectedItems)
        }
        outState.putString(
            key + "key-picker-fragment-title",
            titleText.text.toString()
        )
    }

    /**
     * Called from onViewCreated, so the views it touches already exist; confirm is re-enabled only
     * when restored items exist.
     */
    private fun restoreState(savedInstanceState: Bundle) {
        val key = MediaPickerFragment::class.java.simpleName
        val list = BundleUtils.getMediaItemList(
            savedInstanceState,
            key + "key-select-list"
        )

        selectedItems.addAll(list)
        if (selectedItems.isNotEmpty()) {
            updateTipsText(tipsText)
            confirmButton.isEnabled = true
        }
        val fragmentTitle =
            savedInstanceState.getString(key + "key-picker-fragment-title")
        if (fragmentTitle != null) {
            titleText.text = fragmentTitle
        }
    }

    /**
     * Builds the non-cancelable progress dialog and its content view once; it stays hidden until
     * onProgress shows it. Nothing is built when the fragment has no activity.
     */
    private fun initDialog() {
        activity?.let {
            val isNightMode =
                ThemeManager.factory.getOrCreate(it)
                    .isNightMode()

            val builder = MaterialAlertDialogBuilder(
                it, if (isNightMode) {
                    R.style.DialogTime_Night
                } else {
                    R.style.DialogTime_Light
                }
            )
            dialog = builder.create()
            // Not cancelable, so back or an outside tap cannot close it while a copy or move runs.
            dialog!!.setCancelable(false)

            // get screen metrics
            val dm = DisplayMetrics()
            val windowManager = it.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            display.getMetrics(dm)
            val widthPixels: Int = dm.widthPixels // 屏幕宽（像素，如：720px）
            val heightPixels: Int = dm.heightPixels // 屏幕高（像素，如：1280px）

            // set dialog parameters
            val dialogWindow = dialog!!.window!!
            val params = dialogWindow.attributes
            dialogWindow.setGravity(Gravity.CENTER)

            // Sized from the full display metrics: on a 1080 by 2400 screen this gives 972 by 960
            // pixels.
            params.width = (widthPixels * 0.9).toInt()
            params.height = (heightPixels * 0.4).toInt()

            dialogView = LayoutInflater.from(context)
                .inflate(R.layout.picker_dialog_progress, null)
            dialogView.setBackgroundResource(if (isNightMode) R.color.picker_copy_bg_night else R.color.picker_copy_bg_light)

            progressBar = dialogView.findViewById(R.id.progress)
            dialogCount = dialogView.findViewById(R.id.cgallery_deleting_count)
            dialogTitle = dialogView.findViewById(R.id.cgallery_album_dialog_title)
            val textColor = ContextCompat.getColor(it, if (isNightMode) R.color.picker_text3 else R.color.picker_text9)
            dialogTitle.setTextColor(textColor)
            dialogCount.setTextColor(textColor)
        }
    }

    /**
     * Snapshot of the selection taken when a scoped-storage move asks for write access.
     */
    private val tempMediaList: MutableList<MediaItem> = mutableListOf()

    /**
     * MediaStore.createWriteRequest exists only from Android 11, hence the API annotation. The
     * request goes through this fragment, so the user's answer arrives in its onActivityResult
     * with the same request code.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    private fun requestWriteAccess(writeUris: List<Uri>, requestCode: Int) {
        // Without an attached activity there is no content resolver to build the request, so the
        // call returns silently.
        val activity = activity ?: return
        val pi = MediaStore.createWriteRequest(activity.contentResolver, writeUris)
        startIntentSenderForResult(pi.intentSender, requestCode, null, 0, 0, 0, null)
    }

    /**
     * Each item must yield a media URI for the current context; a null one throws at the !! and
     * aborts the request.
     */
    private fun toUriList(items: List<MediaItem>): List<Uri> {
        val uris = mutableListOf<Uri>()
        for (item in items) {
            uris.add(item.getMediaUri(context)!!)
        }
        return uris
    }

    /**
     * Only a granted write request with code 134 starts the move; a denied or cancelled request
     * leaves the selection and screen as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 134 && resultCode == Activity.RESULT_OK) {
            createAlbumName?.let {
                viewModel.moveToNewAlbum(it, selectedItems, this)
            }
        }
    }
}
