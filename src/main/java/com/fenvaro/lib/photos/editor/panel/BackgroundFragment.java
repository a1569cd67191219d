/*
 * Drives a background-editing panel inside an image editor. Its parts are a horizontal list whose
 * position 0 is a plain color background and whose other positions are downloaded images, a row of
 * preset colors with a custom HSV picker, a custom-image section with a radius slider, and apply,
 * cancel, gallery and collapse controls. onViewCreated binds the views, readArguments loads the
 * starting state from the fragment arguments, setupLists builds both adapters and starts observing
 * downloaded items, and applyTheme recolors the views for non-default color modes. Each user
 * choice updates the shared selection fields and forwards the change to the StickerCallback taken
 * from the host activity. A ToolState snapshot taken at setup is handed back on Cancel, and the
 * skipDetach flag decides whether tearing down the view notifies the host and redoes the presenter
 * state.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.AnimResources;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDrawables;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.download.data.DownloadDao;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;
import com.fenvaro.lib.photos.download.data.DownloadViewModel;
import com.fenvaro.lib.photos.editor.adapter.ColorPickerAdapter;
import com.fenvaro.lib.photos.editor.adapter.OnlineResourceAdapter;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.StickerCallback;
import com.fenvaro.lib.photos.editor.layout.ToggleListener;
import com.fenvaro.lib.photos.editor.model.HsvColor;
import com.fenvaro.lib.photos.editor.model.ToolState;
import com.fenvaro.lib.photos.stickershop.activity.FreeBackgroundActivity;

import app.item.CounterItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for clicks, selections from both adapters, the radius seek bar and the
 * ToggleListener callback, so every UI event lands in a method of this class and all of them read
 * and write the same fields.
 */
