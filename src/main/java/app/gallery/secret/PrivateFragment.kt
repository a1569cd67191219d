/*
 * Shows the items of the private album and lets the user restore or delete a selection of them.
 * setupViews observes the view model's private list, which refreshData asks it to reload; each
 * update fills the adapter, counts images and videos for the subtitle and switches the empty and
 * hint views. The restore row opens a confirmation dialog that passes the selected items to the
 * view model, while the delete row is handed to the base class. Under scoped storage, onResume
 * shows a privacy notice until the user confirms it once. The view fields are lateinit and
 * assigned in onMediaListCreated, so using them before that throws.
 */
package app.gallery.secret

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.gallery.event.SelectSizeChangeEvent
import app.prefs.AppPreferences
import app.res.DrawableRes
import app.res.IdRes
import app.res.LayoutRes
import app.res.ResourceIds
import app.res.StringRes
import app.res.StringResourceIds
import app.storage.util.StoragePaths
import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.common.ui.media.MediaAdapter
import com.fenvaro.photos.gallery.common.widget.CenteredDialog
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import net.fenvaro.android.xmlparser.PromotionUtils
import net.fenvaro.android.xmlparser.utils.PromotionConfig
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Description:加密-显示加密的视图
 **/
class PrivateFragment : BaseMediaFragment<MediaItem>() {
    /**
     * A marker with no methods: onAttach keeps the parent fragment only when the parent implements
     * it.
     */
    interface UpdateSubTitleCallback
    private var subTitleCallback: UpdateSubTitleCallback? = null
    private lateinit var bottomView: LinearLayout
    private lateinit var decryptionButton: View
    private lateinit var deleteButton: View
    private lateinit var decryptionLayout: LinearLayout
    private lateinit var deleteLayout: LinearLayout
    private lateinit var privacyHint: AppCompatTextView
    /**
     * Kept so onResume does not stack a second notice while one is showing, and so onDestroy can
     * dismiss it.
     */
    private var privacyDialog: CenteredDialog? = null
    companion object {
        fun newInstance(): PrivateFragment {
            return PrivateFragment()
        }
    }

    override fun getLayoutRes(): Int {
        return LayoutRes.fragment_private
    }

    override fun onMediaListCreated(view: View) {
        super.onMediaListCreated(view)
        // The dark or light background is chosen from isDarkTheme, as are the bar and dialog
        // colours below.
        view.setBackgroundResource(if (isDarkTheme) ResourceIds.private_background_dark else ResourceIds.private_background_light)
        bottomView = view.findViewById(IdRes.cgallery_private_bottomBar)
        bottomView.setBackgroundResource(if (isDarkTheme) ResourceIds.bottom_bar_background_dark else ResourceIds.bottom_bar_background_light)
        decryptionButton = view.findViewById(IdRes.cgallery_private_decryption)
        deleteButton = view.findViewById(IdRes.cgallery_private_delete)
        decryptionLayout = view.findViewById(IdRes.layout_cgallery_private_decryption)
        deleteLayout = view.findViewById(IdRes.layout_cgallery_private_delete)
        // noPhotosLayout is an inherited field; it is assigned here so setupViews can show it when
        // the list is empty.
        noPhotosLayout = view.findViewById(IdRes.cgallery_no_photos_layout)
        privacyHint = view.findViewById(IdRes.cgallery_privacy_hint)
        // 仅在允许时显示礼物开关
        if (PromotionConfig.isGiftSwitchEnabled() && !PromotionUtils.isGiftSwitchDisabled()) {
            // The gift switch is shown only when the config enables it and PromotionUtils does not
            // disable it; otherwise the view keeps its visibility from the layout.
            val giftSwitchView: GiftSwitchView = view.findViewById(IdRes.gift_switch_view)
            giftSwitchView.bind(lifecycle)
            giftSwitchView.visibility = View.VISIBLE
            PromotionUtils.showGiftSwitch(activity, giftSwitchView)
        }
    }

