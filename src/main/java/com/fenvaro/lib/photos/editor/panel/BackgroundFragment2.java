/*
 * Drives the photo editor's background panel, where the user picks a background from grouped image
 * lists, a preset colour, a custom colour from a popup picker, or a blur mode with a radius
 * slider. onCreate resolves the host activity's callbacks and colour theme. onViewCreated binds
 * the views, restores the earlier selection from the arguments and builds three horizontal lists;
 * a view-model observer delivers the groups, and per-group observers then fill each group's item
 * list. The selection state (group index, item index, colour index, blur radius and three mode
 * flags) is shared by every click and adapter callback, and each of them pushes the new choice to
 * the host through setOffset, setSize, setPageIndex or applyAction. Leaving through cancel or
 * confirm sets exitRequested; any other way out is reported to the host as a cancel when the view
 * is destroyed.
 */
package com.fenvaro.lib.photos.editor.panel;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.adapter.BorderThumbnailAdapter;
import com.fenvaro.lib.photos.editor.adapter.ColorPickerAdapter;
import com.fenvaro.lib.photos.editor.adapter.ImageThumbnailAdapter;
import com.fenvaro.lib.photos.editor.data.BackgroundViewModel;
import com.fenvaro.lib.photos.editor.layout.ActionListener;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.ToggleListener;
import com.fenvaro.lib.photos.editor.model.HsvColor;
import com.fenvaro.lib.photos.editor.model.ItemState;
import com.fenvaro.lib.photos.editor.background.Background;
import com.fenvaro.lib.photos.editor.background.BackgroundGroup;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.DrawableRes;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for clicks, the slider, the group list, the item list, the
 * colour list and the blur toggle; setupViews and onViewCreated register it with each source.
 */
public class BackgroundFragment2 extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ImageThumbnailAdapter.OnImageClickListener, BorderThumbnailAdapter.OnBorderSelectedListener, ToggleListener, ColorPickerAdapter.OnColorSelectedListener {
    private BackgroundViewModel viewModel;
    private EditorCallback host;
    private BackgroundSelectListener editorListener;
    private ImageView cancelButton, confirmButton;
    private RecyclerView groupRecyclerView, imageRecyclerView, colorRecyclerView;
    private AppCompatImageView previewImage, colorToggleButton, blurButton;
    private AppCompatSeekBar blurSeekBar;
    private AppCompatTextView blurValueText;
    private LinearLayout colorPanel, blurPanel;
    private RelativeLayout bottomPanel;
    private AppCompatTextView titleText, imageLabel, pickButtonText;
    private AppCompatImageView pickButton, pickedIcon;
    private ImageThumbnailAdapter groupAdapter;
    private BorderThumbnailAdapter imageAdapter;
    private ColorPickerAdapter colorAdapter;
    private com.bumptech.glide.RequestBuilder requestManager;

    /**
     * Index of the chosen item inside the selected group's list, or -1 for none; it is always the
     * second value passed to host.setOffset.
     */
    private int selectedPage = -1;
    /**
     * Index in the preset colour list; -1 means the active colour came from the custom picker
     * rather than a preset.
     */
    private int colorPosition = 1;
    private int selectedColor = Color.WHITE;
    /**
     * Index of the chosen group in groupAdapter and categories, or -1 while colour or blur mode
     * has cleared it. It starts at 0 but becomes -1 when arguments exist without "selectPosition".
     */
    private int selectedPosition = 0;
    /**
     * Set by cancel and confirm so that onDestroyView does not send a second, unwanted cancel.
     */
    private boolean exitRequested = false;
    /**
     * True while blur mode is active; the blur button and onToggle set it, and the group, item and
     * colour choices clear it.
     */
    private boolean isCustomImage = false;
    /**
     * Mirrors the slider's progress and is sent to the host with setPageIndex.
     */
    private int blurRadius = 5;
    /**
     * True while the colour panel is the active mode.
     */
    private boolean isShowColor = false;

    private List<BackgroundGroup> categories;
    /**
     * One ItemState per group whose list is non-empty, holding that group's items and the item
     * index it remembers, matched by group name.
     */
    private List<ItemState> colorGroups = new ArrayList<>();
    /**
     * Last HSV value from the picker, used as the popup's starting colour; it stays null when the
     * fragment has no arguments.
     */
    private HsvColor customColorData;
    /**
     * DEFAULT skips all tinting in applyIconTint and applyTheme.
     */
    private EditorCallback.ColorMode theme = EditorCallback.ColorMode.DEFAULT;
    /**
     * Tint and panel colours; onCreate replaces these defaults only for the WHITE mode.
     */
    private int tintColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;

