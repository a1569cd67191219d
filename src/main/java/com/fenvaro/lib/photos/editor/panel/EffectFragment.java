/*
 * Shows a horizontal list of eight opacity actions and forwards each tap to the host's
 * OpacityControl. onCreate takes the hosting activity as EditorCallback and builds OperateData
 * entries from two parallel resource arrays. onViewCreated then wires those entries into a
 * FilterAdapter with this fragment as its click listener. onFilterClick maps the tapped position
 * to one control call; for the last two entries it reads a value, stores it in intensity and shows
 * a toast when the value lies outside a range.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.DrawableRes;
import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.adapter.FilterAdapter;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.OpacityControl;
import com.fenvaro.photos.imageprocs.OperateData;

import java.util.ArrayList;
import java.util.List;

public class EffectFragment extends Fragment implements FilterAdapter.OnFilterClickListener {

    private RecyclerView recyclerView;
    private FilterAdapter adapter;
    private EditorCallback host;
    private List<OperateData> items = new ArrayList<>();
    /**
     * Paired by index with iconRes. The index is also the position onFilterClick switches on, so
     * reordering one array without the other changes what a tap does.
     */
    private int[] titleRes = {
            EditorStrings.effect_opacity_change,
            EditorStrings.effect_opacity_reset,
            EditorStrings.effect_close,
            EditorStrings.effect_fade_in,
            EditorStrings.effect_open,
            EditorStrings.effect_fade_out,
            EditorStrings.effect_max_opacity,
            EditorStrings.effect_opacity_value
    };

    private int[] iconRes = {
            DrawableRes.ic_opacity_change,
            DrawableRes.ic_opacity_reset,
            DrawableRes.ic_close,
            DrawableRes.ic_fade_in,
            DrawableRes.ic_open,
            DrawableRes.ic_fade_out,
            DrawableRes.ic_max_opacity,
            DrawableRes.ic_opacity_value
            };
    /**
     * Last value read through entry 6 or 7.
     */
    private float intensity = 0.0f;
    /**
     * When true, onFilterClick returns at once; callers change it through setLocked.
     */
    private boolean locked = false;

    /**
     * Loops over titleRes.length, so iconRes must be at least as long. Entries 6 and 7 start
     * selected and all the others unselected.
     */
    private void loadItems() {
        for (int i = 0; i < titleRes.length; i++) {
            OperateData data = new OperateData();
            data.setName(titleRes[i]);
            data.setIcon(iconRes[i]);
            if(i == 6 || i == 7){
                data.setSelected(true);
            }else {
                data.setSelected(false);
            }
            items.add(data);
        }
    }

    /**
     * Both bounds are inclusive: 3.0 or more warns that the value is too high, 0.5 or less warns
     * that it is too low, and a value such as 2.0 shows nothing.
     */
    private void showRangeToast(float intensity){
        if(intensity >= 3.0f){
            Toast.makeText(getActivity(), EditorStrings.effect_value_too_high, Toast.LENGTH_SHORT).show();
        }else if(intensity <= 0.5f){
            Toast.makeText(getActivity(), EditorStrings.effect_value_too_low, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity act = getActivity();
        if (act instanceof EditorCallback) {
            host = (EditorCallback) act;
        }
        // loadItems appends to the existing list, so each run of onCreate on the same instance adds
        // another eight entries.
        loadItems();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.fenvaro.lib.photos.editor.EditorLayouts.layout_effect_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(com.fenvaro.lib.photos.editor.EditorIds.effect_recycler_view);
        // The adapter gets the same items list that loadItems filled.
        adapter = new FilterAdapter(getActivity(), items);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnFilterClickListener(this);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void onFilterClick(View view, int position) {
        if(locked){
            return;
        }
        if (host != null) {
            OpacityControl control = host.getOpacityControl();
            // Taps do nothing without a host or a control, and positions past 7 match no branch.
            if (control != null) {
                if (position == 0) {
                    control.onOpacityChange();
                }else if (position == 1) {
                    control.onOpacityReset();
                }else if (position == 2) {
                    control.onClose();
                }else if (position == 3) {
                    control.onFadeIn();
                }else if (position == 4) {
                    control.onOpen();
                }else if (position == 5) {
                    control.onFadeOut();
                }else if (position == 6) {
                    intensity = control.getMaxOpacity();
                    showRangeToast(intensity);
                }else if (position == 7){
                    intensity = control.getOpacityValue();
                    showRangeToast(intensity);
                }
            }
        }
    }
}
