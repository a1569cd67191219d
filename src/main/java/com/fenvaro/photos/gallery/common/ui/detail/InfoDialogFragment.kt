/*
 * Shows a bottom-anchored dialog for editing a media item's label, prefilled with the item's
 * description, and saves the trimmed text through the activity-scoped HomeViewModel. The item
 * travels in the arguments under "args-items" and is read back in onCreate. The view is inflated
 * and themed for night or day in onCreateView, then focused and filled in onViewCreated. The
 * fragment is its own click listener for the done and cancel icons and its own TextWatcher for the
 * length warning. A listener set through setOnLabelSelectedListener is told the saved label.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.gallery.common.core.ui.R
import app.util.ThemeManager
import app.gallery.picker.viewmodel.HomeViewModel
import com.fenvaro.photos.gallery.data.bean.MediaItem

class InfoDialogFragment : DialogFragment(), View.OnClickListener, TextWatcher {

    companion object {
        fun newInstance(mediaItem: MediaItem): InfoDialogFragment {
            return InfoDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("args-items", mediaItem)
                }
            }
        }
    }

    interface InfoListener {
        fun onLabelSelected(label: String)
    }

    private val viewModel by activityViewModels<HomeViewModel>()
    private var mediaItem: MediaItem? = null
    /**
     * Held only in this field, not in the arguments, so it stays null unless the setter is called
     * on this instance.
     */
    private var listener: InfoListener? = null
    /**
     * Assigned in onCreateView; onViewCreated and the click handler depend on that having run
     * first.
     */
    private lateinit var mInput: AppCompatEditText

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the dialog exists, so the window attributes apply to it.
        setDialogWindowLayout()
    }

    // Full-width dialog anchored to the bottom of the screen
    private fun setDialogWindowLayout() {
        dialog?.window?.let {
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes?.gravity = Gravity.BOTTOM
        }
    }

    fun setOnLabelSelectedListener(listener: InfoListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mediaItem = it.getParcelable("args-items")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.gallery_layout_info_dialog, container, false)
        mInput = view.findViewById(R.id.detail_add_label_input)
        mInput.addTextChangedListener(this)

        view.findViewById<AppCompatImageView>(R.id.gallery_iv_done).also {
            it.setOnClickListener(this)
        }
        view.findViewById<AppCompatImageView>(R.id.gallery_iv_cancel).also {
            it.setOnClickListener(this)
        }

        // A single night-mode lookup drives every themed icon, background and text color below.
        ThemeManager.factory.getOrCreate(view.context).isNightMode.also { isNightMode ->
            view.findViewById<AppCompatImageView>(R.id.gallery_iv_done).setImageResource(
                if (isNightMode) {
                    R.mipmap.gallery_ic_confirm_night
                } else R.mipmap.gallery_ic_confirm_light
            )

            view.findViewById<AppCompatImageView>(R.id.gallery_iv_cancel).setImageResource(
                if (isNightMode) {
                    R.mipmap.gallery_ic_rv_cancel
                } else R.mipmap.gallery_ic_cancel
            )

            view.findViewById<View>(R.id.gallery_container).setBackgroundResource(
                if (isNightMode) R.color.gallery_dialog_bg_night else
                    android.R.color.white
            )

            mInput.setBackgroundResource(
                if (isNightMode) R.drawable.gallery_bg_info_night else R.drawable.gallery_bg_info_light
            )

            mInput.setTextColor(
                ContextCompat.getColor(
                    view.context,
                    if (isNightMode) {
                        R.color.gallery_text_night
                    } else R.color.gallery_text_light
                )
            )
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mInput.requestFocus()
        val inputMethodManager =
            mInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Posting waits until the view is attached before asking for the keyboard.
        mInput.post {
            inputMethodManager.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT)
        }
        mediaItem?.let {
            if (!TextUtils.isEmpty(it.description)) {
                mInput.setText(it.description)
                // Places the cursor after the prefilled text, for example at 5 for "beach".
                mInput.setSelection(it.description!!.length)
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.gallery_iv_cancel -> {
                dismiss()
            }
            R.id.gallery_iv_done -> {
                // Dismisses first, then saves; a null item skips saving. The text is trimmed, so "
                // trip " is saved as "trip", and text that trims to empty is still passed on as an
                // empty label.
                dismiss()
                mediaItem?.let { item ->
                    mInput.text?.toString()?.trim()?.let { label ->
                        viewModel.addLabel(item, label)
                        listener?.onLabelSelected(label)
                    }
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        context?.let { context ->
            s?.let {
                // This only warns and caps nothing, so the toast shows at 100 characters and again
                // on every later edit while the text stays at 100 or more.
                if (it.length >= 100) {
                    Toast.makeText(
                        context, R.string.gallery_label_length_tip,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

}