    /**
     * Name of the group at selectedPosition, used to find that group's ItemState entries.
     */
    private String selectedCategory;
    private boolean isCustomColor = false;

    /**
     * A true argument enters colour mode and a false one enters image-list mode; the blur panel is
     * always hidden and deselected first.
     */
    private void setColorMode(boolean adjust) {
        blurPanel.setVisibility(View.GONE);
        blurButton.setSelected(false);
        applyIconTint(blurButton,false);
        if (adjust) {
            // Shows the picked-colour icon and label in place of the pick button when the current
            // colour came from the picker.
            if(isCustomColor){
                updateCustomButtons(true);
            }else {
                updateCustomButtons(false);
            }
            // This toggles instead of forcing visible, so calling it twice with true hides the
            // colour panel again while the image list stays gone.
            toggleVisibility(colorPanel);
            imageRecyclerView.setVisibility(View.GONE);
            colorToggleButton.setSelected(true);
            applyIconTint(colorToggleButton, true);
            // Restores the preset highlight; with colorPosition -1 no preset is highlighted.
            colorAdapter.setSelectedIndex(colorPosition);
        } else {
            colorPanel.setVisibility(View.GONE);
            imageRecyclerView.setVisibility(View.VISIBLE);
            applyIconTint(colorToggleButton, false);
            colorToggleButton.setSelected(false);
            updateCustomButtons(false);
        }
    }

    /**
     * Without arguments every field keeps its initial value; with arguments, each missing key
     * falls back to the default given here.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            blurRadius = args.getInt("blurRadius", 5);
            isCustomImage = args.getBoolean("isCustomImage");
            selectedPosition = args.getInt("selectPosition", -1);
            isShowColor = args.getBoolean("isShowColor");
            selectedPage = args.getInt("pageSelectPosition", -1);
            colorPosition = args.getInt("colorPosition", 1);
            // The default is the field's initial value.
            selectedColor = args.getInt("selectColor", Color.WHITE);
            isCustomColor = args.getBoolean("isCustomColor", false);

            // The picker colour is rebuilt from three floats: moveX feeds the hue, moveY the
            // saturation, and the key named "hue" the brightness. With no keys present this gives
            // hue 0, saturation 1 and brightness 360.
            float posX = args.getFloat("moveX", 0f);
            float posY = args.getFloat("moveY", 1f);
            float posN = args.getFloat("hue", 360f);

            customColorData = new HsvColor();
            customColorData.setBrightness(posN);
            customColorData.setSaturation(posY);
            customColorData.setHue(posX);
        }
    }

    /**
     * Requires the views bound in onViewCreated and the fields restored by readArguments, since it
     * reads both.
     */
    private void setupViews() {
        // The view model is scoped to this fragment, so the second lookup inside the observer call
        // below returns the same instance.
        viewModel = new ViewModelProvider(this).get(BackgroundViewModel.class);

        blurSeekBar.setProgress(blurRadius);
        blurValueText.setText("" + blurRadius);

        // One Glide request builder is shared by both thumbnail adapters.
        requestManager = com.bumptech.glide.Glide.with(getActivity()).asDrawable().apply(new com.bumptech.glide.request.RequestOptions());

        colorAdapter = new ColorPickerAdapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false);
        colorRecyclerView.setLayoutManager(layoutManager);
        ((androidx.recyclerview.widget.SimpleItemAnimator) colorRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        colorRecyclerView.setAdapter(colorAdapter);
        colorAdapter.setOnColorSelectedListener(this);

        LinearLayoutManager imgLayoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false);
        imageAdapter = new BorderThumbnailAdapter(getActivity(), requestManager);
        imageRecyclerView.setLayoutManager(imgLayoutManager);
        imageRecyclerView.setAdapter(imageAdapter);
        imageAdapter.setOnBorderSelectedListener(this);

