/*
 * Shows the editor's save settings screen: image quality, output format, maximum size, storage
 * folder and an optional color style, each offered as a row of selectable tabs. onCreate must run
 * readIntent, bindViews and setupViews in that order, because setupViews reads the flags and
 * current values that readIntent filled in and uses the views that bindViews looked up. Quality,
 * format and size taps update a field and write it straight to the default SharedPreferences,
 * while a style tap goes through a confirm dialog first. Leaving by back or the back button
 * returns every current value plus an isChange flag to the caller as RESULT_OK.
 */
package com.fenvaro.lib.photos.editor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorConfig;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.adapter.TextTabAdapter;
import com.fenvaro.lib.photos.editor.model.OptionItem;
import com.fenvaro.lib.photos.editor.panel.MessageDialog;
import com.fenvaro.lib.photos.editor.panel.StorageDialog;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so that one onClick handles the back, storage and save buttons.
 */
public class EditorSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout toolbar;
    private LinearLayout bottomBar;
    private LinearLayout storageLayout;
    private RecyclerView qualityRecycler, formatRecycler, sizeRecycler, styleRecycler;
    private TextView qualityTitle, formatTitle, sizeTitle, storageTitle, styleTitle;
    private AppCompatTextView titleText, pathText;
    private AppCompatImageView backButton, saveButton, storageButton;
    /**
     * Checked for null and for isShowing before each use in handleInsets and onDestroy.
     */
    private StorageDialog bottomDialog;

    private List<OptionItem> qualityItems = new ArrayList<>();
    private List<OptionItem> formatItems = new ArrayList<>();
    private List<OptionItem> sizeItems = new ArrayList<>();
    private List<OptionItem> styleItems = new ArrayList<>();

    /**
     * A format tap saves the tab label itself as the format string. The array is replaced by a
     * single PNG entry when the background is transparent.
     */
    private String[] formatLabels = {"JPEG", "PNG", "WEBP"};
    private String[] qualityLabels;
    /**
     * Labels and values run in parallel: label i names value i of the matching int array, and
     * setupViews and selectCurrentValues both rely on that alignment. The single-editor arrays add
     * 4096 and 3200 in front of the shared sizes.
     */
    private String[] sizeLabels = {"2048", "1920", "1660", "1080", "1024", "720"};
    private String[] singleSizeLabels = {"4096","3200", "2048", "1920", "1660", "1080", "1024", "720"};
    private String[] styleLabels;
    private int[] sizeValues = {2048, 1920, 1660, 1080, 1024, 720};
    private int[] singleSizeValues = {4096,3200, 2048, 1920, 1660, 1080, 1024, 720};
    private String savePath;
    /**
     * These quality and size defaults match the fallbacks that readIntent passes to getIntExtra.
     */
    private int saveQuality = 100;
    private String saveFormat = "JPEG";
    private int saveSize = 1920;
    private SharedPreferences prefs;
    /**
     * Both colors are set only for the WHITE style in readIntent, and applyColors uses them only
     * when styleType is not DEFAULT.
     */
    private int textColor, backgroundColor;
    private boolean ignoreChange;
    /**
     * Becomes true on any quality, format or size tap, a confirmed style or a newly picked storage
     * path, and onBackPressed returns it as isChange.
     */
    private boolean settingsChanged = false;
    private String styleType = "DEFAULT";
    /**
     * Tab position of the last confirmed style, 0 for DEFAULT and 1 for WHITE. onCancel rolls both
     * the style tab and styleType back to it.
     */
    private int styleIndex = 0;
    private boolean showStyle = false;
    private boolean singleEditor = false;
    private boolean followSystem = false;
    /**
     * The larger single-editor size list is built only when this value is above 0.
     */
    private int deviceLevel=2;
    private boolean transparentBackground=false;

    private TextTabAdapter qualityAdapter, formatAdapter, sizeAdapter, styleAdapter;

    /**
     * Reads the incoming values. A missing "save_image_format" extra gives null, which would make
     * the switch in selectCurrentValues throw; a missing "key_style_type" keeps "DEFAULT".
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            savePath = intent.getStringExtra("save_path");
            saveQuality = intent.getIntExtra("save_image_quality", 100);
            saveFormat = intent.getStringExtra("save_image_format");
            saveSize = intent.getIntExtra("save_image_size", 1920);
            String extraStyle = intent.getStringExtra("key_style_type");
            if (extraStyle != null) {
                styleType = extraStyle;
            }
            deviceLevel=intent.getIntExtra("key_device_level",2);
            showStyle = intent.getBooleanExtra("key_show_style", false);
            singleEditor=intent.getBooleanExtra("key_is_single_editor", false);
            followSystem =intent.getBooleanExtra("key_follow_system", false);
            transparentBackground=intent.getBooleanExtra("isTransparentBackground", false);
            // Night mode overrides any style passed in: night gives DEFAULT, and anything else
            // gives WHITE.
            if (followSystem) {
                int systemTheme = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (systemTheme == Configuration.UI_MODE_NIGHT_YES) {
                    styleType = "DEFAULT";
                } else {
                    styleType = "WHITE";
                }
            }

            // For DEFAULT the colors and styleIndex stay at 0, and applyColors then leaves the
            // views as the layout drew them.
            if ("WHITE".equals(styleType)) {
                textColor = getResources().getColor(ColorRes.white_style_text);
                backgroundColor = getResources().getColor(ColorRes.white_style_background);
                styleIndex = 1;
            }
        }
    }

    /**
     * Hides the rows that don't apply, builds the four option lists and wires one adapter and
     * listener per list. It then fills in the save path, highlights the current values and applies
     * the colors. Every bound view is used here, so bindViews must already have run.
     */
    private void setupViews() {
        if (singleEditor) {
            sizeTitle.setVisibility(View.GONE);
            sizeRecycler.setVisibility(View.GONE);
        }
        // Above Android 10 the storage row is hidden, so the save path cannot be changed from this
        // screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            storageLayout.setVisibility(View.GONE);
            storageTitle.setVisibility(View.GONE);
        }
        // prefs must be set before any listener can fire, because saveIntPref and saveStringPref
        // return silently while it is null.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!showStyle) {
            styleTitle.setVisibility(View.GONE);
            styleRecycler.setVisibility(View.GONE);
        }
        // Order matters: quality positions 0 to 2 map to 100, 60 and 30 in the listener and in
        // selectCurrentValues, and style positions 0 and 1 map to DEFAULT and WHITE.
        qualityLabels = new String[]{getString(EditorStrings.quality_high), getString(EditorStrings.quality_medium), getString(EditorStrings.quality_low)};
        styleLabels = new String[]{getString(EditorStrings.style_default), getString(EditorStrings.style_white)};
        for (String name : qualityLabels) {
            OptionItem item = new OptionItem();
            item.setLabel(name);
            item.setSelected(false);
            qualityItems.add(item);
        }

        // When the background is transparent, PNG is the only format offered, so PNG sits at
        // position 0. selectCurrentValues selects position 0 for PNG in this shorter list.
        if (transparentBackground) {
            formatLabels = new String[]{"PNG"};
        }
        for (String name : formatLabels) {
            OptionItem item = new OptionItem();
            item.setLabel(name);
            item.setSelected(false);
            formatItems.add(item);
        }
        // For example, a single editor with deviceLevel 2 gets eight sizes starting at 4096, while
        // deviceLevel 0 falls back to the six sizes starting at 2048.
        if (singleEditor&&deviceLevel>0) {
            for (int i = 0; i < singleSizeLabels.length; i++) {
                OptionItem item = new OptionItem();
                item.setLabel(singleSizeLabels[i]);
                item.setValue(singleSizeValues[i]);
                item.setSelected(false);
                sizeItems.add(item);
            }
        } else {
            for (int i = 0; i < sizeLabels.length; i++) {
                OptionItem item = new OptionItem();
                item.setLabel(sizeLabels[i]);
                item.setValue(sizeValues[i]);
                item.setSelected(false);
                sizeItems.add(item);
            }
        }
        for (String name : styleLabels) {
            OptionItem item = new OptionItem();
            item.setLabel(name);
            item.setSelected(false);
            styleItems.add(item);
        }
        qualityAdapter = new TextTabAdapter(this, qualityItems, styleType);
        // Every list uses a four-column grid, so six or eight size tabs wrap onto two rows.
        qualityRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        qualityRecycler.setAdapter(qualityAdapter);
        qualityAdapter.setListener(new TextTabAdapter.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                settingsChanged = true;
                ignoreChange = false;
                switch (position) {
                    case 0:
                        saveQuality = 100;
                        break;
                    case 1:
                        saveQuality = 60;
                        break;
                    case 2:
                        saveQuality = 30;
                        break;
                }
                saveIntPref("save_image_quality", saveQuality);
            }
        });
        formatAdapter = new TextTabAdapter(this, formatItems, styleType);
        formatRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        formatRecycler.setAdapter(formatAdapter);
        formatAdapter.setListener(new TextTabAdapter.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                settingsChanged = true;
                ignoreChange = false;
                // The label is the stored value, so in the transparent list the PNG tab saves
                // "PNG" even though it sits at position 0.
                saveFormat = formatItems.get(position).getLabel();
                saveStringPref("save_image_format", saveFormat);
            }
        });

        sizeAdapter = new TextTabAdapter(this, sizeItems, styleType);
        sizeRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        sizeRecycler.setAdapter(sizeAdapter);
        sizeAdapter.setListener(new TextTabAdapter.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                settingsChanged = true;
                ignoreChange = false;
                // singleEditor picks the preference key, so single-editor and regular sizes are
                // stored apart. savePreferences, by contrast, writes save_image_size in both
                // cases.
                saveSize = sizeItems.get(position).getValue();
                if(singleEditor){
                    saveIntPref("save_single_image_size", saveSize);
                }else{
                    saveIntPref("save_image_size", saveSize);
                }
            }
        });

        styleAdapter = new TextTabAdapter(this, styleItems, styleType);
        styleRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        styleRecycler.setAdapter(styleAdapter);
        styleAdapter.setListener(new TextTabAdapter.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // styleType changes right away, before the user confirms. A cancel restores both
                // the selected tab and styleType.
                switch (position) {
                    case 0:
                        styleType = "DEFAULT";
                        break;
                    case 1:
                        styleType = "WHITE";
                        break;
                }
                if (isFinishing() || isDestroyed()) return;
                confirmStyle(position);
            }
        });

        // With no incoming path it falls back to a Camera folder under the public DCIM directory,
        // for example ".../DCIM/Camera".
        if (TextUtils.isEmpty(savePath)) {
            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
        }
        pathText.setText(savePath);
        // This must run after all adapters exist, because it calls setSelectedPosition on the
        // quality, format and size adapters.
        selectCurrentValues();
        setupInsetsListener();
        // Passing false means the colors change only when styleType is not DEFAULT.
        applyColors(false);
    }

    /**
     * Looks up every view by id and makes this activity the click listener for the back, storage
     * and save buttons. setupViews and applyColors rely on these fields being set.
     */
    private void bindViews() {
        qualityRecycler = findViewById(EditorIds.setting_quality_list);
        formatRecycler = findViewById(EditorIds.setting_format_list);
        sizeRecycler = findViewById(EditorIds.setting_size_list);
        storageButton = findViewById(EditorIds.setting_storage_button);
        pathText = findViewById(EditorIds.setting_path_text);
        backButton = findViewById(EditorIds.setting_back);
        titleText = findViewById(EditorIds.setting_title);
        saveButton = findViewById(EditorIds.setting_save);
        toolbar = findViewById(EditorIds.setting_toolbar);
        bottomBar = findViewById(EditorIds.setting_bottom_bar);
        qualityTitle = findViewById(EditorIds.setting_quality_title);
        formatTitle = findViewById(EditorIds.setting_format_title);
        sizeTitle = findViewById(EditorIds.setting_size_title);
        storageTitle = findViewById(EditorIds.setting_storage_title);
        styleTitle = findViewById(EditorIds.setting_style_title);
        styleRecycler = findViewById(EditorIds.setting_style_list);
        storageLayout = findViewById(EditorIds.setting_storage_layout);
        saveButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        storageButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Treats the bottom inset as a navigation bar only when it equals the height EditorUtils
     * reports; for example, a 0 inset with a nonzero bar height counts as no bar. That result is
     * passed to a storage dialog that is showing, so it can adjust its list margin, and the insets
     * are returned unchanged.
     */
    private WindowInsets handleInsets(View rootView, WindowInsets insets) {
        if (insets != null) {
            boolean hasNav = insets.getSystemWindowInsetBottom() == EditorUtils.getNavigationBarHeight(this);
            if (bottomDialog != null && bottomDialog.isShowing()) {
                bottomDialog.setListMargin(hasNav);
            }
        }
        return insets;
    }

    /**
     * Writes the path, format, quality and size together under the keys the tab handlers use.
     * apply() commits the write in the background without blocking the caller.
     */
    private void savePreferences() {
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) return;
        editor.putString("save_path", savePath);
        editor.putString("save_image_format", saveFormat);
        editor.putInt("save_image_quality", saveQuality);
        editor.putInt("save_image_size", saveSize);
        editor.apply();
    }

    /**
     * Returns without writing while prefs is null, so calls made before setupViews sets it are
     * dropped.
     */
    private void saveIntPref(String key, int value) {
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) return;
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Works like saveIntPref, but for string values.
     */
    private void saveStringPref(String key, String value) {
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) return;
        editor.putString(key, value);
        editor.apply();
    }

    private void setupInsetsListener() {
        // Registers only on API levels above KITKAT_WATCH (20), and routes each inset change
        // through onWindowInsets.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(this::onWindowInsets);
        }
    }

    /**
     * Highlights the tab that matches each current value. A value with no matching tab, such as
     * quality 80 or size 1500, leads to no setSelectedPosition call for that list.
     */
    private void selectCurrentValues() {
        switch (saveQuality) {
            case 100:
                qualityAdapter.setSelectedPosition(0);
                break;
            case 60:
                qualityAdapter.setSelectedPosition(1);
                break;
            case 30:
                qualityAdapter.setSelectedPosition(2);
                break;
        }
        switch (saveFormat) {
            case "JPEG":
                formatAdapter.setSelectedPosition(0);
                break;
            case "PNG":
                formatAdapter.setSelectedPosition(transparentBackground ? 0 : 1);
                break;
            case "WEBP":
                formatAdapter.setSelectedPosition(2);
                break;
        }
        // Takes the first entry equal to saveSize. For example, 1080 is index 3 in sizeValues and
        // index 5 in singleSizeValues.
        if (singleEditor) {
            for (int i = 0; i < singleSizeValues.length; i++) {
                if (saveSize == singleSizeValues[i]) {
                    sizeAdapter.setSelectedPosition(i);
                    break;
                }
            }
        } else {
            for (int i = 0; i < sizeValues.length; i++) {
                if (saveSize == sizeValues[i]) {
                    sizeAdapter.setSelectedPosition(i);
                    break;
                }
            }
        }

    }

    /**
     * When styleType is not DEFAULT, or the caller forces it, this repaints the bars, lists and
     * text in the stored style colors and selects style tab 1 to match. With DEFAULT and false it
     * changes nothing.
     */
    private void applyColors(boolean selectWhiteStyle) {
        if (!"DEFAULT".equals(styleType) || selectWhiteStyle) {
            EditorUtils.setFullScreenUi(this, true);
            toolbar.setBackgroundColor(backgroundColor);
            bottomBar.setBackgroundColor(backgroundColor);
            formatRecycler.setBackgroundColor(backgroundColor);
            qualityRecycler.setBackgroundColor(backgroundColor);
            sizeRecycler.setBackgroundColor(backgroundColor);
            styleRecycler.setBackgroundColor(backgroundColor);
            backButton.setColorFilter(textColor);
            titleText.setTextColor(textColor);
            qualityTitle.setTextColor(textColor);
            formatTitle.setTextColor(textColor);
            sizeTitle.setTextColor(textColor);
            storageTitle.setTextColor(textColor);
            pathText.setTextColor(textColor);
            storageButton.setColorFilter(textColor);
            styleTitle.setTextColor(textColor);
            styleAdapter.setSelectedPosition(1);
        }
    }

    /**
     * Asks the user to confirm a style switch. Confirm stores position as the new styleIndex, sets
     * the style in EditorConfig and saves it under key_editor_style. Cancel puts the tab and
     * styleType back to the last confirmed style, and both paths do nothing once the activity is
     * finishing or destroyed.
     */
    private void confirmStyle(int position) {
        MessageDialog dialog = new MessageDialog(this,
                -1,
                -0x1000000,
                getString(EditorStrings.style_dialog_title),
                getString(EditorStrings.style_dialog_message),
                false,
                false,
                "",
                -1,
                true);

        dialog.setActionListener(new MessageDialog.ActionListener() {
            @Override
            public void onConfirm() {
                if (isFinishing() || isDestroyed()) return;
                settingsChanged = true;
                ignoreChange = false;
                styleIndex = position;
                EditorConfig.setStyle(styleType);
                saveStringPref("key_editor_style", styleType);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                if (isFinishing() || isDestroyed()) return;
                styleAdapter.setSelectedPosition(styleIndex);
                styleType = styleIndex == 1 ? "WHITE" : "DEFAULT";
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Public so it can serve as the method reference in setupInsetsListener. It returns the same
     * insets it was given.
     */
    public WindowInsets onWindowInsets(View v, WindowInsets insets) {
        handleInsets(v, insets);
        return insets;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 33 is the request code onClick uses to start StorageActivity, so only that result is
            // read here, and the chosen folder arrives in the storagePath extra.
            if (requestCode == 33) {
                String path = data.getStringExtra("storagePath");
                if (path != null) {
                    settingsChanged = true;
                    savePath = path;
                    pathText.setText(savePath);
                    // The new path is written to the preferences at once and is also returned
                    // later by onBackPressed.
                    saveStringPref("save_path", savePath);
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Always sets RESULT_OK with every current value, even when nothing changed, and isChange
        // tells the caller whether anything was edited. setResult runs before super.onBackPressed
        // finishes the activity, so the result is in place when it closes.
        Intent intent = new Intent();
        intent.putExtra("isChange", settingsChanged);
        intent.putExtra("save_path", savePath);
        intent.putExtra("save_image_format", saveFormat);
        intent.putExtra("save_image_quality", saveQuality);
        intent.putExtra("save_image_size", saveSize);
        intent.putExtra("key_style_type", styleType);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == EditorIds.setting_back) {
            onBackPressed();
        } else if (id == EditorIds.setting_storage_button) {
            // Passes the style and the follow-system flag so the storage screen gets the same
            // style settings as this one.
            Intent intent = new Intent(this, StorageActivity.class);
            intent.putExtra("key_style_type", styleType);
            intent.putExtra("key_follow_system", followSystem);
            startActivityForResult(intent, 33);
        } else if (id == EditorIds.setting_save) {
            // Saves all four values in one write and confirms with a short toast shown on the
            // application context.
            savePreferences();
            Toast.makeText(getApplication(), getResources().getString(EditorStrings.settings_saved), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditorUtils.setSystemBarColor(this, ColorRes.editor_status_bar);
        setContentView(EditorLayouts.activity_editor_setting);
        readIntent();
        bindViews();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a storage dialog that is still showing, so it is not left attached to a
        // destroyed window.
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
        }
    }
}
