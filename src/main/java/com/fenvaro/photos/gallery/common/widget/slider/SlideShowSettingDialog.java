/*
 * Shows a dialog where the user sets slideshow options: include images, include videos, random
 * order, reverse playback, loop, and the interval in seconds. The constructor inflates and themes
 * the layout, makes this object the listener for every switch, the text field and both buttons,
 * then fills the views from the default SharedPreferences. onCheckChanged keeps the switches
 * consistent, and the text watcher keeps the interval between 1 and 100 and turns OK on or off. On
 * OK, saveSettings writes preferences and the SlideShowSettings instance, the dialog closes, and
 * the listener receives those settings.
 */
package com.fenvaro.photos.gallery.common.widget.slider;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.fenvaro.photos.gallery.common.R;
import app.util.ThemeManager;
import com.fenvaro.photos.gallery.common.widget.CenteredDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 自定义设置播放幻灯片对话框
 */
public final class SlideShowSettingDialog implements View.OnClickListener, SlideShowSettingView.CheckChangeCallback, TextWatcher {
    private SlideShowSettingView containImageView;
    private SlideShowSettingView containVideoView;
    private SlideShowSettingView randomOrderView;
    private SlideShowSettingView reversePlaybackView;
    private SlideShowSettingView loopView;
    private AppCompatEditText timeEditText;
    private AppCompatTextView okView;
    private AppCompatTextView cancelView;

    private Context context;
    private Dialog dialog;

    private SharedPreferences sharedPreferences;

    //私有设置类
    private SlideShowSettings settings;

    /**
     * Whether the caller allows each media type; when false the matching switch is forced off and
     * any attempt to turn it on is undone with a toast.
     */
    private boolean containImageEnabled;
    private boolean containVideoEnabled;
    /**
     * Defaults to 3 and is replaced by the stored value in loadSettings and by the parsed field
     * text in saveSettings.
     */
    private int intervalTime;

    private OnSettingsConfirmListener listener;

    //上次有效输入的文本
    private String lastValidText;

    /**
     * With a null context only the defaults are set and no dialog or views exist, so show,
     * dismiss, setContainImage and setContainVideo need an instance built from a non-null context.
     */
    public SlideShowSettingDialog(@Nullable Context context) {
        this.context = context;
        containImageEnabled = true;
        containVideoEnabled = true;
        intervalTime = 3;

        if (context == null) {
            return;
        }
        //创建dialog，把布局放到dialog里面
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.g_layout_dialog_slide_show_setting, null, false);
        int theme = ThemeManager.factory
                .getOrCreate(this.context)
                .isNightMode() ? R.style.CGalleryDialogNight : R.style.CGalleryDialogDay;
        dialog = new CenteredDialog(this.context, theme);
        // Touching outside does not close the dialog, so it closes through the cancel or OK
        // buttons or the back key.
        dialog.setCanceledOnTouchOutside(false);
        // Views must be found and wired before loadSettings writes values into them, and the
        // preferences must be fetched before loadSettings reads them.
        initViews(view);

