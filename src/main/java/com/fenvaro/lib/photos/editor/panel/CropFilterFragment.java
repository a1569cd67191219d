/*
 * Runs the crop-and-adjust panel of the photo editor: it lets the user pick an aspect ratio, flip
 * the image, and set a strength value and two further values, and previews each change through the
 * host's crop callback. In onCreate it takes the host activity as its EditorCallback and gets the
 * shared CropFilter.Parameter from that host. In onViewCreated it wires every control, saves the
 * starting flip, strength and slider values, and puts the host into crop state. Every control
 * writes into that one parameter object and calls previewParam. Confirm applies a filter task
 * built from the parameters. Cancel, or destroying the view without pressing either button, puts
 * the saved values back.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.widget.TextProgressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fragment is its own click listener for every button and its own listener for the strength
 * slider only; the two other sliders get anonymous listeners in initSliders. Because onCreate sets
 * editorHost, filterParams and theme before onViewCreated reads them, the fragment relies on the
 * usual fragment lifecycle order.
 */
public class CropFilterFragment extends Fragment implements View.OnClickListener, TextProgressView.OnSeekBarProgressChangeListener {
    /**
     * Stays DEFAULT until onCreate reads the host's color mode. applyTheme and ThumbViewHolder
     * restyle views only when the mode is something other than DEFAULT.
     */
    private com.fenvaro.lib.photos.editor.layout.EditorCallback.ColorMode theme = com.fenvaro.lib.photos.editor.layout.EditorCallback.ColorMode.DEFAULT;
    private com.fenvaro.lib.photos.editor.layout.EditorCallback editorHost;
    /**
     * Either the host callback's current parameter or, if it returns none, a fresh Parameter.
     * Sliders, flips and resets all change this one object in place, so each preview shows the
     * combined result of every edit made so far.
     */
    private com.fenvaro.photos.imagefilters.CropFilter.Parameter filterParams;
    private float strength = 0.0F;
    private boolean paramsChanged;
    /**
     * Together with initialStrength and the saved first and second values, this is the snapshot
     * taken in onViewCreated. Both the cancel button and onDestroyView write it back into
     * filterParams.
     */
    private com.fenvaro.photos.imagefilters.d0.FlipMode flipMode;
    private float initialStrength = 0.0F;
    private int firstSliderValue, secondSliderValue;
    private int savedFirstValue, savedSecondValue;
    /**
     * Both the cancel and confirm branches set this before they do anything else. onDestroyView
     * then skips its rollback, because the button has already either restored or committed the
     * values.
     */
    private boolean confirmed = false;
    /**
     * setCropRect writes into both rects. Only tempCropRect is passed to the callback, through
     * setCropBounds in onViewCreated. If setCropRect is never called, both stay empty.
     */
    private RectF cropRect = new RectF(), tempCropRect = new RectF();
    /**
     * These are the colors applyTheme uses. Only the WHITE color mode replaces them with resource
     * colors in onCreate. Any other mode that is not DEFAULT keeps black on white.
     */
    private int foregroundColor = Color.BLACK, backgroundColor = Color.WHITE;
    private TextView strengthText;
    /**
     * The ratio shown as selected when the view is built. savedCropRatio is the ratio that cancel
     * and onDestroyView reapply, and only setCropRatio assigns it.
     */
    private com.fenvaro.photos.imageprocs.crop.CropRatio cropRatio = com.fenvaro.photos.imageprocs.crop.CropRatio.Free;
    private com.fenvaro.photos.imageprocs.crop.CropRatio savedCropRatio;
    private List<com.fenvaro.lib.photos.editor.model.RatioItem> ratioItems = new ArrayList<>();
    /**
     * Gives the icons for each list entry. It runs in parallel with cropRatios: entry i of each
     * describes the same ratio, and buildRatioItems pairs them by index. Both arrays hold eleven
     * entries.
     */
    private final com.fenvaro.photos.imageprocs.AspectRatio[] aspectRatioModes = {
            com.fenvaro.photos.imageprocs.AspectRatio.Free, com.fenvaro.photos.imageprocs.AspectRatio.Origin,
            com.fenvaro.photos.imageprocs.AspectRatio.OneToOne, com.fenvaro.photos.imageprocs.AspectRatio.OneToTwo,
            com.fenvaro.photos.imageprocs.AspectRatio.TwoToOne, com.fenvaro.photos.imageprocs.AspectRatio.TwoToThree,
            com.fenvaro.photos.imageprocs.AspectRatio.ThreeToTwo, com.fenvaro.photos.imageprocs.AspectRatio.ThreeToFour,
            com.fenvaro.photos.imageprocs.AspectRatio.FourToThree, com.fenvaro.photos.imageprocs.AspectRatio.NineToSixteen,
            com.fenvaro.photos.imageprocs.AspectRatio.SixteenToNine
    };
    /**
     * buildRatioItems loops over the length of aspectRatioModes and reads cropRatios at the same
     * index, so the two arrays must stay the same length and in the same order.
     */
    private final com.fenvaro.photos.imageprocs.crop.CropRatio[] cropRatios = new com.fenvaro.photos.imageprocs.crop.CropRatio[]{
            com.fenvaro.photos.imageprocs.crop.CropRatio.Free, com.fenvaro.photos.imageprocs.crop.CropRatio.Origin,
            com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio11, com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio12,
            com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio21, com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio23,
            com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio32, com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio34,
            com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio43, com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio916,
            com.fenvaro.photos.imageprocs.crop.CropRatio.Ratio169
    };
    private RatioAdapter ratioAdapter;
    /**
     * The list position of cropRatio, computed by syncRatioIndex. resetAll sets it back to 0,
     * which is Free.
     */
    private int ratioIndex = 0;
    private ImageButton strengthResetButton, saveCopyButton, cancelButton, flipVerticalButton, flipHorizontalButton, ratioToggleButton, resetButton, effectToggleButton;
    private AppCompatImageButton firstSliderResetButton, secondSliderResetButton;
    private LinearLayout toolbarLayout, resetLayout, effectPanel, adjustPanel;
    private AppCompatTextView firstValueText, secondValueText;
    private TextProgressView firstSlider, secondSlider, strengthSlider;
    private AppCompatTextView titleText;
    private ConstraintLayout controlsLayout;
    private RecyclerView ratioList;
    private ImageButton adjustToggleButton;

