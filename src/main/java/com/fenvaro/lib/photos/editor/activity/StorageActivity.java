/*
 * Lets the user browse folders under external storage and pick one, returning it to the caller as
 * the "storagePath" extra with RESULT_OK. Visited folders are kept in pathStack, whose entry at
 * stackIndex mirrors currentPath. Tapping a folder pushes onto the stack and back pops it, and
 * each move refills subFolders, the list FileAdapter draws, through loadFolder and listSubFolders.
 * Pressing back at the root entry, or checking a folder, opens a confirmation dialog that either
 * sets the result or closes without one. The "WHITE" style from the intent supplies the colors for
 * both adapters, the top bar and the dialog.
 */
package com.fenvaro.lib.photos.editor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.adapter.FileAdapter;
import com.fenvaro.lib.photos.editor.adapter.PathAdapter;
import com.fenvaro.lib.photos.editor.AnimResources;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.panel.MessageDialog;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;

import java.io.File;
import java.util.ArrayList;

public class StorageActivity extends AppCompatActivity implements View.OnClickListener, FileAdapter.OnFileListener {
    private ImageView backButton;
    /**
     * Starts at the external storage root. It is also the first pathStack entry, and it is the
     * prefix the label shortens to "/sdcard".
     */
    private String currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private RecyclerView folderList;
    private FileAdapter folderAdapter;
    private TextView pathText;
    private RecyclerView breadcrumbView;
    private PathAdapter breadcrumbAdapter;
    /**
     * Absolute paths of the child folders now shown. The same list object is handed to FileAdapter
     * in initViews, and loadFolder refills it in place.
     */
    private ArrayList<String> subFolders = new ArrayList<>();
    /**
     * Navigation history from the root: index 0 is the storage root and stackIndex is the position
     * of the open folder. For example, after opening root, then DCIM, then Camera, the stack holds
     * three entries and stackIndex is 2.
     */
    private ArrayList<String> pathStack = new ArrayList<>();
    private int stackIndex = 0;
    /**
     * Either "DEFAULT" or whatever the "key_style_type" extra holds. Only "WHITE" loads colors, so
     * for any other value accentColor and backgroundColor stay 0.
     */
    private String styleTypeName = "DEFAULT";
    private int accentColor;
    private int backgroundColor;
    private RelativeLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditorUtils.setSystemBarColor(this, ColorRes.editorBackground);
        setContentView(EditorLayouts.activityStorage);
        // The style must be read before initViews, because initViews passes accentColor and
        // backgroundColor to the adapters and tints the views with them.
        readStyleFromIntent();
        initViews();
    }

    /**
     * Only records the result; the activity still has to finish for the caller to receive it.
     */
    private void setResultPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("storagePath", path);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        if (popPath()) {
            showSaveDialog();
        }
    }

    private boolean popPath() {
        // At the root entry back opens the save dialog; otherwise it walks up the stack.
        boolean result = stackIndex <= 0;
        if (!result) {
            // Drops the open folder so the entry below it becomes current. For example, with
            // [root, root/DCIM] and stackIndex 1, back leaves [root], sets stackIndex to 0 and
            // reloads root.
            pathStack.remove(stackIndex);
            if (--stackIndex < 0) {
                stackIndex = 0;
            }
            breadcrumbView.scrollToPosition(stackIndex);
            currentPath = pathStack.get(stackIndex);
            loadFolder(currentPath);
            // The storage root prefix is shown as "/sdcard", followed by the open folder.
            pathText.setText(currentPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "/sdcard"));
            breadcrumbAdapter.setPath(currentPath);
        }
        return result;
    }

    /**
     * Replaces the shown folder list with the child folders of path and passes it to the adapter;
     * a null path leaves the list untouched.
     */
    private void loadFolder(String path) {
        if (path == null)
            return;
        // A path shorter than the Environment.DIRECTORY_DCIM name also returns early without
        // reloading.
        if (path.length() < Environment.DIRECTORY_DCIM.length())
            return;
        String substring = path.substring(Environment.DIRECTORY_DCIM.length());
        if ("".equals(substring)) {
            substring = substring + "/";
        }
        subFolders.clear();
        subFolders.addAll(listSubFolders(path));
        folderAdapter.setFiles(subFolders);
    }

    private void showSaveDialog() {
        String name = folderAdapter.getSelectedName();
        String resultPath = this.currentPath + "/" + name;
        File file = new File(resultPath);
        // If resultPath is not an existing directory, the dialog shows currentPath instead. For
        // example, currentPath /storage/emulated/0 with DCIM selected shows
        // /storage/emulated/0/DCIM when that folder exists.
        String dialogPath = file.isDirectory() ? resultPath : this.currentPath;
        int contentLayoutColor;
        int buttonTextAction;
        // WHITE uses the colors read from the intent. Every other style uses the editor background
        // with opaque white button text.
        if ("WHITE".equals(styleTypeName)) {
            contentLayoutColor = backgroundColor;
            buttonTextAction = accentColor;
        } else {
            contentLayoutColor = getResources().getColor(ColorRes.editorBackground);
            buttonTextAction = 0xFFFFFFFF;
        }
        // Showing a dialog from an activity that is finishing or destroyed would attach it to a
        // window that is going away, so the dialog is skipped then.
        if (!isFinishing() && !isDestroyed()) {
            MessageDialog messageDialog = new MessageDialog(
                    this,
                    contentLayoutColor,
                    buttonTextAction,
                    "",
                    dialogPath,
                    false,
                    false,
                    "",
                    -1,
                    true
            );
            MessageDialog dialog = messageDialog;
            dialog.setActionListener(new MessageDialog.ActionListener() {
                @Override
                public void onCancel() {
                    // Finishing without setResult leaves the caller with the default
                    // RESULT_CANCELED and no path.
                    finish();
                }

                @Override
                public void onConfirm() {
                    // A selected name returns currentPath plus that name; an empty or null name
                    // returns the open folder itself.
                    if (!TextUtils.isEmpty(name)) {
                        setResultPath(resultPath);
                    } else {
                        setResultPath(currentPath);
                    }
                    dialog.dismiss();
                    finish();
                    // Uses no enter animation for the screen underneath and the library exit
                    // animation for this one.
                    overridePendingTransition(0, AnimResources.exitAnim);
                }
            });
            dialog.show();
        }
    }

    /**
     * Returns the absolute paths of the direct child folders of path, skipping plain files, in the
     * order listFiles gives them. If path is not a directory, the list holds just that path.
     */
    private ArrayList<String> listSubFolders(String path) {
        ArrayList<String> result = new ArrayList<>();
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory can't be read, which leaves the list empty
            // here.
            if (files != null) {
                for (File s : files) {
                    if (s.isDirectory() && s.exists()) {
                        String absolutePath = s.getAbsolutePath();
                        result.add(absolutePath);
                    }
                }
            }
        } else {
            result.add(file.getAbsolutePath());
        }

        return result;
    }

    private void readStyleFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra keeps the "DEFAULT" initial value.
            String extraStyle = intent.getStringExtra("key_style_type");
            if (extraStyle != null) {
                styleTypeName = extraStyle;
            }

            // Only the WHITE style reads colors here; they feed the adapters, the tinted views and
            // the dialog.
            if ("WHITE".equals(styleTypeName)) {
                accentColor = getResources().getColor(ColorRes.whiteStyleForeground);
                backgroundColor = getResources().getColor(ColorRes.whiteStyleBackground);
            }
        }
    }

    private void initViews() {
        this.backButton = this.findViewById(EditorIds.storageBack);

        this.pathText = this.findViewById(EditorIds.storagePath);
        // Replacing the whole string makes the label exactly "/sdcard" at the start, matching the
        // root.
        this.pathText.setText(currentPath.replace(currentPath, "/sdcard"));

        ImageView newFolder = this.findViewById(EditorIds.storageIcon);

        this.folderList = this.findViewById(EditorIds.storageFolderList);

        this.contentLayout = this.findViewById(EditorIds.storageTopBar);
        // The root becomes stack entry 0, matching the initial value of stackIndex.
        this.pathStack.add(currentPath);
        subFolders.addAll(listSubFolders(currentPath));
        this.folderList.setLayoutManager(new LinearLayoutManager(this));
        this.folderAdapter = new FileAdapter(this, subFolders);
        this.folderAdapter.setTheme(styleTypeName, accentColor, backgroundColor);
        this.folderList.setAdapter(this.folderAdapter);
        this.folderAdapter.setOnFileListener(this);
        this.backButton.setOnClickListener(this);
        this.breadcrumbView = this.findViewById(EditorIds.storagePathList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // The breadcrumbs are laid out in a row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.breadcrumbView.setLayoutManager(manager);
        this.breadcrumbAdapter = new PathAdapter();
        this.breadcrumbAdapter.setOnPathSelectedListener(new PathAdapter.OnPathSelectedListener() {
            @Override
            public void onPathSelected(String path) {
                // Tapping a breadcrumb pushes that path as a new stack entry rather than popping
                // back to it, so back then returns to the folder shown before the tap.
                currentPath = path;
                pathStack.add(currentPath);
                stackIndex++;
                breadcrumbView.scrollToPosition(stackIndex);
                loadFolder(currentPath);
            }
        });
        this.breadcrumbAdapter.setTheme(styleTypeName, accentColor, backgroundColor);
        this.breadcrumbView.setAdapter(breadcrumbAdapter);
        this.breadcrumbAdapter.setPath(currentPath);

        // Any style other than DEFAULT switches to full-screen UI and tints the back icon, the
        // label and the top bar.
        if (!"DEFAULT".equals(styleTypeName)) {
            EditorUtils.setFullScreenUi(this, true);

            backButton.setColorFilter(accentColor);
            pathText.setTextColor(accentColor);
            contentLayout.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void onClick(View v) {
        // The top-bar back arrow closes the picker without a result, unlike the system back key,
        // which walks up the folders.
        if (v.getId() == EditorIds.storageBack) {
            finish();
        }
    }

    @Override
    public void onFileClick(int position) {
        // Positions outside subFolders are ignored. For example, from root /storage/emulated/0,
        // tapping its DCIM child makes the stack [root, root/DCIM], sets stackIndex to 1 and shows
        // the label /sdcard/DCIM.
        if (subFolders != null && position >= 0 && position < subFolders.size()) {
            currentPath = subFolders.get(position);
            pathStack.add(currentPath);
            stackIndex++;
            breadcrumbAdapter.setPath(currentPath);
            breadcrumbView.scrollToPosition(stackIndex);
            loadFolder(currentPath);
            pathText.setText(currentPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "/sdcard"));
        }
    }

    @Override
    public void onFileChecked(View view, int position, boolean isChecked, String name) {
        showSaveDialog();
    }
}
