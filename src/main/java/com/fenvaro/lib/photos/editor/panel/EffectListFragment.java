/*
 * Shows a horizontal row of editing actions and turns a tap on a row into one call on the host
 * activity's rotate control. onCreate reads the layout size and template flag from the arguments
 * and builds the rows from them, onViewCreated hands that list to a FilterAdapter and registers
 * this fragment as its click listener, and onFilterClick maps the tapped row to an action. Taps
 * are ignored while clicks are locked, or when the host does not implement EditorCallback or
 * returns no rotate control.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import com.fenvaro.lib.photos.editor.layout.RotateControl;
import com.fenvaro.photos.imageprocs.OperateData;

import java.util.ArrayList;
import java.util.List;

public class EffectListFragment extends Fragment implements FilterAdapter.OnFilterClickListener {

    /**
     * Filled once in onCreate and passed to the adapter in onViewCreated, so the adapter shows
     * this same list.
     */
    private List<OperateData> items = new ArrayList<>();
    private FilterAdapter adapter;
    private RecyclerView recyclerView;
    private EditorCallback editorHost;
    /**
     * Read by index together with iconResIds in initItems, so iconResIds must have at least as
     * many entries; both hold eight.
     */
    private int[] titleResIds = new int[]{
            EditorStrings.T, EditorStrings.W, EditorStrings.R, EditorStrings.S,
            EditorStrings.V, EditorStrings.U, EditorStrings.X, EditorStrings.Z};
    private int[] iconResIds = new int[]{
            DrawableRes.D, DrawableRes.G, DrawableRes.C,
            DrawableRes.H, DrawableRes.F, DrawableRes.E,
            DrawableRes.I, DrawableRes.J};
    /**
     * Last value read from the rotate control by row actions 6 or 7; it is kept only in this
     * fragment.
     */
    private float lastLevel = 0;
    /**
     * Stays 0 when no arguments are given; only the value 1 changes how taps are mapped.
     */
    private int layoutSize = 0;
    private boolean useTemplates = false;
    private boolean clicksLocked = false;

    /**
     * Builds one entry per title, with entries 6 and 7 starting selected. Without templates only
     * indices 0 to 3 are added, giving four rows; with templates all eight are added. The list is
     * not cleared first, so a second call would append duplicates.
     */
    private void initItems() {
        for (int i = 0; i < titleResIds.length; ++i) {
            OperateData v = new OperateData();
            v.setName(titleResIds[i]);
            v.setIcon(iconResIds[i]);
            if (i == 6 || i == 7) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }

            if (!useTemplates) {
                if (i <= 3) {
                    items.add(v);
                }
            } else {
                items.add(v);
            }
        }
    }

    /**
     * Both bounds are inclusive: a level of 3.5 or 3 shows the first message, 0.4 or 0.5 shows the
     * second, and 1.0 shows nothing.
     */
    private void showLevelWarning(float level) {
        if (level >= 3f) {
            Toast.makeText(getActivity(), EditorStrings.Y, Toast.LENGTH_SHORT).show();
        } else if (level <= 0.5f) {
            Toast.makeText(getActivity(), EditorStrings.a0, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity act = getActivity();
        // If the activity does not implement EditorCallback, editorHost stays null and
        // onFilterClick does nothing.
        if (act instanceof EditorCallback) {
            editorHost = (EditorCallback) act;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key yields 0 for the size and false for the flag.
            layoutSize = bundle.getInt("layoutSize");
            useTemplates = bundle.getBoolean("isUseTemplates");
        }

        // Must run after the arguments are read, because useTemplates decides how many rows are
        // added.
        initItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(EditorLayouts.P, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(EditorIds.v3);
        adapter = new FilterAdapter(getActivity(), items);
        // Horizontal and not reversed, so row 0 is at the start edge.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnFilterClickListener(this);
    }

    /**
     * While locked, onFilterClick returns before any mapping or host call.
     */
    public void setClicksLocked(boolean locked) {
        clicksLocked = locked;
    }

    @Override
    public void onFilterClick(View view, int position) {
        if (clicksLocked) return;
        // With layoutSize 1, every row from 1 up is shifted by one: row 1 runs action 2, row 3
        // runs action 4, and row 0 stays action 0, so action 1 is not reached. With all eight
        // rows, row 7 becomes 8, which matches no branch and does nothing.
        if (layoutSize == 1 && position >= 1) {
            ++position;
        }

        if (editorHost != null) {
            RotateControl rotateControl = editorHost.getRotateControl();
            if (rotateControl != null) {
                if (position == 0) {
                    rotateControl.onAdjust();
                } else if (position == 1) {
                    rotateControl.onRestore();
                } else if (position == 2) {
                    rotateControl.onFinish();
                } else if (position == 3) {
                    rotateControl.onTap();
                } else if (position == 4) {
                    rotateControl.onBegin();
                } else if (position == 5) {
                    rotateControl.onLift();
                } else if (position == 6) {
                    // Actions 6 and 7 read a level, keep it in lastLevel and warn when it falls
                    // outside the range 0.5 to 3.
                    lastLevel = rotateControl.getLimit();
                    showLevelWarning(lastLevel);
                } else if (position == 7) {
                    lastLevel = rotateControl.getCurrent();
                    showLevelWarning(lastLevel);
                }
            }
        }
    }
}
