/*
 * Shows a horizontal list of eight tool items and turns taps on them into calls on the
 * SliderControl supplied by the host EditorCallback. The items are built in onCreate from two
 * parallel resource arrays. When the "layoutSize" argument is 1, the item at index 1 is left out
 * and later click positions are shifted back so each tap reaches its original action. setLocked
 * switches handling off, and the last two actions read a value and warn when it is 3 or more, or
 * 0.5 or less.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.adapter.FilterAdapter;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.SliderControl;
import com.fenvaro.photos.imageprocs.OperateData;

import java.util.ArrayList;
import java.util.List;

public class ToolListFragment2 extends Fragment implements FilterAdapter.OnFilterClickListener {
    private List<OperateData> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private FilterAdapter adapter;
    /**
     * Holds string resources used as item names, paired by index with itemLabels, which holds
     * mipmap icons; populateItems reads both with one index, so they must stay the same length.
     */
    private int[] itemIcons = {R.string.editor_grid_2, R.string.editor_grid_3, R.string.rotation,
            R.string.editor_mirror_horizontal, R.string.editor_flip_vertical, R.string.rotate_right, R.string.editor_control_vertical_maximum,R.string.editor_control_vertical_start};
    private int[] itemLabels = {R.mipmap.editor_menu_rotate, R.mipmap.editor_menu_flip, R.mipmap.editor_menu_horizontal, R.mipmap.editor_menu_vertical,
            R.mipmap.editor_menu_empty, R.mipmap.editor_menu_vertical_start, R.mipmap.editor_menu_vertical_maximum,R.mipmap.editor_menu_vertical_default};
    private EditorCallback listener;
    private float lastValue = 0;
    /**
     * Read from the "layoutSize" argument, which is 0 when missing; only the value 1 changes the
     * item list and the click mapping.
     */
    private int layoutSize = 0;
    private boolean locked =false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity instanceof EditorCallback) {
            listener = (EditorCallback) activity;
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            layoutSize = bundle.getInt("layoutSize");
        }
        // Must follow the argument read, since layoutSize decides whether index 1 is added.
        populateItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tool_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler);

        adapter = new FilterAdapter(getActivity(), items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnFilterClickListener(this);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Positions 0 and 1 call onChange and onReset, positions 3 and 4 both call onPress, positions
     * 2 and 5 both call onRelease, and positions 6 and 7 store the maximum or current value in
     * lastValue before checking its range.
     */
    @Override
    public void onFilterClick(View v, int position) {
        if (locked) {
            return;
        }
        // the item at index 1 is left out when layoutSize is 1
        if(layoutSize == 1&&position>=1){
            // For example, with layoutSize 1 a tap on the second visible item arrives as 1,
            // becomes 2, and calls onRelease.
            position++;
        }
        if (listener == null) return;
        SliderControl sliderControl = listener.getSliderControl();
        if (sliderControl == null) return;
        if (position == 0) {
            sliderControl.onChange();
        } else if (position == 1) {
            sliderControl.onReset();
        } else if (position == 2) {
            sliderControl.onRelease();
        } else if (position == 3) {
            sliderControl.onPress();
        } else if (position == 4) {
            sliderControl.onPress();
        } else if (position == 5) {
            sliderControl.onRelease();
        } else if (position == 6) {
            lastValue = sliderControl.getMaxValue();
            showRangeWarning(lastValue);
        } else if (position == 7) {
            lastValue = sliderControl.getValue();
            showRangeWarning(lastValue);
        }
    }

    private void populateItems() {
        for (int i = 0; i < itemIcons.length; i++) {

            OperateData operateData = new OperateData();
            operateData.setName(itemIcons[i]);
            operateData.setIcon(itemLabels[i]);
            // The last two items, the vertical-maximum and vertical-default icons, start selected.
            if (i == 6 || i == 7) {
                operateData.setSelected(true);
            } else {
                operateData.setSelected(false);
            }
            if(layoutSize == 1&&i==1) {
            }else{
                items.add(operateData);
            }
        }
    }

    /**
     * 3 or more shows one hint and 0.5 or less the other, so 3.0 and 0.5 both warn while 1.2 shows
     * nothing.
     */
    private void showRangeWarning(float v) {
        if (v >= 3) {
            Toast.makeText(getActivity(), R.string.editor_hint_more_than_3, Toast.LENGTH_SHORT).show();
        } else if (v <= 0.5f) {
            Toast.makeText(getActivity(), R.string.editor_hint_less_than_0_5, Toast.LENGTH_SHORT).show();
        }
    }
}
