/*
 * Runs the blur panel: it takes the editor from its host activity, gets a BlurControl from it, and
 * passes taps, slider moves and point-slider picks to that control or to the editor's image list.
 * Three option icons set `option` to 0, 1 or 2. Options 0 and 1 set the focus filter's mode, and
 * option 2 opens an extra panel and works with the blurry filter's params instead. The hold
 * control starts a preview and, through a main-looper handler, commits the layers one second
 * later. The cancel control, or onDestroyView when neither was tapped, gives the editor's layers
 * back and resets the blur.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.layout.BlurControl;
import com.fenvaro.lib.photos.editor.layout.BlurStyleCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import com.fenvaro.lib.photos.editor.widget.PointSeekBar;
import com.fenvaro.photos.imagefilters.ImageFilterBlurry;
import com.fenvaro.photos.imagefilters.ImageFilterFocus;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.history.EditState;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import androidx.core.util.Pair;

/**
 * Registers itself as click, seek-bar, blur-style and point-slider listener, so events from every
 * control arrive in the methods below and onClick branches on the view id.
 */
public class BlurFragment extends Fragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BlurStyleCallback, PointSeekBar.PointSeekBarListener {
    private AppCompatImageButton confirmButton;
    private AppCompatImageButton previousButton;
    private AppCompatImageButton nextButton;
    private AppCompatImageView noneIcon;
    private AppCompatImageView option1Icon;
    private AppCompatImageView blurOptionIcon;
    private AppCompatImageView toolIcon;
    private AppCompatImageView applyIcon;
    private RelativeLayout blurPanel;
    private AppCompatTextView titleText;
    private AppCompatTextView valueText;
    private PointSeekBar pointSeekBar;
    private ConstraintLayout panel;
    private AppCompatSeekBar strengthBar;
    private AppCompatImageButton holdButton;

    /**
     * Read only by updateButtons, which maps it to the enabled state of the previous and next
     * buttons; it is set from the controller's getters or from onBlurStyleChange.
     */
    private int selectedMode;
    /**
     * Set by a tap on either the cancel or the hold control; while it stays false, onDestroyView
     * restores the layers and resets the blur itself.
     */
    private boolean confirmed = false;
    /**
     * Initial strength; onViewCreated replaces it with 37.5, and onPointSelected then sets it to
     * the slider value times 1.5.
     */
    private float strength = 22.5f;

    /**
     * Created in onViewCreated and cleared in onDestroy, so a hold tap outside that window queues
     * nothing.
     */
    private WeakHandler handler;
    /**
     * True until the first tap on the option-2 icon, which passes it to applyBlur and then clears
     * it, with or without a controller.
     */
    private boolean firstBlur = true;
    private EditorCallback editor;
    private BlurControl controller;

    /**
     * Runs on the main looper and keeps the fragment only through a weak reference, so a pending
     * delayed message does not keep a destroyed fragment alive; message 1 is the delayed commit.
     */
    private static class WeakHandler extends Handler{
        private final WeakReference<BlurFragment> owner;

