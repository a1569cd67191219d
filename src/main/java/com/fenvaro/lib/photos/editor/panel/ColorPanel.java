/*
 * Provides a text-style editing panel as a fragment: a font list, a four-tab colour area and a
 * spacing/alignment area, switched by three radio buttons. Each user change is stored in the
 * fragment's fields and sent straight to the TextStyleCallback taken from the host activity in
 * onCreate. setTextStyle loads a whole TextStyle back into the fields and controls, and
 * buildTextStyle/fillTextStyle turn the fields into a new TextStyle. In the colour area one
 * palette, one main slider and one colour popup serve four targets; the mode field, set by
 * applyMode on tab selection, decides which field each of them reads and writes. Set-up follows
 * the fragment lifecycle: onAttach creates lists and the palette adapter, onCreate picks theme
 * colours, and onViewCreated finds views, builds tabs, configures and tints controls, then loads
 * fonts in the background.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDimens;
import com.fenvaro.lib.photos.editor.EditorDrawables;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.adapter.ColorPickerAdapter;
import com.fenvaro.lib.photos.editor.adapter.FontAdapter;
import com.fenvaro.lib.photos.editor.adapter.StyleIndexAdapter;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.TextStyleCallback;
import com.fenvaro.lib.photos.editor.model.HsvColor;
import com.fenvaro.lib.photos.editor.model.TextStyle;
import com.fenvaro.lib.photos.editor.widget.TextProgressView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself handles clicks, seek bars, tabs, palette, font, style-index and
 * TextProgressView events. Each handler tells its sources apart by view identity or view id, so a
 * new control needs its own branch in the matching handler.
 */
