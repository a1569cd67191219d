/*
 * Builds a fixed list of seven scale actions, each pairing a string resource with an icon, and
 * shows them in a horizontal list. Tapping an item calls the host's ScaleControl according to the
 * item's position. The list is filled once in onCreate and handed to a FilterAdapter in
 * onViewCreated, which reports taps back through onFilterClick. The positions handled in
 * onFilterClick follow the order of the two resource arrays.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.DrawableRes;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.adapter.FilterAdapter;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.ScaleControl;
import com.fenvaro.photos.imageprocs.OperateData;

import java.util.ArrayList;
import java.util.List;

public class ToolListFragment extends Fragment implements FilterAdapter.OnFilterClickListener {
    /**
     * Filled in onCreate, which runs once per fragment instance; a recreated view reuses the same
     * list, and filling it again would duplicate all seven entries.
     */
    private List<OperateData> items = new ArrayList<>();
    private EditorCallback host;
    private RecyclerView itemList;
    private FilterAdapter itemAdapter;
    /**
     * Parallel to itemIconResIds: index i in both arrays is the same item and the same position in
     * onFilterClick, so an entry must be added or moved in all three places together.
     */
    private int[] itemNameResIds = {
            EditorStrings.toolScaleUpdate,
            EditorStrings.toolScaleEnd,
            EditorStrings.toolScaleReset,
            EditorStrings.toolScaleStart,
            EditorStrings.toolScaleCancel,
            EditorStrings.toolMaxScale,
            EditorStrings.toolScaleFactor,
    };
    private int[] itemIconResIds = {
            DrawableRes.iconScaleUpdate,
            DrawableRes.iconScaleEnd,
            DrawableRes.iconScaleReset,
            DrawableRes.iconScaleStart,
            DrawableRes.iconScaleCancel,
            DrawableRes.iconMaxScale,
            DrawableRes.iconScaleFactor
    };

    private void populateItems() {
        // Iterates over the length of the name array, so itemIconResIds needs at least as many
        // entries or an ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < itemNameResIds.length; i++) {
            OperateData item = new OperateData();
            item.setName(itemNameResIds[i]);
            item.setIcon(itemIconResIds[i]);
            // Indices 5 and 6, the max scale and scale factor entries, start selected; the other
            // five start unselected.
            if (i == 5 || i == 6) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            items.add(item);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            host = (EditorCallback) activity;
        }
        populateItems();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(EditorLayouts.fragmentToolList, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        itemList = view.findViewById(EditorIds.toolList);
        itemAdapter = new FilterAdapter(getActivity(), items);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        itemList.setLayoutManager(manager);
        itemList.setAdapter(itemAdapter);
        itemAdapter.setOnFilterClickListener(this);
    }

    @Override
    public void onFilterClick(View view, int position) {
        // A tap does nothing without an EditorCallback host or when the host returns no
        // ScaleControl; positions outside 0 to 6 match no branch.
        if (host != null) {
            ScaleControl gestureListener = host.getScaleControl();
            if (gestureListener != null) {
                if (position == 0) {
                    gestureListener.onScaleUpdate();
                } else if (position == 1) {
                    gestureListener.onScaleEnd();
                } else if (position == 2) {
                    gestureListener.onScaleReset();
                } else if (position == 3) {
                    gestureListener.onScaleStart();
                } else if (position == 4) {
                    gestureListener.onScaleCancel();
                } else if (position == 5) {
                    gestureListener.getMaxScale();
                } else if (position == 6) {
                    gestureListener.getScaleFactor();
                }
            }
        }
    }
}
