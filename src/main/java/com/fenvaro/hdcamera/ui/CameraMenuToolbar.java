/*
 * Drives the camera screen's top toolbar. Once inflated, it binds its child views, wires click and
 * radio-group listeners, and restores the grid, touch, preview and countdown states from the
 * shared CameraPreferences. Taps either update preferences directly (flash mode, countdown
 * seconds, the on/off more-options) or are passed on through ToolbarCallback. Two panels, the
 * countdown radio group and the more-options view, are opened and closed here, and showMainMenu is
 * the common path that closes the countdown group and fades the main row back in. View fields are
 * assigned only in onFinishInflate, and flash cycling does nothing until setCameraCapabilities
 * fills the supported modes.
 */
package com.fenvaro.hdcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvaro.hdcamera.CameraPreferences;
import com.fenvaro.lib.cameracompat.CameraCapabilities;
import com.fenvaro.lib.cameracompat.util.CameraFileNames;

import java.util.ArrayList;
import java.util.List;

import sweet.selfie.beauty.camera.R;

/**
 * Click button events and slide out/fade in animation.
 */
public final class CameraMenuToolbar extends ConstraintLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {


    /**
     * Replaces any earlier callback; passing null turns off the home, settings, ad, grid and
     * camera-switch callbacks, since every call site checks for null.
     */
    public void setCallback(ToolbarCallback callback) {
        this.callback = callback;
    }

    private ToolbarCallback callback;

    /**
     * Shared settings store, taken from CameraPreferences.getInstance in every constructor before
     * any view is bound, so onFinishInflate can read it.
     */
    private CameraPreferences preferences;

    // 3/6/9 count down setting dialog.
    private RadioGroup countdownRadioGroup;
    private RadioButton countdownCloseButton;

    // Main menu bar, includes Flash, Countdown selection.
    private LinearLayout mainCategory;

    private ImageButton homeButton;
    private ImageButton flashButton;
    private ImageButton moreButton;
    private ImageButton countdownButton;
    private ImageButton cameraSwitchButton;

    /**
     * Flash modes the flash button steps through, in the order the capabilities report them.
     * setCameraCapabilities rebuilds it to hold only TORCH and OFF, and it is empty until then.
     */
    private List<CameraCapabilities.FlashMode> cameraFlashModes = new ArrayList<>();

    private ConstraintLayout topMoreView;
    private AppCompatImageView gridOption;
    private AppCompatImageView touchOption;
    private AppCompatImageView previewOption;
    private AppCompatImageView settingOption;
    private AppCompatImageView adOption;

