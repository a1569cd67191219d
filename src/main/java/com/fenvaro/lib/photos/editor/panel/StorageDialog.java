/*
 * Shows a full-screen folder picker that starts at a given path and browses its subfolders.
 * initViews fills a ListView with the subfolders of the current path and sets up a horizontal
 * breadcrumb RecyclerView run by PathAdapter; tapping a row or a breadcrumb appends the new path
 * to history, advances index and relists through navigateTo. Back removes the last history entry,
 * and at the first entry opens a confirmation dialog instead. Checking a row's box selects that
 * folder name in DirectoryAdapter, which opens an OK/Cancel dialog whose OK reports a path through
 * OnPathSelectedListener.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.EditorDimens;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.EditorStyles;
import com.fenvaro.lib.photos.editor.adapter.PathAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageDialog extends Dialog implements View.OnClickListener,
        DialogInterface.OnDismissListener {
    private View contentView;
    private LayoutInflater inflater;
    private OnPathSelectedListener listener;
    private TextView pathView;
    private ListView listView;
    /**
     * The same list object is held by DirectoryAdapter; navigateTo clears and refills it in place,
     * so the adapter sees new folders after notifyDataSetChanged without being rebuilt.
     */
    private ArrayList<String> entries;
    private DirectoryAdapter adapter;
    /**
     * Current folder; selected paths are built by appending "/" and a folder name to it.
     */
    private String currentPath;
    private Dialog parentDialog;
    private PathAdapter folderAdapter;
    private Context context;
    /**
     * Visited paths in order; index points at the last one, starting at 0 for the path added in
     * initViews.
     */
    private ArrayList<String> history;
    private RecyclerView pathList;
    private ImageView closeButton;
    private int index;

    /**
     * Needs currentPath to be non-null, since replace is called on it at once, and history to
     * exist, which the constructor ensures. The row listener is set before entries, adapter and
     * pathList are assigned, but it reads them only when a row is tapped.
     */
    private void initViews(View contentView) {
        this.contentView = contentView;
        closeButton = this.contentView.findViewById(EditorIds.T7);
        pathView = this.contentView.findViewById(EditorIds.P7);
        // Shows the path with the external storage root replaced by "/sdcard"; for a root of
        // /storage/emulated/0, /storage/emulated/0/DCIM shows as /sdcard/DCIM.
        pathView.setText(currentPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "/sdcard"));
        ImageView icon = this.contentView.findViewById(EditorIds.O7);
        listView = this.contentView.findViewById(EditorIds.Q7);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (entries != null) {
                    // The tapped path is read before navigateTo clears entries, and history and
                    // index are advanced before the breadcrumb scrolls to the new position.
                    currentPath = entries.get(position);
                    history.add(currentPath);
                    index++;
                    folderAdapter.setPath(currentPath);
                    pathList.smoothScrollToPosition(index);
                    navigateTo(currentPath);
                    pathView.setText(currentPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "/sdcard"));
                }
            }
        });
        history.add(currentPath);
        entries = listSubDirectories(currentPath);
        adapter = new DirectoryAdapter(context, entries);
        listView.setAdapter(adapter);
        closeButton.setOnClickListener(this);
        pathList = this.contentView.findViewById(EditorIds.M7);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        pathList.setLayoutManager(layoutManager);
        folderAdapter = new PathAdapter();
        folderAdapter.setOnPathSelectedListener(new PathAdapter.OnPathSelectedListener() {
            @Override
            public void onPathSelected(String path) {
                // A breadcrumb tap also appends to history instead of cutting it back, so Back
                // steps through breadcrumb jumps one by one.
                currentPath = path;
                history.add(currentPath);
                index++;
                pathList.smoothScrollToPosition(index);
                navigateTo(currentPath);
            }
        });
        pathList.setAdapter(folderAdapter);
        folderAdapter.setPath(currentPath);
    }

    private void navigateTo(String path) {
        // Paths that are null or shorter than Environment.DIRECTORY_DCIM ("DCIM", four characters)
        // leave the list as it is.
        if (path == null || path.length() < Environment.DIRECTORY_DCIM.length()) return;
        String achievement = path.substring(Environment.DIRECTORY_DCIM.length());
        if ("".equals(achievement)) {
            achievement = achievement + "/";
        }
        // Refills the list shared with the adapter, then tells the adapter so the rows are
        // rebound.
        entries.clear();
        entries.addAll(listSubDirectories(path));
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true only when index is 0, and then changes nothing. Otherwise it drops the last
     * entry and steps back: history [A, B, C] with index 2 becomes [A, B] with index 1, and B is
     * relisted and shown.
     */
    private boolean goBack() {
        boolean goHome = index == 0;
        if (!goHome) {
            history.remove(index);
            index--;
            if (index < 0) index = 0;
            pathList.smoothScrollToPosition(index);
            currentPath = history.get(index);
            navigateTo(currentPath);
            pathView.setText(currentPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "/sdcard"));
            folderAdapter.setPath(currentPath);
        }
        return goHome;
    }

    /**
     * With no folder selected the name is null, giving "<current>/null", which is normally not a
     * directory, so the message shows currentPath. OK reports currentPath to the listener; Cancel
     * dismisses this whole dialog.
     */
    private void confirmSelection() {
        String selectedPath = currentPath + "/" + adapter.getSelectedName();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, EditorStyles.b);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onPathSelected(currentPath);
                }
                dialog.dismiss();
                if (parentDialog != null) parentDialog.dismiss();
            }
        });

        File file = new File(selectedPath);
        if (file.isDirectory()) {
            builder.setMessage(selectedPath);
        } else {
            builder.setMessage(currentPath);
        }
        builder.show();
    }

    /**
     * Does nothing for the listener when no name is selected; otherwise it reports currentPath
     * plus the name if that is a directory, else currentPath. parentDialog is dismissed in both
     * cases.
     */
    private void notifySelected(String selectedPath) {
        if (listener != null) {
            String selectedFolder = adapter.getSelectedName();
            if (selectedFolder != null) {
                String path = currentPath + "/" + selectedFolder;
                if (new File(path).isDirectory()) {
                    listener.onPathSelected(path);
                } else {
                    listener.onPathSelected(currentPath);
                }
            }
        }
        if (parentDialog != null) parentDialog.dismiss();
    }

    /**
     * Returns the absolute paths of the child folders in the order listFiles gives them; an
     * unreadable folder yields an empty list. A path that is not a directory, including one that
     * does not exist, yields a one-item list holding that path itself.
     */
    private ArrayList<String> listSubDirectories(String path) {
        ArrayList<String> subDirs = new ArrayList<String>();
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory() && f.exists()) {
                        subDirs.add(f.getAbsolutePath());
                    }
                }
            }
        } else {
            subDirs.add(file.getAbsolutePath());
        }
        return subDirs;
    }

    /**
     * Has no effect before onCreate, while listView is still null. The cast requires the list's
     * parent to be a RelativeLayout; portrait gets a 5-pixel bottom margin, landscape none.
     */
    public void setListMargin(boolean isScreenHor) {
        Log.e("StorageDialog", "setMargin =" + isScreenHor);
        if (listView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            if (isScreenHor) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                layoutParams.setMargins(0, 0, 0, 5);
            }
            listView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onBackPressed() {
        boolean gotoHome = goBack();
        if (gotoHome) {
            confirmSelection();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == EditorIds.T7) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent; its size is set through addContentView below.
        View view = inflater.inflate(EditorLayouts.d0, null);
        initViews(view);

        // The content height is the screen height minus this dimension, for example 1920 - 72 =
        // 1848 pixels, at full screen width.
        int titleBarHeight = context.getResources().
                getDimensionPixelSize(EditorDimens.G);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        layoutParams.height = screenHeight - titleBarHeight;
        layoutParams.width = screenWidth;
        addContentView(contentView, layoutParams);
        // A touch outside the window does not close the picker; it closes only through the close
        // button or a dialog button.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.contentView = null;
        System.gc();
    }

    @Override
    public void show() {
        // The window animation is set again on every show, before the window appears.
        getWindow().setWindowAnimations(EditorStyles.d);
        super.show();
    }

    /**
     * Keeps a single selection by folder name: selectedName is the checked row's name, and
     * shownName is the name whose confirmation dialog has already been shown.
     */
    private class DirectoryAdapter extends BaseAdapter {
        private final class ViewHolder {
            public TextView titleView;
            public CheckBox checkBox;
        }

        private String selectedName = null;
        private String shownName = null;
        private List<String> entries;
        private int index;

        public DirectoryAdapter(Context context, List<String> entries) {
            this.index = index;
            this.entries = entries;
        }

        public String getSelectedName() {
            return selectedName;
        }

        @Override
        public int getCount() {
            return entries == null ? 0 : entries.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in the view tag instead of looking up their
            // views again.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(EditorLayouts.x, null);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(EditorIds.S7);
                holder.checkBox = convertView.findViewById(EditorIds.R7);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String path = entries.get(position);
            String dirName = new File(path).getName();
            // The folder name is stored on the checkbox so the listener knows which row changed
            // even after the view is reused for another position.
            holder.checkBox.setTag(dirName);
            holder.titleView.setText(dirName);
            // A new listener is set on each bind, before setChecked below, so a state change made
            // while binding also runs it; in the unchecked branch the tag is not the selected
            // name, so the selection is kept.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String tag = (String) buttonView.getTag();
                    if (isChecked) {
                        // Checking a row replaces any earlier selection, and the rebind that
                        // follows unchecks the previous row, so only one row stays checked.
                        selectedName = tag;
                    } else {
                        if (selectedName != null && selectedName.equals(tag)) {
                            selectedName = null;
                            // shownName is cleared as well, so checking the same folder again
                            // shows its dialog again.
                            shownName = null;
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            // The confirmation dialog is built every time the selected row is bound, but shown
            // only once per selection.
            if (selectedName != null && selectedName.equals(dirName)) {
                holder.checkBox.setChecked(true);
                final String selectedPath = currentPath + "/" + selectedName;
                AlertDialog.Builder builder = new AlertDialog.Builder(context, EditorStyles.b);
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel clears the selection, and the rebind unchecks the row.
                        selectedName = null;
                        shownName = null;
                        notifyDataSetChanged();
                    }
                });
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifySelected(selectedPath);
                    }
                });
                File file = new File(selectedPath);
                if (file.isDirectory()) {
                    builder.setMessage(selectedPath);
                } else {
                    builder.setMessage(currentPath);
                }
                if (!selectedName.equals(shownName)) {
                    shownName = selectedName;
                    builder.show();
                }
            } else {
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }
    }

    /**
     * Opens at path; listener is told the folder that is picked.
     */
    public StorageDialog(Context context, String path, OnPathSelectedListener listener) {
        // history is created here because initViews appends the start path to it.
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.history = new ArrayList<>();
        this.currentPath = path;
        this.listener = listener;
    }

    public interface OnPathSelectedListener {
        void onPathSelected(String path);
    }
}
