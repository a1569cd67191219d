/*
 * Shows a horizontal strip of layout thumbnails loaded through Glide and passes item selection to
 * a LayerItemCallback taken from the hosting activity. onCreate reads the colour mode from an
 * EditorCallback host. onViewCreated then builds the list, the adapter and its image request,
 * restores the selected position from the arguments and finally tints the background. Only the
 * background colour is themed here, and only when the mode is not DEFAULT.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.adapter.EffectThumbnailAdapter;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.LayerItemCallback;

public class LayoutListFragment extends Fragment {
    private ConstraintLayout rootLayout;
    private RecyclerView layoutList;
    private EffectThumbnailAdapter layoutAdapter;
    private EditorCallback host;
    private EditorCallback.ColorMode colorTheme = EditorCallback.ColorMode.DEFAULT;
    /**
     * Overwritten only in WHITE mode and applied only when the mode is not DEFAULT.
     */
    private int backgroundColor = Color.WHITE;

    private void applyBackground() {
        if (colorTheme != EditorCallback.ColorMode.DEFAULT) {
            rootLayout.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            host = (EditorCallback) activity;
        }
        if (host != null) {
            colorTheme = host.getColorMode();
        }
        if (colorTheme == EditorCallback.ColorMode.WHITE) {
            Resources resources = getResources();
            resources.getColor(ColorRes.whiteModeForeground);
            backgroundColor = resources.getColor(ColorRes.whiteModeBackground);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(EditorLayouts.fragmentLayoutList, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        layoutList = view.findViewById(EditorIds.layoutList);
        rootLayout = view.findViewById(EditorIds.layoutRoot);
        // Horizontal and not reversed, so items run from left to right.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutList.setLayoutManager(manager);

        // Each thumbnail is first center-cropped to fill its target and then given corners rounded
        // with a 20-pixel radius; the order matters, since rounding before the crop would let the
        // crop cut the rounded corners away.
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                .transform(new com.bumptech.glide.load.MultiTransformation<>(
                        new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new com.bumptech.glide.load.resource.bitmap.RoundedCorners(20)));
        // Tied to this fragment's lifecycle, so its loads are paused and cleared along with the
        // fragment; the builder is built once and handed to the adapter.
        com.bumptech.glide.RequestBuilder requestBuilder = com.bumptech.glide.Glide
                .with(this)
                .asDrawable()
                .apply(requestOptions);
        layoutAdapter = new EffectThumbnailAdapter(getContext(), requestBuilder);
        FragmentActivity activity = getActivity();
        // If the activity is not an EditorCallback, the adapter is left without a callback.
        if (activity instanceof EditorCallback) {
            LayerItemCallback callback = ((EditorCallback) activity).getLayerItem();
            layoutAdapter.setCallback(callback);
        }
        layoutList.setAdapter(layoutAdapter);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key reads as 0, which selects and scrolls to the first item.
            int layoutSelect = bundle.getInt("layoutSelectPosition");
            layoutAdapter.setSelectedPosition(layoutSelect);
            layoutList.scrollToPosition(layoutSelect);
        }
        // Runs last because applyBackground uses rootLayout, which is bound above.
        applyBackground();
    }
}
