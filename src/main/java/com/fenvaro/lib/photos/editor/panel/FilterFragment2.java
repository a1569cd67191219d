/*
 * Hosts the editor's filter panel: a horizontal list of filter groups and, once a group is picked,
 * a second list of that group's presets, with a slider that sets effect intensity. The group list
 * is built from ImageFilterRegistry's parallel arrays, and each preset is matched to a registry
 * filter by its name through findFilterByName. Preview work is handed to the hosting activity:
 * filter parameters go to its ImageListProvider, and the resulting tasks or states are passed back
 * to the host. The host must implement EditorCallback, so onCreate must run before onViewCreated.
 * Cancel, back-to-original and view teardown restore the stored history; apply commits it.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.DrawableRes;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.adapter.LabelAdapter;
import com.fenvaro.lib.photos.editor.adapter.ToolAdapter;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import com.fenvaro.lib.photos.editor.layout.IndexCallback;
import com.fenvaro.lib.photos.editor.layout.ToggleGroupCallback;
import com.fenvaro.lib.photos.editor.model.StickerGroup;
import com.fenvaro.lib.photos.editor.model.StickerItem;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ImageFilterArt;
import com.fenvaro.photos.imagefilters.ImageFilterFx;
import com.fenvaro.photos.imagefilters.ImageFilterRegistry;
import com.fenvaro.photos.imagefilters.ImageFilterSketch;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.history.EditState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterFragment2 extends Fragment implements View.OnClickListener, LabelAdapter.OnLabelSelectedListener, ToolAdapter.OnToolSelectListener, IndexCallback {

    private ConstraintLayout rootLayout;
    private ImageButton applyButton;
    private ImageButton cancelButton;
    private RecyclerView categoryList;
    private TextView titleText;


    private List<ImageFilter.FilterInfo> allFilters;
    private EditorCallback editorHost;
    private ToggleGroupCallback editorControl;
    private EditorCallback.LayoutType filterMode;
    /**
     * Set by apply or cancel so that onDestroyView does not restore the history a second time.
     */
    private boolean finished = false;
    private RecyclerView filterList;
    private LabelAdapter categoryAdapter;
    /**
     * Index of the group whose presets are currently listed; -1 until a group other than the first
     * is opened.
     */
    private int selectedCategory = -1;
    private ToolAdapter itemAdapter;
    private List<StickerItem> currentItems;
    /**
     * Group in which the last preset was picked; used to restore highlighting and the group
     * selection when the user goes back.
     */
    private int lastCategory = 0;
    private RelativeLayout itemContainer;
    private ImageView backButton;
    /**
     * Only set by the hide animation's listener, so a second hide request is ignored while one is
     * still running.
     */
    private boolean animating;
    /**
     * Adapter position of the chosen preset, or -1 when none is chosen; position 0 in each group
     * is the original-image entry.
     */
    private int selectedItem = -1;
    /**
     * Effect strength from 0 to 1, taken from the slider index divided by 100; it is reset to 0.5
     * when an art group opens.
     */
    private float intensity = 1F;
    /**
     * When true, the next onIndexHover skips its setToggleTriple call and then clears the flag.
     */
    private boolean suppressUpdate = false;
    private EditorCallback.ColorMode themeStyle = EditorCallback.ColorMode.DEFAULT;
    private int tintColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    /**
     * True while the listed group is the art group; its presets go through applyArtPreset, not the
     * Fx path.
     */
    private boolean isArtMode = false;

    private boolean intensityTouched = false;
    private ImageFilter.FilterInfo currentFilter = null;
    /**
     * Parameter objects reused across calls; each apply overwrites their values before building
     * tasks.
     */
    private ImageFilterSketch.SketchParams sketchParams = new ImageFilterSketch.SketchParams();
    private ImageFilterArt.ArtParams artParams = new ImageFilterArt.ArtParams();

    /**
     * Called with the final slider index, for example 50 becoming 0.5. Only art mode renders here,
     * because onIndexHover previews non-art filters live.
     */
    @Override
    public void onIndexSelect(int index) {
        intensity = index / 100f;
        if (isArtMode) {
            applyArtPreset(currentFilter);
        }
    }

    /**
     * Renders the sketch filter at the current intensity, scaled back to 0 to 100. isWb sets the
     * sketch's show-color flag and isSkFirst is passed to the toggle group. One returned task
     * becomes a gesture; several replace the filters; an empty result changes nothing.
     */
    private void applySketch(boolean isWb, boolean isSkFirst) {
        // Records that a sketch has been applied; later setToggleTriple and setTogglePair calls
        // pass this flag on.
        intensityTouched = true;
        if (editorControl != null) {
            editorControl.setToggleTriple(isSkFirst, false, true);
        }
        if (editorHost != null) {
            ImageListProvider provider = editorHost.getImageList();
            if (provider != null) {
                sketchParams.setSketchValue(intensity * 100);
                sketchParams.setShowColor(isWb);
                List<FilterTask> result = provider.buildImageList(Collections.singletonList(new androidx.core.util.Pair<>(ImageFilterSketch.class, sketchParams)), false);
                if (result.size() == 1) {
                    editorHost.addGesture(result.get(0));
                } else if (result.size() > 1) {
                    editorHost.setFilters(result);
                }
            }
        }
    }

    /**
     * Same flow as applySketch but for the art filter: color selects the art mode number, and
     * strength is intensity times 100, so 0.5 gives 50.
     */
    private void applyArt(int color, boolean isSkFirst) {
        if (editorControl != null) {
            editorControl.setTogglePair(isSkFirst, intensityTouched);
        }
        if (editorHost != null) {
            ImageListProvider provider = editorHost.getImageList();
            if (provider != null) {
                artParams.setStrength(intensity * 100);
                artParams.setMode(color);
                List<FilterTask> result = provider.buildImageList(Collections.singletonList(new androidx.core.util.Pair<>(ImageFilterArt.class, artParams)), false);
                if (result.size() == 1) {
                    editorHost.addGesture(result.get(0));
                } else if (result.size() > 1) {
                    editorHost.setFilters(result);
                }
            }
        }
    }

    /**
     * Maps the five art preset keys to sketch or art calls with fixed arguments; any other key
     * only updates currentFilter.
     */
    private void applyArtPreset(ImageFilter.FilterInfo filterInfo) {
        currentFilter = filterInfo;
        switch (filterInfo.getKey()) {
            case "ART_1":
                applySketch(true, true);
                break;
            case "ART_2":
                applySketch(false, true);
                break;
            case "ART_3":
                applyArt(3, true);
                break;
            case "ART_4":
                applyArt(2, true);
                break;
            case "ART_5":
                applyArt(1, false);
                break;
        }
    }


    /**
     * Linear scan of allFilters returning the first filter whose key equals the name; a null name
     * or no match returns null.
     */
    private ImageFilter.FilterInfo findFilterByName(String filterName) {
        for (ImageFilter.FilterInfo filterInfo : allFilters) {
            if (filterName != null && filterName.equals(filterInfo.getKey())) {
                return filterInfo;
            }
        }

        return null;
    }

    private List<StickerGroup> categories = new ArrayList<>();

    /**
     * Builds one StickerGroup per registry group from arrays indexed in parallel by i, so all
     * arrays must share the group count. Results are appended to categories.
     */
    private void buildCategories() {
        int[] filterGroupIds = ImageFilterRegistry.primaryIds;
        int[][] filterGroupParams = ImageFilterRegistry.groupParamIds;
        int[] filterGroupNames = ImageFilterRegistry.secondaryIds;
        int[] filterGroupPreview = ImageFilterRegistry.labelIds;
        String[] filterGroupCode = ImageFilterRegistry.codes;
        String[][] filterGroupParamNames = ImageFilterRegistry.presetNamesByGroup;

        for (int i = 0; i < filterGroupIds.length; i++) {
            StickerGroup stickerGroup = new StickerGroup();
            stickerGroup.setPageIndex(filterGroupIds[i]);
            stickerGroup.setPageSize(filterGroupNames[i]);
            stickerGroup.setTotalCount(filterGroupPreview[i]);

            List<StickerItem> items = new ArrayList<>();
            for (int j = 0; j < filterGroupParams[i].length; j++) {
                StickerItem stickerItem = new StickerItem();

                stickerItem.setId(filterGroupParams[i][j]);
                // Preset paths are the group code plus a number starting at 101; for example j=0
                // gives "101", while j=9 takes the other branch and gives "1" plus "10", that is
                // "110".
                if (j < 9) {
                    stickerItem.setPath(filterGroupCode[i] + "10" + (j + 1));
                } else {
                    stickerItem.setPath(filterGroupCode[i] + "1" + (j + 1));
                }

                stickerItem.setName(filterGroupParamNames[i][j]);
                // Each preset shows its group's label image as width value, and every registry
                // preset is marked premium.
                stickerItem.setWidth(filterGroupPreview[i]);
                stickerItem.setPremium(true);
                items.add(stickerItem);
            }
            // the first entry of each group is the original (unfiltered) item
            items.add(0, new StickerItem(DrawableRes.filterOriginal, " ", filterGroupPreview[i], true));

            stickerGroup.setStickers(items);
            stickerGroup.setSortOrder(filterGroupParams[i]);
            // Resource ids are compared as ints; the art group is only listed when the host uses
            // the Single layout.
            if (filterGroupNames[i] == EditorStrings.filterArt) {
                if (filterMode == EditorCallback.LayoutType.Single) {
                    categories.add(stickerGroup);
                }
            } else {
                categories.add(stickerGroup);
            }

        }

    }

    /**
     * Renders a non-art filter. It does nothing if the host is missing, the filter is null, or the
     * same FilterInfo object is already current, so re-tapping a preset does not re-render.
     */
    private void applyFilter(ImageFilter.FilterInfo filterInfo) {
        //make sure the acquired editor instance is not null
        if (editorHost != null && (currentFilter == null || currentFilter != filterInfo) && filterInfo != null) {
            currentFilter = filterInfo;
            //check whether it is the original image
            if (currentFilter.createParams() != null) {
                // A parameter set named "ORIGIN" stands for the original-image entry: instead of
                // filtering, the stored history is shown again and the method returns.
                if (currentFilter.createParams().getName() != null && currentFilter.createParams().getName().equals("ORIGIN")) {
                    ImageListProvider provider = editorHost.getImageList();
                    if (provider != null) {
                        List<EditState> results = provider.getFilters();
                        editorHost.addLayers(results);
                    }
                    return;
                }
            }

            ImageListProvider provider = editorHost.getImageList();
            if (provider != null) {
                ((ImageFilterFx.FxFactory) filterInfo).setIntensity(intensity);
                List<FilterTask> result = provider.buildImageList(Collections.singletonList(new androidx.core.util.Pair<>(ImageFilterFx.class, filterInfo.createParams())), false);
                if (result.size() == 1) {
                    editorHost.addGesture(result.get(0));
                } else if (result.size() > 1) {
                    editorHost.setFilters(result);
                }
            }

        }
    }

    /**
     * The default theme keeps the layout's own colors; any other mode recolors the panel and swaps
     * the back icon.
     */
    private void applyTheme() {
        if (themeStyle != EditorCallback.ColorMode.DEFAULT) {
            rootLayout.setBackgroundColor(backgroundColor);
            applyButton.setColorFilter(tintColor);
            cancelButton.setColorFilter(tintColor);
            titleText.setTextColor(tintColor);
            backButton.setImageResource(DrawableRes.whiteThemeBack);
        }
    }

    /**
     * Shows or hides the preset container. Showing fades in and stretches from 30 percent width
     * about the center. Hiding fades out and shrinks to zero width, then the end listener swaps
     * the group list back in. isSkFirst is always forwarded to the toggle group, even when the
     * animation is skipped.
     */
    private void animateItems(int duration, boolean shown, boolean isSkFirst) {
        if (editorControl != null) {
            editorControl.setSecondToggle(isSkFirst);
        }
        // Checked before building either animation, but only the hide path sets animating, so a
        // show request is blocked only while a hide is running.
        if (!animating) {
            AnimationSet animationSet = new AnimationSet(true);
            if (shown) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(duration);
                animationSet.addAnimation(alphaAnimation);

                ScaleAnimation scaleAnimation = new ScaleAnimation(0.3f, 1f, 1f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(duration);
                animationSet.addAnimation(scaleAnimation);

                itemContainer.startAnimation(animationSet);

            } else {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(duration);
                animationSet.addAnimation(alphaAnimation);

                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(duration);
                animationSet.addAnimation(scaleAnimation);

                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Visibility is switched only after the shrink ends, so the preset
                        // container stays on screen during the animation.
                        filterList.setVisibility(View.VISIBLE);
                        itemContainer.setVisibility(View.GONE);
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                });

                itemContainer.startAnimation(animationSet);
            }

        }
    }

    /**
     * Looks up the host before any view exists; without an EditorCallback activity, theme and
     * layout defaults are kept and every host call in the panel is skipped.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //acquire the main editor instance
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            this.editorHost = (EditorCallback) activity;
        }
        if (editorHost != null) {
            themeStyle = editorHost.getColorMode();
            filterMode = editorHost.getLayoutType();
        }
        // Only the WHITE mode loads custom colors; other non-default modes recolor with black and
        // white in applyTheme.
        if (themeStyle == EditorCallback.ColorMode.WHITE) {
            tintColor = getResources().getColor(ColorRes.whiteThemeTint);
            backgroundColor = getResources().getColor(ColorRes.whiteThemeBackground);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(EditorLayouts.filterPanel, container, false);

    }

    /**
     * Handles a tap on a preset. The slider is reset to 50 for art presets or 100 otherwise, the
     * category is remembered for the back button, and the item's name is looked up as a filter key
     * before rendering.
     */
    @Override
    public void onItemSelected(int position) {
        selectedItem = position;
        if (editorControl != null) {
            if (isArtMode) {
                editorControl.setToggleWithIndex(true, 50);
            } else {
                editorControl.setToggleWithIndex(true, 100);
            }
            // The first flag reports whether a preset is selected; the second is false because no
            // slider drag has happened yet.
            editorControl.setToggleTriple(selectedItem != -1, false, intensityTouched);
        }
        if (currentItems != null) {
            // Remembering the category here lets onLabelSelected restore the highlight when the
            // user reopens the same group.
            lastCategory = selectedCategory;
            ImageFilter.FilterInfo filterInfo = findFilterByName(currentItems.get(position).getName());
            if (isArtMode) {
                applyArtPreset(filterInfo);
            } else {
                applyFilter(filterInfo);
            }
        }

    }


    /**
     * Binds views, builds the groups and wires the two lists. filterList shows the groups through
     * LabelAdapter, and categoryList shows the presets of a group through ToolAdapter.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        //binding views.
        rootLayout = view.findViewById(EditorIds.filterRoot);
        applyButton = view.findViewById(EditorIds.filterApply);
        cancelButton = view.findViewById(EditorIds.filterCancel);
        categoryList = view.findViewById(EditorIds.filterCategoryList);
        titleText = view.findViewById(EditorIds.filterTitle);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(layoutManager);


        // Must be loaded before any preset tap, since findFilterByName scans this list.
        allFilters = ImageFilterRegistry.getFxFilters();


        applyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        filterList = view.findViewById(EditorIds.filterList);
        itemContainer = view.findViewById(EditorIds.filterItemContainer);
        backButton = view.findViewById(EditorIds.filterBack);
        backButton.setOnClickListener(this);

        // Must run before the adapters are created, because the preset adapter starts from the
        // first group's items and categories.get(0) needs at least one group.
        buildCategories();

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);


        categoryAdapter = new LabelAdapter(getContext(), categories);
        filterList.setAdapter(categoryAdapter);
        categoryAdapter.setOnLabelSelectedListener(this);

        itemAdapter = new ToolAdapter(getActivity(), categories.get(0).getStickers());
        itemAdapter.setColorMode(themeStyle, tintColor, backgroundColor);
        categoryList.setAdapter(itemAdapter);
        itemAdapter.setOnToolSelectListener(this);

        if (editorHost != null) {
            editorControl = editorHost.getToggleGroup();
        }
        if (editorControl != null) {
            editorControl.setToggleTriple(selectedItem != -1, false, intensityTouched);
            // Set just before the slider reset so the next onIndexHover does not report a drag.
            suppressUpdate = true;
            editorControl.setToggleWithIndex(true, 100);
        }


        applyTheme();


    }

    /**
     * Dispatches the three buttons. Cancel shows the stored history with addLayers and apply
     * commits it with setLayers. Both then pass this fragment to attachFragment. Back closes the
     * preset list and returns to the groups.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == EditorIds.filterCancel) {
            // cancel: the picture shows its history again; apply below commits the effect to it
            finished = true;
            if (editorHost != null) {
                ImageListProvider provider = editorHost.getImageList();
                if (provider != null) {
                    List<EditState> results = provider.getFilters();
                    editorHost.addLayers(results);
                }
                editorHost.attachFragment(this);
            }
        } else if (viewId == EditorIds.filterApply) {
            finished = true;
            if (editorHost != null) {
                ImageListProvider provider = editorHost.getImageList();
                if (provider != null) {
                    List<EditState> results = provider.getFilters();
                    editorHost.setLayers(results);
                }
                editorHost.attachFragment(this);
            }
        } else if (viewId == EditorIds.filterBack) {
            if (categoryAdapter != null) {
                int current = categoryAdapter.getSelectedPosition();
                // Returns the group highlight to the group where the last preset was chosen, not
                // the one just browsed.
                if (current != lastCategory) {
                    categoryAdapter.setSelectedPosition(lastCategory);
                }
            }
            titleText.setText(getResources().getString(EditorStrings.filterPanelTitle));
            // When no preset has been chosen and the remembered group is the first one, the
            // preview is reset to the stored history.
            if (lastCategory == 0 && selectedItem == -1) {
                if (editorHost != null) {
                    ImageListProvider provider = editorHost.getImageList();
                    if (provider != null) {
                        List<EditState> results = provider.getFilters();
                        editorHost.addLayers(results);
                    }
                }
            }

            animateItems(250, false, true);
        }
    }

    /**
     * Position 0 resets everything to the original: the history is shown again, the selection and
     * filter are cleared and the slider returns to 100. Other positions open that group's preset
     * list with the show animation and set the title and art mode.
     */
    @Override
    public void onLabelSelected(int position) {
        if (position == 0) {
            // This path calls the host without a null check, unlike the others.
            ImageListProvider provider = editorHost.getImageList();
            if (provider != null) {
                List<EditState> results = provider.getFilters();
                editorHost.addLayers(results);
            }
            if (editorControl != null) {
                selectedItem = -1;
                // Suppresses the drag report that the slider reset below may cause.
                suppressUpdate = true;
                currentFilter = null;
                intensity = 1f;
                editorControl.setToggleTriple(false, false, intensityTouched);
                editorControl.setToggleWithIndex(true, 100);
                itemAdapter.setSelectedPosition(-1);
            }
        } else {
            filterList.setVisibility(View.INVISIBLE);
            itemContainer.setVisibility(View.VISIBLE);
            categoryList.scrollToPosition(0);
            animateItems(250, true, true);
            if (categories != null) {
                currentItems = categories.get(position).getStickers();
                itemAdapter.setItems(currentItems);
            }
            if (itemAdapter != null) {
                // Keeps the preset highlighted only when reopening the group where it was picked;
                // other groups start with nothing selected.
                if (position == lastCategory) {
                    itemAdapter.setSelectedPosition(selectedItem);
                } else {
                    itemAdapter.setSelectedPosition(-1);
                }
            }
            selectedCategory = position;
            String res = getResources().getString(categories.get(position).getPageSize());
            // A group whose name string is "BW" shows the black-and-white title string instead.
            if ("BW".equals(res)) {
                titleText.setText(getResources().getString(EditorStrings.filterBlackWhite));
            } else {
                titleText.setText(res);
            }
            String art = getResources().getString(EditorStrings.filterArt);
            // Art mode is detected by comparing the group's name text to the art string; entering
            // it starts the strength at half, 0.5.
            if (!TextUtils.isEmpty(art) && art.equals(res)) {
                isArtMode = true;
                intensity = 0.5f;
            } else {
                isArtMode = false;
            }
        }
    }


    @Override
    public void onDestroy() {
        // Drops the toggle group reference; the view-level reset already happened in
        // onDestroyView.
        super.onDestroy();
        if (editorControl != null) {
            editorControl = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Live slider callback. The index becomes intensity, for example 75 giving 0.75. For non-art
     * presets the filter is re-rendered at once, and at 0 the stored history is shown instead. Art
     * presets wait for onIndexSelect.
     */
    @Override
    public void onIndexHover(int index) {
        intensity = (float) index / 100;
        if (!isArtMode) {
            // Synchronized on the fragment so that overlapping slider callbacks do not interleave
            // rendering.
            synchronized (this) {
                if (editorHost != null && selectedItem != -1 && currentFilter != null) {
                    ImageListProvider provider = editorHost.getImageList();
                    if (provider != null) {
                        if (intensity == 0) {
                            List<EditState> results = provider.getFilters();
                            editorHost.addLayers(results);
                            if (editorControl != null) {
                                editorControl.setFirstToggle(true);
                            }
                        } else {
                            // The filter is looked up again by key so the registry instance
                            // receives the new intensity before its params are built.
                            ImageFilter.FilterInfo filterInfo = findFilterByName(currentFilter.getKey());
                            ((ImageFilterFx.FxFactory) filterInfo).setIntensity(intensity);
                            List<FilterTask> result = provider.buildImageList(Collections.singletonList(new androidx.core.util.Pair<>(ImageFilterFx.class, filterInfo.createParams())), false);
                            if (result.size() == 1) {
                                editorHost.addGesture(result.get(0));
                            } else if (result.size() > 1) {
                                editorHost.setFilters(result);
                            }
                        }
                    }
                }
            }
        }
        if (editorControl != null) {
            // Reports a drag (second flag true) unless a programmatic slider reset just set
            // suppressUpdate; the flag is cleared after one callback either way.
            if (!suppressUpdate) {
                editorControl.setToggleTriple(selectedItem != -1, true, intensityTouched);
            }
        }
        suppressUpdate = false;
    }

    /**
     * Leaving without apply or cancel, for example by system back, shows the stored history again
     * so that a previewed filter is not left on the picture.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (editorControl != null) {
            editorControl.setSecondToggle(false);
        }
        if (!finished && editorHost != null) {
            ImageListProvider provider = editorHost.getImageList();
            if (provider != null) {
                List<EditState> results = provider.getFilters();
                editorHost.addLayers(results);
            }
        }
    }
}
