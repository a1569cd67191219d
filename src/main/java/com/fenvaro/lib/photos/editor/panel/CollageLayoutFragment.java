/*
 * Hosts the collage layout picker: a horizontal RecyclerView with a CollageLayoutAdapter whose
 * data and selection callback come from the host activity when it implements EditorCallback.
 * onCreate reads the colour mode and, in WHITE mode, a background colour. onViewCreated builds the
 * list, applies an optional starting selection from the arguments, and then paints the root
 * background. If the host is not an EditorCallback, the adapter gets no data and the list is
 * empty.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.ItemCallback;

public class CollageLayoutFragment extends Fragment {

    /**
     * Null when the host activity does not implement EditorCallback; theme then stays DEFAULT.
     */
    private EditorCallback editor;
    private CollageLayoutAdapter adapter;
    private RecyclerView layoutRecycler;
    private ConstraintLayout root;
    private EditorCallback.ColorMode theme = EditorCallback.ColorMode.DEFAULT;
    private int backgroundColor = Color.WHITE;

    private void applyBackground() {
        // DEFAULT keeps the layout's own background. Any other mode paints backgroundColor, which
        // changes from white only in WHITE mode.
        if (theme != EditorCallback.ColorMode.DEFAULT) {
            root.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) editor = (EditorCallback) activity;
        if (editor != null) theme = editor.getColorMode();
        if (theme == EditorCallback.ColorMode.WHITE) {
            getResources().getColor(ColorRes.u);
            backgroundColor = getResources().getColor(ColorRes.t);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(EditorLayouts.M, container,
                false);
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        layoutRecycler = view.findViewById(EditorIds.q3);
        // Must be found here, because applyBackground at the end of this method paints it.
        root = view.findViewById(EditorIds.p3);
        // horizontal orientation, not reversed
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        // 设置布局管理器
        layoutRecycler.setLayoutManager(layoutManager);
        // One Glide request builder, tied to this fragment's lifecycle, is shared by all rows, and
        // each bind calls load on it.
        com.bumptech.glide.RequestBuilder glide = com.bumptech.glide.Glide
                .with(this)
                .asDrawable()
                .apply(new com.bumptech.glide.request.RequestOptions());
        // 设置适配器
        adapter = new CollageLayoutAdapter(getContext(), glide);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            EditorCallback editor = (EditorCallback) activity;
            ItemCallback callback = editor.getItemCallback();
            // Binding before setAdapter means the list already has data when it first lays out.
            adapter.bindLayoutSource(callback);
        }
        layoutRecycler.setAdapter(adapter);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt gives 0 when the key is missing, so arguments without it select the first
            // item.
            int selectPosition = bundle.getInt("layoutSelectPosition");
            adapter.setSelectedPosition(selectPosition);
            // Scrolls so that a preselected item beyond the first screen is visible.
            layoutRecycler.scrollToPosition(selectPosition);
        }
        applyBackground();
    }
}