        public WeakHandler(BlurFragment owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            BlurFragment fragment = owner.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 1:
                        fragment.commitFilters();
                        break;

                }
            }
        }
    }

    /**
     * One shared focus params object: the option icons change its mode and the strength slider its
     * progress, and this same instance goes to setBlurType and to buildImageList.
     */
    private ImageFilterFocus.Params adjustFilter = new ImageFilterFocus.Params();
    /**
     * Params for option 2; onBlurStyleSelect replaces the whole object, and every tap on the
     * option-2 icon sets its radius back to 50.
     */
    private ImageFilterBlurry.BlurryParams blurFilter = new ImageFilterBlurry.BlurryParams();

    /**
     * Hands the image list's current filter states back to the editor through addLayers; it does
     * nothing when there is no editor or no provider.
     */
    private void refreshFilters() {
        if (editor != null) {
            ImageListProvider provider = editor.getImageList();
            if (provider != null) {
                List<EditState> layers = provider.getFilters();
                editor.addLayers(layers);
            }
        }
    }

    /**
     * Builds a single FilterTask for the focus filter at this progress and gives it to the editor
     * as a gesture. Progress 0 is skipped, so dragging to 0 leaves the last applied value in
     * place. Exceptions thrown while building or adding the task are caught and ignored.
     */
    private void applyAdjustment(int progress) {
        try {
            if (editor != null && progress > 0) {
                adjustFilter.setProgress(progress);
                List<FilterTask> gesturePerforms = editor.getImageList()
                        .buildImageList(Collections.singletonList(new Pair<>(ImageFilterFocus.class, adjustFilter)), false);
                editor.addGesture(gesturePerforms.get(0));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unlike refreshFilters, which shows the history again, this adds the blurred picture to the
     * history with setLayers.
     */
    private void commitFilters() {
        if (editor != null) {
            ImageListProvider provider = editor.getImageList();
            if (provider != null) {
                List<EditState> layers = provider.getFilters();
                editor.setLayers(layers);
            }
            // Runs even when there is no provider, so the fragment is handed back whether or not
            // layers were set.
            editor.attachFragment(this);
        }
    }

    /**
     * Color mode taken from the editor. In DEFAULT the tint and theme methods do nothing, and
     * WHITE loads its own palette in onCreate.
     */
    private EditorCallback.ColorMode style = EditorCallback.ColorMode.DEFAULT;

    /**
     * Opaque black on opaque white (ARGB); any non-DEFAULT mode other than WHITE keeps these.
     */
    private int primaryColor = 0xFF000000;
    private int secondaryColor = 0xFFFFFFFF;

    /**
     * A selected icon gets the selected-icon color and the others get the primary color; SRC_ATOP
     * keeps the icon's alpha shape and replaces only its color.
     */
    private void tintImageView(AppCompatImageView imageView, boolean selected) {
        if (style != EditorCallback.ColorMode.DEFAULT) {
            if (selected) {
                imageView.setColorFilter(getResources().getColor(ColorRes.iconSelected), PorterDuff.Mode.SRC_ATOP);
            } else {
                imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * An enabled button gets the primary color and a disabled one the disabled-icon color; DEFAULT
     * mode leaves the button's own tint unchanged.
     */
    private void tintImageButton(AppCompatImageButton imageButton, boolean enabled) {
        if (style != EditorCallback.ColorMode.DEFAULT) {
            if (enabled) {
                imageButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                imageButton.setColorFilter(getResources().getColor(ColorRes.iconDisabled), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Tints both thumb and track, checking each because either drawable can be absent. It has no
     * style check of its own, so applyColorTheme calls it only outside DEFAULT mode.
     */
    private void tintSeekBar(SeekBar seekBar) {
        Drawable thumbDrawable = seekBar.getThumb();
        if (thumbDrawable != null) {
            thumbDrawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progressDrawable = seekBar.getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Mode 1 enables only next, mode 2 enables only previous, mode 3 disables both, and any other
     * value enables both. For example, a controller return of 2 greys out next.
     */
    private void updateButtons() {
        if (selectedMode == 2) {
            nextButton.setEnabled(false);
            previousButton.setEnabled(true);

            tintImageButton(nextButton, false);
            tintImageButton(previousButton, true);
        } else if (selectedMode == 1) {
            nextButton.setEnabled(true);
            previousButton.setEnabled(false);

            tintImageButton(nextButton, true);
            tintImageButton(previousButton, false);
        } else if (selectedMode == 3) {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);

            tintImageButton(previousButton, false);
            tintImageButton(nextButton, false);
        } else {
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);

            tintImageButton(previousButton, true);
            tintImageButton(nextButton, true);
        }
    }


    /**
     * Called once, at the end of onViewCreated, after every view has been found; the none icon
     * gets the selected tint because it starts out selected.
     */
    private void applyColorTheme() {
        if (style != EditorCallback.ColorMode.DEFAULT) {
            confirmButton.setColorFilter(primaryColor);
            holdButton.setColorFilter(primaryColor);
            panel.setBackgroundColor(secondaryColor);
            titleText.setTextColor(primaryColor);
            valueText.setTextColor(primaryColor);
            noneIcon.setColorFilter(primaryColor);
            option1Icon.setColorFilter(primaryColor);
            blurOptionIcon.setColorFilter(primaryColor);
            toolIcon.setColorFilter(primaryColor);

            tintSeekBar(strengthBar);
            tintImageView(noneIcon, true);
            pointSeekBar.setSelectColor(primaryColor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The editor stays null when the host does not implement EditorCallback, and every later
        // use checks for that.
        Activity activity = getActivity();
        if (activity instanceof EditorCallback) {
            this.editor = (EditorCallback) activity;
        }
        if (this.editor != null) {
            style = editor.getColorMode();
        }
        // Only WHITE loads palette colors from resources.
        if (style == EditorCallback.ColorMode.WHITE) {
            primaryColor = getResources().getColor(ColorRes.whitePrimary);
            secondaryColor = getResources().getColor(ColorRes.whiteBackground);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching the view, because the fragment's container attaches the
        // returned view itself.
        return inflater.inflate(EditorLayouts.fragmentBlur, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        confirmButton = view.findViewById(R.id.iv_cancel);
        holdButton = view.findViewById(R.id.iv_hold);
        noneIcon = view.findViewById(R.id.iv_blur_none);
        option1Icon = view.findViewById(R.id.iv_blur_option1);
        strengthBar = view.findViewById(R.id.sb_blur_strength);
        valueText = view.findViewById(R.id.tv_blur_value);
        titleText = view.findViewById(R.id.tv_blur_effect);
        panel = view.findViewById(R.id.cl_blur);
        blurOptionIcon = view.findViewById(R.id.iv_blur_option);
        blurPanel = view.findViewById(R.id.rl_blur_option);
        previousButton = view.findViewById(R.id.iv_previous);
        nextButton = view.findViewById(R.id.iv_next);
        toolIcon = view.findViewById(R.id.iv_zoom);
        applyIcon = view.findViewById(R.id.iv_undo);
        pointSeekBar = view.findViewById(R.id.psb_percent);

        pointSeekBar.setPointSeekBar(this);

        confirmButton.setOnClickListener(this);
        holdButton.setOnClickListener(this);
        noneIcon.setOnClickListener(this);
        option1Icon.setOnClickListener(this);
        strengthBar.setOnSeekBarChangeListener(this);
        blurOptionIcon.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        toolIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        applyIcon.setOnClickListener(this);

        // The controller is fetched only here; if the editor gives none, every controller call
        // below is skipped.
        if (editor != null) {
            this.controller = editor.getBlurControl();
        }
        if (this.controller != null) {
            this.controller.setBlurType(adjustFilter);
        }

        pointSeekBar.setSelectPosition(2);
        // 37.5 is what onPointSelected would compute for a value of 25 (25 × 1.5); it is set here
        // directly and also sent to the controller.
        strength = 37.5f;
        if (this.controller != null) {
            this.controller.setBlurStrength(strength);
        }
        Bundle arguments = getArguments();
        // A missing focusProgress key reads as 0. The slider listener is already attached, so a
        // value that differs from the bar's current progress also goes through onProgressChanged
        // and reaches the controller.
        if (arguments != null) {
            int progress = arguments.getInt("focusProgress");
            strengthBar.setProgress(progress);
            valueText.setText(progress+"");
        }
        noneIcon.setSelected(true);
        handler = new WeakHandler(this);
        applyColorTheme();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Restore path: adds the image list's layers back, hands the fragment back and resets the
        // blur. Setting confirmed keeps onDestroyView from doing this a second time.
        if (id == R.id.iv_cancel) {
            confirmed = true;
            if (editor != null) {
                refreshFilters();
                editor.attachFragment(this);
                if (this.controller != null) {
                    this.controller.resetBlur();
                }
            }
        } else if (id == R.id.iv_hold) {
            confirmed = true;
            if (this.controller != null) {
                // The preview flag is true only when option 2 is active.
                this.controller.setBlurPreview(option == 2);
            }
            // commit the edit once the preview has been applied
            if (handler != null) {
                handler.sendEmptyMessageDelayed(1, 1000L);
            }
        } else if (id == R.id.iv_blur_none) {
            // Each option branch sets selection and tint on all three icons, so only the tapped
            // one shows as selected. For options 0 and 1, the mode and option change only when a
            // controller exists.
            noneIcon.setSelected(true);
            option1Icon.setSelected(false);
            blurOptionIcon.setSelected(false);
            tintImageView(noneIcon, true);
            tintImageView(option1Icon, false);
            tintImageView(blurOptionIcon, false);
            blurPanel.setVisibility(View.GONE);
            if (this.controller != null) {
                // With option 0, onProgressChanged keeps adding focus adjustments, because option
                // is not 2.
                adjustFilter.setMode(0);
                option = 0;
                this.controller.setBlurType(adjustFilter);
            }
        } else if (id == R.id.iv_blur_option1) {
            noneIcon.setSelected(false);
            option1Icon.setSelected(true);
            blurOptionIcon.setSelected(false);
            tintImageView(noneIcon, false);
            tintImageView(option1Icon, true);
            tintImageView(blurOptionIcon, false);
            blurPanel.setVisibility(View.GONE);
            if (this.controller != null) {
                adjustFilter.setMode(1);
                option = 1;
                this.controller.setBlurType(adjustFilter);
            }
        } else if (id == R.id.iv_blur_option) {
            // Option 2 is set without needing a controller. From then on, slider changes stop
            // adding focus gestures, and releasing the slider sets the blur center instead.
            noneIcon.setSelected(false);
            option1Icon.setSelected(false);
            blurOptionIcon.setSelected(true);
            blurPanel.setVisibility(View.VISIBLE);
            tintImageView(noneIcon, false);
            tintImageView(option1Icon, false);
            tintImageView(blurOptionIcon, true);
            option = 2;
            refreshFilters();
            if (this.controller != null) {
                // This overrides any radius that a style callback set earlier.
                blurFilter.setRadius(50);
                this.controller.applyBlur(blurFilter, 0, firstBlur);
            }
            firstBlur = false;
        } else if (id == R.id.iv_previous) {
            // Previous, next and zoom each store the controller's returned value as the mode and
            // then refresh the buttons.
            if (this.controller != null) {
                selectedMode = this.controller.getBlurMode();
            }
            updateButtons();
        } else if (id == R.id.iv_next) {
            if (this.controller != null) {
                selectedMode = this.controller.getBlurRadius();
            }
            updateButtons();
        } else if (id == R.id.iv_zoom) {
            if (this.controller != null) {
                selectedMode = this.controller.getBlurValue();
            }
            updateButtons();
        } else if (id == R.id.iv_undo) {
            if (this.controller != null) {
                this.controller.undoBlur();
            }
        }
    }

    @Override
    public void onBlurStyleChange(int mode) {
        // Lets the controller side set the mode directly, with the same button rules as the taps.
        selectedMode = mode;
        updateButtons();
    }

    @Override
    public void onPointSelected(int strength) {
        // The point value is scaled by 1.5, so a value of 20 gives strength 30.0.
        this.strength = strength * 1.5f;
        if (this.controller != null) {
            this.controller.setBlurStrength(this.strength);
        }
    }


    @Override
    public void onDestroy() {
        // Removes any pending commit so commitFilters cannot run after destroy, and drops the
        // handler so later hold taps queue nothing.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Fires for user drags and for programmatic setProgress alike. The blur size and label always
     * update, and outside option 2 every change also adds a focus gesture.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.controller != null) {
            this.controller.setBlurSize(progress);
        }
        valueText.setText(progress+"");

        if (option != 2) {
            applyAdjustment(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only option 2 acts on release, passing the final progress together with the point
        // slider's selected position.
        if (option == 2 && this.controller != null) {
            this.controller.setBlurCenter(seekBar.getProgress(), pointSeekBar.getSelectPosition());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.controller != null) {
            // Paired with onDestroyView, which turns the blur off again.
            this.controller.setBlurEnabled(true);
        }
    }

    @Override
    public void onBlurStyleSelect(ImageFilterBlurry.BlurryParams filterBlurry) {
        // The params are stored even when they are not applied; a gesture is added only for a
        // non-null filter with a positive radius while an editor is present.
        blurFilter = filterBlurry;
        if (blurFilter != null && editor != null && blurFilter.getRadius() > 0.0f) {
            List<FilterTask> gesturePerforms = editor.getImageList().buildImageList(Collections.singletonList(new Pair<>(ImageFilterBlurry.class, blurFilter)), false);
            editor.addGesture(gesturePerforms.get(0));
        }
    }

    /**
     * The active blur option, 0, 1 or 2, set by the three option icons and read by the hold tap,
     * by slider changes and by slider release.
     */
    private int option = 0;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.controller != null) {
            this.controller.setBlurEnabled(false);
        }
        // Leaving the panel without a cancel or hold tap restores the layers and resets the blur,
        // the same as cancel.
        if (!confirmed) {
            if (editor != null) {
                refreshFilters();
                editor.attachFragment(this);
                if (this.controller != null) {
                    this.controller.resetBlur();
                }
            }
        }
    }
}