    /**
     * Uses GONE rather than INVISIBLE, so a closed panel takes up no layout space.
     */
    private void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The selected state of each toggle button is the only record of whether its panel is open.
     * Each collapse helper therefore does nothing when its toggle is not selected. Opening one
     * panel calls the other two helpers, so at most one panel is open at a time.
     */
    private void collapseRatioPanel() {
        if (ratioToggleButton.isSelected()) {
            ratioToggleButton.setSelected(false);
            setViewVisible(ratioList, false);
        }
    }

    private void collapseAdjustPanel() {
        if (adjustToggleButton.isSelected()) {
            adjustToggleButton.setSelected(false);
            setViewVisible(adjustPanel, false);
        }
    }

    private void collapseEffectPanel() {
        if (effectToggleButton.isSelected()) {
            effectToggleButton.setSelected(false);
            setViewVisible(effectPanel, false);
        }
    }

    // Index must match the order of aspectRatioModes / cropRatios.
    private void syncRatioIndex() {
        // A null cropRatio leaves the adapter with selectedPos -1, so no entry is highlighted. The
        // switch has no default, so a constant it does not list keeps the previous ratioIndex.
        // Example: setCropRatio(Ratio34) gives index 7, and the eighth icon is drawn with its
        // selected image.
        if (cropRatio != null) {
            switch (cropRatio) {
                case Free: ratioIndex = 0; break;
                case Origin: ratioIndex = 1; break;
                case Ratio11: ratioIndex = 2; break;
                case Ratio12: ratioIndex = 3; break;
                case Ratio21: ratioIndex = 4; break;
                case Ratio23: ratioIndex = 5; break;
                case Ratio32: ratioIndex = 6; break;
                case Ratio34: ratioIndex = 7; break;
                case Ratio43: ratioIndex = 8; break;
                case Ratio916: ratioIndex = 9; break;
                case Ratio169: ratioIndex = 10; break;
            }
            // This needs ratioAdapter to exist already, which is why onViewCreated calls this
            // method only after creating the adapter.
            ratioAdapter.setSelectedPosition(ratioIndex);
        }
    }