        LinearLayoutManager groupLayoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false);
        groupAdapter = new ImageThumbnailAdapter(getActivity(), requestManager);
        groupRecyclerView.setLayoutManager(groupLayoutManager);
        groupRecyclerView.setAdapter(groupAdapter);
        groupAdapter.setListener(this);
        // Bound to the view lifecycle; each non-null emission replaces categories, refreshes the
        // group list and registers per-group observers through loadColorGroups.
        new ViewModelProvider(this).get(BackgroundViewModel.class).getBackgroundGroups().observe(getViewLifecycleOwner(), new Observer<List<BackgroundGroup>>() {
            @Override
            public void onChanged(List<BackgroundGroup> categoryList) {
                if (categoryList != null) {
                    categories = categoryList;
                    groupAdapter.setItems(categoryList);
                    loadColorGroups(categoryList);
                }
            }
        });

        FragmentActivity activity = getActivity();

        // Taps on items go straight to the activity when it implements BackgroundSelectListener;
        // onBorderSelected only records the index here.
        if (activity instanceof BackgroundSelectListener) {
            imageAdapter.setItemListener((BackgroundSelectListener) activity);
        }
        // Restores blur mode with its panel, or otherwise the image list; in both cases the
        // restored group stays highlighted.
        if (isCustomImage) {
            imageRecyclerView.setVisibility(View.GONE);
            blurPanel.setVisibility(View.VISIBLE);
            blurButton.setSelected(true);
            groupAdapter.setSelectedPosition(selectedPosition);
            imageAdapter.setSelectedPosition(selectedPage);
            colorPanel.setVisibility(View.GONE);
        } else {
            groupAdapter.setSelectedPosition(selectedPosition);
            imageRecyclerView.setVisibility(View.VISIBLE);
            blurPanel.setVisibility(View.GONE);
            blurButton.setSelected(false);
        }
        // Runs after the visibility setup because it tints the blur button from isCustomImage.
        applyTheme();

        // Colour mode overrides the branch above by hiding the image list and showing the colour
        // panel.
        if (isShowColor) {
            toggleVisibility(colorPanel);
            imageRecyclerView.setVisibility(View.GONE);
            colorToggleButton.setSelected(true);
            colorToggleButton.setVisibility(View.VISIBLE);
            applyIconTint(colorToggleButton, true);

            if (isCustomColor) {
                // A custom colour forces the preset index to -1, so no preset looks chosen.
                colorPosition = -1;
                colorAdapter.setSelectedIndex(-1);
            } else {
                colorAdapter.setSelectedIndex(colorPosition);
            }

            updateCustomButtons( isCustomColor);
        }
    }

    /**
     * selectedPosition must be -1 or a valid index into groups; any other value makes get throw an
     * IndexOutOfBoundsException.
     */
    private void loadColorGroups(List<BackgroundGroup> groups) {
        if (selectedPosition >= 0 && groups.get(selectedPosition) != null) {
            selectedCategory = groups.get(selectedPosition).getName();
        }
        // Each group gets its own observer, so entries are added to colorGroups in arrival order,
        // not group order. Each emission first removes that group's earlier entries, then a
        // non-empty emission appends a new ItemState.
        for (int i = 0; i < groups.size(); i++) {
            final String groupName = groups.get(i).getName();
            viewModel.getBackgroundDao().getBackgroundsByGroup(groupName).observe(getViewLifecycleOwner(), new Observer<List<Background>>() {
                @Override
                public void onChanged(List<Background> colorItems) {
                    for (int j = colorGroups.size() - 1; j >= 0; j--) {
                        if (TextUtils.equals(groupName, colorGroups.get(j).getName())) {
                            colorGroups.remove(j);
                        }
                    }
                    if (colorItems != null && colorItems.size() > 0) {

                        ItemState state = new ItemState();
                        state.setReserved(selectedPosition);
                        state.setItems(colorItems);
                        state.setName(groupName);
                        // Only the selected group pushes its list into imageAdapter, with the
                        // restored item highlighted. For example, with selectedPosition 1 and
                        // selectedPage 4, the group at index 1 gets index 4 and its list is shown
                        // with item 4 selected, while every other group stores -1.
                        if (!TextUtils.isEmpty(groupName) && groupName.equals(selectedCategory)) {
                            state.setIndex(selectedPage);
                            imageAdapter.setItems(colorItems, selectedPage);
                        } else {
                            state.setIndex(-1);
                        }
                        colorGroups.add(state);
                    }
                }
            });
        }
    }

    /**
     * Does nothing in DEFAULT mode, so the icon keeps its existing tint. Otherwise an active icon
     * gets the selected colour and an inactive one gets tintColor.
     */
    private void applyIconTint(AppCompatImageView imageView, boolean activate) {
        if (theme != EditorCallback.ColorMode.DEFAULT) {
            if (activate) {
                imageView.setColorFilter(getResources().getColor(ColorRes.editor_icon_selected), PorterDuff.Mode.SRC_ATOP);
            } else {
                imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Tints both the thumb and the track; each part is skipped if it is absent.
     */
    private void applySeekBarTint(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progress = seekBar.getProgressDrawable();
        if (progress != null) {
            progress.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Recolours the panel only in a non-DEFAULT theme; the blur icon's state follows
     * isCustomImage.
     */
    private void applyTheme() {
        if (theme != EditorCallback.ColorMode.DEFAULT) {
            bottomPanel.setBackgroundColor(backgroundColor);
            confirmButton.setColorFilter(tintColor);
            cancelButton.setColorFilter(tintColor);
            titleText.setTextColor(tintColor);
            colorPanel.setBackgroundColor(backgroundColor);
            imageLabel.setTextColor(tintColor);
            blurValueText.setTextColor(tintColor);
            colorToggleButton.setColorFilter(tintColor);
            applySeekBarTint(blurSeekBar);
            applyIconTint(blurButton,isCustomImage);
            // The preview icon is tinted only when the resource resolves to a drawable.
            Drawable previewDrawable = getResources().getDrawable(DrawableRes.editor_background_preview);
            if (previewDrawable != null) {
                previewDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                previewImage.setImageDrawable(previewDrawable);
            }
        }
    }

    /**
     * Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
     */
    private void toggleVisibility(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A true argument marks a custom colour as active: the pick button gives way to the picked
     * icon and its label. The label is also a click target, so the picker can still be reopened
     * from it.
     */
    private void updateCustomButtons(boolean visible) {
        if (visible) {
            pickButton.setVisibility(View.GONE);
            pickedIcon.setVisibility(View.VISIBLE);
            pickButtonText.setVisibility(View.VISIBLE);
        } else {
            pickButton.setVisibility(View.VISIBLE);
            pickedIcon.setVisibility(View.GONE);
            pickButtonText.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the index into every ItemState named like the selected group. Colour and blur modes
     * pass -1, so returning to that group shows no item selected.
     */
    private void selectPageInGroup(int index) {
        for (ItemState state : colorGroups) {
            if (state.getName().equals(selectedCategory)) {
                state.setIndex(index);
            }
        }
    }

    /**
     * Clears the preset highlight only when the argument is false, which is the only value passed
     * to it.
     */
    private void clearColorSelection(boolean clear) {
        if (colorAdapter != null && !clear) {
            colorAdapter.setSelectedIndex(-1);
        }
    }

    @Override
    public void onToggle(boolean checked) {
        // Once custom-image mode is on, a false toggle does not switch it off
        if (checked || !isCustomImage) {
            isCustomImage = checked;
        }
        if (isCustomImage) {
            isShowColor = false;
            blurPanel.setVisibility(View.VISIBLE);
            blurButton.setSelected(true);
            applyIconTint(blurButton, true);
            // Blur mode drops the group selection and the item index that group remembers.
            selectedPosition = -1;
            if (groupAdapter != null) {
                groupAdapter.setSelectedPosition(selectedPosition);
            }
            selectPageInGroup(-1);
        } else {
            // Leaving blur mode returns either to the colour panel or to the remembered group and
            // item.
            if (isShowColor) {
                toggleVisibility(colorPanel);
                imageRecyclerView.setVisibility(View.GONE);
                colorToggleButton.setSelected(true);
                applyIconTint(colorToggleButton, true);
                colorAdapter.setSelectedIndex(colorPosition);
            } else {
                imageAdapter.setSelectedPosition(selectedPage);
                imageRecyclerView.setVisibility(View.VISIBLE);
                groupAdapter.setSelectedPosition(selectedPosition);
            }
            blurPanel.setVisibility(View.GONE);
            blurButton.setSelected(false);
            applyIconTint(blurButton, false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Resolves the host and the selection listener from the activity. Only WHITE changes the
     * colours; any other non-DEFAULT mode keeps a black tint on a white background.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();

        if (activity instanceof EditorCallback) {
            host = (EditorCallback) activity;
        }

        if (activity instanceof BackgroundSelectListener) {
            editorListener = (BackgroundSelectListener) activity;
        }
        if (host != null) {
            theme = host.getColorMode();
        }
        if (theme == EditorCallback.ColorMode.WHITE) {
            tintColor = getResources().getColor(ColorRes.editor_white_mode_foreground);
            backgroundColor = getResources().getColor(ColorRes.editor_white_mode_background);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound in onViewCreated, not here.
        return inflater.inflate(EditorLayouts.editor_fragment_background, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving without cancel or confirm is reported to the host as a cancel
        if (!exitRequested && host != null) {
            // As on the cancel and confirm paths, the fragment is attached to the host before the
            // action listener is fetched.
            host.attachFragment(this);
            ActionListener editorListener = host.getActionListener();
            if (editorListener != null) {
                editorListener.onCancel();
            }
        }
    }


    /**
     * The position is an index into the list shown for the selected group. All mode flags are
     * cleared, since picking an item leaves colour, custom-colour and blur mode.
     */
    @Override
    public void onBorderSelected(int position) {
        isShowColor = false;
        isCustomImage = false;
        isCustomColor = false;
        selectedPage = position;
        if (host != null) {
            host.setOffset(selectedPosition, selectedPage);
        }
        // Only entries for the selected group keep the new index; every other group forgets its
        // item, so switching groups shows that group with nothing selected.
        for (ItemState state : colorGroups) {
            if (state.getName().equals(selectedCategory)) {
                state.setIndex(position);
            } else {
                state.setIndex(-1);
            }
        }
    }

    /**
     * A preset colour replaces any custom colour or blur mode, and the host receives the colour
     * value and its list index through setSize.
     */
    @Override
    public void onColorSelected(int color, int position) {
        colorPosition = position;
        selectedColor = color;
        isCustomImage = false;
        isCustomColor = false;

        if (host != null) {
            host.setSize(color, position);
        }
        selectPageInGroup(-1);
        updateCustomButtons(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views must be bound before readArguments and setupViews, because setupViews reads
        // and changes them.
        super.onViewCreated(view, savedInstanceState);
        cancelButton = view.findViewById(EditorIds.background_cancel);
        confirmButton = view.findViewById(EditorIds.background_confirm);
        colorToggleButton = view.findViewById(EditorIds.background_color);
        groupRecyclerView = view.findViewById(EditorIds.background_group_list);
        imageRecyclerView = view.findViewById(EditorIds.background_image_list);
        colorRecyclerView = view.findViewById(EditorIds.background_color_list);
        previewImage = view.findViewById(EditorIds.background_preview);

        bottomPanel = view.findViewById(EditorIds.background_bottom_layout);
        titleText = view.findViewById(EditorIds.background_title);
        blurSeekBar = view.findViewById(EditorIds.background_blur_seekbar);
        blurValueText = view.findViewById(EditorIds.background_blur_value);
        blurPanel = view.findViewById(EditorIds.background_blur_layout);
        imageLabel = view.findViewById(EditorIds.background_image_label);
        blurButton = view.findViewById(EditorIds.background_blur);
        colorPanel = view.findViewById(EditorIds.background_color_layout);
        pickButton = view.findViewById(EditorIds.background_pick);
        pickedIcon = view.findViewById(EditorIds.background_picked_icon);
        pickButtonText = view.findViewById(EditorIds.background_pick_text);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        colorToggleButton.setOnClickListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);
        blurButton.setOnClickListener(this);
        pickButton.setOnClickListener(this);
        pickButtonText.setOnClickListener(this);

        readArguments();
        setupViews();
    }

    /**
     * The position indexes the group list and categories. The item list is replaced with that
     * group's stored items and remembered index; if that group's list has not arrived yet, the
     * item list keeps its previous content.
     */
    @Override
    public void onImageClick(int position) {
        isCustomImage = false;
        isShowColor = false;
        selectedPosition = position;
        if (groupAdapter != null) {
            groupAdapter.setSelectedPosition(position);
        }
        // Closes the colour panel and blur panel and shows the item list.
        setColorMode(false);

        if (host != null) {
            host.setOffset(selectedPosition, selectedPage);
        }

        if (categories != null && categories.size() > 0) {
            // Requires the position to be within categories.
            selectedCategory = categories.get(position).getName();
            for (ItemState state : colorGroups) {
                if (state.getName().equals(selectedCategory)) {
                    imageAdapter.setItems(state.getItems(), state.getIndex());
                    break;
                }
            }
        }
    }

    /**
     * The request code is not checked. Only a successful result with a non-empty
     * "key-select-paths" list is used, and of that list only the first path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data != null) {
            List<String> imagePaths = data.getStringArrayListExtra("key-select-paths");
            if (imagePaths != null && !imagePaths.isEmpty()) {
                String imagePath = imagePaths.get(0);
                // The path fills two of the new Background's fields and the string "photo" fills
                // another; the result goes to the activity's listener.
                Background background = new Background(0, imagePath, null, null, null, "photo", imagePath);
                if (editorListener != null) {
                    editorListener.onBackgroundSelected(background);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; each branch updates the shared selection flags and then tells
        // the host.
        int id = v.getId();

        if (id == EditorIds.background_cancel) {
            exitRequested = true;
            if (host != null) {
                host.attachFragment(this);
                ActionListener listener = host.getActionListener();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        } else if (id == EditorIds.background_confirm) {
            // Like cancel, this marks the exit as explicit so onDestroyView stays silent.
            exitRequested = true;
            if (host != null) {
                host.attachFragment(this);
                ActionListener listener = host.getActionListener();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        } else if (id == EditorIds.background_color) {
            isShowColor = true;
            isCustomImage = false;
            // A colour index of -1 means the last colour was custom, so the custom-colour buttons
            // are shown.
            if (colorPosition == -1) {
                isCustomColor = true;
            }
            setColorMode(true);
            // Colour mode clears the group selection; the host gets -1 as the group and then the
            // current colour through setSize.
            selectedPosition = -1;
            if (host != null) {
                host.setOffset(-1, selectedPage);
            }
            groupAdapter.setSelectedPosition(selectedPosition);
            if (host != null) {
                host.setSize(selectedColor, colorPosition);
            }
            selectPageInGroup(-1);
        } else if (id == EditorIds.background_preview) {
            // Resets the host, hides both lists and clears the preset highlight. The blur button
            // is marked selected, but the blur panel is not shown and the mode flags stay
            // unchanged.
            if (host != null) {
                host.reset();
            }
            imageRecyclerView.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            clearColorSelection(false);
            blurButton.setSelected(true);
            applyIconTint(blurButton, true);
            colorToggleButton.setSelected(false);
            applyIconTint(colorToggleButton, false);
            if (host != null) {
                host.setOffset(selectedPosition, selectedPage);
            }
        } else if (id == EditorIds.background_blur) {
            // Both branches clear the group selection and end with isCustomImage true; the
            // branches differ only in whether the blur panel opens or closes.
            isShowColor = false;
            selectedPosition = -1;
            if (blurButton.isSelected()) {
                blurButton.setSelected(false);
                blurPanel.setVisibility(View.GONE);
                applyIconTint(blurButton, false);
            } else {
                blurButton.setSelected(true);
                blurPanel.setVisibility(View.VISIBLE);
                imageRecyclerView.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                colorToggleButton.setSelected(false);
                applyIconTint(colorToggleButton, false);
                applyIconTint(blurButton, true);
            }
            if (host != null) {
                host.setOffset(selectedPosition, selectedPage);
                // Sends the current radius so the host applies the blur without waiting for the
                // slider.
                host.setPageIndex(blurRadius);
            }
            groupAdapter.setSelectedPosition(selectedPosition);
            isCustomImage = true;
            selectPageInGroup(-1);
        } else if (id == EditorIds.background_pick || id == EditorIds.background_pick_text) {
            // The popup starts from the last custom HSV value and uses the panel's theme.
            ColorPickerPopup dialog = new ColorPickerPopup(getActivity(),customColorData,theme);
            dialog.setListener(new ColorPickerPopup.ColorPickerListener() {
                @Override
                public void onColorChanged(int color, HsvColor hsvColor) {
                    // Each change applies at once, and only while a host exists; the colour index
                    // -1 marks it as custom.
                    if (host != null) {
                        customColorData = hsvColor;
                        colorPosition = -1;
                        selectedColor = color;
                        isCustomImage = false;
                        host.applyAction(color, colorPosition, hsvColor);
                        selectPageInGroup(-1);
                        colorAdapter.setSelectedIndex(colorPosition);
                        isCustomColor = true;
                        updateCustomButtons(true);
                    }

                }
                @Override
                public void onConfirm(int color) {

                }
            });
            dialog.show();
        }
    }

    /**
     * Runs for every change, including the setProgress call in setupViews, but it only updates the
     * field and the label.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        blurRadius = progress;
        blurValueText.setText("" + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (host != null) {
            host.setPageIndex(blurRadius);
        }
    }
}
