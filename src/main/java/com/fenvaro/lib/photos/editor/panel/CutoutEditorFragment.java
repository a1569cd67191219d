/*
 * Runs the cutout editing panel: it binds the layout's views, fills four horizontal lists (shapes,
 * brushes, background categories and the backgrounds of one category) and turns every tap, toggle
 * and slider move into calls on the host's EditorCallback and CutoutCallback. onCreate resolves
 * both callbacks and the theme colors, then onViewCreated binds views, reads arguments and builds
 * adapters, in that order, because each later step uses fields set by the earlier one. Shared
 * fields such as currentTab, editMode, selectedCategoryIndex, maskValue and the brush fields carry
 * the selection between handlers. editMode 0 shows the four main tabs; the reset button switches
 * to editMode 1 only when the controller reports an undoable cutout, and exitEditMode switches
 * back. Background categories arrive through LiveData observers, and shape paths are parsed on a
 * background task.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.EditorArrays;
import com.fenvaro.lib.photos.editor.EditorColors;
import com.fenvaro.lib.photos.editor.EditorDrawables;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.adapter.BorderThumbnailAdapter;
import com.fenvaro.lib.photos.editor.adapter.ColorPickerAdapter;
import com.fenvaro.lib.photos.editor.adapter.GlideImageAdapter;
import com.fenvaro.lib.photos.editor.adapter.ImageThumbnailAdapter;
import com.fenvaro.lib.photos.editor.data.BackgroundViewModel;
import com.fenvaro.lib.photos.editor.background.Background;
import com.fenvaro.lib.photos.editor.background.BackgroundGroup;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.layout.CutoutCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import com.fenvaro.lib.photos.editor.layout.ToggleListener;
import com.fenvaro.lib.photos.editor.model.HsvColor;
import com.fenvaro.lib.photos.editor.model.ItemState;
import com.fenvaro.lib.photos.editor.model.PathItem;
import com.fenvaro.lib.photos.editor.text.BrushListener;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;
import com.fenvaro.photos.imagefilters.ImageFilterCutout;
import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imageprocs.geometry.Bounds;


import java.util.ArrayList;
import java.util.List;

/**
 * A single object serves as the listener for clicks, seek bars, the three adapters, the brush and
 * toggle callbacks, so all of them read and write the same selection fields below.
 */