        dialog.setContentView(view);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        loadSettings();
    }

    /**
     * Setting the interval text runs this object's text watcher, so a stored value between 1 and
     * 100 leaves OK enabled; lastValidText is seeded so the watcher has a value to restore.
     */
    private void loadSettings() {
        settings = SlideShowSettings.getInstance(context);
        intervalTime = sharedPreferences.getInt("key-interval-time", 3);
        lastValidText = String.valueOf(intervalTime);
        timeEditText.setText(lastValidText);
        // Places the cursor after the loaded number so typing appends to it.
        timeEditText.setSelection(lastValidText.length());
        if (!containImageEnabled) {
            containImageView.setCheck(false);
        } else {
            containImageView.setCheck(sharedPreferences.getBoolean("key-contain-image", true));
        }

        if (!containVideoEnabled) {
            containVideoView.setCheck(false);
        } else {
            containVideoView.setCheck(sharedPreferences.getBoolean("key-contain-video", true));
        }
        randomOrderView.setCheck(sharedPreferences.getBoolean("key-random-order", false));
        reversePlaybackView.setCheck(sharedPreferences.getBoolean("key-reverse-playback", false));
        // This key uses an underscore unlike the others, and saveSettings writes the same
        // spelling, so both must change together.
        loopView.setCheck(sharedPreferences.getBoolean("key_loop", false));
    }

    private void initViews(View view) {
        containImageView = view.findViewById(R.id.cgallery_slide_show_contain_image);
        containImageView.setTxtId(R.string.cgallery_slide_show_contain_image);
        containImageView.setCheckChangeCallback(this);

        containVideoView = view.findViewById(R.id.cgallery_slide_show_contain_video);
        containVideoView.setTxtId(R.string.cgallery_slide_show_contain_video);
        containVideoView.setCheckChangeCallback(this);

        randomOrderView = view.findViewById(R.id.cgallery_slide_show_random_order);
        randomOrderView.setTxtId(R.string.cgallery_slide_show_random_order);
        randomOrderView.setCheckChangeCallback(this);

        reversePlaybackView = view.findViewById(R.id.cgallery_slide_show_reverse_playback);
        reversePlaybackView.setTxtId(R.string.cgallery_slide_show_reverse_playback);
        reversePlaybackView.setCheckChangeCallback(this);

        loopView = view.findViewById(R.id.cgallery_slide_show_loop);
        loopView.setTxtId(R.string.cgallery_slide_show_loop);
        loopView.setCheckChangeCallback(this);

        timeEditText = view.findViewById(R.id.cgallery_slide_show_time_input);
        timeEditText.requestFocus();
        timeEditText.addTextChangedListener(this);

        okView = view.findViewById(R.id.cgallery_slide_show_confirm);
        okView.setOnClickListener(this);
        cancelView = view.findViewById(R.id.cgallery_slide_show_cancel);
        cancelView.setOnClickListener(this);

        boolean isNightMode = ThemeManager.factory
                .getOrCreate(view.getContext())
                .isNightMode();
        // The interval label and the input share the theme's accent colour for day or night mode.
        int accentColor = ContextCompat.getColor(view.getContext(), isNightMode ? R.color.cgallery_theme_primary_night : R.color.cgallery_theme_primary_day);
        ((AppCompatTextView)view.findViewById(R.id.cgallery_slide_show_time)).setTextColor(accentColor);
        timeEditText.setTextColor(accentColor);
        view.setBackgroundResource(isNightMode ? R.drawable.g_shape_theme_80_night : R.drawable.g_shape_theme_80);


        timeEditText.setHintTextColor(ContextCompat.getColor(timeEditText.getContext(), isNightMode ? R.color.cgallery_text_secondary_night : R.color.cgallery_text_secondary_day));
        int primaryTextColor = ContextCompat.getColor(view.getContext(), isNightMode ? R.color.cgallery_text_primary_night : R.color.cgallery_text_primary_day);
        ((TextView)view.findViewById(R.id.cgallery_slide_show_setting)).setTextColor(primaryTextColor);
    }

    private void saveSettings() {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // OK is enabled only after onTextChanged accepted a value from 1 to 100, so the parse
        // normally sees such a value.
        intervalTime = Integer.parseInt(String.valueOf(timeEditText.getText()));
        boolean isContainImage = containImageView.isSwitchChecked();
        boolean isContainVideo = containVideoView.isSwitchChecked();
        boolean isRandomOrder = randomOrderView.isSwitchChecked();
        boolean isReversePlayback = reversePlaybackView.isSwitchChecked();
        boolean loop = loopView.isSwitchChecked();

        edit.putInt("key-interval-time", intervalTime);
        edit.putBoolean("key-contain-image", isContainImage);
        edit.putBoolean("key-contain-video", isContainVideo);
        edit.putBoolean("key-random-order", isRandomOrder);
        edit.putBoolean("key-reverse-playback", isReversePlayback);
        edit.putBoolean("key_loop", loop);

        // apply writes to disk in the background, while the settings object below is updated at
        // once, so the confirm listener sees the new values immediately.
        edit.apply();

        settings.setIntervalTime(intervalTime);
        settings.setContainImage(isContainImage);
        settings.setContainVideo(isContainVideo);
        settings.setRandom(isRandomOrder);
        settings.setReversePlayback(isReversePlayback);
        settings.setLoop(loop);
    }

    @Override
    public void onCheckChanged(@Nullable View view, boolean isChecked) {
        // Keeps the rule that at least one media type stays checked, and that random order
        // excludes both reverse playback and loop.
        assert view != null;
        int viewId = view.getId();
        if (viewId == R.id.cgallery_slide_show_contain_image) {
            // Example: with video off, unchecking images re-checks it and shows a toast, but if
            // images are disallowed the switch stays off.
            if (!isChecked && !containVideoView.isSwitchChecked()) {
                if (containImageEnabled) {
                    containImageView.setCheck(true);
                    Toast.makeText(view.getContext(), R.string.cgallery_can_not_select_both, Toast.LENGTH_SHORT).show();
                }
            }
            // When images are disallowed, turning the switch on is reverted at once.
            if (!containImageEnabled && isChecked) {
                containImageView.setCheck(false);
                Toast.makeText(view.getContext(), R.string.cgallery_only_play_video, Toast.LENGTH_SHORT).show();
            }
        } else if (viewId == R.id.cgallery_slide_show_contain_video) {
            if (!isChecked && !containImageView.isSwitchChecked()) {
                if (containVideoEnabled) {
                    containVideoView.setCheck(true);
                    Toast.makeText(view.getContext(), R.string.cgallery_can_not_select_both, Toast.LENGTH_SHORT).show();
                }

            }

            if (!containVideoEnabled && isChecked) {
                containVideoView.setCheck(false);
                Toast.makeText(view.getContext(), R.string.cgallery_only_play_image, Toast.LENGTH_SHORT).show();
            }

        } else if (viewId == R.id.cgallery_slide_show_random_order) {
            // Random clears reverse and loop, and either of those clears random, but reverse and
            // loop may be on together.
            if (isChecked) {
                reversePlaybackView.setCheck(false);
                loopView.setCheck(false);
            }
        } else if (viewId == R.id.cgallery_slide_show_reverse_playback) {
            if (isChecked) {
                randomOrderView.setCheck(false);
            }
        } else if (viewId == R.id.cgallery_slide_show_loop) {
            if (isChecked) {
                randomOrderView.setCheck(false);
            }
        }
    }

    @Override
    public void beforeTextChanged(@NotNull CharSequence s, int start, int count, int after) {
        // Records the non-empty text as it was before each edit so onTextChanged can put it back.
        if (s.length() > 0) {
            lastValidText = s.toString();
        }
    }

    @Override
    public void onTextChanged(@NotNull CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            // Example: the field holds "50" and the user types "0", giving "500"; since 500 > 100
            // the text is restored to "50" and the cursor state is kept.
            int inputTime = Integer.parseInt(s.toString());
            if (inputTime > 100) {
                timeEditText.setTextKeepState(lastValidText);
            } else if (inputTime < 1) {
                // A value such as "0" clears the field; that change runs this method again with
                // empty text, which disables OK.
                timeEditText.setTextKeepState("");
            } else {
                okView.setEnabled(true);
            }
        } else {
            // Empty input leaves nothing to save, so OK is disabled until a valid number is typed.
            okView.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(@NotNull Editable s) {

    }

    /**
     * 获取当前幻灯播放间隔时间
     *
     * @return 时间
     */
    public int getIntervalTime() {
        // Returns the loaded or last saved interval, not the text currently in the field.
        return intervalTime;
    }

    /**
     * When images are allowed again, the switch returns to the stored preference rather than to a
     * fixed value.
     */
    public void setContainImage(boolean containImage) {
        containImageEnabled = containImage;
        if (!containImage) {
            containImageView.setCheck(false);
        } else {
            containImageView.setCheck(sharedPreferences.getBoolean("key-contain-image", true));
        }
    }

    /**
     * Disallowing video forces images on if they are allowed, and allowing video while images are
     * disallowed forces video on, so one type stays selected. Because this reads
     * containImageEnabled, call setContainImage first.
     */
    public void setContainVideo(boolean containVideo) {
        containVideoEnabled = containVideo;
        if (!containVideo) {
            containVideoView.setCheck(false);
            if (containImageEnabled) {
                containImageView.setCheck(true);
            }
        } else {
            if (!containImageEnabled) {
                containVideoView.setCheck(true);
            } else {
                containVideoView.setCheck(sharedPreferences.getBoolean("key-contain-video", true));
            }
        }
    }

    public void setListener(@NotNull OnSettingsConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * The decor background is cleared each time, even if already showing, so only the content
     * view's background set in initViews is drawn.
     */
    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        Window window = dialog.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                decorView.setBackgroundResource(0);
            }
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            // cancel also runs any cancel listener before dismissing, and is skipped when the
            // dialog is not showing.
            dialog.cancel();
        }
    }

    @Override
    public void onClick(@NotNull View v) {
        int id = v.getId();
        if (id == R.id.cgallery_slide_show_cancel) {
            //点击取消，关闭dialog
            dismiss();
        } else if (id == R.id.cgallery_slide_show_confirm) {
            //点击确定，保存配置并关闭dialog
            saveSettings();
            // Settings are saved before the listener runs, so onConfirm receives the updated
            // values.
            dismiss();
            if (listener != null) {
                listener.onConfirm(settings);
            }
        }
    }

    /**
     * Called once per OK click with the settings object that saveSettings has just filled.
     */
    public interface OnSettingsConfirmListener {
        /**
         * 回调
         *
         * @param settings 设置实体类
         */
        void onConfirm(@NotNull SlideShowSettings settings);
    }
}