public class ColorPanel extends Fragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        TabLayout.OnTabSelectedListener,
        ColorPickerAdapter.OnColorSelectedListener,
        FontAdapter.OnFontSelectedListener,
        StyleIndexAdapter.OnIndexSelectedListener, TextProgressView.OnSeekBarProgressChangeListener {
    /**
     * These values are also tab indices: buildTabs gives tab i the index i, so the order of
     * tabIconResIds must match them. applyMode maps them to targets as follows: MODE_COLOR edits
     * text colour and alpha, MODE_LINE_SPACING edits background colour and strokeWidth,
     * MODE_SHADOW edits shadow colour and lineSpacing, and MODE_STYLE edits stroke colour and
     * maxWidth.
     */
    private static final int MODE_COLOR = 0;
    private static final int MODE_LINE_SPACING = 1;
    private static final int MODE_SHADOW = 2;
    private static final int MODE_STYLE = 3;
    private EditorCallback editorCallback;
    private TextStyleCallback textStyleCallback;
    private AppCompatImageButton textResetButton, textClearButton, boldButton;
    private LinearLayout toolbarLayout;
    private LinearLayout panelLayout;
    private AppCompatRadioButton fontRadio, colorRadio, spacingAddRadio, applyButton;
    private RecyclerView fontList;
    private LinearLayout colorPanel;
    private TabLayout colorTabs;
    private RecyclerView colorList;
    private TextView lineSpacingTitle;
    private LinearLayout lineSpacingPanel;
    private SeekBar shadowRadiusSeek;
    private SeekBar shadowOffsetSeek;
    private TextView shadowRadiusValue, shadowOffsetValue;
    private TextView titleLabel;
    private SeekBar mainSeek;
    private TextView mainValue;
    private AppCompatImageView resetValueButton;
    private RecyclerView styleList;
    private TextProgressView shadowRadiusProgress;
    private LinearLayout sliderRow;
    private TextProgressView shadowOffsetProgress;
    private SeekBar spacingMultiplierSeek;
    private TextView spacingMultiplierValue;
    private SeekBar letterSpacingSeek;
    private TextView letterSpacingValue;
    private SeekBar spacingAddSeek;
    private TextView spacingAddValue;
    private AppCompatImageButton alignLeftButton, alignCenterButton, alignRightButton, spacingSingleButton, spacingDoubleButton;
    private LinearLayout spacingAddPanel;
    private TextView alignTitle, letterSpacingTitle;
    private AppCompatImageView colorPickEmptyView, colorPickSetView;
    private AppCompatTextView colorPickLabelView;
    /**
     * Holds the three switchable panes, added in onViewCreated in this order: font list, colour
     * panel, spacing-add panel. highlightTab shows exactly one of them by matching view id.
     */
    private List<View> panelViews;
    /**
     * One entry per colour tab, in creation order, linking the tab's custom view to its mode index
     * and indicator view.
     */
    private List<TabItem> tabItems;
    private ColorPickerAdapter colorAdapter;
    private FontAdapter fontAdapter;
    /**
     * Set in onViewCreated and read by loadFonts on the background thread; while it is null,
     * loadFonts returns a list holding only "default".
     */
    private AssetManager assets;
    private int shadowRadius = 0;
    private int shadowOffset = 0;
    private int alpha = 255;//透明度0~255
    private int strokeWidth = 0;
    /**
     * Edited by the main slider in MODE_STYLE, where the slider's maximum is 255.
     */
    private int maxWidth = 150;
    private int lineSpacing = 0;
    private int textColor = Color.WHITE;
    private int backgroundColor = Color.TRANSPARENT;
    private int strokeColor = 0xFF12EFFF;
    private int shadowColor = Color.WHITE;
    private int maxLines = 1;//1~2
    /**
     * Main-slider maximum in MODE_LINE_SPACING and MODE_SHADOW.
     */
    private int maxSeek = 25;
    /**
     * Starting at the base value means the applied spacing is 50 − 50 = 0; setTextStyle maps an
     * offset s back to progress 50 + s.
     */
    private int spacingAddProgress = 50;
    // the seek bar is centred on this value, so the applied spacing is progress minus base
    private int spacingAddBase = 50;
    /**
     * Defaults to 0, which is MODE_COLOR, matching the first tab that buildTabs marks as selected.
     */
    private int mode;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private String fontFamily = "default";
    /**
     * Set in setupViews in every branch, so it is non-null once the view exists; selectAlignButton
     * relies on that.
     */
    private AppCompatImageButton selectedAlignButton;
    /**
     * Read only by setupViews; it stays "center" here, so the centre button starts selected.
     */
    private String alignmentName = "center";
    private int spacingMultiplier = 0;
    private int letterSpacing = 0;
    private StyleIndexAdapter styleAdapter;
    /**
     * The array length fixes the number of colour tabs (four) and the array order fixes each tab's
     * mode index.
     */
    private int[] tabIconResIds = new int[]{EditorDrawables.tabColor, EditorDrawables.tabLineSpacing, EditorDrawables.tabShadow, EditorDrawables.tabStyle};
    /**
     * Filled in onAttach with the drawable resource ids from paletteResIds, not colour values, and
     * handed to StyleIndexAdapter.
     */
    private List<Integer> paletteColors = new ArrayList<>();
    private int[] paletteResIds = new int[]{EditorDrawables.palette0, EditorDrawables.palette1, EditorDrawables.palette2, EditorDrawables.palette3, EditorDrawables.palette4};
    /**
     * One-based highlight style index; 0 means none, which maps to adapter index −1.
     */
    private int padding = 0;
    /**
     * Stays DEFAULT unless the host reports another mode; any non-DEFAULT value turns on the
     * manual tinting in buildTabs, applyTheme, tintButton, tintRadio and the tab listeners.
     */
    private EditorCallback.ColorMode colorMode = EditorCallback.ColorMode.DEFAULT;
    /**
     * onCreate replaces this and panelBackground only in WHITE mode; other non-default modes keep
     * black on white.
     */
    private int foregroundColor = Color.BLACK;
    private int panelBackground = Color.WHITE;
    private List<String> fontPaths = new ArrayList<>();
    /**
     * Each flag is true when that target's current colour came from the popup rather than the
     * palette. applyMode then shows the picked state and clears the palette highlight; a palette
     * pick resets the flag.
     */
    private boolean textChanged = false, backgroundChanged = false, strokeChanged = false, shadowChanged = false;
    /**
     * Last popup result per target. colorFor passes it back so the popup reopens at that colour;
     * it is null until the popup has been used for that target.
     */
    private HsvColor textHsv, backgroundHsv, strokeHsv, shadowHsv;

    /**
     * Moves the selected state from the recorded align button to the given one. It does nothing
     * when the given button is already recorded, and it acts only once a button is recorded.
     */
    private void selectAlignButton(AppCompatImageButton appCompatImageButton) {
        if (selectedAlignButton == appCompatImageButton) return;
        if (selectedAlignButton != null) {
            selectedAlignButton.setSelected(false);
            appCompatImageButton.setSelected(true);
            selectedAlignButton = appCompatImageButton;
        }
    }

    /**
     * Points the shared colour controls at one target. It selects that target's colour in the
     * palette, sets the main slider's range and value, sets the title and shows the mode-specific
     * extras. Example: the shadow tab (index 2) sets the maximum to maxSeek, 25, shows lineSpacing
     * and reveals the line-spacing panel.
     */
    private void applyMode(int mod) {
        mode = mod;
        if (mode == MODE_COLOR) {
            // A colour of 0 (fully transparent) leaves the palette selection as it was.
            if (textColor != 0) colorAdapter.setSelectedColor(textColor);
            mainSeek.setMax(255);
            mainSeek.setProgress(alpha);
            mainValue.setText(alpha + "");
            titleLabel.setText(EditorStrings.colorTitle);
            lineSpacingPanel.setVisibility(View.GONE);
            lineSpacingTitle.setVisibility(View.GONE);
            resetValueButton.setVisibility(View.GONE);
            styleList.setVisibility(View.GONE);
            // When the colour came from the popup, index −1 removes the palette highlight so that
            // no swatch looks chosen.
            showColorPickState(textChanged);
            if (textChanged) colorAdapter.setSelectedIndex(-1);
        } else if (mode == MODE_LINE_SPACING) {
            // Transparent leaves the palette alone; white selects index 0 directly instead of
            // being looked up by colour.
            if (backgroundColor != 0) {
                if (backgroundColor == Color.WHITE)
                    colorAdapter.setSelectedIndex(0);
                else
                    colorAdapter.setSelectedColor(backgroundColor);
            }
            mainSeek.setMax(maxSeek);
            mainSeek.setProgress(strokeWidth);
            mainValue.setText(strokeWidth + "");
            titleLabel.setText(EditorStrings.backgroundTitle);
            lineSpacingPanel.setVisibility(View.GONE);
            lineSpacingTitle.setVisibility(View.GONE);
            styleList.setVisibility(View.GONE);
            resetValueButton.setVisibility(View.VISIBLE);
            showColorPickState(backgroundChanged);
            if (backgroundChanged) colorAdapter.setSelectedIndex(-1);
        } else if (mode == MODE_STYLE) {
            // Unlike the other modes, the stroke colour is selected even when it is 0.
            colorAdapter.setSelectedColor(strokeColor);
            mainSeek.setMax(255);
            mainSeek.setProgress(maxWidth);
            mainValue.setText(maxWidth + "");
            titleLabel.setText(EditorStrings.colorTitle);
            lineSpacingPanel.setVisibility(View.GONE);
            lineSpacingTitle.setVisibility(View.GONE);
            resetValueButton.setVisibility(View.VISIBLE);
            // The style list is visible only in this mode.
            styleList.setVisibility(View.VISIBLE);
            showColorPickState(strokeChanged);
            if (strokeChanged) colorAdapter.setSelectedIndex(-1);
        } else if (mode == MODE_SHADOW) {
            if (shadowColor != 0) colorAdapter.setSelectedColor(shadowColor);
            titleLabel.setText(EditorStrings.shadowTitle);
            mainSeek.setMax(maxSeek);
            mainSeek.setProgress(lineSpacing);
            mainValue.setText(lineSpacing + "");
            // The line-spacing panel and its title are visible only in shadow mode.
            lineSpacingPanel.setVisibility(View.VISIBLE);
            lineSpacingTitle.setVisibility(View.VISIBLE);
            resetValueButton.setVisibility(View.VISIBLE);
            styleList.setVisibility(View.GONE);
            showColorPickState(shadowChanged);
            if (shadowChanged) colorAdapter.setSelectedIndex(-1);
        }
    }

    /**
     * Compares ids, so every pane in panelViews needs a distinct id; a null view leaves visibility
     * unchanged.
     */
    private void highlightTab(View view) {
        if (view == null) return;
        for (View v : panelViews) {
            if (v.getId() == view.getId())
                v.setVisibility(View.VISIBLE);
            else
                v.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each indicator's space, so the tabs do not shift when the
     * selection moves.
     */
    private void showTabItem(int tabMode) {
        for (TabItem item : tabItems) {
            if (item.index == tabMode)
                item.indicator.setVisibility(View.VISIBLE);
            else
                item.indicator.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Supplies the popup's starting colour for a mode; it returns null if the popup has not yet
     * set that target, or if the mode is unknown.
     */
    private HsvColor colorFor(int mode) {
        switch (mode) {
            case MODE_COLOR:
                return textHsv;
            case MODE_LINE_SPACING:
                return backgroundHsv;
            case MODE_SHADOW:
                return shadowHsv;
            case MODE_STYLE:
                return strokeHsv;
        }
        return null;
    }

    /**
     * Needs the views from onViewCreated and both adapters. It also creates styleAdapter, which
     * setTextStyle and the style reset use, so those must only run after onViewCreated.
     */
    private void setupViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        colorList.setAdapter(colorAdapter);
        colorList.setNestedScrollingEnabled(false);
        // The palette starts with the second swatch (index 1) highlighted.
        colorAdapter.setSelectedIndex(1);

        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        fontList.setLayoutManager(layoutManager);
        fontList.setAdapter(fontAdapter);

        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        styleList.setLayoutManager(layoutManager);
        styleAdapter = new StyleIndexAdapter(getActivity(), paletteColors);
        styleAdapter.setThemeColors(colorMode, foregroundColor);
        styleList.setAdapter(styleAdapter);
        styleAdapter.setOnIndexSelectedListener(this);

        // The plain shadow seek bars run 0–20; their handler displays progress − 10.
        shadowRadiusSeek.setMax(20);
        shadowRadiusSeek.setProgress(shadowRadius);
        shadowRadiusValue.setText(shadowRadius + "");
        shadowOffsetSeek.setMax(20);
        shadowOffsetSeek.setProgress(shadowOffset);
        shadowOffsetValue.setText(shadowOffset + "");
        // The main slider starts full at 255, which matches the default alpha of 255 in
        // MODE_COLOR.
        mainSeek.setMax(255);
        mainSeek.setProgress(mainSeek.getMax());
        // The default progress of 50 minus base 50 shows "0".
        spacingAddSeek.setProgress(spacingAddProgress);
        spacingAddValue.setText((spacingAddProgress - spacingAddBase) + "");
        if (alignmentName.equals("center")) {
            alignCenterButton.setSelected(true);
            selectedAlignButton = alignCenterButton;
        } else if (alignmentName.equals("left")) {
            alignLeftButton.setSelected(true);
            selectedAlignButton = alignLeftButton;
        } else {
            alignRightButton.setSelected(true);
            selectedAlignButton = alignRightButton;
        }
        spacingDoubleButton.setSelected(false);
        spacingSingleButton.setSelected(true);
        // The TextProgressView shadow controls run 0–10, separate from the 0–20 seek bars above.
        shadowRadiusProgress.setMax(10);
        shadowRadiusProgress.setProgress(shadowRadius);
        shadowOffsetProgress.setMax(10);
        shadowOffsetProgress.setProgress(shadowOffset);
        // Below Lollipop the slider row is hidden entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            sliderRow.setVisibility(View.GONE);
        fontAdapter.setStyle(colorMode, foregroundColor, panelBackground);
    }

    /**
     * Creates one tab per icon, inflating a custom view without a parent. In themed modes the
     * drawable is tinted with foregroundColor using SRC_ATOP; in DEFAULT mode the resource is set
     * as the icon's background untinted. Each TabItem keeps index i, so onTabSelected can map the
     * view back to a mode.
     */
    private void buildTabs() {
        for (int i = 0; i < tabIconResIds.length; i++) {
            TabLayout.Tab tab = colorTabs.newTab();
            View tabLayout = LayoutInflater.from(getContext()).inflate(EditorLayouts.tabItemLayout, null);
            ImageView iconView = tabLayout.findViewById(EditorIds.tabIcon);
            if (colorMode != EditorCallback.ColorMode.DEFAULT) {
                Drawable drawable = getResources().getDrawable(tabIconResIds[i]);
                if (drawable != null) {
                    drawable.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
                    iconView.setImageDrawable(drawable);
                }
            } else {
                iconView.setBackgroundResource(tabIconResIds[i]);
            }
            // Only the first icon starts in the selected state, matching mode 0.
            if (i == 0) iconView.setSelected(true);
            View indicator = tabLayout.findViewById(EditorIds.tabIndicator);
            TabItem tabItem = new TabItem(i, tabLayout, iconView, indicator);
            tabItems.add(tabItem);
            tab.setCustomView(tabLayout);
            colorTabs.addTab(tab);
        }
    }

    /**
     * Copies every field into the given style. spacingAdd goes back from slider progress to a
     * signed offset: progress 70 gives 70 − 50 = 20. buildTextStyle repeats the same assignments,
     * so a new field must be added to both.
     */
    private void fillTextStyle(TextStyle textStyle) {
        textStyle.setFontFamily(fontFamily);
        textStyle.setShadowRadius(shadowRadius);
        textStyle.setShadowOffsetY(shadowOffset);
        textStyle.setAlpha(alpha);
        textStyle.setStrokeWidth(strokeWidth);
        textStyle.setMaxWidth(maxWidth);
        textStyle.setLineSpacing(lineSpacing);
        textStyle.setTextColor(textColor);
        textStyle.setBackgroundColor(backgroundColor);
        textStyle.setStrokeColor(strokeColor);
        textStyle.setShadowColor(shadowColor);
        textStyle.setMaxLines(maxLines);
        textStyle.setAlignment(alignment);
        textStyle.setLetterSpacing(letterSpacing);
        textStyle.setSpacingMultiplier(spacingMultiplier);
        textStyle.setSpacingAdd(spacingAddProgress - spacingAddBase);
        textStyle.setPadding(padding);
    }

    /**
     * Accent colour for the selected button and foregroundColor for the others; in DEFAULT mode
     * the button keeps its own drawable colours.
     */
    private void tintButton(AppCompatImageButton button, boolean selected) {
        if (colorMode != EditorCallback.ColorMode.DEFAULT) {
            if (selected)
                button.setColorFilter(getResources().getColor(ColorRes.accent), PorterDuff.Mode.SRC_ATOP);
            else
                button.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Works on the top compound drawable (index 1). selected takes priority and gives the accent
     * colour; checked without selected clears the filter back to the drawable's own colours;
     * otherwise the drawable gets foregroundColor. Nothing changes in DEFAULT mode.
     */
    private void tintRadio(AppCompatRadioButton radioButton, boolean selected, boolean checked) {
        if (colorMode != EditorCallback.ColorMode.DEFAULT) {
            Drawable drawable = radioButton.getCompoundDrawables()[1];
            if (selected)
                drawable.setColorFilter(getResources().getColor(ColorRes.accent), PorterDuff.Mode.SRC_ATOP);
            else if (checked)
                drawable.clearColorFilter();
            else
                drawable.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Tints the top drawable whatever the colour mode, so callers check the mode first; applyTheme
     * calls it only inside its non-default branch.
     */
    private void resetRadioTint(AppCompatRadioButton radioButton) {
        Drawable drawable = radioButton.getCompoundDrawables()[1];
        if (drawable != null)
            drawable.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Tints both thumb and track with SRC_ATOP; a bar that lacks either drawable is skipped for
     * that part.
     */
    private void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) thumb.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        Drawable progress = seekBar.getProgressDrawable();
        if (progress != null) progress.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Has no effect in the default colour mode. It relies on the colours chosen in onCreate and the
     * views found in onViewCreated, so it must run after both.
     */
    private void applyTheme() {
        if (colorMode != EditorCallback.ColorMode.DEFAULT) {
            toolbarLayout.setBackgroundColor(panelBackground);
            textResetButton.setColorFilter(foregroundColor);
            textClearButton.setColorFilter(foregroundColor);
            boldButton.setColorFilter(foregroundColor);
            // The three radios get the foreground tint first. The next two calls then mark the
            // font radio with the accent colour and restore the colour radio's own colours,
            // matching the onClick state for the font pane.
            resetRadioTint(fontRadio);
            resetRadioTint(spacingAddRadio);
            resetRadioTint(applyButton);
            tintRadio(fontRadio, true, false);
            tintRadio(colorRadio, false, true);
            resetValueButton.setColorFilter(foregroundColor);
            lineSpacingTitle.setTextColor(foregroundColor);
            shadowRadiusValue.setTextColor(foregroundColor);
            shadowOffsetValue.setTextColor(foregroundColor);
            tintProgress(shadowRadiusProgress);
            tintProgress(shadowOffsetProgress);
            titleLabel.setTextColor(foregroundColor);
            mainValue.setTextColor(foregroundColor);
            tintSeekBar(mainSeek);
            spacingSingleButton.setColorFilter(foregroundColor);
            alignTitle.setTextColor(foregroundColor);
            alignCenterButton.setColorFilter(foregroundColor);
            alignLeftButton.setColorFilter(foregroundColor);
            alignRightButton.setColorFilter(foregroundColor);
            tintSeekBar(spacingMultiplierSeek);
            tintSeekBar(letterSpacingSeek);
            letterSpacingTitle.setTextColor(foregroundColor);
            spacingMultiplierValue.setTextColor(foregroundColor);
            letterSpacingValue.setTextColor(foregroundColor);
            // The centre button gets the accent colour because alignment starts centred.
            tintButton(alignCenterButton, true);
        }
    }

    /**
     * Accent colour for the filled part and the thumb, foregroundColor for the track.
     */
    private void tintProgress(TextProgressView progressView) {
        progressView.setProgressColor(getResources().getColor(ColorRes.accent));
        progressView.setBgColor(foregroundColor);
        progressView.setThumbColor(getResources().getColor(ColorRes.accent));
    }

    /**
     * Picked shows the set indicator and its label and hides the empty one. The empty view and the
     * label both open the popup in onClick.
     */
    private void showColorPickState(boolean picked) {
        if (picked) {
            colorPickEmptyView.setVisibility(View.GONE);
            colorPickSetView.setVisibility(View.VISIBLE);
            colorPickLabelView.setVisibility(View.VISIBLE);
        } else {
            colorPickEmptyView.setVisibility(View.VISIBLE);
            colorPickSetView.setVisibility(View.GONE);
            colorPickLabelView.setVisibility(View.GONE);
        }
    }

    /**
     * Shadow changes from the TextProgressView controls: each stores its own value and sends
     * setShadow with the other component taken from its field. The middle argument is always 0 in
     * this class.
     */
    @Override
    public void onProgressChanged(TextProgressView textProgressView, int progress) {
        if (textProgressView == shadowRadiusProgress) {
            shadowRadius = progress;
            if (textStyleCallback != null) textStyleCallback.setShadow(shadowOffset, 0, progress);
            shadowRadiusValue.setText(progress + "");
        } else if (textProgressView == shadowOffsetProgress) {
            shadowOffset = progress;
            if (textStyleCallback != null) textStyleCallback.setShadow(progress, 0, shadowRadius);
            shadowOffsetValue.setText(progress + "");
        }
    }

    /**
     * Returns a new snapshot on each call, for code outside the panel; its assignments mirror
     * fillTextStyle.
     */
    public TextStyle buildTextStyle() {
        TextStyle textStyle = new TextStyle();
        textStyle.setFontFamily(fontFamily);
        textStyle.setShadowRadius(shadowRadius);
        textStyle.setShadowOffsetY(shadowOffset);
        textStyle.setAlpha(alpha);
        textStyle.setStrokeWidth(strokeWidth);
        textStyle.setMaxWidth(maxWidth);
        textStyle.setLineSpacing(lineSpacing);
        textStyle.setTextColor(textColor);
        textStyle.setBackgroundColor(backgroundColor);
        textStyle.setStrokeColor(strokeColor);
        textStyle.setShadowColor(shadowColor);
        textStyle.setMaxLines(maxLines);
        textStyle.setAlignment(alignment);
        textStyle.setLetterSpacing(letterSpacing);
        textStyle.setSpacingMultiplier(spacingMultiplier);
        textStyle.setSpacingAdd(spacingAddProgress - spacingAddBase);
        textStyle.setPadding(padding);
        return textStyle;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Runs on the FontListTask worker thread. It reads editor_font/font.json from assets and
     * returns a list starting with "default", followed by the values of keys font1 to fontN, where
     * N is the number of JSON entries; absent keys are skipped. Example: keys font1, font2 and
     * other give N = 3, and font3 is absent, so the result is ["default", font1's value, font2's
     * value]. An IOException returns null. The same list object is cleared and reused on every
     * call.
     */
    public List<String> loadFonts() {
        fontPaths.clear();
        fontPaths.add("default");
        if (assets != null) {
            String jsonFile = "editor_font" + File.separatorChar + "font.json";
            // try-with-resources closes the asset stream on both success and failure.
            try (InputStream in = assets.open(jsonFile)) {
                String json = org.apache.commons.io.IOUtils.toString(in, "UTF-8");
                com.alibaba.fastjson.JSONObject jsonArray = com.alibaba.fastjson.JSON.parseObject(json);
                if (jsonArray != null) {
                    // The loop counts from 1 because the keys are numbered from font1.
                    for (int i = 1; i < jsonArray.size() + 1; i++) {
                        String fontPath = jsonArray.getString("font" + i);
                        if (fontPath != null)
                            fontPaths.add(fontPath);
                    }
                }
            } catch (IOException ex) {
                return null;
            }
        }
        return fontPaths;
    }

    @Override
    public void onStartTrackingTouch(TextProgressView textProgressView, int progress) {

    }

    /**
     * Creates the lists and the palette adapter before onViewCreated fills and uses them.
     * paletteColors is cleared first, so attaching again does not duplicate entries.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tabItems = new ArrayList<>();
        panelViews = new ArrayList<>();
        colorAdapter = new ColorPickerAdapter(context);
        colorAdapter.setOnColorSelectedListener(this);
        getResources().getDimensionPixelSize(EditorDimens.paletteSpacing);
        paletteColors.clear();
        for (int i = 0; i < paletteResIds.length; i++) {
            paletteColors.add(paletteResIds[i]);
        }
    }

    /**
     * The host activity must implement EditorCallback. Otherwise textStyleCallback stays null and
     * most handlers neither store nor send changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            editorCallback = (EditorCallback) activity;
            textStyleCallback = editorCallback.getTextStyle();
        }
        if (editorCallback != null)
            colorMode = editorCallback.getColorMode();
        // Only WHITE mode swaps in the light theme colours; the DEFAULT check elsewhere decides
        // whether tinting happens at all.
        if (colorMode == EditorCallback.ColorMode.WHITE) {
            foregroundColor = getResources().getColor(ColorRes.lightForeground);
            panelBackground = getResources().getColor(ColorRes.lightBackground);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(EditorLayouts.colorPanelLayout, container, false);
    }

    /**
     * Loads a style into the fields and the controls, so the view must already exist. Float
     * getters are truncated by the int casts, so a shadow radius of 3.7 becomes 3. spacingAdd is
     * turned back into progress: an offset of −20 gives 50 − 20 = 30.
     */
    public void setTextStyle(TextStyle textStyle) {
        fontFamily = textStyle.getFontFamily();
        shadowRadius = (int) textStyle.getShadowRadius();
        shadowOffset = (int) textStyle.getShadowOffsetY();
        alpha = textStyle.getAlpha();
        strokeWidth = (int) textStyle.getStrokeWidth();
        maxWidth = textStyle.getMaxWidth();
        lineSpacing = (int) textStyle.getLineSpacing();
        textColor = textStyle.getTextColor();
        backgroundColor = textStyle.getBackgroundColor();
        strokeColor = textStyle.getStrokeColor();
        shadowColor = textStyle.getShadowColor();
        maxLines = textStyle.getMaxLines();
        alignment = textStyle.getAlignment();
        letterSpacing = (int) textStyle.getLetterSpacing();
        spacingMultiplier = (int) textStyle.getSpacingMultiplier();
        spacingAddProgress = spacingAddBase + (int) textStyle.getSpacingAdd();
        padding = textStyle.getPadding();
        // padding 0 (no highlight) becomes adapter index −1, so no style is shown as selected.
        styleAdapter.setSelectedIndex(padding - 1);
        shadowRadiusProgress.setProgress(shadowRadius);
        shadowOffsetProgress.setProgress(shadowOffset);
        shadowRadiusValue.setText(shadowRadius + "");
        shadowOffsetValue.setText(shadowOffset + "");
        spacingMultiplierValue.setText(spacingMultiplier + "");
        letterSpacingValue.setText(letterSpacing + "");
        spacingAddValue.setText(alpha + "");
        // Only the current mode's colour and value reach the palette and main slider; the other
        // targets are shown when applyMode switches tabs.
        if (mode == MODE_COLOR) {
            mainSeek.setProgress(alpha);
            colorAdapter.setSelectedColor(textColor);
            mainValue.setText(alpha + "");
        } else if (mode == MODE_LINE_SPACING) {
            mainSeek.setProgress(strokeWidth);
            colorAdapter.setSelectedColor(backgroundColor);
            mainValue.setText(strokeWidth + "");
        } else if (mode == MODE_STYLE) {
            mainSeek.setProgress(maxWidth);
            colorAdapter.setSelectedColor(strokeColor);
            mainValue.setText(maxWidth + "");
        } else if (mode == MODE_SHADOW) {
            mainSeek.setProgress(lineSpacing);
            colorAdapter.setSelectedColor(shadowColor);
            mainValue.setText(lineSpacing + "");
        }
        // ALIGN_NORMAL maps to the left button, ALIGN_CENTER to the centre button, and any other
        // value to the right button.
        if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            selectAlignButton(alignLeftButton);
            selectedAlignButton = alignLeftButton;
        } else if (alignment == Layout.Alignment.ALIGN_CENTER) {
            selectAlignButton(alignCenterButton);
            selectedAlignButton = alignCenterButton;
        } else {
            selectAlignButton(alignRightButton);
            selectedAlignButton = alignRightButton;
        }
        spacingMultiplierSeek.setProgress(spacingMultiplier);
        letterSpacingSeek.setProgress(letterSpacing);
        spacingAddSeek.setProgress(spacingAddProgress);
        // This line sets the final spacing label, as the signed offset.
        spacingAddValue.setText((spacingAddProgress - spacingAddBase) + "");
        // maxLines 1 selects the single button; any other value selects the double button.
        if (maxLines == 1) {
            spacingDoubleButton.setSelected(false);
            spacingSingleButton.setSelected(true);
        } else {
            spacingDoubleButton.setSelected(true);
            spacingSingleButton.setSelected(false);
        }
    }

    /**
     * Marks the text colour of the layer being edited (the editor passes the selected text's
     * colour); before the view exists only the value is kept.
     */
    public void setSelectedColor(int color) {
        textColor = color;
        if (colorAdapter != null && mode == MODE_COLOR) {
            colorAdapter.setSelectedColor(color);
        }
    }

    /**
     * Shows an opacity (0-255) set from outside the panel, e.g. by the layer's opacity control; the
     * slider shows it only on the colour tab, where it is the opacity.
     */
    public void updateProgress(int value) {
        alpha = value;
        if (mainSeek != null && mode == MODE_COLOR) {
            mainSeek.setProgress(value);
            mainValue.setText(value + "");
        }
    }

    /**
     * Puts the spacing-add slider back at its centre, which shows 0. It does nothing if the slider
     * is already there, and it does not call textStyleCallback.
     */
    public void resetSpacingAdd(int gravity) {
        if (spacingAddProgress != 50) {
            spacingAddProgress = 50;
            spacingAddSeek.setProgress(spacingAddProgress);
            spacingAddValue.setText("" + (spacingAddProgress - spacingAddBase));
        }
    }

    /**
     * The adapter index is 0-based and padding is 1-based, so index 0 sends a highlight of 1. The
     * value is stored only when a callback exists.
     */
    @Override
    public void onIndexSelected(int index) {
        if (textStyleCallback != null) {
            padding = index + 1;
            textStyleCallback.setHighlight(padding);
        }
    }

    /**
     * A palette pick applies to the current mode's target and clears that target's popup flag. The
     * field is updated only when a callback exists.
     */
    @Override
    public void onColorSelected(int color, int paletteColorIndex) {
        if (mode == MODE_COLOR) {
            if (textStyleCallback != null) {
                textChanged = false;
                textColor = color;
                textStyleCallback.setTextColor(color);
            }
        } else if (mode == MODE_LINE_SPACING) {
            if (textStyleCallback != null) {
                backgroundChanged = false;
                backgroundColor = color;
                textStyleCallback.setBackground(color);
            }
        } else if (mode == MODE_STYLE) {
            if (textStyleCallback != null) {
                strokeChanged = false;
                strokeColor = color;
                textStyleCallback.setStrokeColor(color);
            }
        } else if (mode == MODE_SHADOW) {
            if (textStyleCallback != null) {
                shadowChanged = false;
                shadowColor = color;
                textStyleCallback.setShadowColor(color);
            }
        }
        // Returns the colour-pick indicator to its empty state even when no callback exists.
        showColorPickState(false);
    }

    /**
     * Views must be found before buildTabs, setupViews and applyTheme run, and fontAdapter must
     * exist before setupViews attaches it. panelViews receives the font list, colour panel and
     * spacing-add panel, in that order.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbarLayout = view.findViewById(EditorIds.toolbarLayout);
        panelLayout = view.findViewById(EditorIds.panelLayout);

        textResetButton = view.findViewById(EditorIds.textResetButton);
        textResetButton.setOnClickListener(this);
        textClearButton = view.findViewById(EditorIds.textClearButton);
        textClearButton.setOnClickListener(this);
        boldButton = view.findViewById(EditorIds.boldButton);
        boldButton.setOnClickListener(this);
        fontRadio = view.findViewById(EditorIds.fontRadio);
        fontRadio.setOnClickListener(this);
        colorRadio = view.findViewById(EditorIds.colorRadio);
        colorRadio.setOnClickListener(this);
        spacingAddRadio = view.findViewById(EditorIds.spacingAddRadio);
        spacingAddRadio.setOnClickListener(this);
        applyButton = view.findViewById(EditorIds.applyButton);
        applyButton.setOnClickListener(this);
        // Below Lollipop, an empty bitmap drawable replaces each radio's button graphic, so that
        // only its text and compound drawable remain.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fontRadio.setButtonDrawable(new BitmapDrawable((Bitmap) null));
            colorRadio.setButtonDrawable(new BitmapDrawable((Bitmap) null));
            spacingAddRadio.setButtonDrawable(new BitmapDrawable((Bitmap) null));
            applyButton.setButtonDrawable(new BitmapDrawable((Bitmap) null));
        }
        fontList = view.findViewById(EditorIds.fontList);
        panelViews.add(fontList);

        colorPanel = view.findViewById(EditorIds.colorPanel);
        colorTabs = view.findViewById(EditorIds.colorTabs);
        // Registered before buildTabs adds the tabs, so TabLayout's automatic selection of the
        // first added tab also reaches onTabSelected. That call uses mainSeek and the other views
        // found below, all of which exist by the time buildTabs runs.
        colorTabs.addOnTabSelectedListener(this);
        colorList = view.findViewById(EditorIds.colorList);
        lineSpacingTitle = view.findViewById(EditorIds.lineSpacingTitle);
        shadowRadiusSeek = view.findViewById(EditorIds.shadowRadiusSeek);
        shadowRadiusSeek.setOnSeekBarChangeListener(this);
        shadowOffsetSeek = view.findViewById(EditorIds.shadowOffsetSeek);
        shadowOffsetSeek.setOnSeekBarChangeListener(this);
        shadowRadiusValue = view.findViewById(EditorIds.shadowRadiusValue);
        shadowOffsetValue = view.findViewById(EditorIds.shadowOffsetValue);
        titleLabel = view.findViewById(EditorIds.titleLabel);
        mainSeek = view.findViewById(EditorIds.mainSeek);
        mainSeek.setOnSeekBarChangeListener(this);
        mainValue = view.findViewById(EditorIds.mainValue);
        lineSpacingPanel = view.findViewById(EditorIds.lineSpacingPanel);
        LinearLayout spacingRow = view.findViewById(EditorIds.spacingRow);
        resetValueButton = view.findViewById(EditorIds.resetValueButton);
        resetValueButton.setOnClickListener(this);
        styleList = view.findViewById(EditorIds.styleList);
        shadowRadiusProgress = view.findViewById(EditorIds.shadowRadiusProgress);
        shadowRadiusProgress.setSeekBarProgressClickListener(this);
        shadowOffsetProgress = view.findViewById(EditorIds.shadowOffsetProgress);
        shadowOffsetProgress.setSeekBarProgressClickListener(this);
        panelViews.add(colorPanel);
        sliderRow = view.findViewById(EditorIds.sliderRow);
        spacingMultiplierSeek = view.findViewById(EditorIds.spacingMultiplierSeek);
        spacingMultiplierSeek.setOnSeekBarChangeListener(this);
        spacingMultiplierValue = view.findViewById(EditorIds.spacingMultiplierValue);
        letterSpacingSeek = view.findViewById(EditorIds.letterSpacingSeek);
        letterSpacingSeek.setOnSeekBarChangeListener(this);
        letterSpacingValue = view.findViewById(EditorIds.letterSpacingValue);
        spacingAddSeek = view.findViewById(EditorIds.spacingAddSeek);
        spacingAddSeek.setOnSeekBarChangeListener(this);
        spacingAddValue = view.findViewById(EditorIds.spacingAddValue);
        alignLeftButton = view.findViewById(EditorIds.alignLeftButton);
        alignLeftButton.setOnClickListener(this);
        alignCenterButton = view.findViewById(EditorIds.alignCenterButton);
        alignCenterButton.setOnClickListener(this);
        alignRightButton = view.findViewById(EditorIds.alignRightButton);
        alignRightButton.setOnClickListener(this);
        spacingSingleButton = view.findViewById(EditorIds.spacingSingleButton);
        spacingSingleButton.setOnClickListener(this);
        spacingDoubleButton = view.findViewById(EditorIds.spacingDoubleButton);
        spacingDoubleButton.setOnClickListener(this);
        RelativeLayout titleRow = view.findViewById(EditorIds.titleRow);
        LinearLayout alignRow = view.findViewById(EditorIds.alignRow);
        spacingAddPanel = view.findViewById(EditorIds.spacingAddPanel);
        panelViews.add(spacingAddPanel);
        alignTitle = view.findViewById(EditorIds.alignTitle);
        letterSpacingTitle = view.findViewById(EditorIds.letterSpacingTitle);

        colorPickEmptyView = view.findViewById(EditorIds.colorPickEmpty);
        colorPickSetView = view.findViewById(EditorIds.colorPickSet);
        colorPickLabelView = view.findViewById(EditorIds.colorPickLabel);
        colorPickEmptyView.setOnClickListener(this);
        colorPickLabelView.setOnClickListener(this);

        // The same AssetManager is used by the font adapter and by loadFonts.
        assets = getActivity().getAssets();
        fontAdapter = new FontAdapter(getActivity(), assets);
        fontAdapter.setListener(this);

        buildTabs();

        setupViews();

        applyTheme();

        // The font list loads off the main thread; FontListTask hands the paths to fontAdapter
        // when it finishes.
        new FontListTask().execute();
    }

    @Override
    public void onStopTrackingTouch(TextProgressView textProgressView, int progress) {

    }

    /**
     * Dispatches on view id, so each clickable view registered above needs its own branch here.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == EditorIds.textResetButton) {
            // Reset and clear call attachFragment before acting on the text style.
            if (editorCallback != null) editorCallback.attachFragment(this);
            if (textStyleCallback != null) textStyleCallback.resetStyle();
        } else if (id == EditorIds.textClearButton) {
            if (editorCallback != null) editorCallback.attachFragment(this);
            if (textStyleCallback != null) textStyleCallback.clearText();
        } else if (id == EditorIds.boldButton) {
            if (textStyleCallback != null) textStyleCallback.setBold(true);
        } else if (id == EditorIds.fontRadio) {
            // The three radios are kept exclusive by hand: each branch checks one and unchecks the
            // other two. The colour radio is passed checked = true when it is not selected, so its
            // icon keeps its own colours rather than the foreground tint.
            fontRadio.setChecked(true);
            colorRadio.setChecked(false);
            spacingAddRadio.setChecked(false);
            tintRadio(fontRadio, true, false);
            tintRadio(colorRadio, false, true);
            tintRadio(spacingAddRadio, false, false);
            highlightTab(fontList);
        } else if (id == EditorIds.colorRadio) {
            colorRadio.setChecked(true);
            spacingAddRadio.setChecked(false);
            fontRadio.setChecked(false);
            tintRadio(fontRadio, false, false);
            tintRadio(colorRadio, true, false);
            tintRadio(spacingAddRadio, false, false);
            highlightTab(colorPanel);
            // Returning to the colour pane in colour mode puts the slider back to 0–255 and the
            // current alpha.
            if (mode == MODE_COLOR) {
                mainSeek.setMax(255);
                mainSeek.setProgress(alpha);
            }
        } else if (id == EditorIds.spacingAddRadio) {
            spacingAddRadio.setChecked(true);
            fontRadio.setChecked(false);
            colorRadio.setChecked(false);
            tintRadio(fontRadio, false, false);
            tintRadio(colorRadio, false, true);
            tintRadio(spacingAddRadio, true, false);
            highlightTab(spacingAddPanel);
            spacingAddSeek.setProgress(spacingAddProgress);
        } else if (id == EditorIds.applyButton) {
            // Apply sends a full snapshot of every field, not only the last change.
            if (textStyleCallback != null) {
                TextStyle textStyle = new TextStyle();
                fillTextStyle(textStyle);
                textStyleCallback.setTextStyle(textStyle);
            }
        } else if (id == EditorIds.spacingSingleButton) {
            // Single and double set maxLines to 1 and 2 and flip the two buttons' selected states.
            maxLines = 1;
            if (textStyleCallback != null) textStyleCallback.setMaxLines(maxLines);
            spacingDoubleButton.setSelected(false);
            spacingSingleButton.setSelected(true);
        } else if (id == EditorIds.spacingDoubleButton) {
            maxLines = 2;
            if (textStyleCallback != null) textStyleCallback.setMaxLines(maxLines);
            spacingDoubleButton.setSelected(true);
            spacingSingleButton.setSelected(false);
        } else if (id == EditorIds.alignLeftButton) {
            // Left maps to ALIGN_NORMAL and right to ALIGN_OPPOSITE; the tint calls run before the
            // selection moves.
            alignment = Layout.Alignment.ALIGN_NORMAL;
            if (textStyleCallback != null) textStyleCallback.setAlignment(alignment);
            tintButton(alignLeftButton, true);
            tintButton(alignRightButton, false);
            tintButton(alignCenterButton, false);
            selectAlignButton(alignLeftButton);
        } else if (id == EditorIds.alignCenterButton) {
            alignment = Layout.Alignment.ALIGN_CENTER;
            if (textStyleCallback != null) textStyleCallback.setAlignment(alignment);
            tintButton(alignLeftButton, false);
            tintButton(alignRightButton, false);
            tintButton(alignCenterButton, true);
            selectAlignButton(alignCenterButton);
        } else if (id == EditorIds.alignRightButton) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
            if (textStyleCallback != null) textStyleCallback.setAlignment(alignment);
            tintButton(alignLeftButton, false);
            tintButton(alignRightButton, true);
            tintButton(alignCenterButton, false);
            selectAlignButton(alignRightButton);
        } else if (id == EditorIds.showPanelButton) {
            panelLayout.setVisibility(View.VISIBLE);
            colorPanel.setVisibility(View.VISIBLE);
            colorRadio.setChecked(true);
        } else if (id == EditorIds.resetValueButton) {
            if (mode == MODE_COLOR) {
                mainValue.setText(alpha + "");
            } else if (mode == MODE_LINE_SPACING) {
                strokeWidth = 0;
                mainSeek.setProgress(strokeWidth);
                mainValue.setText(strokeWidth + "");
                if (textStyleCallback != null) textStyleCallback.setStrokeWidth(strokeWidth);
            } else if (mode == MODE_SHADOW) {
                // The chained assignment sets all three shadow-tab values to 0 before the controls
                // and callback are updated.
                shadowRadius = lineSpacing = shadowOffset = 0;
                mainSeek.setProgress(lineSpacing);
                mainValue.setText(lineSpacing + "");
                shadowRadiusProgress.setProgress(shadowRadius);
                shadowOffsetProgress.setProgress(shadowOffset);
                shadowOffsetValue.setText(shadowRadius + "");
                shadowRadiusValue.setText(shadowOffset + "");
                if (textStyleCallback != null) textStyleCallback.setShadow(shadowOffset, 0, shadowRadius);
            } else if (mode == MODE_STYLE) {
                // Style reset sets padding to 0, which gives no adapter selection (−1) and sends a
                // highlight of 0.
                padding = 0;
                styleAdapter.setSelectedIndex(padding - 1);
                if (textStyleCallback != null) textStyleCallback.setHighlight(padding);
            }

        } else if (id == EditorIds.colorPickEmpty || id == EditorIds.colorPickLabel) {
            // The popup opens at the current mode's last popup colour (null if none) and is themed
            // with colorMode.
            ColorPickerPopup dialog = new ColorPickerPopup(getActivity(), colorFor(mode), colorMode);
            dialog.setListener(new ColorPickerPopup.ColorPickerListener() {
                @Override
                public void onColorChanged(int color, HsvColor hsv) {
                    if (mode == MODE_COLOR) {
                        if (textStyleCallback != null) {
                            textChanged = true;
                            textHsv = hsv;
                            textColor = color;
                            textStyleCallback.setTextColor(color);
                        }
                    } else if (mode == MODE_LINE_SPACING) {
                        if (textStyleCallback != null) {
                            backgroundChanged = true;
                            backgroundHsv = hsv;
                            backgroundColor = color;
                            textStyleCallback.setBackground(color);
                        }
                    } else if (mode == MODE_STYLE) {
                        if (textStyleCallback != null) {
                            strokeChanged = true;
                            strokeHsv = hsv;
                            strokeColor = color;
                            textStyleCallback.setStrokeColor(color);
                        }
                    } else if (mode == MODE_SHADOW) {
                        if (textStyleCallback != null) {
                            shadowChanged = true;
                            shadowHsv = hsv;
                            shadowColor = color;
                            textStyleCallback.setShadowColor(color);
                        }
                    }
                    showColorPickState(true);
                    colorAdapter.setSelectedIndex(-1);
                }

                @Override
                public void onConfirm(int color) {

                }
            });
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editorCallback = null;
    }

    /**
     * Every branch acts only on fromUser changes, so setProgress calls made by setTextStyle,
     * applyMode or the resets update the bar without sending anything back to the callback.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == spacingMultiplierSeek) {
            if (fromUser) {
                spacingMultiplier = progress;
                // The spacingMultiplier slider sends its value through setSkew.
                if (textStyleCallback != null) textStyleCallback.setSkew(spacingMultiplier);
                spacingMultiplierValue.setText(spacingMultiplier + "");
            }
        } else if (seekBar == letterSpacingSeek) {
            if (fromUser) {
                letterSpacing = progress;
                if (textStyleCallback != null) textStyleCallback.setLetterSpacing(letterSpacing);
                letterSpacingValue.setText(letterSpacing + "");
            }
        } else if (seekBar == spacingAddSeek) {
            if (fromUser) {
                // The field changes only when a callback exists, but the label always shows the
                // slider's signed offset; for example, progress 65 shows 15, and that same value
                // goes to setRotation.
                if (textStyleCallback != null) {
                    spacingAddProgress = progress;
                    textStyleCallback.setRotation(spacingAddProgress - spacingAddBase);
                }
                spacingAddValue.setText((progress - spacingAddBase) + "");
            }
        } else if (seekBar == mainSeek) {
            if (fromUser) {
                // In each mode the field changes only when a callback exists, and the label then
                // shows the field.
                if (mode == MODE_COLOR) {
                    if (textStyleCallback != null) {
                        alpha = progress;
                        textStyleCallback.setTextAlpha(progress);
                    }
                    mainValue.setText(alpha + "");
                } else if (mode == MODE_LINE_SPACING) {
                    if (textStyleCallback != null) {
                        strokeWidth = progress;
                        textStyleCallback.setStrokeWidth(progress);
                    }
                    mainValue.setText(strokeWidth + "");
                } else if (mode == MODE_STYLE) {
                    if (textStyleCallback != null) {
                        maxWidth = progress;
                        textStyleCallback.setOutlineWidth(progress);
                    }
                    mainValue.setText(maxWidth + "");
                } else if (mode == MODE_SHADOW) {
                    if (textStyleCallback != null) {
                        lineSpacing = progress;
                        textStyleCallback.setLineSpacing(progress);
                    }
                    mainValue.setText(lineSpacing + "");
                }
            }
        } else if (seekBar == shadowRadiusSeek) {
            // These bars do not update shadowRadius or shadowOffset; they send the value together
            // with the other component's stored field. The label shows progress − 10, so progress
            // 4 displays −6.
            if (fromUser) {
                if (textStyleCallback != null) textStyleCallback.setShadow(shadowOffset, 0, progress);
                shadowRadiusValue.setText((progress - 10) + "");
            }
        } else if (seekBar == shadowOffsetSeek) {
            if (fromUser) {
                if (textStyleCallback != null) textStyleCallback.setShadow(progress, 0, shadowRadius);
                shadowOffsetValue.setText((progress - 10) + "");
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Gives the icon the accent tint in themed modes, then finds the TabItem by view identity to
     * switch the mode and move the indicator. A tab without a custom view is ignored.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View tabLayout = tab.getCustomView();
        if (tabLayout == null) return;
        ImageView iconView = tabLayout.findViewById(EditorIds.tabIcon);
        if (iconView != null && colorMode != EditorCallback.ColorMode.DEFAULT) {
            iconView.setColorFilter(getResources().getColor(ColorRes.accent));
        }
        for (TabItem item : tabItems) {
            if (tabLayout == item.tabView) {
                applyMode(item.index);
                showTabItem(item.index);
                break;
            }
        }
    }

    /**
     * Puts the icon of the tab being left back to foregroundColor; in DEFAULT mode no tint was
     * applied, so nothing is done.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View tabLayout = tab.getCustomView();
        if (tabLayout == null) return;
        if (colorMode != EditorCallback.ColorMode.DEFAULT) {
            ImageView iconView = tabLayout.findViewById(EditorIds.tabIcon);
            if (iconView != null)
                iconView.setColorFilter(foregroundColor);
        }
    }

    @Override
    public void onFontSelected(String fontPath) {
        fontFamily = fontPath;
        if (textStyleCallback != null) {
            TextStyle textStyle = new TextStyle();
            fillTextStyle(textStyle);
            textStyleCallback.setTextStyle(textStyle);
        }
    }

    /**
     * As an inner class it reads the fragment's fontAdapter and calls loadFonts. doInBackground
     * runs on a worker thread and onPostExecute on the main thread. A null result, from a failed
     * load or a missing adapter, is passed on unchanged.
     */
    class FontListTask extends AsyncTask<String, String, List<String>> {

        @Override
        protected List<String> doInBackground(String... strings) {
            if (fontAdapter != null)
                return loadFonts();
            return null;
        }

        @Override
        protected void onPostExecute(List<String> paths) {
            super.onPostExecute(paths);
            if (fontAdapter != null)
                fontAdapter.setFontPaths(paths);
        }
    }

    /**
     * Links a tab's custom view to its mode index and indicator view; onTabSelected matches tabs
     * by the stored view reference.
     */
    private class TabItem {
        int index;
        View tabView;
        View indicator;

        public TabItem(int index, View tabView, ImageView iconView, View indicator) {
            this.index = index;
            this.tabView = tabView;
            this.indicator = indicator;
        }
    }
}
