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
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.pinview.fragment.PinFragment
import app.prefs.SettingsManager
import app.storage.util.StoragePaths
import lib.gallery.photos.core.ui.R
import app.ui.window.WindowHelper

@Suppress("INACCESSIBLE_TYPE")
abstract class BaseMediaFragment : BaseFragment() {

    /**
     * Hands the fragment its activity's ViewModelStore, so view models obtained through it are
     * shared with the activity. requireActivity throws if invoked while detached.
     */
    class ActivityViewModelStoreProvider(private val fragment: Fragment) :
        Function0<ViewModelStore> {
        override fun invoke(): ViewModelStore {
            val activity = fragment.requireActivity()
            val viewModelStore = activity.viewModelStore
            return viewModelStore
        }
    }

    /**
     * Factory counterpart of the store provider above, also resolved from the activity when
     * invoked.
     */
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

    private class ConfirmSelectionClickListener(
        private val dialog: CenteredDialog,
        private val fragment: BaseMediaFragment,
        private val items: List<MediaItem>
    ) :
        View.OnClickListener {

        final override fun onClick(view: View) {
            val dialog = dialog
            dialog.dismiss()
            val fragment = fragment
            // The title switches to the deleting text before any request starts.
            fragment.dialogTitle.text = fragment.getString(R.string.deleting)
            if (StoragePaths.isScopedStorage()) {
                if (fragment.isDeleteChecked) {
                    // pendingItems is cleared before filling, so only this batch is handed to the
                    // request.
                    fragment.pendingItems.clear()
                    fragment.pendingItems.addAll(items)
                    fragment.requestTrash(fragment.toUriList(fragment.pendingItems))
                } else {
                    fragment.pendingItems.clear()
                    fragment.pendingItems.addAll(items)
                    fragment.requestDelete(fragment.toUriList(fragment.pendingItems), 16)
                }
            } else if (fragment.isDeleteChecked) {
                // Without scoped storage the view model acts on the items directly, with no system
                // request.
                fragment.mediaViewModel.deleteItems(items)
            } else {
                fragment.mediaViewModel.trashItems(items)
            }
        }
    }

    private class PopupMenuItemClickListener(
        private val context: Context,
        private val fragment: BaseMediaFragment,
        private val anchorView: View
    ) :
        PopupMenu.OnMenuItemClickListener {
        final override fun onMenuItemClick(item: MenuItem): Boolean {
            val itemId = item.itemId
            // Move and copy both open the album picker. Results come back with request codes 3 and
            // 6.
            if (itemId == R.id.action_move) {
                val fragment = fragment
                val context = fragment.context
                val intent = Intent(
                    context,
                    CGalleryPickerActivity::class.java
                )
                intent.action = "cgallery.intent.action.ALBUM-PICK"
                intent.putExtras(Bundle().apply {
                    // The movies folder is offered only when no image is in the selection.
                    putBoolean("key-support-movies-dir", !fragment.hasSelectedImage)
                })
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
                val getIsDarkTheme3 = fragment.isDarkTheme
                val themeResources = if (getIsDarkTheme3) R.color.dialog_content_dark else R.color.dialog_content_light
                textColor = ContextCompat.getColor(context, themeResources)
                val content = view.findViewById<AppCompatTextView>(R.id.content)
                content.setTextColor(textColor)
                // Under scoped storage with no private password yet, the dialog asks the user to
                // set one first.
                if (StoragePaths.isScopedStorage() && SettingsManager.getInstance(anchorView.context).getPrivatePassword() == null) {
                    content.setText(R.string.set_password_message)
                    title.setText(R.string.set_password_title)
                    val drawable = ContextCompat.getDrawable(context, R.drawable.ic_dialog_tips)
                    if (drawable != null) {
                        // setCompoundDrawables draws with the drawable's own bounds, so they must
                        // be set, here to 52 px square.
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
                        // With a password, selected items are verified and moved. Without one, a
                        // PinFragment is added to create it, but only in an AppCompatActivity. A
                        // detached fragment does nothing.
                        if (SettingsManager.getInstance(activity.applicationContext).getPrivatePassword() != null) {
                            fragment.mediaViewModel
                                .verifyPrivateItems(fragment.selectedMediaItems, fragment)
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
                        // Clears the window background so only the themed background of the
                        // inflated view is drawn.
                        decorView.setBackgroundResource(0)
                    }
                }
            }
            // Returns false for every menu item.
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