public class BackgroundFragment extends Fragment implements View.OnClickListener, OnlineResourceAdapter.OnResourceSelectedListener,
        ColorPickerAdapter.OnColorSelectedListener, SeekBar.OnSeekBarChangeListener, ToggleListener{

    private LinearLayout panelLayout;
    private LinearLayout toolsLayout;
    private RelativeLayout adjustLayout;
    /**
     * colorList holds colorAdapter, an OnlineResourceAdapter over colorItems; textureList holds
     * textureAdapter, the ColorPickerAdapter of preset colors.
     */
    private RecyclerView colorList, textureList;
    private AppCompatImageButton applyButton, cancelButton;
    private AppCompatImageView galleryButton, customColorButton, customColorIndicator, customImageButton, clearCustomButton;
    private AppCompatTextView customColorLabel, radiusValue, radiusTitle, sliderTitle;
    private AppCompatSeekBar radiusSeekBar;
    private LinearLayout pickerPanel, customImagePanel, sliderContainer;
    private AppCompatImageView expandButton;
    /**
     * panelExpanded is true while the three layouts sit at zero translation; expandPanel slides
     * them out and sets it false, collapsePanel brings them back and sets it true.
     */
    private boolean useCustomImage = false, panelExpanded = true;

    private OnlineResourceAdapter colorAdapter;
    private ColorPickerAdapter textureAdapter;
    private StickerCallback backgroundPresenter;

    /**
     * selectedTextureId is the preset index in textureAdapter, set to 1 on every reset path and to
     * -1 while a custom HSV color is in use; radius mirrors the seek bar; the two colors are
     * replaced for the WHITE mode in onCreate.
     */
    private int selectedTextureId = 1, radius = 5, foregroundColor = Color.BLACK, backgroundColor = Color.WHITE;
    /**
     * skipDetach is set by Apply and Cancel before leaving; freePathFromActivity is true right
     * after a gallery pick so the next onResume skips its missing-file check once.
     */
    private boolean skipDetach = false, showColorPanel, freePathFromActivity = false;

    /**
     * freePath is the local path of the selected downloaded background; pendingFreePath holds a
     * gallery-picked path not yet found in colorItems until the observer can select it.
     */
    private String freePath, pendingFreePath;
    /**
     * selectedColorIndex is 0 for the plain color entry, a positive list position for a downloaded
     * item, or -1 when nothing in colorItems matches; selectedTextureIndex is the color value
     * passed first to moveSticker and scaleSticker.
     */
    private int selectedColorIndex = -1, selectedTextureIndex = -1;
    /**
     * The same list instance is handed to colorAdapter and refilled in place by the observer, so
     * positions here and in the adapter stay aligned.
     */
    private List<CounterItem> colorItems = new ArrayList<>();
    private DownloadDao downloader;
    private EditorCallback editorHost;
    /**
     * Snapshot built by publishParams and replayed to the presenter on Cancel.
     */
    private ToolState editParams;
    /**
     * Current HSV values, seeded from the arguments and replaced by the custom color popup.
     */
    private HsvColor colorParams;
    private boolean useCustomColor = false, hasPendingUpdate;
    /**
     * Kept so onDestroyView can cancel a slide still running.
     */
    private ValueAnimator colorAnimator;
    private EditorCallback.ColorMode themeStyle = EditorCallback.ColorMode.DEFAULT;

    private void setPickerVisible(boolean visible) {
        if (visible) pickerPanel.setVisibility(View.VISIBLE);
        else pickerPanel.setVisibility(View.GONE);
    }

    /**
     * The toggle shows as selected while the panels are slid out.
     */
    private void updateToggleState() {
        expandButton.setSelected(!panelExpanded);
    }

    /**
     * Slides panelLayout, toolsLayout and adjustLayout down by expandHeight over 500 ms, moving
     * them off their resting place. It turns off clicks on both adapters and on the gallery and
     * clear buttons so nothing moved away can be tapped. Returns early when the views are not
     * bound yet.
     */
    private void expandPanel() {
        if (panelLayout == null)
            return;

        // The distance covers panelLayout plus whichever extra section is showing, with the picker
        // checked first. Example: panelLayout at 180 px with pickerPanel visible at 120 px gives
        // 300; with neither section visible it is 180.
        int expandHeight = pickerPanel.getVisibility() == View.VISIBLE ?
                panelLayout.getHeight() + pickerPanel.getHeight()
                : customImagePanel.getVisibility() == View.VISIBLE ?
                panelLayout.getHeight() + customImagePanel.getHeight()
                : panelLayout.getHeight();
        textureAdapter.setItemsClickable(false);
        colorAdapter.setClickable(false);
        galleryButton.setClickable(false);
        clearCustomButton.setClickable(false);

        // Each frame writes the same offset to all three layouts so they move as one block; the
        // animation starts from 0, so it assumes they rest at zero.
        colorAnimator = ValueAnimator.ofFloat(0, expandHeight * 1f);
        colorAnimator.setDuration(500);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float translation = (Float) animator.getAnimatedValue();
                panelLayout.setTranslationY(translation);
                toolsLayout.setTranslationY(translation);
                adjustLayout.setTranslationY(translation);
            }
        });
        colorAnimator.start();
        // The flag flips when the slide starts, not when it finishes.
        panelExpanded = false;
    }

    /**
     * Reverse of expandPanel: restores clicks first, then animates the three layouts from the
     * computed height back to zero. The height is recomputed here, so if a section's visibility
     * changed while slid out, the start point differs from where expandPanel ended.
     */
    private void collapsePanel() {
        if (panelLayout == null)
            return;

        int expandHeight = pickerPanel.getVisibility() == View.VISIBLE ?
                panelLayout.getHeight() + pickerPanel.getHeight()
                : customImagePanel.getVisibility() == View.VISIBLE ?
                panelLayout.getHeight() + customImagePanel.getHeight()
                : panelLayout.getHeight();

        textureAdapter.setItemsClickable(true);
        colorAdapter.setClickable(true);
        galleryButton.setClickable(true);
        clearCustomButton.setClickable(true);

        colorAnimator = ValueAnimator.ofFloat(expandHeight * 1f, 0);
        colorAnimator.setDuration(500);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float translation = (Float) animator.getAnimatedValue();
                panelLayout.setTranslationY(translation);
                toolsLayout.setTranslationY(translation);
                adjustLayout.setTranslationY(translation);
            }
        });
        colorAnimator.start();
        panelExpanded = true;
    }

    /**
     * Loads the initial state from the fragment arguments; without arguments all fields keep their
     * declared defaults and colorParams stays null.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            freePath = bundle.getString("freePath");
            // Bundle.getInt without a default returns 0 when the key is absent, so a missing
            // freeColorPosition gives preset 0.
            selectedTextureId = bundle.getInt("freeColorPosition");
            // On a first view creation colorItems is still empty, so this gives -1; the observer
            // recomputes the index when the list arrives.
            selectedColorIndex = findColorIndex(freePath);
            showColorPanel = bundle.getBoolean("isShowColor");
            useCustomImage = bundle.getBoolean("isCustomImage");
            radius = bundle.getInt("freeRadius", 5);

            // In custom image state the path is dropped so no downloaded item is matched later.
            if (useCustomImage)
                freePath = null;

            useCustomColor = bundle.getBoolean("isCustomColor", false);
            // The stored floats go to HsvColor as they stand: hue to setBrightness, moveY to
            // setSaturation and moveX to setHue, with defaults 360, 1 and 0.
            float moveX = bundle.getFloat("moveX", 0.0F);
            float moveY = bundle.getFloat("moveY", 1.0F);
            float hue = bundle.getFloat("hue", 360.0F);
            colorParams = new HsvColor();
            colorParams.setBrightness(hue);
            colorParams.setSaturation(moveY);
            colorParams.setHue(moveX);
        }
    }

    /**
     * Returns the first list position whose item local path equals the given path, or -1. An empty
     * or null path never matches, so it returns -1 even when position 0 has an empty local path.
     */
    private int findColorIndex(String path) {
        for (int i = 0; i < colorItems.size(); i++) {
            if (!TextUtils.isEmpty(path)) {
                if (path.equals(colorItems.get(i).getLocalPath())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Builds both horizontal lists, fetches the presenter from the host, and registers the
     * observer that rebuilds colorItems from the download data. It then applies the argument state
     * to the adapters and controls. It needs the views bound and readArguments done, which
     * onViewCreated ensures by call order.
     */
    private void setupLists() {
        // Downloaded background images
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(colorLayoutManager);
        colorAdapter = new OnlineResourceAdapter(getActivity(), colorItems);
        colorAdapter.setTextStyle(themeStyle, foregroundColor);
        colorList.setAdapter(colorAdapter);
        colorAdapter.setListener(this);

        if (editorHost != null) {
            backgroundPresenter = editorHost.getStickerCallback();
        }

        // The observer is tied to the view lifecycle, so it stops delivering once the view is
        // destroyed and is registered anew with each new view.
        DownloadViewModel downloadState = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
                .getInstance(getActivity().getApplication()).create(DownloadViewModel.class);
        downloadState.getGroups().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<List<CounterItem>>() {
            @Override
            public void onChanged(List<CounterItem> items) {
                if (items != null) {
                    // Downloaded items whose file is gone are reset and stored again
                    for (int i = 0; i < items.size(); i++) {
                        CounterItem item = items.get(i);
                        // Type 2 is the state whose local path is used as a file path. When that
                        // file no longer exists, the item is set back to type 1 with download state
                        // and progress cleared, and it is written back off the main thread.
                        if (item.getType() == 2 && !TextUtils.isEmpty(item.getLocalPath())) {
                            if (!new File(item.getLocalPath()).exists()) {
                                item.setType(1);
                                item.setDownloadState(0);
                                item.setProgress(0);
                                // The same object is stored back at its position, so the list
                                // holds the changed item.
                                items.set(i, item);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // downloader is assigned only after this observer is
                                        // registered, hence the null check inside the background
                                        // write.
                                        if (downloader != null) {
                                            downloader.insertRecord(item);
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                    // Rebuilt from scratch on every emission, so positions can shift between
                    // emissions and the selection below is worked out again each time.
                    colorItems.clear();
                    // Position 0 stands for the plain color background
                    colorItems.add(0, new CounterItem(-1L, "free_background", ""));
                    for (CounterItem counterItem : items) {
                        // Only items of type 0 or 2 are listed. Items just reset to 1 above are
                        // left out, so a download whose file has vanished disappears from the list
                        // on this pass.
                        if (counterItem.getType() == 0 || counterItem.getType() == 2) {
                            colorItems.add(counterItem);
                        }
                    }
                    colorAdapter.setItems(colorItems);

                    // A gallery pick that was not yet listed left index 0 and a pending path, and
                    // the path is looked up again now that the list is fresh. Example: a path
                    // missing earlier gave index 0; if it now sits at position 3, the adapter
                    // selects 3 and the pending path is cleared. If it is still absent, the index
                    // becomes -1.
                    if (selectedColorIndex == 0 && !showColorPanel && !TextUtils.isEmpty(pendingFreePath)) {
                        selectedColorIndex = findColorIndex(pendingFreePath);
                        colorAdapter.setSelectedPosition(selectedColorIndex);
                        pendingFreePath = null;
                    } else if (!useCustomImage) {
                        if (showColorPanel) {
                            selectedColorIndex = 0;
                        } else {
                            selectedColorIndex = findColorIndex(freePath);
                        }
                        colorAdapter.setSelectedPosition(selectedColorIndex);
                        setPickerVisible(showColorPanel);
                    }
                    // Scrolling is skipped for -1, which means no match.
                    if (selectedColorIndex >= 0 && selectedColorIndex < colorItems.size()) {
                        colorList.smoothScrollToPosition(selectedColorIndex);
                    }
                }
            }
        });
        downloader = DownloadDatabaseHolder.getInstance(getActivity()).getDao();

        // Preset background colors
        LinearLayoutManager textureLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        textureList.setLayoutManager(textureLayoutManager);
        textureAdapter = new ColorPickerAdapter(getActivity());
        textureList.setAdapter(textureAdapter);
        textureAdapter.setOnColorSelectedListener(this);
        // Applies the argument selection now; the observer may change it once items load.
        colorAdapter.setSelectedPosition(selectedColorIndex);

        // The preset picker stays visible only for the plain color entry at 0; -1 and download
        // positions hide it.
        if (selectedColorIndex != 0) {
            pickerPanel.setVisibility(View.GONE);
        }

        // With a custom HSV color, no preset stays highlighted.
        if (useCustomColor)
            selectedTextureId = -1;

        textureAdapter.setSelectedIndex(selectedTextureId);
        radiusValue.setText(radius + "");
        // If the seek bar value changes here, onProgressChanged runs and writes the same radius
        // back, since the listener was set in onViewCreated.
        radiusSeekBar.setProgress(radius);
        if (useCustomImage) {
            customImageButton.setSelected(true);
            customImagePanel.setVisibility(View.VISIBLE);
        }

        setCustomColorMode(useCustomColor);
        // This takes a snapshot of the state at open time. Cancel later hands back this same
        // snapshot, so the changes made afterwards are undone.
        publishParams();

    }

    /**
     * Builds a fresh ToolState from the current fields: selection, radius, flags and the
     * colorParams reference. It calls textureAdapter.getColor, so it must run after textureAdapter
     * is created. Example: with selectedTextureId 1, the stored limit is the color the adapter
     * reports for preset 1.
     */
    private void publishParams() {
        editParams = new ToolState();
        editParams.setOffset(radius);
        editParams.setTitle(freePath);
        editParams.setVisible(useCustomImage);
        editParams.setState(selectedColorIndex);
        editParams.setEnabled(showColorPanel);
        editParams.setMaxItems(selectedTextureId);
        editParams.setLimit(textureAdapter.getColor(selectedTextureId));
        editParams.setAnimated(useCustomColor);
        editParams.setCallback(colorParams);
    }

    /**
     * Only non-default color modes tint the button; in DEFAULT mode the filter is left as it is,
     * so the selected state alone shows the choice.
     */
    private void tintCustomButton(AppCompatImageView button, boolean active) {
        if (themeStyle != EditorCallback.ColorMode.DEFAULT) {
            if (active) {
                button.setColorFilter(getResources().getColor(ColorRes.iconSelected), PorterDuff.Mode.SRC_ATOP);
            } else {
                button.setColorFilter(getResources().getColor(ColorRes.iconNormal), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Both the thumb and the track take the foreground color; either drawable may be absent, hence
     * the null checks.
     */
    private void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null)
            thumb.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        Drawable progressDrawable = seekBar.getProgressDrawable();
        if (progressDrawable != null)
            progressDrawable.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Recolors panels, titles, icons and the seek bar for non-default modes and picks the matching
     * toggle drawable; DEFAULT mode only sets the toggle image. It runs after setupLists, so
     * useCustomImage from the arguments decides the custom image tint.
     */
    private void applyTheme() {
        if (themeStyle != EditorCallback.ColorMode.DEFAULT) {
            int iconColor = getResources().getColor(ColorRes.iconNormal);
            cancelButton.setColorFilter(foregroundColor);
            applyButton.setColorFilter(foregroundColor);
            galleryButton.setColorFilter(iconColor);
            clearCustomButton.setColorFilter(iconColor);

            sliderContainer.setBackgroundColor(backgroundColor);
            sliderTitle.setTextColor(foregroundColor);

            panelLayout.setBackgroundColor(backgroundColor);
            toolsLayout.setBackgroundColor(backgroundColor);
            textureList.setBackgroundColor(backgroundColor);

            radiusTitle.setTextColor(foregroundColor);
            radiusValue.setTextColor(foregroundColor);
            tintSeekBar(radiusSeekBar);

            tintCustomButton(customImageButton, useCustomImage);
            expandButton.setImageResource(EditorDrawables.toggleThemed);
        } else {
            expandButton.setImageResource(EditorDrawables.toggleDefault);
        }
    }

    /**
     * Swaps the custom color entry. The button shows when no custom color is set. The indicator
     * and the label, which also opens the popup on click, show when one is.
     */
    private void setCustomColorMode(boolean custom) {
        if (custom) {

            customColorButton.setVisibility(View.GONE);
            customColorIndicator.setVisibility(View.VISIBLE);
            customColorLabel.setVisibility(View.VISIBLE);

        } else {

            customColorButton.setVisibility(View.VISIBLE);
            customColorIndicator.setVisibility(View.GONE);
            customColorLabel.setVisibility(View.GONE);

        }
    }

    /**
     * Shows or hides the custom image section and mirrors the state on the button and its tint; it
     * does not notify the presenter or touch the color selection.
     */
    @Override
    public void onToggle(boolean enabled) {
        useCustomImage = enabled;
        if (enabled) {
            customImageButton.setSelected(true);
            customImagePanel.setVisibility(View.VISIBLE);
            tintCustomButton(customImageButton, true);
        } else {
            customImageButton.setSelected(false);
            customImagePanel.setVisibility(View.GONE);
            tintCustomButton(customImageButton, false);
        }
    }

    /**
     * Custom image mode is left before the bounds check, so even an out-of-range position hides
     * that section. Position 0 opens the preset picker and sends a plain color to the presenter;
     * any other position sends that item's local path.
     */
    @Override
    public void onResourceSelected(int position) {
        useCustomImage = false;
        selectedColorIndex = position;
        customImagePanel.setVisibility(View.GONE);
        customImageButton.setSelected(false);
        tintCustomButton(customImageButton, false);

        if (colorItems != null && colorItems.size() > 0 && position < colorItems.size()) {
            if (position == 0) {
                if (useCustomColor) {
                    selectedTextureId = -1;
                }
                showColorPanel = true;
                setPickerVisible(true);
                // The preset selection is restored only when it differs from 1. Example: preset 4
                // without custom color sets selectedTextureIndex to getColor(4). With custom color
                // the id is -1 and the index keeps the last custom color value. With id 1 the
                // index is left as it was.
                if (selectedTextureId != 1 && textureAdapter != null) {
                    if (!useCustomColor) {
                        selectedTextureIndex = textureAdapter.getColor(selectedTextureId);
                    }
                    textureAdapter.setSelectedIndex(selectedTextureId);
                }
                if (backgroundPresenter != null) {
                    backgroundPresenter.moveSticker(selectedTextureIndex, selectedTextureId);
                }
            } else {
                showColorPanel = false;
                setPickerVisible(false);

                if (backgroundPresenter != null) {
                    // freePath is updated only when a presenter exists, so without one the
                    // selection changes but the path does not.
                    freePath = colorItems.get(position).getLocalPath();
                    backgroundPresenter.addStickerText(freePath, position);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Reads the color mode from the host before any view exists, so the colors used by setupLists
     * and applyTheme are in place. The host is kept only when the activity implements
     * EditorCallback; otherwise DEFAULT mode and the declared colors stay.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            editorHost = (EditorCallback) activity;
        }
        if (editorHost != null) {
            themeStyle = editorHost.getColorMode();
        }

        if (themeStyle == EditorCallback.ColorMode.WHITE) {
            foregroundColor = getResources().getColor(ColorRes.whiteForeground);
            backgroundColor = getResources().getColor(ColorRes.whiteBackground);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(EditorLayouts.fragmentBackground, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A running slide is cancelled so its listener stops writing translations to views that
        // are going away.
        if (colorAnimator != null && colorAnimator.isRunning()) {
            colorAnimator.cancel();
            colorAnimator = null;
        }
        // Apply and Cancel set skipDetach beforehand, so leaving through either does not notify or
        // redo a second time.
        // Any other exit notifies the host and redoes the presenter state here.
        if (!skipDetach) {
            if (editorHost != null) {
                editorHost.attachFragment(this);
            }
            if (backgroundPresenter != null) {
                backgroundPresenter.redoSticker();
            }
        }
    }

    /**
     * Lets a caller suppress the notify-and-redo that onDestroyView would otherwise do.
     */
    public void setSkipDetach(boolean skip) {
        skipDetach = skip;
    }

    /**
     * The adapter's first argument is stored as selectedTextureIndex and its second as
     * selectedTextureId, in the order moveSticker receives them. Picking a preset always ends
     * custom color mode.
     */
    @Override
    public void onColorSelected(int resourceId, int textureIndex) {
        selectedTextureId = textureIndex;
        selectedTextureIndex = resourceId;
        if (backgroundPresenter != null) {
            backgroundPresenter.moveSticker(resourceId, textureIndex);
        }
        useCustomColor = false;
        setCustomColorMode(false);
    }

    /**
     * Selects the given position in the color list, re-highlights the current preset and hides the
     * preset picker, without informing the presenter.
     */
    public void restoreColorSelection(int resourceId) {
        showColorPanel = false;
        if (colorAdapter != null) {
            colorAdapter.setSelectedPosition(resourceId);
        }
        if (textureAdapter != null) {
            textureAdapter.setSelectedIndex(selectedTextureId);
        }
        setPickerVisible(showColorPanel);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout rootLayout = view.findViewById(EditorIds.backgroundRoot);
        toolsLayout = view.findViewById(EditorIds.backgroundTools);
        panelLayout = view.findViewById(EditorIds.backgroundPanel);
        galleryButton = view.findViewById(EditorIds.backgroundGallery);
        clearCustomButton = view.findViewById(EditorIds.backgroundClear);
        colorList = view.findViewById(EditorIds.backgroundColorList);
        expandButton = view.findViewById(EditorIds.backgroundToggle);
        textureList = view.findViewById(EditorIds.backgroundTextureList);
        sliderContainer = view.findViewById(EditorIds.backgroundSliderContainer);
        sliderTitle = view.findViewById(EditorIds.backgroundSliderTitle);
        customImagePanel = view.findViewById(EditorIds.backgroundCustomPanel);
        radiusSeekBar = view.findViewById(EditorIds.backgroundRadiusSeekBar);
        radiusTitle = view.findViewById(EditorIds.backgroundRadiusTitle);
        radiusValue = view.findViewById(EditorIds.backgroundRadiusValue);
        customImageButton = view.findViewById(EditorIds.backgroundCustomImage);
        adjustLayout = view.findViewById(EditorIds.backgroundAdjust);
        applyButton = view.findViewById(EditorIds.backgroundApply);
        cancelButton = view.findViewById(EditorIds.backgroundCancel);
        pickerPanel = view.findViewById(EditorIds.backgroundPicker);
        customColorButton = view.findViewById(EditorIds.backgroundCustomColor);
        customColorIndicator = view.findViewById(EditorIds.backgroundCustomColorIndicator);
        customColorLabel = view.findViewById(EditorIds.backgroundCustomColorLabel);

        galleryButton.setOnClickListener(this);
        clearCustomButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        radiusSeekBar.setOnSeekBarChangeListener(this);
        customImageButton.setOnClickListener(this);
        customColorButton.setOnClickListener(this);
        customColorLabel.setOnClickListener(this);

        // readArguments must come before setupLists, which applies its fields to the adapters, and
        // applyTheme comes last because it reads useCustomImage.
        readArguments();
        setupLists();
        applyTheme();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        if (resultCode == Activity.RESULT_OK && requestCode == 33) {
            freePath = data.getStringExtra("freePath");
            int dataPosition = data.getIntExtra("freePosition", 0);
            // A position of -1 with no path means the plain color background: index 0, preset 1,
            // picker shown and the presenter told to draw the color.
            if (dataPosition == -1 && (TextUtils.isEmpty(freePath))) {
                freePathFromActivity = false;
                selectedColorIndex = 0;
                colorAdapter.setSelectedPosition(selectedColorIndex);
                selectedTextureId = 1;
                if (!useCustomColor) {
                    selectedTextureIndex = -1;
                }
                textureAdapter.setSelectedIndex(selectedTextureId);
                showColorPanel = true;
                setPickerVisible(true);
                if (backgroundPresenter != null) {
                    backgroundPresenter.moveSticker(selectedTextureIndex, selectedTextureId);
                }
            } else {
                customImageButton.setSelected(false);
                customImagePanel.setVisibility(View.GONE);
                useCustomImage = false;
                freePathFromActivity = true;
                // Example: a picked path at position 2 selects 2 and sends it to the presenter. A
                // path not yet listed gives -1; it is kept as pending and the index is replaced by
                // 0, so the plain color entry is highlighted until the observer finds the path.
                selectedColorIndex = findColorIndex(freePath);
                if(selectedColorIndex <= 0){
                    // Not in the list yet; selected once the list is reloaded
                    pendingFreePath = freePath;
                    selectedColorIndex = 0;
                }
                // The size check keeps the adapter from being given a position past the current
                // list.
                if(colorAdapter != null && selectedColorIndex < colorItems.size()){
                    colorAdapter.setSelectedPosition(selectedColorIndex);
                    colorList.smoothScrollToPosition(selectedColorIndex);
                }
                showColorPanel = false;
                // When the plain color entry ends up selected, the preset resets to 1 and, unless
                // a custom color is active, the color index resets to -1.
                if(selectedColorIndex == 0) {
                    selectedTextureId = 1;
                    if (!useCustomColor) {
                        selectedTextureIndex = -1;
                    }
                    if(textureAdapter != null){
                        textureAdapter.setSelectedIndex(selectedTextureId);
                    }
                }
                setPickerVisible(showColorPanel);
                // The presenter receives the picked path even when the list could not match it,
                // paired with index 0 in that case.
                if (backgroundPresenter != null) {
                    backgroundPresenter.addStickerText(freePath, selectedColorIndex);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        Context context = getActivity();
        int viewId = view.getId();
        // Apply does the same notify-and-redo as onDestroyView, and sets skipDetach first so it is
        // not done again when the view is torn down.
        if (viewId == EditorIds.backgroundApply) {
            skipDetach = true;
            if (editorHost != null) {
                editorHost.attachFragment(this);
            }
            if (backgroundPresenter != null) {
                backgroundPresenter.redoSticker();
            }
        } else if (viewId == EditorIds.backgroundCancel) {
            // Cancel sets skipDetach so that the lifecycle callback that follows does not redo
            // the state it has just undone.
            skipDetach = true;
            if (editorHost != null) {
                editorHost.attachFragment(this);
            }
            if (backgroundPresenter != null) {
                // The snapshot is passed before undoSticker, so the presenter has the open-time
                // state when it undoes.
                backgroundPresenter.onStickerSelect(editParams);
                backgroundPresenter.undoSticker();
            }
        } else if (viewId == EditorIds.backgroundGallery) {
            // Clears the presenter's stickers, then opens the picker activity with the current
            // list position; the answer comes back in onActivityResult.
            if (context != null) {
                if (backgroundPresenter != null) {
                    backgroundPresenter.clearStickers();
                }
                Intent intent = new Intent(getActivity(), FreeBackgroundActivity.class);
                intent.putExtra("selectPosition", selectedColorIndex);
                startActivityForResult(intent, 33);
                getActivity().overridePendingTransition(AnimResources.enterAnim, AnimResources.exitAnim);
            }
        } else if (viewId == EditorIds.backgroundClear) {
            // Hides the preset picker, asks the presenter to delete, and turns custom image mode
            // on, without changing the button or the section's visibility.
            pickerPanel.setVisibility(View.GONE);
            if (backgroundPresenter != null) {
                backgroundPresenter.deleteSticker();
            }
            useCustomImage = true;
        } else if (viewId == EditorIds.backgroundToggle) {
            // While at rest, the click slides the panels out; otherwise it brings them back. The
            // toggle's selected state is updated after the flag flips.
            if (panelExpanded)
                expandPanel();
            else
                collapsePanel();
            updateToggleState();
        } else if (viewId == EditorIds.backgroundCustomImage) {
            // Toggles the custom image section; turning it on also hides the preset picker and
            // clears the color list selection. Either way the presenter receives the current
            // radius, and useCustomImage is not changed here.
            if (customImageButton.isSelected()) {
                customImageButton.setSelected(false);
                customImagePanel.setVisibility(View.GONE);
                tintCustomButton(customImageButton, false);
            } else {
                customImageButton.setSelected(true);
                tintCustomButton(customImageButton, true);
                customImagePanel.setVisibility(View.VISIBLE);
                pickerPanel.setVisibility(View.GONE);
                colorAdapter.setSelectedPosition(-1);
            }
            if (backgroundPresenter != null) {
                backgroundPresenter.rotateSticker(radius);
            }

        } else if (viewId == EditorIds.backgroundCustomColor || viewId == EditorIds.backgroundCustomColorLabel) {
            // Opens the HSV popup seeded with colorParams and the color mode.
            ColorPickerPopup colorPickerDialog = new ColorPickerPopup(getActivity(), colorParams, themeStyle);
            colorPickerDialog.setListener(new ColorPickerPopup.ColorPickerListener() {
                @Override
                public void onColorChanged(int colorIndex, HsvColor colorInfo) {
                    // Changes are applied only when a host exists. A custom color sets the preset
                    // id to -1 and stores the popup's color as selectedTextureIndex. It sends
                    // both, with the HSV values, to the presenter and switches to custom color
                    // mode.
                    if(editorHost != null){
                        colorParams = colorInfo;
                        selectedTextureId = -1;
                        selectedTextureIndex = colorIndex;
                        hasPendingUpdate = false;
                        if(backgroundPresenter != null){
                            backgroundPresenter.scaleSticker(selectedTextureIndex, selectedTextureId, colorParams);
                        }
                        textureAdapter.setSelectedIndex(selectedTextureId);
                        useCustomColor = true;
                        setCustomColorMode(true);
                    }
                }

                @Override
                public void onConfirm(int colorValue) {
                }
            });

            colorPickerDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the field and the label follow the drag; the presenter learns the radius in
        // onStopTrackingTouch and in the custom image click.
        radius = progress;
        radiusValue.setText(progress + "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks for vanished download files only when a downloaded item is selected and the
        // resume does not directly follow a gallery pick. After a gallery pick the flag is cleared
        // instead, so the next resume checks again.
        if (colorItems != null && selectedColorIndex < colorItems.size() && !freePathFromActivity && selectedColorIndex > 0) {
            // Fall back to the color background when a downloaded file was removed
            boolean toggleState = false;
            // Every listed item is scanned, not just the selected one, so any type 2 item with a
            // missing file triggers the fallback.
            for (int i = 0; i < colorItems.size(); i++) {
                CounterItem item = colorItems.get(i);
                String path = item.getLocalPath();
                if (!TextUtils.isEmpty(path) && item.getType() == 2) {
                    if (!new File(path).exists()) {
                        toggleState = true;
                        // Here the item is written back unchanged. Unlike the observer, its type
                        // is not reset before the write.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (downloader != null) {
                                    downloader.insertRecord(item);
                                }
                            }
                        }).start();
                    }
                }
            }
            // The fallback leaves custom image mode alone. selectedColorIndex becomes 0 either
            // way, but the presenter, preset and adapters are updated only when a presenter
            // exists.
            if (toggleState && !useCustomImage) {
                selectedColorIndex = 0;
                if (backgroundPresenter != null) {
                    if (!useCustomColor) {
                        selectedTextureIndex = -1;
                    }
                    selectedTextureId = 1;
                    backgroundPresenter.moveSticker(selectedTextureIndex, 1);
                    if (textureAdapter != null) {
                        textureAdapter.setSelectedIndex(selectedTextureId);
                    }
                    showColorPanel = true;
                    if (textureList != null) {
                        setPickerVisible(true);
                    }
                    if(colorAdapter != null){
                        colorAdapter.setSelectedPosition(selectedColorIndex);
                    }
                }
            }

        } else {
            freePathFromActivity = false;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the final radius once the drag ends.
        if (backgroundPresenter != null) {
            backgroundPresenter.rotateSticker(radius);
        }
    }
}
