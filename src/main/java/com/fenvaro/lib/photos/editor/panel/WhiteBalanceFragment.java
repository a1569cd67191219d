/*
 * A panel offering two white balance modes over the editor. The standard mode resets
 * WBalanceParams and builds an ImageFilterWBalance filter task at once. The custom mode hands the
 * params to the WhiteBalanceCallback and locks the editor. Cancel reapplies the provider's filters
 * with addLayers, and confirm applies them with setLayers; both then call attachFragment(this),
 * switch white balance off and unlock the editor. If the view is destroyed without either,
 * onDestroyView runs the cancel steps. onPause and onResume switch white balance off and back on
 * according to the selected button.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import com.fenvaro.lib.photos.editor.layout.WhiteBalanceCallback;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imagefilters.ImageFilterWBalance;

import java.util.Collections;
import java.util.List;

public class WhiteBalanceFragment extends Fragment implements View.OnClickListener {

    private ConstraintLayout containerLayout;
    private ImageButton cancelButton;
    private ImageButton confirmButton;
    private ImageButton whiteBalanceButton;
    private ImageButton colorButton;
    
    private EditorCallback editor;
    /**
     * Set by cancel or confirm so that the teardown in onDestroyView does not repeat the layer
     * restore a second time.
     */
    private boolean isApplied = false;
    /**
     * One params object serves both modes: it is reset in place for the standard mode and passed
     * as the same object to onWbSelect for the custom mode.
     */
    private ImageFilterWBalance.WBalanceParams whiteBalanceParams = new ImageFilterWBalance.WBalanceParams();
    private EditorCallback.ColorMode theme = EditorCallback.ColorMode.DEFAULT;
    private int tintColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;

    private void applyThemeColors() {
        // Must run after onViewCreated finds the views; in DEFAULT mode the layout's own colours
        // stay.
        if (theme != EditorCallback.ColorMode.DEFAULT) {
            containerLayout.setBackgroundColor(backgroundColor);
            cancelButton.setColorFilter(tintColor);
            confirmButton.setColorFilter(tintColor);
            whiteBalanceButton.setColorFilter(tintColor);
            colorButton.setColorFilter(tintColor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // With a host that is not an EditorCallback, every editor action below is skipped.
        if (activity instanceof EditorCallback) editor = (EditorCallback) activity;
        if (editor != null) theme = editor.getColorMode();
        if (theme == EditorCallback.ColorMode.WHITE) {
            tintColor = getResources().getColor(ColorRes.u);
            backgroundColor = getResources().getColor(ColorRes.t);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(EditorLayouts.Y, container,
                false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving without cancel or confirm does the same as cancel, so the editor is unlocked and
        // white balance is switched off.
        if (!isApplied) {
            if (editor != null) {
                ImageListProvider provider = editor.getImageList();
                if (provider != null) {
                    List<EditState> list = provider.getFilters();
                    // addLayers with the provider's filters is the cancel path; confirm uses
                    // setLayers instead.
                    editor.addLayers(list);
                }
                editor.attachFragment(this);
                WhiteBalanceCallback whiteBalance = editor.getWhiteBalance();
                if (whiteBalance != null) whiteBalance.setWbEnabled(false);
                editor.setLocked(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        containerLayout = view.findViewById(EditorIds.H5);
        cancelButton = view.findViewById(EditorIds.E5);
        confirmButton = view.findViewById(EditorIds.G5);
        whiteBalanceButton = view.findViewById(EditorIds.D5);
        colorButton = view.findViewById(EditorIds.F5);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        whiteBalanceButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        applyThemeColors();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == EditorIds.E5) {
            // 点击取消按钮
            isApplied = true;
            if (editor != null) {
                ImageListProvider provider = editor.getImageList();
                if (provider != null) {
                    List<EditState> list = provider.getFilters();
                    editor.addLayers(list);
                }
                editor.attachFragment(this);
                WhiteBalanceCallback whiteBalance = editor.getWhiteBalance();
                if (whiteBalance != null) whiteBalance.setWbEnabled(false);
                editor.setLocked(false);
            }
        } else if (id == EditorIds.G5) {
            // 点击确认按钮
            isApplied = true;
            if (editor != null) {
                ImageListProvider provider = editor.getImageList();
                if (provider != null) {
                    List<EditState> list = provider.getFilters();
                    editor.setLayers(list);
                }
                editor.attachFragment(this);
                WhiteBalanceCallback whiteBalance = editor.getWhiteBalance();
                if (whiteBalance != null) whiteBalance.setWbEnabled(false);
                editor.setLocked(false);
            }
        } else if (id == EditorIds.D5) {
            // 点击标准白平衡按钮
            if (editor != null && !whiteBalanceButton.isSelected()) {
                // The params are reset before both the callback reset and the filter build, so the
                // new filter task uses the reset values.
                whiteBalanceParams.reset();
                WhiteBalanceCallback whiteBalance = editor.getWhiteBalance();
                if (whiteBalance != null) whiteBalance.onWbReset();
                ImageListProvider provider = editor.getImageList();
                if (provider != null) {
                    List<FilterTask> list = 
                            provider.buildImageList(Collections.singletonList(new androidx.core.util.Pair<>
                                    (ImageFilterWBalance.class, whiteBalanceParams)), false);
                    // A single resulting task is added as a gesture, several replace the filter
                    // list, and an empty list changes nothing.
                    if (list.size() == 1) {
                        editor.addGesture(list.get(0));
                    } else if (list.size() > 1) {
                        editor.setFilters(list);
                    }
                }
                editor.setLocked(false);
                whiteBalanceButton.setSelected(true);
                colorButton.setSelected(false);
                Toast.makeText(getContext(), EditorStrings.e, Toast.LENGTH_SHORT).show();
            } else {
                if (whiteBalanceButton.isSelected()) Toast.makeText(getContext(), EditorStrings.K0, Toast.LENGTH_SHORT).show();
            }
        } else if (id == EditorIds.F5) {
            // 点击自定义白平衡按钮
            if (editor != null && !colorButton.isSelected()) {
                WhiteBalanceCallback whiteBalance = editor.getWhiteBalance();
                if (whiteBalance != null) {
                    whiteBalance.setWbTemp(getResources().getColor(ColorRes.n));
                    whiteBalance.onWbSelect(whiteBalanceParams);
                }
                // The editor stays locked while a custom white balance is picked; cancel, confirm
                // or onDestroyView unlock it.
                editor.setLocked(true);
            }
            // The selection moves even when the editor call above was skipped or the button was
            // already selected.
            colorButton.setSelected(true);
            whiteBalanceButton.setSelected(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // White balance is switched off whenever the panel pauses, whatever mode is selected.
        if (editor != null) {
            WhiteBalanceCallback whiteBalance = editor.getWhiteBalance();
            if (whiteBalance != null) whiteBalance.setWbEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (editor != null) {
            WhiteBalanceCallback whiteBalance = editor.getWhiteBalance();
            if (whiteBalance != null && colorButton != null) {
                // Re-enables white balance only when the custom mode is selected, undoing what
                // onPause did.
                if (colorButton.isSelected()) whiteBalance.setWbEnabled(true);
                else whiteBalance.setWbEnabled(false);
            }
        }
    }
}
