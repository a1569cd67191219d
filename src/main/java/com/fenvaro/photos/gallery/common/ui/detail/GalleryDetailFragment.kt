/*
 * Shows the detail screen's confirmation dialogs for delete, recover, decrypt and rename, and
 * passes each confirmed choice to the activity-scoped HomeViewModel or to the fragment's own
 * methods. Each action builds a CenteredDialog themed by night mode, inflates a layout, and wires
 * small listener classes that hold the dialog and the fragment. It then shows the dialog through
 * showDialog. The delete dialog shares a Ref.BooleanRef between its checkbox listener and its
 * confirm listener, so confirming reads the latest checkbox state. Rename stores the item, the new
 * name and the full target path on the fragment, then either renames at once or first asks for
 * write access.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.gallery.picker.viewmodel.HomeViewModel
import app.storage.util.StoragePaths
import app.util.ThemeManager
import app.gallery.common.core.ui.R
import com.fenvaro.photos.gallery.common.widget.CenteredDialog
import com.fenvaro.photos.gallery.data.bean.MediaItem
import kotlin.jvm.internal.Ref
import org.apache.commons.io.FilenameUtils
import java.io.File

class GalleryDetailFragment : BaseDetailFragment() {

    companion object {
        /**
         * Packs the Uri under "uri" and the extra bundle under "args"; both may be null and are
         * stored as given.
         */
        fun newInstance(uri: Uri?, args: Bundle?): GalleryDetailFragment {
            return GalleryDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("uri", uri)
                    putBundle("args", args)
                }
            }
        }
    }

    /**
     * Both providers read from the host activity, so this is the activity-scoped view model shared
     * with anything else using the activity's store, not a per-fragment instance.
     */
    private val viewModel: HomeViewModel by createViewModelLazy(
        HomeViewModel::class, FragmentViewModelStoreProvider(this), factoryProducer = FragmentViewModelFactoryProvider(this)
    )

    override fun requireViewModel(): HomeViewModel = viewModel

    /**
     * Read each time a dialog is built, so a theme change applies to the next dialog without
     * recreating the fragment.
     */
    private val isNightMode: Boolean
        get() = ThemeManager.factory.getOrCreate(requireContext()).isNightMode

    private fun newDialog(): CenteredDialog =
        CenteredDialog(requireContext(), if (isNightMode) R.style.dialog_dark else R.style.dialog_light)

    /**
     * Clearing the decor view background after show, once the window exists, leaves only the
     * inflated layout's own background visible around the content.
     */
    private fun showDialog(dialog: CenteredDialog, view: View) {
        dialog.setContentView(view)
        dialog.show()
        dialog.window?.decorView?.setBackgroundResource(0)
    }

    /** Delete asks whether the item goes to the trash (checked) or is deleted for good. */
    override fun onDelete() {
        val dialog = newDialog()
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.detail_dialog_delete, null)
        // The ref is the one piece of state both listeners share; seeding it from the checkbox
        // keeps the layout's default when the user confirms without touching the box.
        val checked = Ref.BooleanRef()
        val checkBox = view.findViewById<CheckBox>(R.id.delete_checkbox)
        checked.element = checkBox.isChecked
        checkBox.setOnCheckedChangeListener(CheckedChangeListener(checked))
        // The confirm listener reads the ref at click time, not at setup, so a toggle made just
        // before confirming is honored.
        view.findViewById<View>(R.id.confirm).setOnClickListener(DismissAndRemoveClickListener(dialog, checked, this))
        view.findViewById<View>(R.id.cancel).setOnClickListener(DismissClickListener(dialog))
        showDialog(dialog, view)
    }

    /** Recover brings an item of the recycle bin back. */
    override fun onRecover() {
        val dialog = newDialog()
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.cgallery_confirm_dialog, null)
        view.findViewById<AppCompatTextView>(R.id.title).setText(R.string.cgallery_action_recover)
        // On confirm the current item is restored through the view model and then passed to
        // onItemRemoved; with no current item the click only dismisses.
        view.findViewById<View>(R.id.confirm).setOnClickListener(DismissAndMoveClickListener(dialog, this))
        view.findViewById<View>(R.id.cancel).setOnClickListener(DismissClickListener2(dialog))
        showDialog(dialog, view)
    }

    /** Decrypt moves a private item back to its album. */
    override fun onDecrypt() {
        val dialog = newDialog()
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.cgallery_confirm_dialog, null)
        view.findViewById<AppCompatTextView>(R.id.title).setText(R.string.cgallery_action_decrypt)
        // Unlike recover, this confirm only calls restoreFromPrivateAlbum, with the fragment as
        // its last argument, and does not call onItemRemoved here.
        view.findViewById<View>(R.id.confirm).setOnClickListener(DismissAndAddToAlbumClickListener(dialog, this))
        view.findViewById<View>(R.id.cancel).setOnClickListener(DismissClickListener3(dialog))
        showDialog(dialog, view)
    }

    /** Rename asks for a new file name; the extension is kept. */
    override fun onRename() {
        // Without a current item no dialog opens at all.
        val item = currentMediaItem ?: return
        val dialog = newDialog()
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_rename_layout, null)
        val input = view.findViewById<AppCompatEditText>(R.id.cgallery_dialog_rename_edit)
        val clearButton = view.findViewById<AppCompatImageView>(R.id.cgallery_input_name_delete)
        val hintText = view.findViewById<AppCompatTextView>(R.id.cgallery_dialog_rename_tips)
        // Only the base name is prefilled, for example "IMG_1" from "IMG_1.jpg"; a null display
        // name leaves the field empty.
        item.displayName?.let { input.setText(FilenameUtils.getBaseName(it)) }
        input.addTextChangedListener(ClearButtonTextWatcher(clearButton, hintText))
        clearButton.setOnClickListener(ClearInputClickListener(input, clearButton, hintText))
        view.findViewById<View>(R.id.cgallery_input_name_confirm)
            .setOnClickListener(RenameClickListener(input, item, dialog, requireContext(), this))
        view.findViewById<View>(R.id.cgallery_input_name_cancel).setOnClickListener(DismissClickListener4(dialog))
        showDialog(dialog, view)
    }

    /**
     * Returning the activity's store rather than the fragment's is what makes the view model
     * activity-scoped.
     */
    class FragmentViewModelStoreProvider(
        private val fragment: Fragment
    ) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
    }

    class FragmentViewModelFactoryProvider(
        private val fragment: Fragment
    ) : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory =
            fragment.requireActivity().defaultViewModelProviderFactory
    }

    /**
     * Copies each toggle into the shared ref that the delete confirm reads.
     */
    private class CheckedChangeListener(
        private val checked: Ref.BooleanRef
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            checked.element = isChecked
        }
    }
    private class DismissClickListener(
        private val dialog: CenteredDialog
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }
    private class DismissClickListener2(
        private val dialog: CenteredDialog
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }
    private class DismissAndRemoveClickListener(
        private val dialog: CenteredDialog,
        private val isChecked: Ref.BooleanRef,
        private val fragment: GalleryDetailFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
            // Passes the checkbox state held in the shared ref at the moment of the click.
            fragment.deleteCurrent(isChecked.element)
        }
    }
    private class DismissAndMoveClickListener(
        private val dialog: CenteredDialog,
        private val fragment: GalleryDetailFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
            // Reads currentMediaItem at click time, so the item shown when confirm is pressed is
            // the one restored.
            fragment.currentMediaItem?.let {
                fragment.requireViewModel().restoreFromRecyclerBin(mutableListOf(it))
                fragment.onItemRemoved(it)
            }
        }
    }
    private class DismissClickListener3(
        private val dialog: CenteredDialog
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }
    private class DismissAndAddToAlbumClickListener(
        private val dialog: CenteredDialog,
        private val fragment: GalleryDetailFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
            fragment.currentMediaItem?.let {
                fragment.requireViewModel().restoreFromPrivateAlbum(mutableListOf(it), fragment)
            }
        }
    }

    private class DismissClickListener4(
        private val dialog: CenteredDialog
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()

        }
    }

    private class RenameClickListener(
        private val input: AppCompatEditText,
        private val item: MediaItem,
        private val dialog: CenteredDialog,
        private val context: Context,
        private val fragment: GalleryDetailFragment
    ) : View.OnClickListener {
        /**
         * When the editor text is null, everything is skipped, including the dismiss; otherwise
         * the dialog closes after every outcome, even after a duplicate-name or empty-name toast.
         */
        override fun onClick(v: View?) {
            // Regex.matches needs the whole string to match, so "   " is rejected while " a"
            // passes; the name is written to pendingName before it is checked, so a rejected name
            // still overwrites it.
            input.text?.toString()?.let { name ->
                fragment.pendingName = name
                // Empty names and names made only of whitespace are rejected
                if (!TextUtils.isEmpty(fragment.pendingName)
                    && !Regex("^\\s{1,}").matches(fragment.pendingName!!)
                ) {
                    // The original extension is appended, so "holiday" with display name
                    // "IMG_1.jpg" becomes "holiday.jpg"; with no display name or no extension the
                    // name is used as typed.
                    item.displayName?.let {
                        val extension = FilenameUtils.getExtension(it)
                        if (!extension.isNullOrEmpty()) fragment.pendingName = fragment.pendingName + "." + extension
                    }

                    // With a null file path nothing is renamed and no message is shown.
                    item.filePath?.let {
                        // getFullPath keeps the trailing separator, so "/sdcard/DCIM/IMG_1.jpg"
                        // plus "holiday.jpg" gives "/sdcard/DCIM/holiday.jpg".
                        fragment.pendingPath = FilenameUtils.getFullPath(it) + fragment.pendingName
                        // Any existing file at the exact target path blocks the rename, including
                        // when the new name equals the current one, since that path is the file
                        // itself.
                        if (File(fragment.pendingPath!!).exists()) {
                            Toast.makeText(
                                context, R.string.gallery_duplicate_file_name, Toast.LENGTH_LONG
                            ).show()
                        } else if (StoragePaths.isScopedStorage()) {
                            // On scoped storage a write request goes out first. The item, pendingName
                            // and pendingPath are stored on the fragment, so they outlive this click.
                            fragment.pendingItems.clear()
                            // Only this one item is left pending; earlier entries are cleared
                            // first.
                            fragment.pendingItems.add(item)
                            // The write request carries request code 17 and the item's Uri list;
                            // the rename itself is not started here.
                            fragment.requestWrite(
                                fragment.getUriListFor(arrayListOf(item)),
                                17
                            )
                        } else {
                            // Without scoped storage the view model renames at once, using the
                            // name and path just stored on the fragment.
                            fragment.requireViewModel().renameItem(
                                item,
                                fragment.pendingName!!,
                                fragment.pendingPath!!,
                                fragment
                            )
                        }
                    }
                } else {
                    Toast.makeText(
                        context, R.string.gallery_not_empty, Toast.LENGTH_LONG
                    ).show()
                }
                dialog.dismiss()
            }
        }
    }

    private class ClearInputClickListener(
        private val input: AppCompatEditText,
        private val clearButton: AppCompatImageView,
        private val hintText: AppCompatTextView
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // setText(null) also fires the text watcher with empty text, which disables the hint
            // as well.
            input.setText(null)
            clearButton.visibility = View.GONE
            hintText.visibility = View.GONE
        }
    }

    /**
     * Ties the clear button and hint to whether the field has text; only onTextChanged acts, and
     * the other two callbacks are required by TextWatcher and do nothing.
     */
    class ClearButtonTextWatcher(
        private val clearButton: AppCompatImageView,
        private val hintText: AppCompatTextView
    ) : TextWatcher {

        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // This toggles only the hint's enabled state; its visibility changes only in
            // ClearInputClickListener.
            if (s.isNotEmpty()) {
                clearButton.visibility = View.VISIBLE
                hintText.isEnabled = true
            } else {
                clearButton.visibility = View.GONE
                hintText.isEnabled = false
            }
        }

    }

}
