/*
 * Runs a PIN keypad inside a fragment. PinAdapter reports each digit to onDigit, which fills
 * entered and hands a full PIN to onComplete. onComplete either checks it against the stored PIN
 * or, when none is stored, runs a create-then-confirm pass through firstEntry. update redraws the
 * title and dots after every change. The stored PIN and the PIN length come from the host activity
 * when it implements PinViewCallback, otherwise from AppPreferences and PinModeUtils. The callback
 * and the base fragment are optional, and onSuccess skips whichever was not set.
 */
package com.fenvaro.pinview.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.prefs.AppPreferences
import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment
import com.fenvaro.pinview.PinModeUtils
import com.fenvaro.pinview.PinViewCallback
import com.fenvaro.pinview.pin.PinAdapter
import com.fenvaro.pinview.pin.PinStyle
import sweet.selfie.beauty.camera.R

/**
 * PIN screen of the private album. With no PIN stored it asks for a new one twice, otherwise it
 * checks the entered PIN. On success the callback is told, the media picked on the base fragment
 * (if any) move to the private album, and the screen closes.
 */
class PinFragment : Fragment() {

    interface Callback {
        fun onPinSuccess()
    }

    companion object {
        fun newInstance(createIfMissing: Boolean): PinFragment = PinFragment().apply {
            arguments = Bundle().apply { putBoolean("key-create-if-missing", createIfMissing) }
        }
    }

    private var callback: Callback? = null
    private var baseFragment: BaseMediaFragment<*>? = null
    private val entered = StringBuilder()
    /**
     * The first of the two entries while a PIN is being created; null means the next full entry is
     * the first one. It is only consulted while no PIN is stored.
     */
    private var firstEntry: String? = null
    private var pinLength = PinModeUtils.DEFAULT_PIN_LENGTH
    private lateinit var titleView: TextView
    private lateinit var dotsView: TextView

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun setBaseFragment(fragment: BaseMediaFragment<*>) {
        baseFragment = fragment
    }

    /**
     * The host activity wins over preferences. A null result means no PIN exists yet, and that
     * alone switches the screen into create mode.
     */
    private fun storedValue(): String? {
        val host = activity
        return if (host is PinViewCallback) host.storedValue
        else AppPreferences.Companion.getInstance(requireContext()).privatePassword
    }

    private fun store(pin: String) {
        val host = activity
        if (host is PinViewCallback) host.setStoredValue(pin)
        else AppPreferences.Companion.getInstance(requireContext()).setPrivatePassword(pin)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_pin, container, false)
        titleView = view.findViewById(R.id.pin_title)
        dotsView = view.findViewById(R.id.pin_dots)
        val host = activity
        // Read once when the view is made; onDigit and update both rely on it afterwards.
        pinLength = if (host is PinViewCallback) host.pinMode else PinModeUtils.getPinMode(requireContext())
        val adapter = PinAdapter(requireContext())
        val keySize = resources.getDimensionPixelSize(R.dimen.pin_key_size)
        // The key text is a third of the key size and the action key half of it, e.g. a 90 px key
        // gives text size 30f and a 45 px action key.
        adapter.setPinStyle(PinStyle(keySize, keySize / 3f, keySize / 2))
        adapter.setPinLength(pinLength)
        adapter.setDigitListener { digit -> onDigit(digit) }
        adapter.setClickListener(object : PinAdapter.PinClickListener {
            override fun onActionClick() {
                // On an empty entry the delete key changes nothing but still redraws.
                if (entered.isNotEmpty()) entered.setLength(entered.length - 1)
                update()
            }

            override fun onActionLongClick() {
                entered.setLength(0)
                update()
            }
        })
        val keypad = view.findViewById<RecyclerView>(R.id.pin_keypad)
        keypad.layoutManager = GridLayoutManager(requireContext(), 3)
        keypad.adapter = adapter
        // the screen covers the one below; touches must not fall through
        view.setOnClickListener { }
        update()
        return view
    }

    /**
     * Picks the title as follows: a stored PIN asks for entry, none with no first entry asks to
     * create, and otherwise it asks to confirm. The dots show filled then empty marks, e.g. 1 of 4
     * digits gives "●○○○".
     */
    private fun update() {
        titleView.setText(
            when {
                storedValue() != null -> R.string.pin_enter
                firstEntry == null -> R.string.pin_create
                else -> R.string.pin_confirm
            }
        )
        dotsView.text = "●".repeat(entered.length) + "○".repeat(pinLength - entered.length)
    }

    private fun onDigit(digit: Int) {
        // Extra digits beyond pinLength are dropped.
        if (entered.length >= pinLength) return
        entered.append(digit)
        // onComplete clears entered before update runs, so the dots show empty again after every
        // full entry.
        if (entered.length == pinLength) onComplete(entered.toString())
        update()
    }

    private fun onComplete(pin: String) {
        entered.setLength(0)
        val stored = storedValue()
        when {
            // A wrong PIN only shows an error and leaves the screen open for another try. In
            // create mode a mismatch clears firstEntry, so the user starts over from the first
            // entry.
            stored != null -> if (stored == pin) onSuccess() else dotsView.setError(getString(R.string.pin_wrong))
            // The first full entry is kept; the next update turns the title to confirm.
            firstEntry == null -> firstEntry = pin
            firstEntry == pin -> {
                store(pin)
                onSuccess()
            }
            else -> {
                firstEntry = null
                titleView.setError(getString(R.string.pin_wrong))
            }
        }
    }

    private fun onSuccess() {
        callback?.onPinSuccess()
        // The base fragment's selected media go to the private album, with the fragment itself
        // passed along.
        baseFragment?.let { it.mediaViewModel.moveToPrivate(it.getSelectedMediaItems(), it) }
        // The fragment removes itself from its parent's manager; commit schedules the removal
        // rather than running it at once.
        parentFragmentManager.beginTransaction().remove(this).commit()
    }
}
