/*
 * Runs a photo editor panel that adds text and brush strokes through an overlay it gets from the
 * hosting activity. Lifecycle callbacks run in order: onAttach builds the tool, colour and option
 * adapters, onCreate finds the host and theme, and onViewCreated binds views and calls initViews,
 * so the adapters exist before any view uses them. Tab buttons, adapter callbacks and seek bars
 * share fields such as currentMode, textColor, textSize, opacity and selectedOption, and send each
 * change to the overlay through setTint, setScale, addOverlayText or setDrawables. A global layout
 * listener lifts the bottom panel above the soft keyboard, and the undo and redo buttons follow
 * states the overlay reports back.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.DrawableRes;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.IconRes;
import com.fenvaro.lib.photos.editor.adapter.ColorPickerAdapter;
import com.fenvaro.lib.photos.editor.adapter.OptionAdapter;
import com.fenvaro.lib.photos.editor.adapter.ThumbnailAdapter;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.OverlayCallback;
import com.fenvaro.lib.photos.editor.text.BrushListener;
import com.fenvaro.lib.photos.editor.model.DrawablePack;
import com.fenvaro.lib.photos.editor.model.HsvColor;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment registers itself as the click, colour, tool, option, seek bar and layout listener,
 * so all those callbacks read and change the same fields below.
 */