    /**
     * Handles taps on the more-options panel. Grid, touch and HD preview are toggles: each reads
     * its stored flag, inverts it, marks the view selected to match and writes the new flag back.
     * Settings and ad only forward to the callback.
     */
    class MoreOptionsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.more_ad:
                    if (callback != null) {
                        callback.onAdClicked();
                    }
                    break;
                case R.id.more_grid:
                    // Grid is the only toggle that notifies the callback, and it does so after the
                    // new value is stored, so a listener reading pref_grid sees the new state.
                    boolean isOpen = preferences.getBoolean("pref_grid",false);
                    gridOption.setSelected(!isOpen);
                    preferences.putBoolean("pref_grid",!isOpen);
                    if (callback != null) {
                        callback.onGridChanged();
                    }
                    break;
                case R.id.more_setting:
                    if (callback != null) {
                        callback.onSettingsClicked();
                    }
                    break;
                case R.id.more_touch:
                    isOpen = preferences.getBoolean("pref_touch",false);
                    touchOption.setSelected(!isOpen);
                    preferences.putBoolean("pref_touch",!isOpen);
                    break;
                case R.id.more_hd_preview:
                    // Preview defaults to true, unlike grid and touch, so with no stored value the
                    // first tap turns it off. syncMoreOptions and onFinishInflate use the same
                    // default, so the selected state stays consistent.
                    isOpen = preferences.getBoolean("pref_preview",true);
                    previewOption.setSelected(!isOpen);
                    preferences.putBoolean("pref_preview",!isOpen);
                    break;
            }
        }
    }

    public CameraMenuToolbar(Context context) {
        super(context);
        initPreferences(context);
    }

    public CameraMenuToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPreferences(context);
    }

    public CameraMenuToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPreferences(context);
    }

    private void showCountdownOptions() {
        countdownRadioGroup.setVisibility(VISIBLE);
        fadeIn(countdownRadioGroup);
    }

    private void initPreferences(Context context) {
        preferences = CameraPreferences.getInstance(context);
    }

    /**
     * Maps a countdown length to its button icon. Only 3, 6 and 9 have their own icons; any other
     * value, including the 0 stored when no option is chosen, shows the plain icon.
     */
    private void setCountdownBtn(int countdownTime) {
        switch (countdownTime) {
            case 3:
                countdownButton.setImageResource(R.mipmap.home_ic_delayed_photograph_3_on);
                break;
            case 6:
                countdownButton.setImageResource(R.mipmap.home_ic_delayed_photograph_6_on);
                break;
            case 9:
                countdownButton.setImageResource(R.mipmap.home_ic_delayed_photograph_9_on);
                break;
            default:
                countdownButton.setImageResource(R.mipmap.home_ic_delayed_photograph);
        }
    }

    /**
     * Fade in animation, duration: 500ms.
     *
     * @param container View which need execute animation.
     */
    public void fadeIn(View container) {
        // Opacity goes from fully transparent to fully opaque over 500 ms; the caller sets
        // visibility itself.
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setDuration(500);
        container.startAnimation(anim);
    }

    /**
     * Slide out animation, duration: 500ms.
     *
     * @param container View which need execute animation.
     */
    public void slideOut(View container) {
        // Moves the view up from its position by its own full height (toY is -1.0 of its size)
        // over 500 ms. The caller sets it GONE right after starting the animation.
        TranslateAnimation slideOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        slideOut.setDuration(500);
        container.startAnimation(slideOut);
    }

    /**
     * Hides the count down options
     */
    public void hideCountdownOptions() {
        if (countdownRadioGroup.getVisibility() == View.VISIBLE) {
            countdownRadioGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Show main menu.
     */
    public void showMainMenu() {
        if (countdownRadioGroup.getVisibility() == View.VISIBLE) {
            countdownRadioGroup.setVisibility(View.GONE);
        }
        // The main row is faded in only when it was GONE, so calling this while it is already
        // showing starts no animation.
        if (mainCategory.getVisibility() == View.GONE) {
            fadeIn(mainCategory);
            mainCategory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-reads the grid, touch and preview flags and marks each option selected to match, using
     * the same defaults as the toggle handler.
     */
    public void syncMoreOptions(){
        boolean isOpen = preferences.getBoolean("pref_grid",false);
        gridOption.setSelected(isOpen);
        isOpen = preferences.getBoolean("pref_touch",false);
        touchOption.setSelected(isOpen);
        isOpen = preferences.getBoolean("pref_preview",true);
        previewOption.setSelected(isOpen);
    }

    /**
     * Close top panel.
     *
     * @return true if a panel was closed.
     */
    public boolean closeTopPanel() {
        // Closes at most one panel per call, the countdown group first. For example, with both
        // panels open, the first call closes the countdown group, the second closes the
        // more-options view, and a third returns false.
        if (countdownRadioGroup.getVisibility() == View.VISIBLE) {
            showMainMenu();
            return true;
        }
        if (topMoreView.getVisibility() == View.VISIBLE){
            topMoreView.setVisibility(GONE);
            return true;
        }
        return false;
    }

    /**
     * Enables or disables the controls on the toolbar.
     */
    public void setControlsEnabled(boolean enabled) {
        // Only home, countdown and camera switch change here. The flash button's enabled state is
        // set by setCameraCapabilities, and the more button is not touched.
        if (!enabled) {
            homeButton.setEnabled(false);
            countdownButton.setEnabled(false);
            cameraSwitchButton.setEnabled(false);
        } else {
            homeButton.setEnabled(true);
            countdownButton.setEnabled(true);
            cameraSwitchButton.setEnabled(true);
        }
    }

    /**
     * Hides all panels in the toolbar.
     */
    public void hideAllPanels() {
        if (countdownRadioGroup.getVisibility() == View.VISIBLE) {
            countdownRadioGroup.setVisibility(View.GONE);
        }
        // Unlike showMainMenu, the main row leaves with a slide-up animation rather than a fade.
        if (mainCategory.getVisibility() == View.VISIBLE) {
            slideOut(mainCategory);
            mainCategory.setVisibility(View.GONE);
        }
        if (topMoreView.getVisibility() == VISIBLE){
            topMoreView.setVisibility(GONE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the three countdown buttons, such as -1 when the group is cleared,
        // leaves value at 0. That 0 is stored and shows the plain icon.
        int value = 0;
        switch (checkedId) {
            case R.id.countdown3:
                value = 3;
                break;
            case R.id.countdown6:
                value = 6;
                break;
            case R.id.countdown9:
                value = 9;
                break;
        }
        preferences.setRadio(value);
        setCountdownBtn(value);
        // Picking a length closes the countdown group and returns to the main row. A change made
        // while the group is hidden, as during restoration in onFinishInflate, only stores the
        // value and updates the icon.
        if (countdownRadioGroup.getVisibility() == View.VISIBLE) {
            showMainMenu();
        }
    }

    /**
     * Called when a View has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeBtn:
                if (callback != null) {
                    callback.onHomeClicked();
                }
                break;
            case R.id.flashBtn:
                // Modify flash mode.
                int flashMode = preferences.getFlashMode();
                // Finds the stored mode in the list and takes the entry after it, wrapping to the
                // start. With [OFF, TORCH] and TORCH stored, the match at index 1 gives nextIndex
                // 2, which equals the size and becomes 0, so OFF is chosen. A stored mode missing
                // from the list leaves nextIndex at 0, which picks the first entry.
                int nextIndex = 0;
                for (int i = 0 ; i < cameraFlashModes.size() ; i++){
                    if (cameraFlashModes.get(i).ordinal() == flashMode){
                        nextIndex = i+1;
                    }
                }
                if (nextIndex == cameraFlashModes.size()){
                    nextIndex = 0;
                }
                // This check fails only when the list is empty. Then nextIndex 0 equals size 0 and
                // is reset to 0, and nothing is stored or redrawn.
                if (nextIndex < cameraFlashModes.size()) {
                    CameraCapabilities.FlashMode nextMode = cameraFlashModes.get(nextIndex);
                    flashMode = nextMode.ordinal();
                    if (nextMode == CameraCapabilities.FlashMode.OFF) {
                        flashButton.setImageResource(R.mipmap.ic_shoot_03_flash_off);
                    } else if (nextMode == CameraCapabilities.FlashMode.TORCH) {
                        flashButton.setImageResource(R.mipmap.ic_shoot_03_flash_on);
                    }
                    preferences.setFlashMode(flashMode);
                }
                break;
            case R.id.moreBtn:
            Log.e("clickTest","mTopMoreView.getVisibility()="+topMoreView.getVisibility());
                // Show additional buttons
                if (countdownRadioGroup.getVisibility() == View.VISIBLE) {
                    showMainMenu();
                }
                topMoreView.setVisibility(topMoreView.getVisibility() == VISIBLE?GONE:VISIBLE);
                break;
            case R.id.countdownBtn:
                // Countdown
                topMoreView.setVisibility(GONE);
                if (countdownRadioGroup.getVisibility() == View.VISIBLE) {
                    showMainMenu();
                } else {
                    showCountdownOptions();
                }
                break;
            case R.id.countdownClose:
                // Close countdown panel.
                if (countdownRadioGroup.getVisibility() == View.VISIBLE) {
                    showMainMenu();
                }
                break;
            case R.id.cameraSwitchBtn:
                // Switch front camera and back camera.
                if (callback != null) {
                    callback.onCameraSwitchClicked();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        countdownRadioGroup = findViewById(R.id.countdownRadioGroup);
        countdownCloseButton = findViewById(R.id.countdownClose);
        mainCategory = findViewById(R.id.menuMainCategory);

        homeButton = findViewById(R.id.homeBtn);
        flashButton = findViewById(R.id.flashBtn);
        moreButton = findViewById(R.id.moreBtn);
        countdownButton = findViewById(R.id.countdownBtn);
        cameraSwitchButton = findViewById(R.id.cameraSwitchBtn);

        topMoreView = findViewById(R.id.top_more_view);
        gridOption = findViewById(R.id.more_grid);
        touchOption = findViewById(R.id.more_touch);
        previewOption = findViewById(R.id.more_hd_preview);
        settingOption = findViewById(R.id.more_setting);
        adOption = findViewById(R.id.more_ad);

        homeButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        countdownButton.setOnClickListener(this);
        cameraSwitchButton.setOnClickListener(this);
        countdownCloseButton.setOnClickListener(this);

        MoreOptionsClickListener listener = new MoreOptionsClickListener();
        gridOption.setOnClickListener(listener);
        touchOption.setOnClickListener(listener);
        previewOption.setOnClickListener(listener);
        settingOption.setOnClickListener(listener);
        adOption.setOnClickListener(listener);

        // The listener is registered before the stored countdown button is checked below. That
        // setChecked call therefore runs onCheckedChanged, which writes the same value back and
        // sets the icon again.
        countdownRadioGroup.setOnCheckedChangeListener(this);

        boolean isOpen = preferences.getBoolean("pref_grid",false);
        gridOption.setSelected(isOpen);
        isOpen = preferences.getBoolean("pref_touch",false);
        touchOption.setSelected(isOpen);
        isOpen = preferences.getBoolean("pref_preview",true);
        previewOption.setSelected(isOpen);

        // A stored length other than 3, 6 or 9 leaves id at -1, so no radio button is checked and
        // only the plain icon is shown.
        int time = preferences.getRadio();
        setCountdownBtn(time);
        int id = -1;
        if (time == 3) id = R.id.countdown3;
        else if (time == 6) id = R.id.countdown6;
        else if (time == 9) id = R.id.countdown9;
        if (id != -1) {
            View v = findViewById(id);
            if (v instanceof RadioButton) {
                ((RadioButton) v).setChecked(true);
            }
        }

    }

    /**
     * Sync state (enabled/disabled) of controls based on currently supported flash modes.
     */
    public void setCameraCapabilities(CameraCapabilities capabilities) {
        // Clearing first means each call replaces the list instead of adding to the one from an
        // earlier call.
        cameraFlashModes.clear();
        boolean isEnabled = CameraFileNames.isFlashSupported(capabilities);
        flashButton.setEnabled(isEnabled);
        if (isEnabled) {
            for (CameraCapabilities.FlashMode internalFlashMode : capabilities.getSupportedFlashModes()) {
                // Only TORCH and OFF are kept, so the flash button cycles between those two even
                // when more modes are supported.
                if (internalFlashMode == CameraCapabilities.FlashMode.TORCH || (internalFlashMode == CameraCapabilities.FlashMode.OFF)) {
                    cameraFlashModes.add(internalFlashMode);
                }
            }
            // The icon follows the stored preference as it is, without checking it against the
            // modes just collected.
            if (preferences.getFlashMode() == CameraCapabilities.FlashMode.TORCH.ordinal()) {
                flashButton.setImageResource(R.mipmap.ic_shoot_03_flash_on);
            } else {
                flashButton.setImageResource(R.mipmap.ic_shoot_03_flash_off);
            }
        } else {
            // Without flash support the button is disabled and cameraFlashModes stays empty, so
            // the flash case in onClick stores nothing.
            flashButton.setImageResource(R.mipmap.ic_shoot_03_flash_disable);
        }
    }

    /**
     * Receives the toolbar actions the view does not handle itself. Each is called from a click
     * handler, and only when a callback has been set.
     */
    public interface ToolbarCallback {

        void onAdClicked();

        /**
         * Called when settings button is clicked.
         */
        void onSettingsClicked();

        /**
         * Called when home button is clicked.
         */
        void onHomeClicked();

        /**
         * Called when camera switch button is clicked.
         */
        void onCameraSwitchClicked();

        /**
         * Called when the grid option (pref_grid) is turned on or off.
         */
        void onGridChanged();

    }
}
