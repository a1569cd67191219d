/*
 * Hosts a color-adjustment panel: a horizontal list of the registry's primary filters, a seek bar
 * for the chosen filter's value, and reset, cancel and apply buttons. Picking a filter calls
 * onFilterSelected, which loads stored or fresh params into the seek bar. Moving the bar runs
 * applyProgress, which keeps adjustedFilters in step and pushes a rebuilt FilterTask list to the
 * host EditorCallback. In the Single layout the preview follows each user move; in other layouts
 * it updates only when a drag ends. Apply and cancel both set committed before handing the
 * fragment to the host, so onDestroyView restores the provider's filter states only when neither
 * ran.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDrawables;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ImageFilterRegistry;
import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.history.EditState;

import java.util.ArrayList;
import java.util.List;

public class FilterAdjustFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, FilterAdapter.FilterSelectedListener {
    /**
     * Stays null when the activity does not implement EditorCallback, which is why every host call
     * below is guarded.
     */
    private EditorCallback editorHost;

    private LinearLayout controlsLayout;
    private TextView titleText;
    private ImageButton applyButton;
    private ImageButton cancelButton;
    private TextView valueText;
    private ImageButton resetButton;
    private SeekBar adjustSeekBar;
    private RecyclerView filterList;
    private FilterAdapter filterAdapter;
    private List<ImageFilter.FilterInfo> filters;
    /**
     * Null until onViewCreated selects the first list entry; applyProgress and resetFilter do
     * nothing while it is null.
     */
    private ImageFilter.FilterInfo currentFilter;
    /**
     * Set by apply and by revertToEditor so that onDestroyView does not call addLayers a second
     * time.
     */
    private boolean committed = false;
    //保存编辑调色项
    private List<Pair<Class<? extends ImageFilter>, ? extends BaseParams>> adjustedFilters = new ArrayList<>();
    /**
     * Set whenever a drag ends, even if the value did not change; cancelEdit asks for confirmation
     * only after that.
     */
    private boolean seekTouched = false;

    /**
     * Colors stay at black on white unless onCreate finds the host in WHITE mode.
     */
    private EditorCallback.ColorMode themeMode = EditorCallback.ColorMode.DEFAULT;
    private int tintColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;

    public FilterAdjustFragment() {
        new androidx.constraintlayout.widget.ConstraintSet();
    }

    @Override
    public void onFilterSelected(ImageFilter.FilterInfo filter) {
        if (filter != null) {
            Class<? extends ImageFilter> c = filter.getFilterClass();
            BaseParams params = null;
            // Matches by class identity and has no break, so the last matching pair wins;
            // applyProgress adds at most one pair per class, so there is normally only one.
            for (Pair<Class<? extends ImageFilter>, ? extends BaseParams> pair : adjustedFilters) {
                if (pair.first == c) {
                    params = pair.second;
                }
            }
            if (params == null) {
                // These fresh params are not stored; applyProgress creates and stores its own only
                // once the value leaves the original.
                params = filter.createParams();
            }
            // Only SharpenParams drive the bar and the labels; for any other params type the bar
            // keeps its previous range and title.
            if (params instanceof SharpenParams) {
                SharpenParams sp = (SharpenParams) params;
                int v = sp.getValue();
                int max = sp.getMaxValue();
                int min = sp.getMinValue();
                int original = sp.getOriginal();
                // The bar runs from 0, so the range is shifted by min: with min -100, max 100 and
                // value 20, the bar gets max 200 and progress 120.
                adjustSeekBar.setMax(max - min);
                adjustSeekBar.setProgress(v - min);
                titleText.setText(filter.getNameResId());
                valueText.setText(String.valueOf(sp.getValue()));
                // Reset is enabled only while the stored value differs from the filter's original
                // value.
                boolean enable = original != v;
                if (resetButton.isEnabled() != enable) {
                    resetButton.setEnabled(enable);
                }
            }
            currentFilter = filter;
            // A newly set drawable has no bounds until the next layout, so the old bounds are
            // copied onto it to keep the track drawn in place.
            if (adjustSeekBar.getProgressDrawable() != null && adjustSeekBar.getProgressDrawable().getBounds() != null) {
                Rect bounds = adjustSeekBar.getProgressDrawable().getBounds();
                // Hue and temperature use their own gradient tracks and return before the default
                // or themed track is chosen.
                if ("HUE".equals(filter.getKey())) {
                    adjustSeekBar.setProgressDrawable(getResources().getDrawable(EditorDrawables.hue_progress));
                    adjustSeekBar.getProgressDrawable().setBounds(bounds);
                    return;
                }
                if ("TEMPERATURE".equals(filter.getKey())) {
                    adjustSeekBar.setProgressDrawable(getResources().getDrawable(EditorDrawables.temperature_progress));
                    adjustSeekBar.getProgressDrawable().setBounds(bounds);
                    return;
                }
                if (themeMode == EditorCallback.ColorMode.DEFAULT) {
                    adjustSeekBar.setProgressDrawable(getResources().getDrawable(EditorDrawables.default_progress));
                } else {
                    adjustSeekBar.setProgressDrawable(getResources().getDrawable(EditorDrawables.themed_progress));
                }
                adjustSeekBar.getProgressDrawable().setBounds(bounds);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity host = getActivity();
        // The instanceof check also covers a null activity, leaving editorHost null.
        if (host instanceof EditorCallback) {
            editorHost = (EditorCallback) host;
        }

        if (editorHost != null) {
            themeMode = editorHost.getColorMode();
        }

        // Only WHITE mode loads its own colors; other non-default modes keep black tint on white.
        if (themeMode == EditorCallback.ColorMode.WHITE) {
            tintColor = getResources().getColor(ColorRes.white_theme_tint);
            backgroundColor = getResources().getColor(ColorRes.white_theme_background);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(EditorLayouts.fragment_filter_adjust, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving without apply or cancel puts the provider's stored filter states back, dropping
        // the unapplied preview.
        if (!committed && editorHost != null) {
            ImageListProvider layers = editorHost.getImageList();
            if (layers != null) {
                List<EditState> edits = layers.getFilters();
                editorHost.addLayers(edits);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        controlsLayout = view.findViewById(EditorIds.adjust_layout);

        filterList = view.findViewById(EditorIds.adjust_list);
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(lm);
        filters = ImageFilterRegistry.getPrimaryFilters();

        filterAdapter = new FilterAdapter(getContext(), filters);
        filterAdapter.setStyle(themeMode,tintColor);
        filterAdapter.setFilterSelectedListener(this);
        filterList.setAdapter(filterAdapter);
        titleText = view.findViewById(EditorIds.adjust_title);
        valueText = view.findViewById(EditorIds.adjust_value);
        resetButton = view.findViewById(EditorIds.adjust_reset);
        adjustSeekBar = view.findViewById(EditorIds.adjust_seek_bar);
        adjustSeekBar.setOnSeekBarChangeListener(this);
        resetButton.setOnClickListener(this);
        cancelButton = view.findViewById(EditorIds.adjust_cancel);
        cancelButton.setOnClickListener(this);
        applyButton = view.findViewById(EditorIds.adjust_apply);
        applyButton.setOnClickListener(this);
        // Assumes the registry returns at least one filter; runs before applyTheme so
        // currentFilter is already set when applyTheme checks it.
        onFilterSelected(filters.get(0));
        applyTheme();
    }

    /**
     * 表盘值应用到当前图片
     */
    private void applyProgress(int progress) {
        // A failing filter build leaves the preview as it was; the exception is logged.
        try {
            if (currentFilter != null && adjustedFilters != null) {
                BaseParams params = null;
                boolean add = false;
                int index = -1;
                boolean edited = false;
                Class<? extends ImageFilter> c = currentFilter.getFilterClass();
                // Finds the stored params for the current filter class and remembers its index so
                // it can be removed later.
                for (int i = 0; i < adjustedFilters.size(); i++) {
                    Pair<Class<? extends ImageFilter>, ? extends BaseParams> pair = adjustedFilters.get(i);
                    if (pair.first == c) {
                        edited = true;
                        params = pair.second;
                        index = i;
                        break;
                    }
                }
                // add marks params that are not yet in adjustedFilters; they are stored only if
                // the new value differs from the original.
                if (params == null) {
                    params = currentFilter.createParams();
                    add = true;
                }

                if (params instanceof SharpenParams) {
                    SharpenParams sp = (SharpenParams) params;
                    // Undoes the shift applied in onFilterSelected: progress 120 with min -100
                    // gives value 20.
                    int v = progress + sp.getMinValue();
                    boolean noChanges = sp.getOriginal() == v;
                    boolean dirty = !noChanges;
                    if (resetButton.isEnabled() != dirty) {
                        resetButton.setEnabled(dirty);
                    }
                    valueText.setText(String.valueOf(v));
                    // The stored pair holds this same object, so setting the value here also
                    // updates the entry in adjustedFilters.
                    sp.setValue(v);
                    if (editorHost != null) {
                        ImageListProvider layers = editorHost.getImageList();
                        // Keeps adjustedFilters to filters whose value differs from their
                        // original: a new change is added, and an entry moved back to its original
                        // is removed.
                        if (add && !noChanges) {
                            Pair<Class<? extends ImageFilter>, ? extends BaseParams> pair = new Pair<>(c, params);
                            adjustedFilters.add(pair);
                        } else if (edited && noChanges) {
                            if (index != -1) {
                                adjustedFilters.remove(index);
                            }
                        }
                        // With at least one changed filter the whole list is rebuilt into tasks;
                        // with none, the provider's stored states are sent back so the preview
                        // shows the unadjusted image.
                        if (layers != null && adjustedFilters.size() > 0) {
                            List<FilterTask> tasks = layers.buildImageList(adjustedFilters, false);
                            editorHost.setFilters(tasks);
                        } else if (layers != null) {
                            List<EditState> edits = layers.getFilters();
                            editorHost.addLayers(edits);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w("FilterAdjustFragment", "applyProgress failed", e);
        }
    }


    /**
     * 恢复默认调色项
     */
    private void resetFilter() {
        if (this.currentFilter != null) {
            // Fresh params are used only to read the original value and min; the stored entry is
            // updated through applyProgress.
            BaseParams params = currentFilter.createParams();
            if (params instanceof SharpenParams) {
                SharpenParams sp = (SharpenParams) params;
                int v = sp.getValue();
                int max = sp.getMaxValue();
                int min = sp.getMinValue();
                // 恢复默认值
                int originalAdjustValue = sp.getOriginal() - min;
                // setProgress here reports fromUser false, so onProgressChanged skips it;
                // applyProgress is called directly and, since the value equals the original,
                // removes the filter's stored entry.
                adjustSeekBar.setProgress(originalAdjustValue);
                applyProgress(originalAdjustValue);
            }
            //更新列表状态
            if (filterAdapter != null && adjustedFilters != null) {
                // Refreshes the list so the filter's item reflects that it no longer has an
                // adjustment.
                filterAdapter.setFilterParams(adjustedFilters);
            }
        }
    }

    private void applyTheme() {
        // In DEFAULT mode the layout's own colors are kept and nothing is tinted.
        if (themeMode != EditorCallback.ColorMode.DEFAULT) {
            controlsLayout.setBackgroundColor(backgroundColor);
            resetButton.setColorFilter(tintColor);
            valueText.setTextColor(tintColor);
            cancelButton.setColorFilter(tintColor);
            applyButton.setColorFilter(tintColor);
            titleText.setTextColor(tintColor);
            if (currentFilter != null && (!"HUE".equals(currentFilter.getKey()) || !"TEMPERATURE".equals(currentFilter.getKey()))) {
                Drawable thumb = adjustSeekBar.getThumb();
                if (thumb != null) {
                    // SRC_ATOP recolors the drawable's visible pixels with the tint and keeps its
                    // shape.
                    thumb.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                }

                Drawable progress = adjustSeekBar.getProgressDrawable();
                if (progress != null) {
                    progress.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == EditorIds.adjust_cancel) {
            cancelEdit();
        } else if (id == EditorIds.adjust_apply) {
            // Set before attachFragment so that onDestroyView does not restore the old layers
            // over the applied ones.
            committed = true;
            if (editorHost != null) {
                ImageListProvider layers = editorHost.getImageList();
                if (layers != null) {
                    List<EditState> edits = layers.getFilters();
                    // Apply keeps the previewed result by calling setLayers, whereas cancel and
                    // onDestroyView call addLayers.
                    editorHost.setLayers(edits);
                }
                // The host receives the fragment after committed is set, so a later onDestroyView
                // skips its restore.
                editorHost.attachFragment(this);
            }
        } else if (id == EditorIds.adjust_reset) {
            if (this.currentFilter != null) {
                resetFilter();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes, such as those from onFilterSelected and resetFilter, report
        // fromUser false and are ignored here.
        if (fromUser) {
            if (editorHost != null) {
                boolean single = editorHost.getLayoutType() == EditorCallback.LayoutType.Single;
                if (single) {
                    applyProgress(progress);
                    //更新列表状态
                    if (filterAdapter != null && adjustedFilters != null) {
                        filterAdapter.setFilterParams(adjustedFilters);
                    }
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekTouched = true;
        if (editorHost != null) {
            // Layouts other than Single apply the value only once the drag ends, instead of on
            // every move.
            boolean nosingle = editorHost.getLayoutType() != EditorCallback.LayoutType.Single;
            if (nosingle) {
                applyProgress(seekBar.getProgress());
            }
        }

        // 更新列表状态
        if (filterAdapter != null && adjustedFilters != null) {
            // Runs in every layout so the list reflects any change made during the drag.
            filterAdapter.setFilterParams(adjustedFilters);
        }
    }

    /**
     * Puts the stored layers back and closes the panel; committed stops onDestroyView doing the same
     * work again.
     */
    private void revertToEditor() {
        committed = true;
        if (editorHost != null) {
            ImageListProvider layers = editorHost.getImageList();
            if (layers != null) {
                List<EditState> edits = layers.getFilters();
                editorHost.addLayers(edits);
            }
            editorHost.attachFragment(this);
        }
    }

    public void cancelEdit() {
        // After a drag, cancel asks for confirmation through ActionDialog; without one it reverts
        // at once.
        if (seekTouched) {
            ActionDialog dialog = new ActionDialog(getActivity());
            dialog.setListener(new ActionDialog.ActionListener() {
                @Override
                public void onConfirm() {
                    revertToEditor();
                    // The dialog is dismissed only after revertToEditor has restored the layers
                    // and handed the fragment to the host.
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            revertToEditor();
        }
    }
}
