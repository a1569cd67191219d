/*
 * Shows a directory path as a row of breadcrumb segments and lets a tap on a segment jump to that
 * ancestor folder. setPath splits the path into segments for display and remembers the full path.
 * A tap rebuilds the path up to the tapped segment, resets the breadcrumbs to it, and then tells
 * the OnPathSelectedListener. Theme and text color are read when a holder is created.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.EditorIds;

import java.util.Arrays;
import java.util.List;

public class PathAdapter extends RecyclerView.Adapter<PathAdapter.PathViewHolder> {

    private List<String> paths;
    private OnPathSelectedListener listener;
    /**
     * Kept alongside the segments so that a tap on the last segment, which rebuilds this same
     * path, can be ignored.
     */
    private String currentPath;
    private String theme = "DEFAULT";
    private int textColor = -1;

    public PathAdapter() {

    }

    @NonNull
    @Override
    public PathViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(EditorLayouts.pathItem, parent, false);
        return new PathViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PathViewHolder holder, int position) {
        String name = paths.get(position);
        holder.label.setText(name);
    }

    @Override
    public int getItemCount() {
        if (paths == null) {
            return 0;
        }
        return paths.size();
    }

    public void setPath(String currentPath) {
        // For example "/storage/emulated/0/DCIM" splits into "", "storage", "emulated", "0",
        // "DCIM", and the copy below keeps the last four; the first segment is always dropped, so
        // the path must start with a slash.
        String[] names = currentPath.split("/");
        // skip the empty segment before the leading slash
        String[] destNames = new String[names.length - 1];
        for (int i = 0; i < names.length - 1; i++) {
            destNames[i] = names[i + 1];
        }
        // Arrays.asList gives a fixed-size view of the array; onClick only reads it through
        // subList.
        paths = Arrays.asList(destNames);
        this.currentPath = currentPath;
        notifyDataSetChanged();
    }

    public void setTheme(String theme, int textColor, int backgroundColor) {
        this.theme = theme;
        this.textColor = textColor;
    }

    public class PathViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView label;
        private ImageView icon;

        public PathViewHolder(@NonNull View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View view) {
            label = view.findViewById(EditorIds.pathName);
            icon = view.findViewById(EditorIds.pathIcon);
            label.setOnClickListener(this);
            // Read when the holder is created, so setTheme must be called before the RecyclerView
            // creates rows; in the default theme the icon keeps its own colors.
            if (!"DEFAULT".equals(theme)) {
                label.setTextColor(textColor);
                icon.setColorFilter(textColor);
            }else {
                label.setTextColor(Color.WHITE);
            }
        }

        @Override
        public void onClick(View v) {
            // With the segments above, tapping "0" at position 2 takes the first three and
            // buildPath produces "/storage/emulated/0".
            List<String> mPaths = paths.subList(0, getAdapterPosition() + 1);
            String path = buildPath(mPaths);
            // The folder already shown and the two storage levels above the user's storage are
            // excluded from navigation.
            if (path.equals(currentPath) || "/storage/emulated".equals(path) || "/storage".equals(path)) {
                return;
            }
            // Resetting first drops the deeper segments, so the breadcrumb row already matches the
            // path the listener receives.
            PathAdapter.this.setPath(path);
            if (listener != null) {
                listener.onPathSelected(path);
            }
        }

        private String buildPath(List<String> strings) {
            StringBuilder destPath = new StringBuilder();
            for (int i = 0; i < strings.size(); i++) {
                destPath.append("/").append(strings.get(i));
            }
            return destPath.toString();
        }
    }


    public interface OnPathSelectedListener {
        void onPathSelected(String path);
    }

    public void setOnPathSelectedListener(OnPathSelectedListener listener) {
        this.listener = listener;
    }
}
