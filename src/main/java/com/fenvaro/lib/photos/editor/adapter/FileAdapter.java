/*
 * Lists files by name with a checkbox on each row and keeps a single selected name, reporting
 * checks and row taps to an OnFileListener. The given list is copied into the adapter's own
 * ArrayList, so the caller's later edits only take effect through setFiles. onBindViewHolder sets
 * each checkbox from selectedName while the binding flag is raised, and the checkbox callback
 * updates selectedName only outside that window. Theme and color are read when a holder is
 * created, so setTheme has to run before the RecyclerView creates its rows.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.EditorDrawables;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<String> files;
    private OnFileListener listener;
    /**
     * Holds a file name, not a full path, so files with the same name in different folders all
     * show as checked while that name is selected. The value survives setFiles.
     */
    private String selectedName = null;
    /**
     * True only around onBindViewHolder's setChecked call, which lets the checkbox callback tell a
     * change made by binding from a user's tap.
     */
    private boolean binding = false;
    /**
     * Starts as null, which does not equal "DEFAULT", so until setTheme stores "DEFAULT" new
     * holders take the themed branch with textColor still 0.
     */
    private String theme;
    private int textColor;

    public FileAdapter(Context context, List<String> files) {
        this.files = new ArrayList<>();
        this.context=context;
        if (files != null && files.size() > 0) {
            this.files.clear();
            this.files.addAll(files);
        }
        inflater = LayoutInflater.from(context);
    }

    public String getSelectedName() {
        return selectedName;
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(EditorLayouts.fileItem, parent, false);
        return new FileViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        String path = files.get(position);
        String name = new File(path).getName();
        // The tag carries the file name so the shared change listener knows which file a box
        // belongs to, even after the holder is recycled.
        holder.checkBox.setTag(name);
        holder.nameView.setText(name);
        binding = true;
        // A recycled holder keeps its old checked state, so both branches set it explicitly.
        if (selectedName != null && selectedName.equals(name)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        binding = false;
    }

    @Override
    public int getItemCount() {
        if (files != null && files.size() > 0) {
            return files.size();
        } else {
            return 0;
        }
    }


    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CheckBox checkBox;
        public TextView nameView;
        private AppCompatImageView icon;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(EditorIds.fileIcon);
            nameView = itemView.findViewById(EditorIds.fileName);
            checkBox = itemView.findViewById(EditorIds.fileCheckBox);
            // Setting the checked state while binding also triggers this callback. Changes are
            // only reported while a listener is set and no binding is in progress.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // With no listener set, a check is not recorded in selectedName either, so
                    // getSelectedName does not change.
                    if (listener != null && !binding) {
                        String tag = (String) buttonView.getTag();
                        if (isChecked) {
                            // Checking a box replaces any earlier selection; another box still
                            // shown as checked is corrected only when it is bound again.
                            selectedName = tag;
                        } else {
                            if (selectedName != null && selectedName.equals(tag)) {
                                selectedName = null;
                            }
                        }
                        // Unchecking the selected box clears selectedName first, so this test
                        // fails and the listener only ever hears of a box becoming checked, with
                        // isChecked true.
                        if (selectedName != null && selectedName.equals(tag)) {
                            listener.onFileChecked(buttonView, getAdapterPosition(), isChecked, selectedName);
                        }
                    }
                }
            });
            itemView.setOnClickListener(this);
            // Decided once per holder from the theme and color present when the holder is created.
            if(!"DEFAULT".equals(theme)&&context!=null){
                nameView.setTextColor(textColor);
                icon.setColorFilter(textColor);
                checkBox.setButtonDrawable(context.getResources().getDrawable(EditorDrawables.fileCheckBoxButton));
            }
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Row taps are reported separately from checkbox changes and leave selectedName
                // unchanged.
                listener.onFileClick(getAdapterPosition());
            }
        }
    }

    public void setFiles(List<String> files) {
        // A null list keeps the current files but still triggers a full rebind.
        if (files != null) {
            this.files.clear();
            this.files.addAll(files);
        }
        notifyDataSetChanged();
    }

    public void setOnFileListener(OnFileListener listener) {
        this.listener = listener;
    }

    public interface OnFileListener {
        void onFileChecked(View view, int position, boolean isChecked, String name);

        void onFileClick(int position);
    }

    public void setTheme(String theme, int iconColor, int textColor) {
        this.theme = theme;
        this.textColor = iconColor;
    }
}