    /**
     * The bottom bar follows the base class selection controller, hidden here and shown in
     * showSelectedController.
     */
    override fun hideSelectedController() {
        super.hideSelectedController()
        bottomView.visibility = View.GONE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast runs only after the type check, so a parent that does not implement the
        // interface leaves the callback null.
        if (parentFragment is UpdateSubTitleCallback) {
            subTitleCallback = parentFragment as UpdateSubTitleCallback
        }
    }

    override fun showSelectedController() {
        super.showSelectedController()
        bottomView.visibility = View.VISIBLE
    }

    override fun setupViews() {
        // Observing with viewLifecycleOwner stops the updates once the fragment's view is
        // destroyed.
        mediaViewModel.privateDataList.observe(viewLifecycleOwner, { dataList ->
            if (dataList != null) {
                // The hint needs both scoped storage and at least one item.
                privacyHint.visibility = if (StoragePaths.isScopedStorage() && dataList.isNotEmpty())
                    View.VISIBLE else
                    View.GONE
                mediaAdapter.setItems(dataList)
                var imageCount = 0
                var videoCount = 0
                // Items that are neither ImageItem nor VideoItem are counted in neither total.
                dataList.forEach {
                    if (it is ImageItem) {
                        imageCount++
                    } else if (it is VideoItem) {
                        videoCount++
                    }
                }
                mediaAdapter.imageCount = imageCount
                mediaAdapter.videoCount = videoCount
                // Example: 3 images and 0 videos use tips_images with 3, and 0 images and 2 videos
                // use tips_videos with 2. Both non-zero, or an empty list, falls to the combined
                // string, which is then given 0 and 0.
                if (imageCount != 0 && videoCount == 0) {
                    setSubTitle(getString(StringRes.tips_images, imageCount))
                } else if (imageCount == 0 && videoCount != 0) {
                    setSubTitle(getString(StringRes.tips_videos, videoCount))
                } else {
                    setSubTitle(getString(StringRes.tips_images_videos, imageCount, videoCount))
                }
                noPhotosLayout.visibility = if (dataList.isEmpty()) View.VISIBLE else View.GONE
            } else {
                // A null list hides only the hint; the adapter, the subtitle and the empty layout
                // keep their last state.
                privacyHint.visibility = View.GONE
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment is the listener, and onClick below tells the two rows apart by id.
        decryptionLayout.setOnClickListener(this)
        deleteLayout.setOnClickListener(this)
        setTitle(getString(StringRes.cgallery_action_private))
    }

    override fun refreshData() {
        // The result arrives through privateDataList, which setupViews observes.
        mediaViewModel.loadPrivateData(0)
    }

    override fun onClick(v: View?) {
        // The base class handles its own clicks first; a null view is ignored.
        super.onClick(v)
        if (v != null) {
            when(v.id) {
                IdRes.layout_cgallery_private_decryption -> {
                    context?.let { context ->
                        val dialog = CenteredDialog(
                            context,
                            if (isDarkTheme) StringResourceIds.Dialog_Dark else
                                StringResourceIds.Dialog_Light
                        )
                        // The view is inflated without a parent, so it carries no layout params
                        // until setContentView.
                        val dialogView =
                            LayoutInflater.from(context).inflate(
                                LayoutRes.dialog_decryption,
                                null
                            )
                        dialogView.setBackgroundResource(
                            if (isDarkTheme) DrawableRes.dialog_background_dark else DrawableRes.dialog_background_light
                        )
                        val title = dialogView.findViewById<TextView>(IdRes.title)
                        title.setTextColor(
                            ContextCompat.getColor(context, if (isDarkTheme) ResourceIds.dialog_title_dark
                            else ResourceIds.dialog_title_light)
                        )
                        val description = dialogView.findViewById<AppCompatTextView>(IdRes.content)
                        description.setTextColor(ContextCompat.getColor(context, if (isDarkTheme) ResourceIds.dialog_content_dark
                        else ResourceIds.dialog_content_light))
                        val positiveButton = dialogView.findViewById<TextView>(IdRes.confirm)
                        // Confirming dismisses the dialog, puts the decrypting text in the
                        // inherited dialogTitle, and passes a new mutable list of the selected
                        // items, together with this fragment, to the view model.
                        positiveButton.setOnClickListener {
                            dialog.dismiss()
                            dialogTitle.text = getString(StringRes.decrypting)
                            mediaViewModel.restoreFromPrivateAlbum(getSelectedMediaItems().toMutableList(), this)
                        }
                        dialogView.findViewById<View>(IdRes.cancel).setOnClickListener {
                            dialog.dismiss()
                        }

                        // The content is set before show(), for the same window sizing reason
                        // given for the privacy notice below.
                        dialog.setContentView(dialogView)
                        dialog.show()
                        // 设置窗口背景透明
                        dialog.window?.decorView?.setBackgroundResource(0)
                    }
                }

                IdRes.layout_cgallery_private_delete -> {
                    // Deleting is left entirely to the base class.
                    onDelete()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The check runs on every resume, so the notice comes back until the preference is set.
        context?.let { context ->
            if (StoragePaths.isScopedStorage()) {
                // 隐私提示仅在用户确认前显示
                if (!AppPreferences.Companion.getInstance(context).isPrivacyTipsShown && privacyDialog?.isShowing != true) {
                    activity?.let {
                        val dialog = CenteredDialog(it,
                            if(isDarkTheme) StringResourceIds.Dialog_Dark else StringResourceIds.Dialog_Light)
                        // The notice cannot be cancelled, so only its OK button closes it and
                        // records the confirmation.
                        dialog.setCancelable(false)
                        privacyDialog = dialog
                        val view = LayoutInflater.from(it).inflate(LayoutRes.dialog_privacy_tips, null,
                            false)
                        view.setBackgroundResource(if (isDarkTheme)
                            DrawableRes.privacy_tips_background_dark else DrawableRes.privacy_tips_background_light)
                        view.findViewById<AppCompatTextView>(IdRes.privacy_tips_text).setTextColor(
                            ContextCompat.getColor(view.context,
                                if (isDarkTheme) ResourceIds.privacy_tips_text_dark
                                else ResourceIds.privacy_tips_text_light))
                        // Storing true makes every later resume skip the notice.
                        view.findViewById<AppCompatTextView>(IdRes.privacy_tips_confirm).setOnClickListener {
                            dialog.dismiss()
                            AppPreferences.Companion.getInstance(
                                requireContext()).setPrivacyTips(true)
                        }

                        // The content is set before show(), as for the decryption dialog: shown
                        // first, the window was built after CenteredDialog.onStart, so the floating
                        // theme's wrap-content size replaced its full width and the notice shrank
                        // to its OK's width, with the OK below the window.
                        dialog.setContentView(view)
                        dialog.show()
                        // Clearing the decor background leaves only the inflated view's own
                        // background visible, as in the decryption dialog.
                        dialog.window?.decorView?.setBackgroundResource(0)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // The notice is dismissed before the fragment goes away, and the field is cleared so no
        // stale dialog is reused.
        privacyDialog?.dismiss()
        privacyDialog = null
        super.onDestroy()
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where the views below can be changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectCountChange(selectSizeChangeEvent: SelectSizeChangeEvent) {
        // A size of 0 disables both buttons and both rows; any other size enables all four.
        deleteButton.isEnabled = selectSizeChangeEvent.size != 0
        decryptionButton.isEnabled = selectSizeChangeEvent.size != 0
        deleteLayout.isEnabled = selectSizeChangeEvent.size != 0
        decryptionLayout.isEnabled = selectSizeChangeEvent.size != 0
    }
}