public class CutoutEditorFragment extends Fragment implements View.OnClickListener, GlideImageAdapter.OnImagePickedListener, ColorPickerAdapter.OnColorSelectedListener, BrushListener,
        SeekBar.OnSeekBarChangeListener, BorderThumbnailAdapter.OnBorderSelectedListener, ImageThumbnailAdapter.OnImageClickListener, ToggleListener {

    /**
     * Shape items shown in the filter strip. The list starts empty and is replaced as a whole by
     * LoadFiltersTask on the UI thread once parsing ends.
     */
    private List<PathItem> filterItems = new ArrayList<>();
    private GlideImageAdapter filterAdapter;
    /**
     * Its selection arrives in onColorSelected(size, type), which stores brushWidth and brushType.
     */
    private ColorPickerAdapter brushAdapter;
    /**
     * Shows the background categories; a tap arrives in onImageClick with the category position,
     * and -1 clears the highlight.
     */
    private ImageThumbnailAdapter colorAdapter;
    /**
     * Shows the backgrounds of the current category only; a pick arrives in onBorderSelected.
     */
    private BorderThumbnailAdapter maskAdapter;
    private RelativeLayout contentLayout;
    private RecyclerView filterList, colorList, maskList, brushList;
    private LinearLayout filterPanel, brushPanel, modeLayout, adjustPanel, bottomBarLayout;
    private AppCompatImageView cutoutTab, eraseTab, adjustTab, filterTab, previewButton;
    private ConstraintLayout bottomLayout;
    private AppCompatTextView headerText, titleText, titleLabel, editLabel;
    private AppCompatTextView alphaLabel, strengthValue;
    private AppCompatSeekBar sizeSeekBar, strengthSeekBar, alphaSeekBar;
    private AppCompatImageButton closeButton, resetButton;
    private EditorCallback editorCallback;
    /**
     * Bounds returned by the controller's onCancel in editMode 1, then applied to the first edit
     * state before the layers are set.
     */
    private Bounds cutoutMask;
    /**
     * Passed with the invert flag to onCutoutModeChanged; replaced by the controller's result when
     * the reset button enters editMode 1.
     */
    private ImageFilterCutout.CutoutParams cutoutState;
    /**
     * Last color chosen in ColorPickerPopup, handed back to the next popup as its start value;
     * null until the first pick.
     */
    private HsvColor selectedColorItem;
    /**
     * DEFAULT makes icons rely on their selected and enabled states; any other mode tints them
     * with color filters instead.
     */
    private EditorCallback.ColorMode filterStyle;
    private CutoutCallback cutoutController;
    private BackgroundViewModel dataModel;
    /**
     * Plain Glide builder shared by the category and background adapters; the shape strip uses its
     * own builder with center crop and rounded corners.
     */
    private com.bumptech.glide.RequestBuilder requestBuilder;
    private AppCompatImageView brushToggle, eraserButton, adjustToggle, dialogButton, editIcon, undoButton, redoButton, invertButton, clearButton;
    /**
     * Last shape picked in the strip, re-sent to the controller each time the filter tab is opened
     * again.
     */
    private int currentFilterIndex = 0;

    /**
     * Position in categories of the tapped category, or -1 after the brush, adjust or eraser tools
     * are chosen; it is sent with maskValue through setOffset.
     */
    private int selectedCategoryIndex = 0;
    /**
     * Position of the chosen background inside the current category, -1 for none; it is kept when
     * the category changes and reported again with the new one.
     */
    private int maskValue = -1;
    /**
     * Together with brushWidth this is what setSize receives. A preset from the brush adapter
     * stores its (size, type); a popup color stores type -1 and the color int in brushWidth, so a
     * later brush-toggle tap re-sends setSize(color, -1).
     */
    private int brushType = 1;
    private int brushWidth = -1;

    /**
     * Black by default and replaced from resources in WHITE mode; used for tints and text in
     * non-default modes.
     */
    private int primaryColor;

    private int secondaryColor;
    /**
     * currentCategoryId is the name of the selected category and is matched against each ItemState
     * name.
     */
    private String imagePath, currentCategoryId;
    /**
     * defaultSelected starts true so the brush panel opens on first display; choosing a
     * background, category, eraser or adjust tool clears it.
     */
    private boolean colorChanged, defaultSelected = true;
    private List<BackgroundGroup> categories;
    /**
     * One ItemState per category that has reported backgrounds, remembering its items and which
     * one is selected.
     */
    private List<ItemState> cutoutItems = new ArrayList<>();
    /**
     * Sent to the controller through onColorSelected when the strength bar is released or the
     * adjust toggle is tapped.
     */
    private int strength = 5;
    /**
     * 0 to 3 match the main tabs; 4, 5 and 7 are set by the edit icon or adjust toggle, the brush
     * toggle and the eraser; updateModeVisibility also handles 6.
     */
    private int currentTab = 0;
    private boolean invertEnabled;
    private boolean customMaskSet = false;
    /**
     * 0 shows the main tabs, 1 shows the mode layout with its sub-panels.
     */
    private int editMode = 0;
    /**
     * Brush size in the controller's units; the seek bar maps progress p to p + 10.
     */
    private int brushSize = 30;
    /**
     * Tab saved when the reset button enters editMode 1 and restored by exitEditMode.
     */
    private int previousTabValue;
    /**
     * Follows currentTab only for the four main tabs and is what onCutoutStart and
     * onEditModeChanged receive, while currentTab also takes the sub-panel values.
     */
    private int activeTab = 1;
    private int selectedIndex = -1;
    /**
     * History code from the controller read by updateUndoRedo: 2 enables only undo, 1 only redo, 3
     * neither, any other value both.
     */
    private int historyState = 0;
    /**
     * LoadFiltersTask gives the i-th parsed path the drawable at index i, so this array needs at
     * least as many entries as the shape path array.
     */
    private int[] colorResIds = new int[]{EditorDrawables.cutout_shape_1, EditorDrawables.cutout_shape_2, EditorDrawables.cutout_shape_3,
            EditorDrawables.cutout_shape_4, EditorDrawables.cutout_shape_5, EditorDrawables.cutout_shape_6, EditorDrawables.cutout_shape_7,
            EditorDrawables.cutout_shape_8, EditorDrawables.cutout_shape_9, EditorDrawables.cutout_shape_10,
            EditorDrawables.cutout_shape_11, EditorDrawables.cutout_shape_12};

    /**
     * Sets the defaults that onCreate may override: DEFAULT mode, black text on a white background
     * and a fresh CutoutParams.
     */
    public CutoutEditorFragment() {
        new ArrayList<>();
        filterStyle = EditorCallback.ColorMode.DEFAULT;
        primaryColor = Color.BLACK;
        secondaryColor = Color.WHITE;
        cutoutState = new ImageFilterCutout.CutoutParams();
    }

    /**
     * The brush panel and the background list take turns: showing one hides the other, and the
     * adjust panel is always closed. When showing brushes, the adapter is re-highlighted at
     * brushType, so a popup color (type -1) leaves no preset highlighted.
     */
    private void setBrushPanelVisible(boolean visible) {
        adjustPanel.setVisibility(View.GONE);
        adjustToggle.setSelected(false);
        if (visible) {
            maskList.setVisibility(View.GONE);
            brushPanel.setVisibility(View.VISIBLE);
            brushToggle.setSelected(true);
            setIconSelected(brushToggle, true);
            brushAdapter.setSelectedIndex(brushType);
        } else {
            brushPanel.setVisibility(View.GONE);
            maskList.setVisibility(View.VISIBLE);
            brushToggle.setSelected(false);
            setIconSelected(brushToggle, false);
        }
    }

    /**
     * Switches invert off and tells the controller so, sending the current cutoutState; tab, undo,
     * redo and brush handlers call it first so those actions start from a non-inverted cutout.
     */
    private void updateCustomButtons() {
        invertEnabled = false;
        invertButton.setSelected(invertEnabled);
        setIconSelected(invertButton, invertEnabled);
        if (cutoutController != null) {
            cutoutController.onCutoutModeChanged(cutoutState, invertEnabled);
        }
    }

    /**
     * Must run before initAdapters, which copies brushSize to the size seek bar.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The size comes from the "cutoutPaintSize" argument, with 30 as the default. It is
            // set on the seek bar minus 10, because progress maps to progress plus 10.
            brushSize = bundle.getInt("cutoutPaintSize", 30);
        }
    }

    private void initAdapters() {
        dataModel = new ViewModelProvider(this).get(BackgroundViewModel.class);
        // Center crop plus 20 px rounded corners apply only to the shape strip; the other lists
        // load with default options.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .transform(new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new com.bumptech.glide.load.resource.bitmap.RoundedCorners(20)));
        com.bumptech.glide.RequestBuilder rb = com.bumptech.glide.Glide.with(this).asDrawable().apply(options);
        requestBuilder = com.bumptech.glide.Glide.with(getActivity()).asDrawable().apply(new com.bumptech.glide.request.RequestOptions());
        filterAdapter = new GlideImageAdapter(getActivity(), rb);
        filterList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        filterList.setAdapter(filterAdapter);
        filterAdapter.setOnImagePickedListener(this);
        brushList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        brushAdapter = new ColorPickerAdapter(getActivity());
        brushAdapter.setOnColorSelectedListener(this);
        brushList.setAdapter(brushAdapter);
        colorList.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false));
        colorAdapter = new ImageThumbnailAdapter(getActivity(), requestBuilder);
        colorList.setAdapter(colorAdapter);
        colorAdapter.setListener(this);
        maskAdapter = new BorderThumbnailAdapter(getActivity(), requestBuilder);
        maskList.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false));
        maskList.setAdapter(maskAdapter);
        maskAdapter.setOnBorderSelectedListener(this);
        // When the host activity also implements BackgroundSelectListener, the background adapter
        // reports item events to it as well.
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof BackgroundSelectListener) {
            maskAdapter.setItemListener((BackgroundSelectListener) activity);
        }
        // currentTab is 0 here, so the cutout tab is highlighted and the shape strip and filter
        // panel are hidden.
        updateTabState();
        // The listener is already attached, so this call triggers onProgressChanged, which
        // recomputes brushSize and sends it to the controller when the progress value actually
        // changes: 30 becomes progress 20, and 20 + 10 gives back 30.
        sizeSeekBar.setProgress(brushSize - 10);
        // Both history buttons stay disabled until the controller reports a history code.
        redoButton.setEnabled(false);
        undoButton.setEnabled(false);
        strengthSeekBar.setProgress(strength);
        strengthValue.setText(strength + "");
        // No category is highlighted at first, matching the brush panel shown by default.
        colorAdapter.setSelectedPosition(-1);
        if (cutoutController != null) {
            // The cursor stays off until onResume, and cutout tab 0 is started with the same (0,
            // 0) arguments that the cutout-tab click sends.
            cutoutController.onCursorToggled(false);
            cutoutController.onCutoutStart(0, 0);
        }
        new ViewModelProvider(this).get(BackgroundViewModel.class)
                .getBackgroundGroups().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<List<BackgroundGroup>>() {
                    @Override
                    public void onChanged(List<BackgroundGroup> categories) {
                        if (categories != null && categories.size() > 0) {
                            CutoutEditorFragment.this.categories = categories;
                            colorAdapter.setItems(categories);
                            loadCategoryItems(categories);
                        }
                    }
                });
        // Shape parsing runs off the UI thread; filterAdapter already exists, so onPostExecute can
        // fill it.
        new LoadFiltersTask().execute();
        applyTheme();
        // On first display the brush tool is the selected one.
        if (defaultSelected) {
            brushToggle.setSelected(true);
            setIconSelected(brushToggle, true);
            brushPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matches the tab icons, shape strip and filter panel to currentTab; values other than 0 to 3
     * leave the views unchanged. INVISIBLE keeps the strip's space in the layout, while GONE
     * removes the panel.
     */
    private void updateTabState() {
        if (currentTab == 0) {
            // Only the cutout tab raises the bottom bar by 17.5 dp; the erase and adjust tab
            // clicks set 0 dp.
            setBottomMargin(bottomBarLayout, 17.5f);
            setIconSelected(cutoutTab, true);
            setIconSelected(eraseTab, false);
            setIconSelected(filterTab, false);
            setIconSelected(adjustTab, false);
            filterList.setVisibility(View.INVISIBLE);
            filterPanel.setVisibility(View.GONE);
        } else if (currentTab == 1) {
            setIconSelected(cutoutTab, false);
            setIconSelected(eraseTab, true);
            setIconSelected(filterTab, false);
            setIconSelected(adjustTab, false);
            filterList.setVisibility(View.INVISIBLE);
            filterPanel.setVisibility(View.VISIBLE);
        } else if (currentTab == 2) {
            setIconSelected(cutoutTab, false);
            setIconSelected(eraseTab, false);
            setIconSelected(filterTab, true);
            setIconSelected(adjustTab, false);
            filterList.setVisibility(View.VISIBLE);
            filterPanel.setVisibility(View.GONE);
        } else if (currentTab == 3) {
            setIconSelected(cutoutTab, false);
            setIconSelected(eraseTab, false);
            setIconSelected(filterTab, false);
            setIconSelected(adjustTab, true);
            filterList.setVisibility(View.INVISIBLE);
            filterPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every view by id and attaches this fragment as its listener; every later method
     * assumes these fields are set.
     */
    private void bindViews(View view) {
        filterList = view.findViewById(EditorIds.cutout_filter_list);
        headerText = view.findViewById(EditorIds.cutout_header_text);
        sizeSeekBar = view.findViewById(EditorIds.cutout_size_seek_bar);
        closeButton = view.findViewById(EditorIds.cutout_close_button);
        cutoutTab = view.findViewById(EditorIds.cutout_tab);
        eraseTab = view.findViewById(EditorIds.cutout_erase_tab);
        filterTab = view.findViewById(EditorIds.cutout_filter_tab);
        adjustTab = view.findViewById(EditorIds.cutout_adjust_tab);
        resetButton = view.findViewById(EditorIds.cutout_reset_button);
        filterPanel = view.findViewById(EditorIds.cutout_filter_panel);
        titleLabel = view.findViewById(EditorIds.cutout_title_label);
        contentLayout = view.findViewById(EditorIds.cutout_content_layout);
        previewButton = view.findViewById(EditorIds.cutout_preview_button);
        bottomLayout = view.findViewById(EditorIds.cutout_bottom_layout);
        undoButton = view.findViewById(EditorIds.cutout_undo_button);
        redoButton = view.findViewById(EditorIds.cutout_redo_button);
        invertButton = view.findViewById(EditorIds.cutout_invert_button);
        eraserButton = view.findViewById(EditorIds.cutout_eraser_button);
        modeLayout = view.findViewById(EditorIds.cutout_mode_layout);
        brushList = view.findViewById(EditorIds.cutout_brush_list);
        colorList = view.findViewById(EditorIds.cutout_color_list);
        LinearLayout layout = view.findViewById(EditorIds.cutout_tool_layout);
        adjustPanel = view.findViewById(EditorIds.cutout_adjust_panel);
        titleText = view.findViewById(EditorIds.cutout_title_text);
        strengthSeekBar = view.findViewById(EditorIds.cutout_strength_seek_bar);
        strengthValue = view.findViewById(EditorIds.cutout_strength_value);
        brushToggle = view.findViewById(EditorIds.cutout_brush_toggle);
        editIcon = view.findViewById(EditorIds.cutout_edit_icon);
        adjustToggle = view.findViewById(EditorIds.cutout_adjust_toggle);
        maskList = view.findViewById(EditorIds.cutout_mask_list);
        bottomBarLayout = view.findViewById(EditorIds.cutout_bottom_bar_layout);
        alphaSeekBar = view.findViewById(EditorIds.cutout_alpha_seek_bar);
        alphaLabel = view.findViewById(EditorIds.cutout_alpha_label);
        brushPanel = view.findViewById(EditorIds.cutout_brush_panel);
        dialogButton = view.findViewById(EditorIds.cutout_dialog_button);
        clearButton = view.findViewById(EditorIds.cutout_clear_button);
        editLabel = view.findViewById(EditorIds.cutout_edit_label);
        cutoutTab.setOnClickListener(this);
        adjustTab.setOnClickListener(this);
        filterTab.setOnClickListener(this);
        eraseTab.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        invertButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        brushToggle.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        adjustToggle.setOnClickListener(this);
        strengthSeekBar.setOnSeekBarChangeListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        dialogButton.setOnClickListener(this);
        editLabel.setOnClickListener(this);

    }

    /**
     * Picks currentCategoryId from selectedCategoryIndex when that index is in range, then watches
     * the backgrounds of every category. Example: with categories "a" and "b", index 0 and
     * maskValue 2, a list from "a" is stored with index 2 and shown in the background list with
     * item 2 selected, while a list from "b" is stored with index -1 and not shown.
     */
    private void loadCategoryItems(List<BackgroundGroup> categories) {
        if (selectedCategoryIndex >= 0 && selectedCategoryIndex < categories.size() && categories.get(selectedCategoryIndex) != null) {
            currentCategoryId = categories.get(selectedCategoryIndex).getName();
        }
        for (int i = 0; i < categories.size(); i++) {
            BackgroundGroup background = categories.get(i);
            final String categoryId = background.getName();
            // One observer is registered per category. Each non-empty result replaces any earlier
            // ItemState for the same category, so the list holds one entry per category.
            dataModel.getBackgroundDao().getBackgroundsByGroup(categoryId).observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<List<Background>>() {
                @Override
                public void onChanged(List<Background> backgrounds) {
                    if (backgrounds != null && backgrounds.size() > 0) {
                        ItemState state = new ItemState();
                        // Records the category index in effect when the result arrived, not the
                        // position of this category.
                        state.setReserved(selectedCategoryIndex);
                        state.setItems(backgrounds);
                        state.setName(categoryId);
                        if (!TextUtils.isEmpty(categoryId) && categoryId.equals(currentCategoryId)) {
                            state.setIndex(maskValue);
                            maskAdapter.setItems(backgrounds, maskValue);
                        } else {
                            state.setIndex(-1);
                        }
                        // Walking backwards keeps the remaining indices valid while entries are
                        // removed.
                        for (int j = cutoutItems.size() - 1; j >= 0; j--) {
                            if (cutoutItems.get(j).getName().equals(categoryId)) {
                                cutoutItems.remove(j);
                            }
                        }
                        cutoutItems.add(state);
                    }
                }
            });
        }
    }

    /**
     * In DEFAULT mode the icon's own selected state drives its look; in other modes only a tint
     * changes and setSelected is not called, so handlers that later read isSelected() also call
     * setSelected themselves.
     */
    private void setIconSelected(AppCompatImageView imageView, boolean selected) {
        if (filterStyle != EditorCallback.ColorMode.DEFAULT) {
            PorterDuff.Mode mode = android.graphics.PorterDuff.Mode.SRC_ATOP;
            if (selected) {
                imageView.setColorFilter(getResources().getColor(EditorColors.editor_icon_selected), mode);
            } else {
                imageView.setColorFilter(primaryColor, mode);
            }
        } else {
            imageView.setSelected(selected);
        }
    }

    /**
     * Tints by enabled state in non-default modes only: primaryColor when usable, the disabled
     * color otherwise; in DEFAULT mode the icon keeps its look.
     */
    private void setIconTint(AppCompatImageView imageView, boolean selected) {
        if (filterStyle != EditorCallback.ColorMode.DEFAULT) {
            PorterDuff.Mode mode = android.graphics.PorterDuff.Mode.SRC_ATOP;
            if (selected) {
                imageView.setColorFilter(primaryColor, mode);
            } else {
                imageView.setColorFilter(getResources().getColor(EditorColors.editor_icon_disabled), mode);
            }
        }
    }

    /**
     * Thumb and track are tinted separately, and each is skipped if the seek bar has none.
     */
    private void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progressDrawable = seekBar.getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Turns historyState into button states, and in non-default modes into matching tints.
     * Example: the controller returns 2 after an edit, which enables undo and disables redo; the
     * preview button sets 3, disabling both.
     */
    private void updateUndoRedo() {
        if (historyState == 2) {
            redoButton.setEnabled(false);
            undoButton.setEnabled(true);
            setIconTint(redoButton, false);
            setIconTint(undoButton, true);
        } else if (historyState == 1) {
            redoButton.setEnabled(true);
            undoButton.setEnabled(false);
            setIconTint(redoButton, true);
            setIconTint(undoButton, false);
        } else if (historyState == 3) {
            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
            setIconTint(undoButton, false);
            setIconTint(redoButton, false);
        } else {
            undoButton.setEnabled(true);
            redoButton.setEnabled(true);
            setIconTint(undoButton, true);
            setIconTint(redoButton, true);
        }
    }

    /**
     * Does nothing in DEFAULT mode, leaving the layout's own colors; otherwise the header, labels,
     * seek bars and icons take primaryColor and the bottom area takes secondaryColor.
     */
    private void applyTheme() {
        if (filterStyle != EditorCallback.ColorMode.DEFAULT) {
            closeButton.setColorFilter(primaryColor);
            resetButton.setColorFilter(primaryColor);
            bottomLayout.setBackgroundColor(secondaryColor);
            setIconSelected(invertButton, false);
            setIconSelected(previewButton, false);
            headerText.setTextColor(primaryColor);
            alphaLabel.setTextColor(primaryColor);
            tintSeekBar(alphaSeekBar);
            tintSeekBar(sizeSeekBar);
            tintSeekBar(strengthSeekBar);
            editIcon.setColorFilter(primaryColor);
            eraserButton.setColorFilter(primaryColor);
            adjustToggle.setColorFilter(primaryColor);
            titleLabel.setTextColor(primaryColor);
            titleText.setTextColor(primaryColor);
            strengthValue.setTextColor(primaryColor);
            brushToggle.setColorFilter(primaryColor);
        }
    }

    /**
     * The view's layout params are cast to ConstraintLayout.LayoutParams, so its parent must be a
     * ConstraintLayout; the margin is given in dp and converted to pixels before the params are
     * reapplied.
     */
    private void setBottomMargin(View view, float margin) {
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin = EditorUtils.dpToPx(getActivity(), margin);
        view.setLayoutParams(params);
    }

    /**
     * The dialog button and the edit icon with its label take turns: true after a popup color is
     * picked, false after a preset brush.
     */
    private void setEditVisible(boolean visible) {
        if (visible) {
            dialogButton.setVisibility(View.GONE);
            editIcon.setVisibility(View.VISIBLE);
            editLabel.setVisibility(View.VISIBLE);
        } else {
            dialogButton.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.GONE);
            editLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the views for the current editMode and currentTab. In mode 0 the four tabs come back
     * and the panels follow tabs 0 to 3. In mode 1 the tabs, content and bottom bar hide and the
     * sub-panel follows currentTab: 4 adjust, 5 brush, 6 neither, and 7 hides the brush panel and
     * deselects the brush toggle while leaving the adjust panel as it is.
     */
    private void updateModeVisibility() {
        if (editMode == 0) {
            modeLayout.setVisibility(View.GONE);
            cutoutTab.setVisibility(View.VISIBLE);
            eraseTab.setVisibility(View.VISIBLE);
            filterTab.setVisibility(View.VISIBLE);
            adjustTab.setVisibility(View.VISIBLE);
            titleLabel.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            if (currentTab == 2) {
                filterList.setVisibility(View.VISIBLE);
                filterPanel.setVisibility(View.GONE);
            } else if (currentTab == 1 || currentTab == 3 || currentTab == 0) {
                filterPanel.setVisibility(currentTab == 0 ? View.GONE : View.VISIBLE);
                filterList.setVisibility(View.INVISIBLE);
                bottomBarLayout.setVisibility(View.VISIBLE);
            }
        } else {
            bottomBarLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            modeLayout.setVisibility(View.VISIBLE);
            filterPanel.setVisibility(View.GONE);
            cutoutTab.setVisibility(View.GONE);
            filterList.setVisibility(View.INVISIBLE);
            eraseTab.setVisibility(View.GONE);
            filterTab.setVisibility(View.GONE);
            adjustTab.setVisibility(View.GONE);
            titleLabel.setVisibility(View.VISIBLE);
            if (currentTab == 4) {
                brushPanel.setVisibility(View.GONE);
                adjustPanel.setVisibility(View.VISIBLE);
            } else if (currentTab == 5) {
                brushPanel.setVisibility(View.VISIBLE);
                adjustPanel.setVisibility(View.GONE);
            } else if (currentTab == 6) {
                brushPanel.setVisibility(View.GONE);
                adjustPanel.setVisibility(View.GONE);
            } else if (currentTab == 7) {
                brushPanel.setVisibility(View.GONE);
                brushToggle.setSelected(false);
                setIconSelected(brushToggle, false);
            }
        }
    }

    /**
     * Sets the index on the current category's entry only and leaves the other entries unchanged.
     */
    private void updateSelectedIndex(int index) {
        for (ItemState item : cutoutItems) {
            // getName() is called on each item, so every ItemState must hold a non-null
            // category; currentCategoryId itself may be null.
            if (item.getName().equals(currentCategoryId)) {
                item.setIndex(index);
            }
        }
    }

    /**
     * Checked opens the adjust panel, closes the brush panel and the background list and clears
     * the category highlight; unchecked changes nothing.
     */
    @Override
    public void onToggle(boolean checked) {
        if (checked) {
            setIconSelected(eraserButton, false);
            adjustPanel.setVisibility(View.VISIBLE);
            adjustToggle.setSelected(true);
            setIconSelected(adjustToggle, true);
            brushPanel.setVisibility(View.GONE);
            brushToggle.setSelected(false);
            setIconSelected(brushToggle, false);
            maskList.setVisibility(View.GONE);

            colorAdapter.setSelectedPosition(-1);
        }
    }

    /**
     * Nothing happens without an EditorCallback. Otherwise the controller is told first, then the
     * current edit states are pushed as layers, and only then is this fragment passed to
     * attachFragment.
     */
    public void closeCutout() {
        if (editorCallback != null) {
            if (cutoutController != null) {
                cutoutController.onClose();
            }
            refreshEditStates();
            editorCallback.attachFragment(this);
        }
    }

    /**
     * 0 while the main tabs show, 1 after the reset button entered the mode layout.
     */
    public int getEditMode() {
        return editMode;
    }

    /**
     * The host activity must implement EditorCallback; otherwise both callback fields stay null
     * and every forwarding call below is skipped. Only WHITE mode loads its own colors, so any
     * other non-default mode keeps black on white.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            editorCallback = (EditorCallback) activity;
        }
        if (editorCallback != null) {
            cutoutController = editorCallback.getCutoutCallback();
        }
        if (editorCallback != null) {
            filterStyle = editorCallback.getColorMode();
        }
        if (filterStyle == EditorCallback.ColorMode.WHITE) {
            primaryColor = getResources().getColor(EditorColors.editor_white_text);
            secondaryColor = getResources().getColor(EditorColors.editor_white_background);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(EditorLayouts.fragment_cutout_editor, container, false);
    }

    /**
     * Turns the cursor off when the view goes away, pairing with onResume turning it on.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cutoutController != null) {
            cutoutController.onCursorToggled(false);
        }
    }

    /**
     * The value given here is used as the history code read by updateUndoRedo.
     */
    @Override
    public void onSizeChanged(int value) {
        historyState = value;
        updateUndoRedo();
    }

    /**
     * A background pick deselects the eraser, stores the position and reports (category, position)
     * through setOffset. Only the current category's entry keeps the pick; every other entry is
     * reset to -1. Example: picking 3 in category "a" leaves "a" at 3 and "b" at -1.
     */
    @Override
    public void onBorderSelected(int value) {
        if (eraserButton.isSelected()) {
            eraserButton.setSelected(false);
            setIconSelected(eraserButton, false);
        }
        defaultSelected = false;
        this.maskValue = value;
        if (editorCallback != null) {
            editorCallback.setOffset(selectedCategoryIndex, value);
        }
        for (ItemState item : cutoutItems) {
            if (item.getName().equals(currentCategoryId)) {
                item.setIndex(value);
            } else {
                item.setIndex(-1);
            }
        }
    }

    @Override
    public void onShowChanged(boolean isShow) {

    }

    /**
     * A preset brush replaces any custom color: its size and type are stored and sent, the
     * background selection of the current category is cleared, and the dialog button shows again
     * in place of the edit icon.
     */
    @Override
    public void onColorSelected(int size, int type) {
        brushType = type;
        brushWidth = size;
        if (editorCallback != null) {
            editorCallback.setSize(size, type);
        }
        updateSelectedIndex(-1);
        if (eraserButton.isSelected()) {
            eraserButton.setSelected(false);
            setIconSelected(eraserButton, false);
        }
        setEditVisible(false);
    }

    @Override
    public void onLockChanged(boolean locked) {

    }

    /**
     * Returns to the main tabs: the tab saved on entry comes back, the shape highlight is cleared
     * and the current edit states are pushed as layers.
     */
    public void exitEditMode() {
        currentTab = previousTabValue;
        editMode = 0;
        filterAdapter.setSelectedPosition(-1);
        updateModeVisibility();
        refreshEditStates();
    }

    /**
     * Does nothing before the adapters are built.
     */
    public void scrollFilterTo(int position) {
        if (filterAdapter != null) {
            filterAdapter.setSelectedPosition(position);
            // The strip scrolls to the selected position; -1 (no shape) scrolls back to the start.
            filterList.smoothScrollToPosition(Math.max(position, 0));
        }
    }

    /**
     * Views first, then arguments, then adapters: initAdapters reads both the views and brushSize.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        readArguments();
        initAdapters();
    }

    /**
     * A category tap hides the brushes, shows the background list, highlights the category and
     * reports it with the current maskValue. If that category's backgrounds have already arrived,
     * the background list is refilled with them and their saved selection; otherwise the list
     * keeps what it showed before.
     */
    @Override
    public void onImageClick(int position) {
        defaultSelected = false;
        selectedCategoryIndex = position;
        setBrushPanelVisible(false);
        if (colorAdapter != null) {
            colorAdapter.setSelectedPosition(selectedCategoryIndex);
        }
        if (editorCallback != null) {
            editorCallback.setOffset(selectedCategoryIndex, maskValue);
        }
        if (categories != null && categories.size() > 0) {
            // This uses the raw click position; it must be within the range of categories.
            currentCategoryId = categories.get(position).getName();
            for (ItemState item : cutoutItems) {
                if (item.getName().equals(currentCategoryId)) {
                    maskAdapter.setItems(item.getItems(), item.getIndex());
                    break;
                }
            }
        }
    }

    /**
     * Dispatches on the id of the tapped view; each branch owns one button or tab.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == EditorIds.cutout_reset_button) {
            // In mode 0 this asks the controller to finish the cutout, switching to mode 1 only
            // when the returned params allow undo; otherwise the empty tip is shown. In mode 1 it
            // applies the cancel bounds to the first layer and saves.
            if (editMode == 0) {
                if (invertEnabled) {
                    // Invert is switched off first, so the finished cutout is taken from a
                    // non-inverted state.
                    updateCustomButtons();
                }
                if (cutoutController != null) {
                    ImageFilterCutout.CutoutParams finishedState = cutoutController.onCutoutFinished();
                    if (finishedState != null && finishedState.isCanUndo()) {
                        cutoutState = finishedState;
                        defaultSelected = false;
                        // The tab in use is saved for exitEditMode; mode 1 opens on the eraser
                        // tool (7) with the brush, adjust and category selections cleared.
                        previousTabValue = currentTab;
                        currentTab = 7;
                        eraserButton.setSelected(true);
                        setIconSelected(eraserButton, true);
                        brushToggle.setSelected(false);
                        setIconSelected(brushToggle, false);
                        selectedCategoryIndex = -1;
                        updateSelectedIndex(selectedCategoryIndex);
                        adjustToggle.setSelected(false);
                        setIconSelected(adjustToggle, false);
                        adjustPanel.setVisibility(View.GONE);
                        maskList.setVisibility(View.GONE);
                        brushPanel.setVisibility(View.GONE);
                        colorAdapter.setSelectedPosition(selectedCategoryIndex);
                        editMode = 1;
                        // Tells the controller which sub-panel is open, along with imagePath and
                        // selectedIndex, before the views switch.
                        cutoutController.onBackgroundSelected(currentTab, imagePath, selectedIndex);
                        updateModeVisibility();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(EditorStrings.cutout_empty_tip), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (cutoutController != null) {
                    cutoutMask = cutoutController.onCancel();
                }
                if (editorCallback != null) {
                    ImageListProvider provider = editorCallback.getImageList();
                    if (provider != null) {
                        // The provider's list must hold at least one state, since its first entry
                        // receives the cutout bounds.
                        List<EditState> states = provider.getFilters();
                        EditState state = states.get(0);
                        if (state != null) {
                            state.applyGeometry(cutoutMask);
                        }
                        editorCallback.setLayers(states);
                    }
                }
                if (cutoutController != null) {
                    cutoutController.onSave();
                }
            }
        } else if (id == EditorIds.cutout_close_button) {
            closeCutout();
        } else if (id == EditorIds.cutout_tab) {
            // Each of the four tab branches clears invert, sets currentTab and activeTab to the
            // tab's number and updates icons and panels the way updateTabState does for that
            // value.
            setBottomMargin(bottomBarLayout, 17.5f);
            updateCustomButtons();
            bottomBarLayout.setVisibility(View.VISIBLE);
            // activeTab and currentTab change together here, as in the other tabs.
            activeTab = currentTab = 0;
            setIconSelected(cutoutTab, true);
            setIconSelected(eraseTab, false);
            setIconSelected(filterTab, false);
            setIconSelected(adjustTab, false);
            filterList.setVisibility(View.INVISIBLE);
            filterPanel.setVisibility(View.GONE);
            if (cutoutController != null) {
                // Sends (0, 0) for the cutout tab; the erase tab sends (0, 1).
                cutoutController.onCutoutStart(0, activeTab);
            }
        } else if (id == EditorIds.cutout_erase_tab) {
            setBottomMargin(bottomBarLayout, 0.0f);
            updateCustomButtons();
            bottomBarLayout.setVisibility(View.VISIBLE);
            activeTab = currentTab = 1;
            setIconSelected(cutoutTab, false);
            setIconSelected(eraseTab, true);
            setIconSelected(filterTab, false);
            setIconSelected(adjustTab, false);
            filterList.setVisibility(View.INVISIBLE);
            filterPanel.setVisibility(View.VISIBLE);
            if (cutoutController != null) {
                cutoutController.onCutoutStart(0, activeTab);
            }
        } else if (id == EditorIds.cutout_filter_tab) {
            updateCustomButtons();
            // The filter tab hides the bottom bar and, once shapes are loaded, re-sends the last
            // picked shape so the canvas shows it right away.
            bottomBarLayout.setVisibility(View.GONE);
            activeTab = currentTab = 2;
            setIconSelected(cutoutTab, false);
            setIconSelected(eraseTab, false);
            setIconSelected(filterTab, true);
            setIconSelected(adjustTab, false);
            filterList.setVisibility(View.VISIBLE);
            filterPanel.setVisibility(View.GONE);
            if (cutoutController != null) {
                cutoutController.onEditModeChanged(activeTab);
                if (filterItems != null && filterItems.size() > 0) {
                    PathItem item = filterItems.get(currentFilterIndex);
                    cutoutController.onShapeSelected(item.getPath(), currentFilterIndex, item.getLabel());
                    filterAdapter.setSelectedPosition(currentFilterIndex);
                }
            }
        } else if (id == EditorIds.cutout_adjust_tab) {
            setBottomMargin(bottomBarLayout, 0.0f);
            updateCustomButtons();
            bottomBarLayout.setVisibility(View.VISIBLE);
            // currentTab is updated here too, so updateTabState and updateModeVisibility use
            // the adjust tab value.
            activeTab = currentTab = 3;
            setIconSelected(cutoutTab, false);
            setIconSelected(eraseTab, false);
            setIconSelected(filterTab, false);
            setIconSelected(adjustTab, true);
            filterList.setVisibility(View.INVISIBLE);
            filterPanel.setVisibility(View.VISIBLE);
            if (cutoutController != null) {
                cutoutController.onEditModeChanged(activeTab);
            }
        } else if (id == EditorIds.cutout_undo_button) {
            // Undo and redo first clear invert, then take the new history code from the
            // controller; without a controller the old code is kept.
            updateCustomButtons();
            if (invertEnabled) {
                return;
            }
            if (cutoutController != null) {
                historyState = cutoutController.onUndo();
            }
            updateUndoRedo();
        } else if (id == EditorIds.cutout_redo_button) {
            updateCustomButtons();
            if (invertEnabled) {
                return;
            }
            if (cutoutController != null) {
                historyState = cutoutController.onRedo();
            }
            updateUndoRedo();
        } else if (id == EditorIds.cutout_invert_button) {
            // The button's own selected state decides the new invert value, which is sent with
            // cutoutState.
            if (invertButton.isSelected()) {
                invertEnabled = false;
                invertButton.setSelected(false);
                setIconSelected(invertButton, false);
            } else {
                invertEnabled = true;
                invertButton.setSelected(true);
                setIconSelected(invertButton, true);
            }
            if (cutoutController != null) {
                cutoutController.onCutoutModeChanged(cutoutState, invertEnabled);
            }
        } else if (id == EditorIds.cutout_brush_toggle) {
            // The brush tool becomes current (5): the category is cleared, the clear is reported
            // with the kept maskValue, and the last brush, preset or custom, is sent again through
            // setSize.
            updateCustomButtons();
            setIconSelected(eraserButton, false);
            defaultSelected = true;
            currentTab = 5;
            setBrushPanelVisible(true);
            selectedCategoryIndex = -1;
            if (editorCallback != null) {
                editorCallback.setOffset(-1, maskValue);
            }
            colorAdapter.setSelectedPosition(selectedCategoryIndex);
            editorCallback.setSize(brushWidth, brushType);
            updateSelectedIndex(-1);
        } else if (id == EditorIds.cutout_edit_icon) {
            // Marks the adjust sub-panel (4) and asks the controller to open its store.
            currentTab = 4;
            if (cutoutController != null) {
                cutoutController.onOpenStore();
            }
        } else if (id == EditorIds.cutout_adjust_toggle) {
            // Toggles the adjust panel by its own selected state and deselects the brush and
            // eraser. The controller gets category -1 with the kept maskValue and the current
            // strength in both cases.
            eraserButton.setSelected(false);
            setIconSelected(eraserButton, false);
            currentTab = 4;
            defaultSelected = false;
            selectedCategoryIndex = -1;
            if (adjustToggle.isSelected()) {
                adjustToggle.setSelected(false);
                adjustPanel.setVisibility(View.GONE);
                setIconSelected(adjustToggle, false);
            } else {
                adjustToggle.setSelected(true);
                adjustPanel.setVisibility(View.VISIBLE);
                maskList.setVisibility(View.GONE);
                brushPanel.setVisibility(View.GONE);
                setIconSelected(adjustToggle, true);
            }
            brushToggle.setSelected(false);
            setIconSelected(brushToggle, false);
            if (cutoutController != null) {
                cutoutController.onBackgroundIndexChanged(selectedCategoryIndex, maskValue);
                cutoutController.onColorSelected(strength);
            }
            colorAdapter.setSelectedPosition(selectedCategoryIndex);
            updateSelectedIndex(-1);
        } else if (id == EditorIds.cutout_eraser_button) {
            // The eraser becomes current (7): the brush, adjust and category selections are
            // cleared, every panel hides, and the controller is told to switch to it.
            eraserButton.setSelected(true);
            setIconSelected(eraserButton, true);
            defaultSelected = false;
            currentTab = 7;
            brushToggle.setSelected(false);
            setIconSelected(brushToggle, false);
            selectedCategoryIndex = -1;
            updateSelectedIndex(-1);
            adjustToggle.setSelected(false);
            setIconSelected(adjustToggle, false);
            adjustPanel.setVisibility(View.GONE);
            maskList.setVisibility(View.GONE);
            brushPanel.setVisibility(View.GONE);
            colorAdapter.setSelectedPosition(selectedCategoryIndex);
            if (cutoutController != null) {
                cutoutController.onBackgroundChanged(true);
            }
        } else if (id == EditorIds.cutout_preview_button) {
            // After the controller resets, invert is off and history code 3 disables both undo and
            // redo until new history arrives.
            if (cutoutController != null) {
                cutoutController.onReset();
            }
            invertEnabled = false;
            invertButton.setSelected(false);
            setIconSelected(invertButton, false);
            historyState = 3;
            updateUndoRedo();
        } else if (id == EditorIds.cutout_dialog_button || id == EditorIds.cutout_edit_label) {
            // The popup starts from the last chosen HsvColor and the current color mode.
            ColorPickerPopup dialog = new ColorPickerPopup(getActivity(), selectedColorItem, filterStyle);
            dialog.setListener(new ColorPickerPopup.ColorPickerListener() {
                @Override
                public void onColorChanged(int color, HsvColor c) {
                    selectedColorItem = c;
                    brushType = -1;
                    brushWidth = color;
                    customMaskSet = false;
                    colorChanged = true;
                    if (editorCallback != null) {
                        editorCallback.setSize(color, brushType);
                    }
                    updateSelectedIndex(-1);
                    if (eraserButton.isSelected()) {
                        eraserButton.setSelected(false);
                        setIconSelected(eraserButton, false);
                    }
                    setEditVisible(true);
                    brushAdapter.setSelectedIndex(-1);
                }

                @Override
                public void onConfirm(int color) {

                }
            });
            dialog.show();
        }

    }

    /**
     * Fires on every progress change, including the programmatic ones in initAdapters. Size and
     * alpha reach the controller with true while dragging; strength only updates its label and
     * reaches the controller in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        if (id == EditorIds.cutout_size_seek_bar) {
            // the smallest brush size is 10
            brushSize = progress + 10;
            if (cutoutController != null) {
                cutoutController.onBrushSizeChanged(brushSize, true);
            }
        } else if (id == EditorIds.cutout_strength_seek_bar) {
            strength = progress;
            strengthValue.setText(strength + " ");
        } else if (id == EditorIds.cutout_alpha_seek_bar) {
            if (cutoutController != null) {
                // Progress is negated before the dp-to-pixel conversion, so a progress of 4 is
                // sent as the pixel value of -4 dp.
                int value = -seekBar.getProgress();
                cutoutController.onStrokeSizeChanged(EditorUtils.dpToPx(getActivity(), value), true);
            }
        }
    }

    /**
     * Turns the cursor on each time the fragment resumes; onDestroyView turns it off.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cutoutController != null) {
            cutoutController.onCursorToggled(true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * When a drag ends the final value is sent with false, after the true calls made while
     * dragging.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int id = seekBar.getId();
        if (id == EditorIds.cutout_size_seek_bar) {
            if (cutoutController != null) {
                cutoutController.onBrushSizeChanged(brushSize, false);
            }
        } else if (id == EditorIds.cutout_strength_seek_bar) {
            if (cutoutController != null) {
                cutoutController.onColorSelected(strength);
            }
        } else if (id == EditorIds.cutout_alpha_seek_bar) {
            if (cutoutController != null) {
                int value = -seekBar.getProgress();
                cutoutController.onStrokeSizeChanged(EditorUtils.dpToPx(getActivity(), value), false);
            }
        }
    }

    /**
     * Adds the provider's current edit states as layers; the mode 1 branch of the reset button
     * uses setLayers instead, after changing the first state.
     */
    public void refreshEditStates() {
        if (editorCallback != null) {
            ImageListProvider provider = editorCallback.getImageList();
            if (provider != null) {
                List<EditState> states = provider.getFilters();
                editorCallback.addLayers(states);
            }
        }
    }

    /**
     * The index is kept so the filter tab can re-send the same shape; the label sent is the raw
     * path data string.
     */
    @Override
    public void onImagePicked(int position) {
        currentFilterIndex = position;
        if (filterItems != null) {
            PathItem item = filterItems.get(position);
            if (cutoutController != null) {
                cutoutController.onShapeSelected(item.getPath(), position, item.getLabel());
            }
        }
    }

    /**
     * Parses each path data string of the shape array into a Path on a background thread and hands
     * the finished list to the adapter on the UI thread.
     */
    class LoadFiltersTask extends AsyncTask<String, String, String> {
        private final List<PathItem> loadedItems = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            // getActivity() is dereferenced here, so the fragment must still be attached while the
            // task runs.
            String[] iconArray = getActivity().getResources().getStringArray(EditorArrays.cutout_shape_paths);
            // The items are built in a list owned by this task; filterItems is replaced with it
            // on the UI thread in onPostExecute.
            loadedItems.clear();
            for (int i = 0; i < iconArray.length; i++) {
                Path path = androidx.core.graphics.PathParser.createPathFromPathData(iconArray[i]);
                PathItem item = new PathItem();
                // The label keeps the raw path data string, which onImagePicked and the filter tab
                // pass to the controller.
                item.setLabel(iconArray[i]);
                item.setPath(path);
                item.setType(colorResIds[i]);
                loadedItems.add(item);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread, so filterItems is only ever swapped there and the adapter
            // gets the whole list at once.
            filterItems = loadedItems;
            filterAdapter.setItems(filterItems);
        }
    }

}