    private void initSliders() {
        // If filterParams is present, its values replace the field values. If it is null, the
        // sliders show the last field values, which start at 0.
        if (filterParams != null) {
            firstSliderValue = filterParams.getFirstValue();
            secondSliderValue = filterParams.getSecondValue();
        }

        // The first two sliders run from 0 to 50. The strength slider is limited to 45 in
        // onViewCreated.
        firstSlider.setMax(50);
        firstSlider.setProgress(firstSliderValue);
        
        secondSlider.setMax(50);
        secondSlider.setProgress(secondSliderValue);
        
        firstValueText.setText(firstSliderValue + "");
        secondValueText.setText(secondSliderValue + "");

        // A reset button is enabled only when its value is not 0, so its state also shows whether
        // that value has been changed.
        firstSliderResetButton.setEnabled(firstSliderValue != 0);
        secondSliderResetButton.setEnabled(secondSliderValue != 0);

        // The field and its label update at once. The value is written into filterParams and
        // previewed only when both the host and its crop callback exist. paramsChanged is set as
        // soon as a host exists, even if no callback is available.
        firstSlider.setSeekBarProgressClickListener(new TextProgressView.OnSeekBarProgressChangeListener() {
            @Override
            public void onProgressChanged(TextProgressView textProgressView, int progress) {
                firstSliderValue = progress;
                firstValueText.setText(firstSliderValue + "");
                if (editorHost != null) {
                    paramsChanged = true;
                    com.fenvaro.lib.photos.editor.layout.CropCallback callback = editorHost.getCropCallback();
                    if (callback != null) {
                        filterParams.setFirstValue(firstSliderValue);
                        callback.previewParam(filterParams);
                        firstSliderResetButton.setEnabled(firstSliderValue != 0);
                        firstValueText.setText(firstSliderValue + "");
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(TextProgressView textProgressView, int progress) {}

            @Override
            public void onStartTrackingTouch(TextProgressView textProgressView, int progress) {}
        });

        // Unlike the first slider, this label changes only when a callback is available. Without
        // one, the slider moves but the number beside it stays the same.
        secondSlider.setSeekBarProgressClickListener(new TextProgressView.OnSeekBarProgressChangeListener() {
            @Override
            public void onProgressChanged(TextProgressView textProgressView, int progress) {
                secondSliderValue = progress;
                if (editorHost != null) {
                    paramsChanged = true;
                    com.fenvaro.lib.photos.editor.layout.CropCallback callback = editorHost.getCropCallback();
                    if (callback != null) {
                        filterParams.setSecondValue(secondSliderValue);
                        callback.previewParam(filterParams);
                        secondSliderResetButton.setEnabled(secondSliderValue != 0);
                        secondValueText.setText(secondSliderValue + "");
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(TextProgressView textProgressView, int progress) {}

            @Override
            public void onStartTrackingTouch(TextProgressView textProgressView, int progress) {}
        });
    }

    /**
     * Clears the list first, so a rebuilt view does not add the eleven entries a second time. The
     * adapter holds this same list object, not its own copy.
     */
    private void buildRatioItems() {
        ratioItems.clear();
        for (int i = 0; i < aspectRatioModes.length; i++) {
            com.fenvaro.lib.photos.editor.model.RatioItem item = new com.fenvaro.lib.photos.editor.model.RatioItem();
            item.setAspectRatio(aspectRatioModes[i]);
            item.setIndex(i);
            item.setCropRatio(cropRatios[i]);
            ratioItems.add(item);
        }
    }

    /**
     * Zeroes the fields and the ratio index first. Without a host or callback it returns there,
     * and sliders, labels and parameters keep their old state. Otherwise it applies Free before
     * the preview so the preview uses the free ratio, then sets the flip to NONE and strength and
     * both values to 0. The saved snapshot is not touched, so cancel still brings back the values
     * from when the panel opened.
     */
    private void resetAll() {
        firstSliderValue = 0;
        secondSliderValue = 0;
        strength = 0;
        ratioIndex = 0;
        if (editorHost == null) return;
        com.fenvaro.lib.photos.editor.layout.CropCallback callback = editorHost.getCropCallback();
        if (callback == null) return;
        cropRatio = com.fenvaro.photos.imageprocs.crop.CropRatio.Free;
        ratioAdapter.setSelectedPosition(ratioIndex);
        callback.applyCrop(cropRatio);
        filterParams.setFlip(com.fenvaro.photos.imagefilters.d0.FlipMode.NONE);
        filterParams.setStrength(strength);
        
        // strength is 0 at this point, so the strength reset button is disabled and its label
        // reads "0".
        strengthResetButton.setEnabled(strength != 0);
        strengthText.setText("" + (int) strength);
        filterParams.setFirstValue(firstSliderValue);
        filterParams.setSecondValue(secondSliderValue);
        callback.previewParam(filterParams);
        
        secondSliderResetButton.setEnabled(secondSliderValue != 0);
        secondSlider.setProgress(secondSliderValue);
        secondValueText.setText(secondSliderValue + "");
        
        firstSliderResetButton.setEnabled(firstSliderValue != 0);
        firstSlider.setProgress(firstSliderValue);
        firstValueText.setText(firstSliderValue + "");
        
        strengthSlider.setProgress((int) strength);
    }

    /**
     * Does nothing in the DEFAULT mode. Otherwise it tints the icons and text with foregroundColor
     * and fills the panels with backgroundColor. It also gives all three sliders the
     * slider_progress color for progress and slider_background for the track. It must run after
     * onViewCreated has found every view.
     */
    private void applyTheme() {
        if (theme != com.fenvaro.lib.photos.editor.layout.EditorCallback.ColorMode.DEFAULT) {
            int secondaryColor = getResources().getColor(R.color.slider_background);
            cancelButton.setColorFilter(foregroundColor);
            saveCopyButton.setColorFilter(foregroundColor);
            adjustPanel.setBackgroundColor(backgroundColor);
            strengthResetButton.setColorFilter(foregroundColor);
            adjustToggleButton.setColorFilter(foregroundColor);
            flipVerticalButton.setColorFilter(foregroundColor);
            flipHorizontalButton.setColorFilter(foregroundColor);
            ratioToggleButton.setColorFilter(foregroundColor);
            resetButton.setColorFilter(foregroundColor);
            effectToggleButton.setColorFilter(foregroundColor);
            firstSliderResetButton.setColorFilter(foregroundColor);
            secondSliderResetButton.setColorFilter(foregroundColor);
            titleText.setTextColor(foregroundColor);
            secondValueText.setTextColor(foregroundColor);
            firstValueText.setTextColor(foregroundColor);
            controlsLayout.setBackgroundColor(backgroundColor);
            effectPanel.setBackgroundColor(backgroundColor);
            toolbarLayout.setBackgroundColor(backgroundColor);
            firstSlider.setProgressColor(getResources().getColor(R.color.slider_progress));
            firstSlider.setBgColor(secondaryColor);
            secondSlider.setProgressColor(getResources().getColor(R.color.slider_progress));
            secondSlider.setBgColor(secondaryColor);
            strengthSlider.setProgressColor(getResources().getColor(R.color.slider_progress));
            strengthSlider.setBgColor(secondaryColor);
            strengthSlider.setThumbColor(getResources().getColor(R.color.slider_progress));
            strengthText.setTextColor(foregroundColor);
        }
    }


    /**
     * Follows the same pattern as the adjust and ratio branches in onClick: it closes the other
     * two panels, then flips this panel's open state.
     */
    private void toggleEffectPanel() {
        collapseAdjustPanel();
        collapseRatioPanel();
        if (effectToggleButton.isSelected()) {
            effectToggleButton.setSelected(false);
            setViewVisible(effectPanel, false);
        } else {
            effectToggleButton.setSelected(true);
            setViewVisible(effectPanel, true);
        }
    }

    /**
     * The framework needs a public no-argument constructor so it can recreate the fragment. Ratio
     * and crop rect are therefore passed in through the setters instead.
     */
    public CropFilterFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_crop_filter, viewGroup, false);
    }

    /**
     * Sets both the current ratio and the ratio to restore. To have the matching entry
     * highlighted, call it before onViewCreated, which is where syncRatioIndex runs.
     */
    public void setCropRatio(com.fenvaro.photos.imageprocs.crop.CropRatio ratio) {
        cropRatio = ratio;
        savedCropRatio = ratio;
    }

    /**
     * RectF.set copies the four coordinates, so changing the caller's rect later does not affect
     * these. A null argument is ignored. For the value to reach the host through setCropBounds,
     * the call has to come before onViewCreated.
     */
    public void setCropRect(RectF rectF) {
        if (rectF != null && cropRect != null) {
            cropRect.set(rectF);
            tempCropRect.set(rectF);
        }
    }

    /**
     * Handles the strength slider. The int progress is written as a float strength and previewed.
     * The strength field itself is not changed here; onStartTrackingTouch and onResume reread it
     * from filterParams.
     */
    @Override
    public void onProgressChanged(TextProgressView seekBar, int progress) {
        if (editorHost == null) {
            return;
        }
        com.fenvaro.lib.photos.editor.layout.CropCallback callback = editorHost.getCropCallback();
        if (callback != null) {
            filterParams.setStrength(progress);
            callback.previewParam(filterParams);
            strengthResetButton.setEnabled(progress != 0);
            strengthText.setText(String.valueOf(progress));
        }
    }

    /**
     * Releases the lock that onStartTrackingTouch set, so the lock covers only the drag itself.
     */
    @Override
    public void onStopTrackingTouch(TextProgressView seekBar, int progress) {
        if (editorHost != null) {
            editorHost.setLocked(false);
        }
    }

    /**
     * Locks the host for the length of the drag and records the strength value as it was when the
     * drag started.
     */
    @Override
    public void onStartTrackingTouch(TextProgressView seekBar, int progress) {
        if (editorHost != null) {
            editorHost.setLocked(true);
        }
        if (filterParams != null) {
            strength = filterParams.getStrength();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        context.getResources().getDimensionPixelSize(R.dimen.crop_panel_margin);
    }

    /**
     * If the activity does not implement EditorCallback, editorHost stays null. Every handler that
     * checks it then skips its preview and commit. The fallback Parameter lets later code write to
     * filterParams without null checks. strength is read from it only in that fallback case.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity hostActivity = getActivity();
        if (hostActivity instanceof com.fenvaro.lib.photos.editor.layout.EditorCallback) {
            editorHost = (com.fenvaro.lib.photos.editor.layout.EditorCallback) hostActivity;
        }
        if (editorHost != null) {
            com.fenvaro.lib.photos.editor.layout.CropCallback callback = editorHost.getCropCallback();
            if (callback != null) {
                filterParams = callback.getCurrentParameter();
            }
        }
        if (filterParams == null) {
            filterParams = new com.fenvaro.photos.imagefilters.CropFilter.Parameter();
            strength = filterParams.getStrength();
        }
        if (editorHost != null) {
            theme = editorHost.getColorMode();
        }

        // Only WHITE replaces the default colors. Other modes that are not DEFAULT keep black
        // foreground on white background.
        if (theme == com.fenvaro.lib.photos.editor.layout.EditorCallback.ColorMode.WHITE) {
            foregroundColor = getResources().getColor(R.color.white_theme_foreground);
            backgroundColor = getResources().getColor(R.color.white_theme_background);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each of these IDs must exist in fragment_crop_filter. A missing view would be null, and
        // the setOnClickListener calls below would throw a NullPointerException.
        cancelButton = view.findViewById(R.id.crop_cancel);
        saveCopyButton = view.findViewById(R.id.crop_confirm);
        adjustToggleButton = view.findViewById(R.id.crop_adjust_toggle);
        flipVerticalButton = view.findViewById(R.id.crop_flip_vertical);
        flipHorizontalButton = view.findViewById(R.id.crop_flip_horizontal);
        ratioToggleButton = view.findViewById(R.id.crop_ratio_toggle);
        resetButton = view.findViewById(R.id.crop_reset);
        effectToggleButton = view.findViewById(R.id.crop_effect_toggle);
        effectPanel = view.findViewById(R.id.effect_layout);
        firstSliderResetButton = view.findViewById(R.id.first_value_reset);
        secondSliderResetButton = view.findViewById(R.id.second_value_reset);
        resetLayout = view.findViewById(R.id.reset_layout);
        titleText = view.findViewById(R.id.title_text);
        controlsLayout = view.findViewById(R.id.crop_controls);
        toolbarLayout = view.findViewById(R.id.crop_toolbar);
        firstSlider = view.findViewById(R.id.first_value_progress);
        secondSlider = view.findViewById(R.id.second_value_progress);
        firstValueText = view.findViewById(R.id.first_value_text);
        secondValueText = view.findViewById(R.id.second_value_text);
        strengthSlider = view.findViewById(R.id.strength_progress);
        adjustPanel = view.findViewById(R.id.adjust_layout);
        strengthResetButton = view.findViewById(R.id.strength_reset);
        strengthText = view.findViewById(R.id.strength_text);
        ratioList = view.findViewById(R.id.ratio_list);
        
        cancelButton.setOnClickListener(this);
        saveCopyButton.setOnClickListener(this);
        adjustToggleButton.setOnClickListener(this);
        flipVerticalButton.setOnClickListener(this);
        flipHorizontalButton.setOnClickListener(this);
        ratioToggleButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        effectToggleButton.setOnClickListener(this);
        firstSliderResetButton.setOnClickListener(this);
        secondSliderResetButton.setOnClickListener(this);
        // The reset layout and the reset button both lead to resetAll through the same onClick
        // branch.
        resetLayout.setOnClickListener(this);
        
        strengthSlider.setSeekBarProgressClickListener(this);
        strengthResetButton.setOnClickListener(this);

        // The strength reset button starts enabled only when the stored strength is not 0.
        if (filterParams != null && filterParams.getStrength() != 0) {
            strengthResetButton.setEnabled(true);
        } else {
            strengthResetButton.setEnabled(false);
        }
        if (editorHost != null) {
            com.fenvaro.lib.photos.editor.layout.CropCallback callback = editorHost.getCropCallback();
            if (callback != null) {
                // Puts the host into crop state. Cancel, confirm and the onDestroyView rollback
                // each call setCropState(false).
                callback.setCropState(true);
                // tempCropRect holds what setCropRect last supplied, or an empty rect if it was never
                // called.
                callback.setCropBounds(tempCropRect, false);
            }
        }
        // Remember the starting values so they can be restored on cancel.
        if (filterParams != null) {
            // The snapshot is taken when the view is created, so it holds the values at that
            // moment, including any change the callback made after onCreate.
            strength = filterParams.getStrength();
            savedFirstValue = filterParams.getFirstValue();
            savedSecondValue = filterParams.getSecondValue();
            initialStrength = strength;
            flipMode = filterParams.getFlip();
        }
        
        // The slider takes ints, so the float strength is cut toward zero: 12.7 shows as 12.
        strengthSlider.setMax(45);
        strengthSlider.setProgress((int) strength);
        strengthText.setText(String.valueOf((int) strength));
        
        buildRatioItems();
        // The ratio icons are shown as one horizontal, non-reversed row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        ratioList.setLayoutManager(layoutManager);
        ratioAdapter = new RatioAdapter(getContext(), ratioItems);
        ratioList.setAdapter(ratioAdapter);
        
        // These three calls depend on what came before them: initSliders needs the slider views,
        // syncRatioIndex needs ratioAdapter, and applyTheme needs every view looked up above.
        initSliders();
        syncRatioIndex();
        applyTheme();
    }


    @Override
    public void onDestroyView() {
        // cancelCrop runs on every view destruction, before the confirmed check, whether or not a
        // button was pressed.
        super.onDestroyView();
        if (editorHost != null) {
            com.fenvaro.lib.photos.editor.layout.CropCallback callback = editorHost.getCropCallback();
            if (callback != null) {
                callback.cancelCrop();
            }
        }
        // After a cancel or confirm press, the values have already been restored or committed, so
        // there is nothing more to roll back.
        if (confirmed) {
            return;
        }
        // Closed without a button press: roll back to the starting values.
        if (editorHost == null || filterParams == null) {
            return;
        }
        if (editorHost == null || filterParams == null) {
            return;
        }
        // Writes the snapshot from onViewCreated back into filterParams, then has the callback
        // reapply the saved ratio, reset, preview the restored parameters and leave crop state.
        filterParams.setFlip(flipMode);
        filterParams.setStrength(initialStrength);
        filterParams.setFirstValue(savedFirstValue);
        filterParams.setSecondValue(savedSecondValue);
        com.fenvaro.lib.photos.editor.layout.CropCallback callback = editorHost.getCropCallback();
        if (callback != null) {
            // savedCropRatio is set only by setCropRatio. If it was never called, the host keeps
            // whatever ratio the user last picked.
            if (savedCropRatio != null) {
                callback.applyCrop(savedCropRatio);
            }
            float restoreWidth = tempCropRect.width();
            callback.reset();
            callback.previewParam(filterParams);
            callback.setCropState(false);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // confirmed is set before the null check, so onDestroyView does not roll back a second
        // time even when there is no host. The restore order here is preview, ratio, reset, then
        // leaving crop state, which differs from the order in onDestroyView.
        if (id == R.id.crop_cancel) {
            confirmed = true;
            if (editorHost == null || filterParams == null) return;
            filterParams.setFlip(flipMode);
            filterParams.setStrength(initialStrength);
            filterParams.setFirstValue(savedFirstValue);
            filterParams.setSecondValue(savedSecondValue);
            com.fenvaro.lib.photos.editor.layout.CropCallback callback = editorHost.getCropCallback();
            if (callback != null) {
                callback.previewParam(filterParams);
                if (savedCropRatio != null) {
                    callback.applyCrop(savedCropRatio);
                }
                float cancelWidth = tempCropRect.width();
                callback.reset();
                callback.setCropState(false);
            }
            editorHost.attachFragment(this);
        } else if (id == R.id.crop_confirm) {
            // setParam commits filterParams. A single pair of CropFilter and a Parameter built
            // from filterParams goes through the host's image list. history.get(0) expects at
            // least one task back and throws IndexOutOfBoundsException on an empty list. That
            // first task is then applied.
            confirmed = true;
            if (editorHost != null) {
                com.fenvaro.lib.photos.editor.layout.CropCallback callback = editorHost.getCropCallback();
                if (callback != null) {
                    callback.setParam(filterParams);
                    List<com.fenvaro.photos.imageprocs.FilterTask> history = editorHost.getImageList().buildImageList(Collections.singletonList(new androidx.core.util.Pair<>(com.fenvaro.photos.imagefilters.CropFilter.class, new com.fenvaro.photos.imagefilters.CropFilter.Parameter(filterParams))), false);
                    com.fenvaro.photos.imageprocs.FilterTask result = history.get(0);
                    callback.applyImage(result);
                    callback.setCropState(false);
                }
                editorHost.attachFragment(this);
            }
        } else if (id == R.id.crop_adjust_toggle) {
            collapseRatioPanel();
            collapseEffectPanel();
            if (adjustToggleButton.isSelected()) {
                adjustToggleButton.setSelected(false);
                setViewVisible(adjustPanel, false);
            } else {
                adjustToggleButton.setSelected(true);
                setViewVisible(adjustPanel, true);
            }
        } else if (id == R.id.crop_flip_horizontal) {
            // Without a host or callback the press does nothing; the flip mode is left unchanged.
            if (editorHost == null) return;
            com.fenvaro.lib.photos.editor.layout.CropCallback callback = editorHost.getCropCallback();
            if (callback == null) return;
            
            // Horizontal flip (mirror left to right) toggles the horizontal component of the current
            // mode. VERTICAL becomes BOTH, HORIZONTAL becomes NONE, BOTH becomes VERTICAL, and NONE
            // becomes HORIZONTAL. Pressing it twice returns to the starting mode.
            if (filterParams.getFlip() == com.fenvaro.photos.imagefilters.d0.FlipMode.VERTICAL) {
                filterParams.setFlip(com.fenvaro.photos.imagefilters.d0.FlipMode.BOTH);
            } else if (filterParams.getFlip() == com.fenvaro.photos.imagefilters.d0.FlipMode.HORIZONTAL) {
                filterParams.setFlip(com.fenvaro.photos.imagefilters.d0.FlipMode.NONE);
            } else if (filterParams.getFlip() == com.fenvaro.photos.imagefilters.d0.FlipMode.BOTH) {
                filterParams.setFlip(com.fenvaro.photos.imagefilters.d0.FlipMode.VERTICAL);
            } else {
                filterParams.setFlip(com.fenvaro.photos.imagefilters.d0.FlipMode.HORIZONTAL);
            }
            // The new flip is only previewed here. It is committed on confirm and replaced by the
            // saved flipMode on cancel.
            callback.previewParam(filterParams);
        } else if (id == R.id.crop_flip_vertical) {
            if (editorHost == null) return;
            com.fenvaro.lib.photos.editor.layout.CropCallback callback = editorHost.getCropCallback();
            if (callback == null) return;
            
            // Vertical flip (top to bottom) mirrors the horizontal case. HORIZONTAL becomes BOTH,
            // VERTICAL becomes NONE, BOTH becomes HORIZONTAL, and NONE becomes VERTICAL.
            if (filterParams.getFlip() == com.fenvaro.photos.imagefilters.d0.FlipMode.HORIZONTAL) {
                filterParams.setFlip(com.fenvaro.photos.imagefilters.d0.FlipMode.BOTH);
            } else if (filterParams.getFlip() == com.fenvaro.photos.imagefilters.d0.FlipMode.VERTICAL) {
                filterParams.setFlip(com.fenvaro.photos.imagefilters.d0.FlipMode.NONE);
            } else if (filterParams.getFlip() == com.fenvaro.photos.imagefilters.d0.FlipMode.BOTH) {
                filterParams.setFlip(com.fenvaro.photos.imagefilters.d0.FlipMode.HORIZONTAL);
            } else {
                filterParams.setFlip(com.fenvaro.photos.imagefilters.d0.FlipMode.VERTICAL);
            }
            callback.previewParam(filterParams);
        } else if (id == R.id.crop_ratio_toggle) {
            collapseAdjustPanel();
            collapseEffectPanel();
            if (ratioToggleButton.isSelected()) {
                ratioToggleButton.setSelected(false);
                setViewVisible(ratioList, false);
            } else {
                ratioToggleButton.setSelected(true);
                setViewVisible(ratioList, true);
            }
        } else if (id == R.id.strength_reset) {
            // Needs both filterParams and a host. filterParams.reset() is followed by an explicit
            // strength of 0. The reset button is disabled before the callback check, while the
            // slider and label reset only when a callback exists.
            if (filterParams != null && editorHost != null) {
                filterParams.reset();
                strengthResetButton.setEnabled(false);
                com.fenvaro.lib.photos.editor.layout.CropCallback callback = editorHost.getCropCallback();
                if (callback != null) {
                    filterParams.setStrength(0.0F);
                    callback.previewParam(filterParams);
                    strengthText.setText(String.valueOf(0));
                    strengthSlider.setProgress(0);
                }
            }
        } else if (id == R.id.crop_effect_toggle) {
            toggleEffectPanel();
        } else if (id == R.id.first_value_reset) {
            // The field is zeroed even without a callback. The parameter, preview, slider and
            // label change only when a callback is available.
            firstSliderValue = 0;
            if (editorHost != null) {
                com.fenvaro.lib.photos.editor.layout.CropCallback callback = editorHost.getCropCallback();
                if (callback != null) {
                    filterParams.setFirstValue(firstSliderValue);
                    callback.previewParam(filterParams);
                    firstSliderResetButton.setEnabled(firstSliderValue != 0);
                    firstSlider.setProgress(firstSliderValue);
                    firstValueText.setText(firstSliderValue + "");
                }
            }
        } else if (id == R.id.second_value_reset) {
            // Same as the first-value reset, but for the second slider and secondValueText.
            secondSliderValue = 0;
            if (editorHost != null) {
                com.fenvaro.lib.photos.editor.layout.CropCallback callback = editorHost.getCropCallback();
                if (callback != null) {
                    filterParams.setSecondValue(secondSliderValue);
                    callback.previewParam(filterParams);
                    secondSliderResetButton.setEnabled(secondSliderValue != 0);
                    secondSlider.setProgress(secondSliderValue);
                    secondValueText.setText(secondSliderValue + "");
                }
            }
        } else if (id == R.id.crop_reset || id == R.id.reset_layout) {
            // The reset button and the reset layout trigger the same full reset.
            resetAll();
        }
    }

    /**
     * Rereads strength when the fragment resumes, so the label matches the parameter even if it
     * changed meanwhile. Like onViewCreated, it shows the value cut to an int, so 7.9 reads "7".
     */
    @Override
    public void onResume() {
        super.onResume();
        if (strengthText != null && filterParams != null) {
            strength = filterParams.getStrength();
            strengthText.setText(String.valueOf((int) strength));
        }
    }

    /**
     * A non-static inner class, so selectRatio can reach editorHost, filterParams and
     * paramsChanged on the fragment. selectedPos -1 means no entry is highlighted. lastSelectedPos
     * remembers the entry last drawn as selected, so selectRatio can redraw it without highlight.
     */
    public class RatioAdapter extends RecyclerView.Adapter<CropFilterFragment.ThumbViewHolder> {
        private int selectedPos = -1;
        private int lastSelectedPos = -1;
        private final LayoutInflater inflater;
        private List<com.fenvaro.lib.photos.editor.model.RatioItem> items;

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return items != null ? items.size() : 0;
        }

        public RatioAdapter(Context context, List<com.fenvaro.lib.photos.editor.model.RatioItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public CropFilterFragment.ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_crop_ratio, parent, false);
            return new CropFilterFragment.ThumbViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CropFilterFragment.ThumbViewHolder holder, int position) {
            com.fenvaro.lib.photos.editor.model.RatioItem item = items.get(position);
            com.fenvaro.photos.imageprocs.AspectRatio mode = item.getAspectRatio();
            // The selected entry gets its select icon and is recorded as lastSelectedPos while it
            // is bound. Example: with 2 selected, tapping 5 makes selectRatio set selectedPos to 5
            // and redraw 5 and 2. Entry 2 gets its plain icon back, and entry 5 gets the selected
            // icon and becomes lastSelectedPos.
            if (selectedPos == position) {
                lastSelectedPos = selectedPos;
                holder.thumbView.setImageResource(mode.resSelectIconId);
            } else {
                holder.thumbView.setImageResource(mode.resIconId);
            }
        }

        /**
         * Applies the ratio, then previews so the current parameters are drawn with it. It does
         * not update the fragment's cropRatio, ratioIndex or savedCropRatio, so cancel still
         * brings back the saved ratio.
         */
        void selectRatio(int pos) {
            paramsChanged = true;
            com.fenvaro.lib.photos.editor.model.RatioItem item = items.get(pos);
            com.fenvaro.photos.imageprocs.crop.CropRatio ratio = item.getCropRatio();
            selectedPos = pos;
            if (editorHost != null) {
                com.fenvaro.lib.photos.editor.layout.CropCallback callback = editorHost.getCropCallback();
                if (callback != null) {
                    callback.applyCrop(ratio);
                    callback.previewParam(filterParams);
                }
            }
            notifyItemChanged(selectedPos);
            notifyItemChanged(lastSelectedPos);
        }

        /**
         * Redraws every entry. lastSelectedPos is set only later, when the newly selected entry is
         * bound.
         */
        public void setSelectedPosition(int pos) {
            selectedPos = pos;
            notifyDataSetChanged();
        }
    }

    /**
     * A non-static inner class, so it can read theme and reach ratioAdapter. The
     * ratio_item_background drawable is used only when the mode is not DEFAULT.
     */
    class ThumbViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView thumbView;

        public ThumbViewHolder(View view) {
            super(view);
            thumbView = view.findViewById(R.id.ratio_icon);
            thumbView.setOnClickListener(this);
            if (theme != com.fenvaro.lib.photos.editor.layout.EditorCallback.ColorMode.DEFAULT) {
                thumbView.setBackgroundResource(R.drawable.ratio_item_background);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 (NO_POSITION) when the holder has no current position,
            // such as during a layout change. In that case, or before ratioAdapter exists, the tap
            // is ignored.
            int pos = getAdapterPosition();
            if (pos != -1 && ratioAdapter != null) {
                ratioAdapter.selectRatio(pos);
            }
        }
    }
}
