/*
 * Shows the settings screen: it reads stored choices from AppPreferences, styles every row for
 * night or day mode, and sends row clicks to dialogs, helpers or other activities. Choices made in
 * the dialogs come back through the SettingListener and OnSettingsConfirmListener callbacks, which
 * refresh the row labels. For the theme and screen flip rows, those callbacks also apply the
 * change to the host activity. The preferences are fetched in onAttach, which must run before
 * onViewCreated reads them, and the text view fields are only usable once onViewCreated has
 * assigned them.
 */
package com.fenvaro.photos.gallery.ui.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.fenvaro.photos.gallery.R
import app.orientation.BaseGalleryActivity
import app.util.ThemeManager
import com.fenvaro.photos.gallery.common.widget.slider.SlideShowSettingDialog
import com.fenvaro.photos.gallery.common.widget.slider.SlideShowSettings
import app.prefs.AppPreferences
import net.fenvaro.android.xmlparser.PrivacyActivity
import net.fenvaro.android.xmlparser.PromotionHelper
import net.fenvaro.android.xmlparser.ads.AdHelper
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity
import net.fenvaro.android.xmlparser.config.GiftConfig
import net.fenvaro.android.xmlparser.promotion.RateHelper
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

open class SettingsFragment : Fragment(), View.OnClickListener,
    SettingListener, SlideShowSettingDialog.OnSettingsConfirmListener {
    /**
     * Protected so that subclasses of this open class can reach the screen flip row, which
     * onViewCreated assigns.
     */
    protected lateinit var screenFlipLayout: ConstraintLayout
    private lateinit var sharedPref: AppPreferences
    /**
     * Last theme index seen, loaded from preferences in onViewCreated; onOptionChanged compares
     * against it so the activity is only recreated when the theme really differs.
     */
    private var themeIndex: Int = -1
    private lateinit var themeContent: AppCompatTextView
    private lateinit var screenFlipContent: AppCompatTextView
    /**
     * Built in onViewCreated only to read the stored interval and register this fragment as
     * listener; clicks on the slide show row build a separate dialog.
     */
    private lateinit var slideShowDialog: SlideShowSettingDialog
    private lateinit var slideShowContent: AppCompatTextView

    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fetched here because onAttach runs before onCreateView and onViewCreated, which read it;
        // touching the lateinit field earlier throws.
        sharedPref = AppPreferences.Companion.getInstance(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with the fragment's own inflater rather than the one passed in
        return layoutInflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val manager = ThemeManager.factory.getOrCreate(view.context)
        val isNightMode = manager.isNightMode()
        view.setBackgroundResource(if (isNightMode) R.color.settings_background_dark else R.color.settings_background_light)
        // Root clicks also reach onClick, which acts only on the row ids it checks for.
        view.setOnClickListener(this)
        // The gift cover is made visible only when gifts are enabled and the user is not ads-free;
        // otherwise it keeps its visibility from the layout.
        if (GiftConfig.isGiftEnabled() && !PromotionHelper.isAdsFree()) {
            val giftSwitchView = view.findViewById<GiftSwitchView>(R.id.ic_gift_cover)
            giftSwitchView.visibility = View.VISIBLE
            PromotionHelper.setupGiftView(
                activity,
                giftSwitchView
            )
            // Tied to the fragment's lifecycle, so the view can follow the fragment's lifecycle
            // events.
            giftSwitchView.attach(lifecycle)
        }
        val toolbar = view.findViewById<Toolbar>(R.id.setting_toolbar)
        // Navigation goes through the activity's back handling; if the fragment is detached,
        // activity is null and nothing happens.
        toolbar.setNavigationOnClickListener { _: View? ->
            val activity = activity
            activity?.onBackPressed()
        }
        toolbar.setNavigationIcon(if (isNightMode) R.drawable.ic_back_dark else R.drawable.ic_back_light)
        toolbar.setBackgroundResource(if (isNightMode) R.color.toolbar_background_dark else R.color.toolbar_background_light)
        screenFlipLayout = view.findViewById(R.id.setting_screen_flip_layout)
        screenFlipContent = view.findViewById(R.id.setting_screen_flip_content)
        // Only 0 and -1 change the label, so any other stored value leaves the layout's default
        // text.
        updateScreenFlipText((sharedPref.getScreenFlip()))
        view.findViewById<ConstraintLayout>(R.id.setting_theme_layout).setOnClickListener(this)
        view.findViewById<ConstraintLayout>(R.id.setting_ad_consent_layout).setOnClickListener(this)
        view.findViewById<ConstraintLayout>(R.id.setting_rate_layout).setOnClickListener(this)
        view.findViewById<ConstraintLayout>(R.id.setting_privacy_layout).setOnClickListener(this)
        view.findViewById<ConstraintLayout>(R.id.setting_update_layout).setOnClickListener(this)
        view.findViewById<ConstraintLayout>(R.id.setting_slide_show_layout).setOnClickListener(this)
        view.findViewById<ConstraintLayout>(R.id.setting_feedback_layout).setOnClickListener(this)
        screenFlipLayout.setOnClickListener(this)
        themeContent = view.findViewById(R.id.setting_theme_content)
        slideShowContent = view.findViewById(R.id.setting_slide_show_content)
        // Recorded before the label is set so that later theme callbacks have a baseline to
        // compare against.
        themeIndex = sharedPref.getTheme()
        updateThemeText(themeIndex)
        view.findViewById<AppCompatTextView>(R.id.setting_toolbar_title)
            .setTextColor(
                ContextCompat.getColor(
                    view.context,
                    if (isNightMode) R.color.toolbar_title_dark else R.color.toolbar_title_light
                )
            )
        val textColor = ContextCompat.getColor(
            view.context,
            if (isNightMode) R.color.settings_item_title_dark else R.color.settings_item_title_light
        )
        view.findViewById<AppCompatTextView>(R.id.setting_theme_title).setTextColor(textColor)
        view.findViewById<AppCompatTextView>(R.id.setting_ad_consent_title).setTextColor(textColor)
        view.findViewById<AppCompatTextView>(R.id.setting_rate_title).setTextColor(textColor)
        view.findViewById<AppCompatTextView>(R.id.setting_privacy_title).setTextColor(textColor)
        view.findViewById<AppCompatTextView>(R.id.setting_update_title).setTextColor(textColor)
        view.findViewById<AppCompatTextView>(R.id.setting_slide_show_title).setTextColor(textColor)
        view.findViewById<AppCompatTextView>(R.id.setting_feedback_title).setTextColor(textColor)
        view.findViewById<AppCompatTextView>(R.id.setting_screen_flip_title).setTextColor(textColor)
        val drawableRight = ContextCompat.getDrawable(
            view.context,
            if (isNightMode) R.drawable.ic_arrow_right_dark else R.drawable.ic_arrow_right_light
        )
        // setCompoundDrawablesRelative uses the drawable's existing bounds, so without these
        // bounds the arrow would be drawn at zero size; if the drawable is null, the rows get no
        // end icon.
        if (drawableRight != null) {
            drawableRight.setBounds(
                0, 0,
                drawableRight.intrinsicWidth,
                drawableRight.intrinsicHeight
            )
        }
        // One drawable instance is shared by all three rows, so the bounds set once above apply to
        // each of them.
        themeContent.setCompoundDrawablesRelative(null, null, drawableRight, null)
        slideShowContent.setCompoundDrawablesRelative(null, null, drawableRight, null)
        screenFlipContent.setCompoundDrawablesRelative(null, null, drawableRight, null)
        // For example, a stored interval of 3 makes the slide show row read "3s".
        slideShowDialog = SlideShowSettingDialog(view.context)
        slideShowDialog.setListener(this)
        slideShowContent.text = StringBuilder().append(
            slideShowDialog.getIntervalTime().toString()
        ).append("s").toString()
        val labelColor = ContextCompat.getColor(
            view.context,
            if (isNightMode) R.color.settings_item_content_dark else R.color.settings_item_content_light
        )
        screenFlipContent.setTextColor(labelColor)
        themeContent.setTextColor(labelColor)
        slideShowContent.setTextColor(labelColor)
    }

    /**
     * Dispatches on the clicked view's id; most branches check that activity or context is
     * non-null first, because the fragment may already be detached.
     */
    override fun onClick(v: View?) {
        val integer = v?.id
        if (integer == R.id.setting_ad_consent_layout) {
            val activity = activity
            if (activity != null) {
                // The consent form is requested with a null second argument.
                AdHelper.getInstance().showConsentForm(activity, null)
            }
        } else if (integer == R.id.setting_rate_layout) {
            val activity = activity
            if (activity != null) {
                RateHelper.showRateDialog(activity)
            }
        } else if (integer == R.id.setting_privacy_layout) {
            val context = context
            if (context != null) {
                PrivacyActivity.start(context, null, true)
            }
        } else if (integer == R.id.setting_update_layout) {
            val activity = activity
            if (activity != null) {
                PromotionHelper.checkUpdate(activity)
            }
        } else if (integer == R.id.setting_theme_layout) {
            val context = context
            if (context != null) {
                // 0 selects the theme option list
                val settingDialog = SettingDialog(
                    context,
                    0,
                    sharedPref, this
                )
                settingDialog.show()
            }
        } else if (integer == R.id.setting_slide_show_layout) {
            val context = context
            // A fresh dialog is built on each click with this fragment as listener, so confirming
            // it calls onConfirm below.
            val slideshowDialog = SlideShowSettingDialog(context)
            slideshowDialog.setListener(this)
            slideshowDialog.show()
        } else if (integer == R.id.setting_feedback_layout) {
            val context = context
            if (context != null) {
                val manager = ThemeManager.factory.getOrCreate(
                    context
                )
                // Passes 2 when night mode is on and 1 otherwise.
                FeedbackActivity.start(
                    context,
                    if (manager.isNightMode()) 2 else 1
                )
            }
        } else if (integer == R.id.setting_screen_flip_layout) {
            val context = context
            if (context != null) {
                // 1 selects the screen flip option list
                val screenFlipSettingDialog = SettingDialog(
                    context,
                    1,
                    sharedPref, this
                )
                screenFlipSettingDialog.show()
            }
        }
    }

    /**
     * Maps 0 to light, 1 to dark and -1 to follow system; any other index leaves the previous
     * text.
     */
    private fun updateThemeText(index: Int) {
        when (index) {
            0 -> {
                themeContent.setText(R.string.theme_light)
            }

            1 -> {
                themeContent.setText(R.string.theme_dark)
            }

            -1 -> {
                themeContent.setText(R.string.follow_system)
            }
        }
    }

    /**
     * Maps 0 to off and -1 to follow system; any other value, such as 1, leaves the previous text
     * in place.
     */
    private fun updateScreenFlipText(index: Int) {
        when (index) {
            0 -> {
                screenFlipContent.setText(R.string.screen_flip_off)
            }

            -1 -> {
                screenFlipContent.setText(R.string.follow_system)
            }
        }
    }

    /**
     * The index given here comes from the screen flip dialog, opened with option list 1, despite
     * the callback's name. The label is updated first and then the activity applies the flip, but
     * only if it is a BaseGalleryActivity.
     */
    override fun onSortChanged(index: Int) {
        updateScreenFlipText(index)
        val activity = activity
        if (activity is BaseGalleryActivity) {
            // setOrientationMode receives the same index that was just shown on the label.
            activity.setOrientationMode(index)
        }
    }

    /**
     * The label always follows the chosen index. The theme is only applied when isConfirm is false
     * and the index differs from themeIndex. For example, with themeIndex 0, a call with (1,
     * false) applies night mode 1 and recreates the activity, while (1, true) only updates the
     * label and themeIndex.
     */
    override fun onOptionChanged(index: Int, isConfirm: Boolean) {
        updateThemeText(index)
        if (!isConfirm) {
            if (themeIndex != index) {
                // requireContext throws if the fragment is no longer attached when this callback
                // runs.
                ThemeManager.factory.getOrCreate(requireContext()).applyNightMode(index)
                val activity = activity
                // The activity is recreated so that the new night mode takes effect; if the
                // fragment is detached, activity is null and this is skipped.
                activity?.recreate()
            }
        }
        // Stored after the comparison so that a repeated callback with the same index does not
        // recreate the activity again.
        themeIndex = index
    }

    /**
     * Called by a slide show dialog after the user confirms; it rewrites the label in the same
     * "<interval>s" form that onViewCreated uses.
     */
    override fun onConfirm(settings: SlideShowSettings) {
        slideShowContent.text = StringBuilder().append(
            settings.getIntervalTime().toString()
        ).append("s").toString()
    }
}