public class TextEditorFragment extends Fragment implements View.OnClickListener, ColorPickerAdapter.OnColorSelectedListener, ThumbnailAdapter.OnItemSelectedListener, OptionAdapter.OnOptionSelectedListener, SeekBar.OnSeekBarChangeListener, BrushListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Read from the arguments in onAttach; while it is false, onViewCreated hides the eraser
     * button.
     */
    public boolean containsEraser = false;

    /**
     * One entry of the tool list shown by toolAdapter; mode holds the third constructor argument
     * and is what onItemSelected sends to the overlay as the drawing mode.
     */
    public class ToolItem {
        int iconRes;
        int titleRes;
        int mode;

        public ToolItem(int iconRes, int titleRes, int index, int modeIndex) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.mode = index;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getIconRes() {
            return iconRes;
        }
    }


    /**
     * Drawing mode sent to the overlay: tools set 0 to 4, layer options 5, 6, 7, 9, 10 or 11, and
     * the eraser 12.
     */
    private int currentMode = 0;
    /**
     * Kept as size bar progress plus 5, so the default 10 matches the progress of 5 that initViews
     * sets.
     */
    private int textSize = 10;
    /**
     * Replaced in onAttach by the default colour resource, then by swatch or popup picks.
     */
    private int textColor = Color.RED;

    /**
     * host is the activity, cast in onCreate when it implements EditorCallback; editorCallback is
     * the overlay the host returns, and most actions are skipped while it is null.
     */
    private EditorCallback host;
    private OverlayCallback editorCallback;

    private RecyclerView optionRecycler;
    private RecyclerView colorRecycler;

    private AppCompatImageButton confirmButton;
    private AppCompatImageButton cancelButton;
    private AppCompatImageButton textTabButton;
    private AppCompatImageButton colorTabButton;
    private AppCompatImageButton sizeTabButton;
    private AppCompatImageButton eraserButton;
    private ImageView styleButton;

    private EditText inputField;
    private ImageView keyboardToggleView;
    private SeekBar sizeSeekBar;
    private SeekBar opacitySeekBar;
    /**
     * Tracks whether optionRecycler is shown, so a second tap on the same tab can hide it.
     */
    private boolean listVisible = true;

    private AppCompatImageButton undoButton;
    private AppCompatImageButton redoButton;

    private List<ToolItem> toolItems;
    private ThumbnailAdapter toolAdapter;
    private ColorPickerAdapter colorAdapter;
    private AppCompatImageButton stickerTabButton;
    private List<DrawablePack> stickerOptions = new ArrayList<>();
    /**
     * Index into stickerOptions: -1 means none is chosen, and 0 makes the seek bars, scale and
     * tint calls use opacity instead of textSize.
     */
    private int selectedOption = -1;
    private OptionAdapter stickerAdapter;
    private LinearLayout bottomPanel;
    private LinearLayout mainContainer;
    private LinearLayout subPanel;
    /**
     * Mode of the last chosen tool, restored by the text tab after the eraser or a layer option
     * has changed currentMode.
     */
    private int savedMode = 0;
    private AppCompatImageView colorPickerIconSelected;
    private AppCompatImageView colorPickerIcon;
    private AppCompatTextView colorPickerLabel;
    /**
     * Last colour from the picker popup, given to the next popup as its starting colour.
     */
    private HsvColor selectedStickerStyle;

    /**
     * Kept as opacity bar progress plus 20, so the default 35 matches a progress of 15.
     */
    private int opacity = 35;
    private String text = "";
    /**
     * Tab last tapped: 0 text, 1 colour, 2 size, 3 eraser, 9 options.
     */
    private int currentTab;
    /**
     * Restored as the tool adapter's selection when the text tab is shown again.
     */
    private int lastToolIndex = 0;

    /**
     * Set by confirm or cancel; it stops onDestroyView from showing the overlay again and makes
     * onGlobalLayout remove its listener.
     */
    private boolean closing = false;
    /**
     * Last margin given to bottomPanel, compared in onGlobalLayout to skip updates that would not
     * change it.
     */
    private int bottomMargin = 0;
    /**
     * Last scales sent for the opacity and size bars; applyOpacity sends one of them again when
     * the user switches between the bars.
     */
    private float opacityValue = 0f;
    private float sizeValue = 0f;
    private int highlightColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    /**
     * Stays DEFAULT when no host is found; only WHITE changes highlightColor and backgroundColor
     * in onCreate.
     */
    private EditorCallback.ColorMode backgroundTheme = EditorCallback.ColorMode.DEFAULT;

    /**
     * One drawable group per option, filled in onAttach; the first five groups are empty.
     */
    public Drawable[][] drawableGroups;


    /**
     * Index value given to each DrawablePack; the loop in onAttach runs over this array's length,
     * so its 11 entries set how many options are built.
     */
    int[] colorResIds = new int[]{
            DrawableRes.brushIcon0,
            DrawableRes.brushIcon1,
            DrawableRes.brushIcon2,
            DrawableRes.brushIcon3,
            DrawableRes.brushIcon4,
            DrawableRes.brushIcon5,
            DrawableRes.brushIcon6,
            DrawableRes.brushIcon7,
            DrawableRes.brushIcon8,
            DrawableRes.brushIcon9,
            DrawableRes.brushIcon10,
    };
    /**
     * Count per option, read as a panel kind: 2 shows subPanel, 0 or 1 hides it. The first five
     * options get 2.
     */
    int[] colorKinds = new int[]{
            2,
            2,
            2,
            2,
            2,
            0,
            0,
            0,
            0,
            0,
            0,
            0

    };

    /**
     * Same count rule as in onOptionSelected, used when the options tab reopens the stored option;
     * any other count leaves subPanel as it is.
     */
    private void updateSubPanelVisibility(int pack) {
        switch (pack) {
            case 0:
            case 1:
                subPanel.setVisibility(View.GONE);
                break;
            case 2:
                subPanel.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * A tap on the tab already shown flips the list, and a tap on another tab always shows it. Two
     * taps on the colour tab hide the list and a third shows it again.
     */
    private void toggleListVisibility(int tab) {
        if (currentTab == tab) {
            if (listVisible) {
                listVisible = false;
                optionRecycler.setVisibility(View.GONE);
                return;
            } else {
                listVisible = true;
                optionRecycler.setVisibility(View.VISIBLE);
                return;
            }
        }
        listVisible = true;
        optionRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Skipped when the fragment has no activity; the keyboard is hidden for inputField's window.
     */
    private void hideKeyboard() {
        if (getActivity() != null) {
            ((InputMethodManager) getActivity().getApplication().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
    }

    /**
     * Runs at the end of onViewCreated, after the view fields are found, since it uses the seek
     * bars, recyclers and buttons directly. The progress offsets here are the reverse of the ones
     * added in onStopTrackingTouch.
     */
    private void initViews() {
        sizeSeekBar.setProgress(textSize - 5);
        opacitySeekBar.setProgress(opacity - 20);
        // A LinearLayoutManager can serve only one RecyclerView, so each recycler gets its own.
        LinearLayoutManager lm = new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(lm);
        colorRecycler.setAdapter(colorAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false);
        optionRecycler.setLayoutManager(layoutManager);
        ((androidx.recyclerview.widget.SimpleItemAnimator) optionRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // The option adapter is themed here too, though it is attached only when the options tab
        // is tapped.
        toolAdapter.setColorMode(backgroundTheme, highlightColor, backgroundColor);
        optionRecycler.setAdapter(toolAdapter);
        stickerAdapter.setColorMode(backgroundTheme, highlightColor, backgroundColor);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit goes to the overlay, and an emptied field falls back to the default
                // text, so this path never sends an empty string.
                text = s.toString();
                if (TextUtils.isEmpty(text))
                    text = getContext().getString(EditorStrings.defaultText);
                editorCallback.addOverlayText(text, textColor, currentMode, opacity);
            }
        });
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Done or an Enter key (IME_NULL) hides the keyboard; returning true consumes
                // every action, so the field does no default handling of its own.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    hideKeyboard();
                }
                return true;
            }
        });
        inputField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                motionEvent.getAction();
                return false;
            }
        });
        keyboardToggleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Pressing the toggle makes the overlay visible and releasing it hides the overlay
                // again; returning false lets the touch go on to the click listener.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (editorCallback != null) {
                            editorCallback.setVisible(true);
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (editorCallback != null) {
                            editorCallback.setVisible(false);
                            break;
                        }
                        break;
                }
                return false;
            }
        });
        // Watches layout changes so the bottom panel can be lifted above the soft keyboard.
        // onGlobalLayout removes this listener once the fragment is closing.
        inputField.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Undo and redo start disabled until the overlay reports a state through onSizeChanged.
        disableNavButtons();
        applyTextScale();
        applyThemeColors();
    }

    /**
     * Sends the starting scale, which is the value times 1.2 over the bar's max, using opacity
     * when option 0 is chosen and textSize otherwise. With textSize 10 and a max of 100 this gives
     * 12 / 100 = 0.12, which is also kept in sizeValue.
     */
    private void applyTextScale() {
        float max;
        if (editorCallback != null) {
            if (selectedOption == 0) {
                max = (opacity * 1.2f) / opacitySeekBar.getMax();
                opacityValue = max;
                editorCallback.setScale(max, false);
                return;
            }
            max = (textSize * 1.2f) / sizeSeekBar.getMax();
            sizeValue = max;
            editorCallback.setScale(max, false);
        }
    }

    /**
     * The eraser flag goes into the arguments bundle under "isContainEraser". onAttach reads it
     * into containsEraser, and that field decides whether the eraser button is hidden.
     */
    public static TextEditorFragment newInstance(boolean isContainEraser) {
        TextEditorFragment fragment = new TextEditorFragment();
        Bundle args = new Bundle();
        args.putBoolean("isContainEraser", isContainEraser);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tints only in a non-default theme: a selected button takes the selected tint colour, an
     * unselected one highlightColor.
     */
    private void tintButton(AppCompatImageButton button, boolean selected) {
        if (backgroundTheme != EditorCallback.ColorMode.DEFAULT) {
            if (selected) {
                button.setColorFilter(getResources().getColor(ColorRes.selectedTint));
            } else {
                button.setColorFilter(highlightColor);
            }
        }
    }

    /**
     * Hides inputField first, so only position 0 shows it again. Positions 0 to 4 send fixed modes
     * (0 to 5, 1 to 6, 2 to 7, 3 to 10, 4 to 9), and any higher position sends mode 11 with that
     * option's drawables.
     */
    @SuppressLint("WrongConstant")
    private void applyLayerOption(int position) {
        inputField.setVisibility(View.INVISIBLE);
        if (position < 5) {
            if (editorCallback != null) {
                switch (position) {
                    // Position 0 puts the field's text on the overlay, passing opacity rather than
                    // textSize as the last value.
                    case 0:
                        inputField.setVisibility(View.VISIBLE);
                        currentMode = 5;
                        text = inputField.getText().toString();
                        if (TextUtils.isEmpty(text))
                            text = getContext().getString(EditorStrings.defaultText);
                        editorCallback.addOverlayText(text, textColor, currentMode, opacity);
                        return;
                    case 1:
                        currentMode = 6;
                        editorCallback.setTint(textColor, 6, textSize);
                        return;
                    case 2:
                        currentMode = 7;
                        editorCallback.setTint(textColor, 7, textSize);
                        return;
                    case 3:
                        currentMode = 10;
                        editorCallback.setTint(textColor, 10, textSize);
                        return;
                    case 4:
                        currentMode = 9;
                        editorCallback.setTint(textColor, 9, textSize);
                        return;
                    case 5:
                        currentMode = 8;
                        editorCallback.setTint(textColor, 8, textSize);
                        return;
                    default:
                        return;
                }
            }
        } else if (editorCallback != null) {
            currentMode = 11;
            // position must be a valid index into stickerOptions, or get throws.
            editorCallback.setDrawables(position, textColor, 11, textSize, stickerOptions.get(position).getDrawables());
        }
    }

    /**
     * Records the margin before applying it, so onGlobalLayout can compare against it.
     */
    private void setViewBottomMargin(View view, int margin) {
        bottomMargin = margin;
        // New params are created on each call, so they replace the view's params completely.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 10, 0, margin);
        view.setLayoutParams(params);
    }

    private void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            // SRC_ATOP keeps the drawable's alpha and paints its visible pixels with
            // highlightColor.
            thumb.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progressDrawable = seekBar.getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Called from initViews once the views are bound; it switches icons to their white variants
     * and tints the bars and buttons with highlightColor.
     */
    private void applyThemeColors() {
        // Theme colours are applied only when the host reported a non-default mode in onCreate.
        if (backgroundTheme != EditorCallback.ColorMode.DEFAULT) {
            mainContainer.setBackgroundColor(backgroundColor);
            optionRecycler.setBackgroundColor(backgroundColor);
            cancelButton.setColorFilter(highlightColor);
            confirmButton.setColorFilter(highlightColor);
            textTabButton.setColorFilter(highlightColor);
            stickerTabButton.setColorFilter(highlightColor);
            styleButton.setColorFilter(highlightColor);
            eraserButton.setColorFilter(highlightColor);
            keyboardToggleView.setImageResource(DrawableRes.keyboardToggleWhite);
            undoButton.setImageResource(IconRes.undoWhite);
            redoButton.setImageResource(IconRes.redoWhite);
            bottomPanel.setBackgroundColor(backgroundColor);
            inputField.setTextColor(highlightColor);
            inputField.setHintTextColor(highlightColor);
            tintSeekBar(sizeSeekBar);
            tintSeekBar(opacitySeekBar);
            // The text tab starts out selected, so it gets the selected tint.
            tintButton(textTabButton, true);
        }
    }

    /**
     * Sends the last scale of the bar being shown again: true picks opacityValue and false picks
     * sizeValue. Both stay 0 until applyTextScale or a drag sets them.
     */
    private void applyOpacity(boolean status) {
        if (editorCallback != null) {
            if (status) {
                editorCallback.setScale(opacityValue, false);
            } else {
                editorCallback.setScale(sizeValue, false);
            }
        }
    }

    /**
     * false shows the plain picker icon; true shows the selected icon and label after a popup
     * colour is chosen.
     */
    private void setColorPreviewVisible(boolean visibility) {
        if (!visibility) {
            colorPickerIcon.setVisibility(View.VISIBLE);
            colorPickerIconSelected.setVisibility(View.GONE);
            colorPickerLabel.setVisibility(View.GONE);
            return;
        }
        colorPickerIcon.setVisibility(View.GONE);
        colorPickerIconSelected.setVisibility(View.VISIBLE);
        colorPickerLabel.setVisibility(View.VISIBLE);
    }

    private void disableNavButtons() {
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
    }

    /**
     * Tool list tap: sends the tool's mode with the current colour and size, keeps the index and
     * mode for the text tab, and clears the eraser's selection.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onItemSelected(int index) {
        lastToolIndex = index;
        int mode = toolItems.get(index).mode;
        currentMode = mode;
        if (editorCallback != null) {
            editorCallback.setTint(textColor, mode, textSize);
        }
        savedMode = currentMode;
        if (eraserButton.isSelected()) {
            eraserButton.setSelected(false);
            tintButton(eraserButton, false);
        }
    }

    /**
     * Builds the models and adapters before any view exists, so onViewCreated and initViews can
     * bind them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        toolItems = new ArrayList<>();
        // The third argument becomes each tool's mode, so the five tools send modes 0 to 4.
        ToolItem toolItem0 = new ToolItem(IconRes.toolIcon0, IconRes.toolTitle0, 0, 1);
        ToolItem toolItem1 = new ToolItem(IconRes.toolIcon1, IconRes.toolTitle1, 1, 5);
        ToolItem toolItem2 = new ToolItem(IconRes.toolIcon2, IconRes.toolTitle2, 2, 10);
        ToolItem toolItem3 = new ToolItem(IconRes.toolIcon3, IconRes.toolTitle3, 3, 15);
        ToolItem toolItem4 = new ToolItem(IconRes.toolIcon4, IconRes.toolTitle4, 4, 20);
        toolItems.add(toolItem0);
        toolItems.add(toolItem1);
        toolItems.add(toolItem2);
        toolItems.add(toolItem3);
        toolItems.add(toolItem4);
        toolAdapter = new ThumbnailAdapter(context, toolItems);
        toolAdapter.setOnItemSelectedListener(this);
        colorAdapter = new ColorPickerAdapter(context);
        Resources resources = context.getResources();
        textColor = resources.getColor(ColorRes.defaultTextColor);
        // Default text; the text watcher and applyLayerOption fall back to the same string when
        // the field is empty.
        text = resources.getString(EditorStrings.defaultText);
        colorAdapter.setOnColorSelectedListener(this);
        // Indexed by option position. Groups 0 to 4 are empty because applyLayerOption handles
        // those positions with fixed modes and never sends drawables for them.
        drawableGroups = new Drawable[][]{
                new Drawable[]{},
                new Drawable[]{},
                new Drawable[]{},
                new Drawable[]{},
                new Drawable[]{},
                new Drawable[]{
                        resources.getDrawable(DrawableRes.brushGroup5Item0),
                        resources.getDrawable(DrawableRes.brushGroup5Item1),
                        resources.getDrawable(DrawableRes.brushGroup5Item2),
                        resources.getDrawable(DrawableRes.brushGroup5Item1),
                        resources.getDrawable(DrawableRes.brushGroup5Item4),
                        resources.getDrawable(DrawableRes.brushGroup5Item1)
                },
                new Drawable[]{
                        resources.getDrawable(DrawableRes.brushGroup5Item0),
                        resources.getDrawable(DrawableRes.brushGroup5Item4),
                        resources.getDrawable(DrawableRes.brushGroup6Item2),
                        resources.getDrawable(DrawableRes.brushGroup6Item3),
                        resources.getDrawable(DrawableRes.brushGroup6Item4),
                        resources.getDrawable(DrawableRes.brushGroup6Item5),
                        resources.getDrawable(DrawableRes.brushGroup6Item6),
                        resources.getDrawable(DrawableRes.brushGroup6Item7),
                        resources.getDrawable(DrawableRes.brushGroup6Item8)
                },
                new Drawable[]{
                        resources.getDrawable(DrawableRes.brushGroup7Item0),
                        resources.getDrawable(DrawableRes.brushGroup7Item1),
                        resources.getDrawable(DrawableRes.brushGroup7Item2),
                        resources.getDrawable(DrawableRes.brushGroup7Item3),
                        resources.getDrawable(DrawableRes.brushGroup7Item4)
                },
                new Drawable[]{
                        resources.getDrawable(DrawableRes.brushGroup8Item0),
                        resources.getDrawable(DrawableRes.brushGroup8Item1),
                        resources.getDrawable(DrawableRes.brushGroup8Item2)
                },
                new Drawable[]{
                        resources.getDrawable(DrawableRes.brushGroup9Item0),
                        resources.getDrawable(DrawableRes.brushGroup9Item1),
                        resources.getDrawable(DrawableRes.brushGroup9Item2),
                        resources.getDrawable(DrawableRes.brushGroup9Item3)
                },
                new Drawable[]{
                        resources.getDrawable(DrawableRes.brushGroup10Item0),
                        resources.getDrawable(DrawableRes.brushGroup10Item1),
                        resources.getDrawable(DrawableRes.brushGroup10Item2),
                        resources.getDrawable(DrawableRes.brushGroup10Item3),
                        resources.getDrawable(DrawableRes.brushGroup10Item4),
                        resources.getDrawable(DrawableRes.brushGroup10Item5),
                        resources.getDrawable(DrawableRes.brushGroup10Item6),
                        resources.getDrawable(DrawableRes.brushGroup10Item7),
                        resources.getDrawable(DrawableRes.brushGroup10Item8)
                },
        };
        // Pairs each index value with its drawable group and its count, giving one DrawablePack
        // per option. For example, option 5 gets group 5 with six drawables and count 0.
        for (int i = 0; i < colorResIds.length; i++) {
            DrawablePack drawablePack = new DrawablePack();
            drawablePack.setIndex(colorResIds[i]);
            drawablePack.setDrawables(drawableGroups[i]);
            drawablePack.setCount(colorKinds[i]);
            stickerOptions.add(drawablePack);
        }
        stickerAdapter = new OptionAdapter(context, stickerOptions);
        stickerAdapter.setOnOptionSelectedListener(this);
        // Arguments come from newInstance; without them the eraser stays hidden.
        Bundle args = getArguments();
        if (args != null) {
            containsEraser = args.getBoolean("isContainEraser");
        }
    }

    /**
     * The overlay can only be reached through a host activity that implements EditorCallback;
     * otherwise host and editorCallback stay null and most actions do nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            host = (EditorCallback) activity;
            editorCallback = host.getOverlay();
        }
        if (host != null) {
            backgroundTheme = host.getColorMode();
        }
        // Only WHITE changes the colours; any other non-default mode keeps black highlight on
        // white and still goes through applyThemeColors.
        if (backgroundTheme == EditorCallback.ColorMode.WHITE) {
            highlightColor = getResources().getColor(ColorRes.whiteThemeHighlight);
            backgroundColor = getResources().getColor(ColorRes.whiteThemeBackground);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(EditorLayouts.textEditorFragment, container, false);
    }

    /**
     * Unless confirm or cancel already hid it, the overlay is shown again when the view goes away.
     * The layout listener is removed so it stops firing for a view that is no longer used.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (editorCallback != null && !closing) {
            editorCallback.show();
        }
        if (inputField != null) {
            inputField.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    /**
     * Options list tap. The scale is sent before applyLayerOption, so the overlay already has the
     * scale of the bar in use when it gets the new mode; subPanel then follows the option's count.
     */
    @Override
    public void onOptionSelected(int position) {
        selectedOption = position;
        // The size check guards the get below, which also needs position to be in range.
        if (stickerOptions != null && stickerOptions.size() > 0) {
            if (selectedOption == 0) {
                opacitySeekBar.setVisibility(View.VISIBLE);
                sizeSeekBar.setVisibility(View.GONE);
            } else {
                opacitySeekBar.setVisibility(View.GONE);
                sizeSeekBar.setVisibility(View.VISIBLE);
            }
            applyOpacity(position == 0);
            applyLayerOption(position);
            int count = stickerOptions.get(position).getCount();
            if (count == 0 || count == 1) {
                subPanel.setVisibility(View.GONE);
            } else if (count == 2) {
                subPanel.setVisibility(View.VISIBLE);
            }
            if (eraserButton.isSelected()) {
                eraserButton.setSelected(false);
                tintButton(eraserButton, false);
            }
        }
    }

    /**
     * Overlay reports its history state: 2 enables undo only, 1 enables redo only, 3 enables
     * neither, and any other value enables both.
     */
    @Override
    public void onSizeChanged(int state) {
        if (state == 2) {
            undoButton.setEnabled(true);
            redoButton.setEnabled(false);
        } else if (state == 1) {
            undoButton.setEnabled(false);
            redoButton.setEnabled(true);
        } else if (state == 3) {
            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
        } else {
            undoButton.setEnabled(true);
            redoButton.setEnabled(true);
        }
    }

    /**
     * When the overlay becomes visible, the keyboard is hidden.
     */
    @Override
    public void onShowChanged(boolean visible) {
        if (visible) {
            hideKeyboard();
        }
    }

    /**
     * A swatch tap sends the colour to the overlay, with opacity as the last value when option 0
     * is chosen and textSize otherwise, and switches the custom colour preview back to the plain
     * icon. Without an overlay, textColor is left unchanged.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onColorSelected(int color, int position) {
        if (editorCallback != null) {
            textColor = color;
            if (selectedOption == 0) {
                editorCallback.setTint(color, currentMode, opacity);
            } else {
                editorCallback.setTint(color, currentMode, textSize);
            }
            setColorPreviewVisible(false);
        }
    }

    /**
     * While locked, the tool and option lists, the eraser, style, option and text tabs and the
     * keyboard toggle ignore taps; colour, size, undo, redo, confirm and cancel stay clickable.
     */
    @Override
    public void onLockChanged(boolean locked) {
        if (locked) {
            toolAdapter.setItemsClickable(false);
            stickerAdapter.setItemsClickable(false);
            eraserButton.setClickable(false);
            styleButton.setClickable(false);
            stickerTabButton.setClickable(false);
            textTabButton.setClickable(false);
            keyboardToggleView.setClickable(false);
            return;
        }
        toolAdapter.setItemsClickable(true);
        stickerAdapter.setItemsClickable(true);
        eraserButton.setClickable(true);
        styleButton.setClickable(true);
        stickerTabButton.setClickable(true);
        textTabButton.setClickable(true);
        keyboardToggleView.setClickable(true);
    }

    /**
     * Finds views and wires listeners, then calls initViews last, since initViews uses these
     * fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        confirmButton = view.findViewById(EditorIds.confirmButton);
        confirmButton.setOnClickListener(this);

        cancelButton = view.findViewById(EditorIds.cancelButton);
        cancelButton.setOnClickListener(this);

        textTabButton = view.findViewById(EditorIds.textTab);
        textTabButton.setOnClickListener(this);
        textTabButton.setSelected(true);

        colorTabButton = view.findViewById(EditorIds.colorTab);
        colorTabButton.setOnClickListener(this);

        sizeTabButton = view.findViewById(EditorIds.sizeTab);
        sizeTabButton.setOnClickListener(this);

        eraserButton = view.findViewById(EditorIds.eraserButton);
        stickerTabButton = view.findViewById(EditorIds.stickerTab);
        stickerTabButton.setOnClickListener(this);

        styleButton = view.findViewById(EditorIds.styleButton);
        styleButton.setOnClickListener(this);

        sizeSeekBar = view.findViewById(EditorIds.sizeSeekBar);
        sizeSeekBar.setOnSeekBarChangeListener(this);

        inputField = view.findViewById(EditorIds.inputField);
        undoButton = view.findViewById(EditorIds.undoButton);
        redoButton = view.findViewById(EditorIds.redoButton);
        keyboardToggleView = view.findViewById(EditorIds.keyboardToggle);
        LinearLayout layout = view.findViewById(EditorIds.editorLayout);
        bottomPanel = view.findViewById(EditorIds.bottomPanel);
        opacitySeekBar = view.findViewById(EditorIds.opacitySeekBar);
        mainContainer = view.findViewById(EditorIds.mainContainer);
        subPanel = view.findViewById(EditorIds.subPanel);

        colorPickerIcon = view.findViewById(EditorIds.colorPickerIcon);
        colorPickerIconSelected = view.findViewById(EditorIds.colorPickerIconSelected);
        colorPickerLabel = view.findViewById(EditorIds.colorPickerLabel);
        colorPickerLabel.setOnClickListener(this);

        colorPickerIcon.setOnClickListener(this);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        redoButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        keyboardToggleView.setOnClickListener(this);

        colorRecycler = view.findViewById(EditorIds.colorRecycler);
        colorAdapter.setOnColorSelectedListener(this);

        if (!containsEraser) {
            eraserButton.setVisibility(View.GONE);
        }

        eraserButton.setOnClickListener(this);

        optionRecycler = view.findViewById(EditorIds.optionRecycler);
        initViews();
    }

    /**
     * One handler for all the buttons, chosen by view id; an id that matches no branch does
     * nothing.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View view) {
        int id = view.getId();
        if (id == EditorIds.confirmButton) {
            // Setting closing stops onDestroyView showing the overlay again once it is hidden here.
            closing = true;
            if (host != null) {
                host.attachFragment(this);
            }
            if (editorCallback != null) {
                editorCallback.hide();
            }
        } else if (id == EditorIds.cancelButton) {
            // Cancel takes the same steps as confirm: it marks the fragment as closing, hands it
            // to the host and hides the overlay.
            closing = true;
            if (host != null) {
                host.attachFragment(this);
            }
            if (editorCallback != null) {
                editorCallback.hide();
            }
        } else if (id == EditorIds.textTab) {
            // Text tab: shows the tool list, restores the mode and selection saved by
            // onItemSelected, and switches to the size bar.
            subPanel.setVisibility(View.VISIBLE);
            optionRecycler.setAdapter(toolAdapter);
            optionRecycler.setVisibility(View.VISIBLE);
            inputField.setVisibility(View.INVISIBLE);
            currentTab = 0;
            currentMode = savedMode;
            toolAdapter.setMode(0);
            textTabButton.setSelected(true);
            colorTabButton.setSelected(false);
            sizeTabButton.setSelected(false);
            eraserButton.setSelected(false);
            stickerTabButton.setSelected(false);
            tintButton(textTabButton, true);
            tintButton(stickerTabButton, false);
            tintButton(eraserButton, false);
            if (editorCallback != null) {
                editorCallback.setTint(textColor, currentMode, textSize);
            }
            opacitySeekBar.setVisibility(View.GONE);
            sizeSeekBar.setVisibility(View.VISIBLE);
            toolAdapter.setSelectedPosition(lastToolIndex);
            // Dropping option 0 here makes the seek bar callbacks and applyOpacity work on size
            // again; the options tab takes 0 back when it finds -1.
            if (selectedOption == 0) {
                selectedOption = -1;
            }
            applyOpacity(false);
        } else if (id == EditorIds.colorTab) {
            // The toggle runs before currentTab changes, so it can tell a repeat tap from a
            // switch.
            toggleListVisibility(1);
            currentTab = 1;
            optionRecycler.setAdapter(colorAdapter);
            textTabButton.setSelected(false);
            colorTabButton.setSelected(true);
            sizeTabButton.setSelected(false);
            eraserButton.setSelected(false);
            stickerTabButton.setSelected(false);
            tintButton(eraserButton, false);
            if (editorCallback != null) {
                editorCallback.setTint(textColor, currentMode, textSize);
            }
        } else if (id == EditorIds.sizeTab) {
            optionRecycler.setAdapter(toolAdapter);
            toggleListVisibility(2);
            currentTab = 2;
            toolAdapter.setMode(2);
            textTabButton.setSelected(false);
            colorTabButton.setSelected(false);
            // The size tab shows as selected only while the list is visible after the toggle.
            if (optionRecycler.getVisibility() == View.GONE) {
                sizeTabButton.setSelected(false);
            } else {
                sizeTabButton.setSelected(true);
            }
            eraserButton.setSelected(false);
            tintButton(eraserButton, false);
            stickerTabButton.setSelected(false);
            if (editorCallback != null) {
                editorCallback.setTint(textColor, currentMode, textSize);
            }
        } else if (id == EditorIds.eraserButton) {
            // Eraser: mode 12 goes through setOrigin rather than setTint, and both lists lose
            // their selection.
            currentTab = 3;
            currentMode = 12;
            if (editorCallback != null) {
                editorCallback.setOrigin(currentMode, textSize);
            }
            eraserButton.setSelected(true);
            tintButton(eraserButton, true);
            stickerAdapter.setSelectedPosition(-1);
            toolAdapter.setSelectedPosition(-1);
            opacitySeekBar.setVisibility(View.GONE);
            sizeSeekBar.setVisibility(View.VISIBLE);
            if (selectedOption == 0) {
                selectedOption = -1;
            }
            applyOpacity(false);
        } else if (id == EditorIds.stickerTab) {
            // The list is shown first, and the toggle runs only when coming from another tab, so
            // repeat taps keep the options visible.
            optionRecycler.setAdapter(stickerAdapter);
            optionRecycler.setVisibility(View.VISIBLE);
            if (currentTab != 9) {
                toggleListVisibility(9);
            }
            currentTab = 9;
            textTabButton.setSelected(false);
            colorTabButton.setSelected(false);
            sizeTabButton.setSelected(false);
            eraserButton.setSelected(false);
            tintButton(eraserButton, false);
            tintButton(textTabButton, false);
            tintButton(stickerTabButton, true);
            if (optionRecycler.getVisibility() == View.GONE) {
                stickerTabButton.setSelected(false);
            } else {
                stickerTabButton.setSelected(true);
            }
            // With nothing chosen yet, option 0 is taken, so the first visit to this tab starts on
            // text with the opacity bar.
            if (selectedOption == -1) {
                selectedOption = 0;
            }
            if (selectedOption == 0) {
                opacitySeekBar.setVisibility(View.VISIBLE);
                sizeSeekBar.setVisibility(View.GONE);
            } else {
                opacitySeekBar.setVisibility(View.GONE);
                sizeSeekBar.setVisibility(View.VISIBLE);
            }
            applyOpacity(selectedOption == 0);
            applyLayerOption(selectedOption);
            // selectedOption is at least 0 here, so the get is in range as long as the list is not
            // empty.
            updateSubPanelVisibility(stickerOptions.get(selectedOption).getCount());
            stickerAdapter.setSelectedPosition(selectedOption);
        } else if (id == EditorIds.styleButton) {
            // Marks the style button as selected and asks the overlay to reset.
            styleButton.setSelected(true);
            if (editorCallback != null) {
                editorCallback.reset();
            }
        } else if (id == EditorIds.undoButton) {
            if (editorCallback != null) {
                // An overlay result of 1 turns undo off; redo is turned on after every undo.
                int color = editorCallback.getColor();
                if (color == 1) {
                    undoButton.setEnabled(false);
                }
                redoButton.setEnabled(true);
            }
        } else if (id == EditorIds.redoButton) {
            if (editorCallback != null) {
                // After a redo, undo is turned on again, and a result of 2 turns redo off.
                int color = editorCallback.getState();
                undoButton.setEnabled(true);
                if (color == 2) {
                    redoButton.setEnabled(false);
                }
            }
        }else if(id == EditorIds.colorPickerIcon|| id == EditorIds.colorPickerLabel){
            // The popup starts from the last popup colour and uses the current theme.
            ColorPickerPopup cpd = new ColorPickerPopup(getActivity(), selectedStickerStyle, backgroundTheme);
            cpd.setListener(new ColorPickerPopup.ColorPickerListener() {
                @Override
                public void onColorChanged(int rgbValue, HsvColor value) {
                    // A pick clears the swatch selection, shows the custom colour preview, and
                    // goes to the overlay with opacity or textSize, as a swatch tap does.
                    if (host != null) {
                        selectedStickerStyle = value;
                        textColor = rgbValue;
                        colorAdapter.setSelectedIndex(-1);
                        setColorPreviewVisible(true);
                        if (selectedOption == 0) {
                            editorCallback.setTint(textColor, currentMode, opacity);
                        } else {
                            editorCallback.setTint(textColor, currentMode, textSize);
                        }
                    }
                }

                @Override
                public void onConfirm(int rgbValue) {
                }
            });
            cpd.show();
        }
    }

    /**
     * Runs on each layout pass of the view tree while it is registered.
     */
    @Override
    public void onGlobalLayout() {
        if (getActivity() != null) {
            int keyboardHeight = getActivity().getWindow().getDecorView().getHeight();
            Rect rect = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // The soft keyboard is taken as shown when the visible frame ends above two thirds of the window
            boolean keyboardShow = keyboardHeight * 2 / 3 > rect.bottom;
            // The window height hidden below the visible frame: with an 1800 px decor view and a
            // frame ending at 1000 px, 1800 * 2 / 3 = 1200 > 1000 marks the keyboard as shown and
            // this is 800.
            int i = keyboardHeight - rect.bottom;
            if (keyboardShow) {
                // Only the part of the covered height that exceeds mainContainer's height becomes
                // the margin. With a 600 px container the panel is lifted by 900 - 600 = 300 px.
                // If the covered height fits within the container, the layout is left alone.
                // Set only when the margin changes, since each new margin brings another layout pass.
                if (i > mainContainer.getHeight() && bottomMargin != i - mainContainer.getHeight()) {
                    setViewBottomMargin(bottomPanel, i - mainContainer.getHeight());
                }
            } else if (bottomMargin != 0) {
                setViewBottomMargin(bottomPanel, 0);
            }
            // The listener stays registered while the editor is open, so the margin follows the
            // keyboard. It is registered in initViews, removed when closing and in onDestroyView.
            if (closing) {
                inputField.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    /**
     * Maps progress to a scale of (progress + 10) * 0.8 over the bar's max and stores it for the
     * bar in use; with progress 30 and a max of 100 this is 40 * 0.8 / 100 = 0.32. fromUser is not
     * checked, so the setProgress calls in initViews also land here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (editorCallback != null) {
            float progressScale = ((progress + 10) * 0.8f) / seekBar.getMax();
            if (selectedOption == 0) {
                opacityValue = progressScale;
            } else {
                sizeValue = progressScale;
            }
            editorCallback.setScale(progressScale, false);
        }
    }

    /**
     * Sends a scale of 0 with the flag true as a drag begins; onProgressChanged then sends scales
     * with false.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (editorCallback != null) {
            editorCallback.setScale(0.0f, true);
        }
    }

    /**
     * Only a released drag changes the stored value: progress plus 20 for opacity or plus 5 for
     * size, so progress 0 gives opacity 20 or size 5. The local copies shadow the fields and are
     * sent as the last setTint value.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (editorCallback != null) {
            if (selectedOption == 0) {
                int opacity = seekBar.getProgress() + 20;
                this.opacity = opacity;
                editorCallback.setTint(textColor, currentMode, opacity);
                return;
            }
            int textSize = seekBar.getProgress() + 5;
            this.textSize = textSize;
            editorCallback.setTint(textColor, currentMode, textSize);
        }
    }

}
