/*
 * A header for a time detail screen made of a cover view that plays through a TimeItem, a title, a
 * subtitle and a count line. setData copies fields from a ScanProgressItem into these views,
 * skipping any that are null so earlier text stays in place, and binds the cover last. Colors are
 * chosen once in the constructor from the night-mode flag.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.photo.gallery.common.lib.R;
import app.gallery.progress.ScanProgressItem;
import app.util.ThemeManager;

import com.fenvaro.photos.gallery.data.bean.TimeItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimeDetailHeader extends LinearLayout {
    private final RoundPlayView detailCover;
    private final AppCompatTextView titleView;
    private final AppCompatTextView subTitleView;
    private final AppCompatTextView countView;

    private final void bindCover(TimeItem timeItem) {
        this.detailCover.bindTimeItem(timeItem);
        // Each call with date info binds again and calls startPlaying(true) again.
        this.detailCover.startPlaying(true);
    }

    private final void setShowingIndex(int index) {
        this.detailCover.setShowingIndex(index);
    }

    private final void setTitle(String title) {
        this.titleView.setText(title);
    }

    private final void setSubTitle(String subTitle) {
        this.subTitleView.setText(subTitle);
    }

    private final void setCount(String count) {
        this.countView.setText(count);
    }

    /**
     * Sets the cover's showing index before binding, so the index is in place when binding starts
     * playback; name, path and uri then go to title, subtitle and count in that order.
     */
    public final void setData(@NotNull ScanProgressItem timeDetailHeaderData) {
        this.setShowingIndex(timeDetailHeaderData.getPosition());
        String place = timeDetailHeaderData.getName();
        if (place != null) {
            this.setTitle(place);
        }

        String weather = timeDetailHeaderData.getPath();
        if (weather != null) {
            this.setSubTitle(weather);
        }

        String count = timeDetailHeaderData.getUri();
        if (count != null) {
            this.setCount(count);
        }

        // A null date info leaves the cover bound to whatever it showed before.
        TimeItem dateInfo = timeDetailHeaderData.getDateInfo();
        if (dateInfo != null) {
            this.bindCover(dateInfo);
        }

    }

    public TimeDetailHeader(@NotNull Context context) {
        this(context, null, 0);
    }

    public TimeDetailHeader(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeDetailHeader(@NotNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflates into this layout, so the returned view is the header itself.
        View view = View.inflate(context, R.layout.layout_time_detail_header, this);
        View findViewById = view.findViewById(R.id.iv_cover);
        this.detailCover = (RoundPlayView)findViewById;
        // The cover is put in detail mode once, before any data is bound.
        this.detailCover.setMShowingDetail(true);
        findViewById = view.findViewById(R.id.tv_title);
        this.titleView = (AppCompatTextView)findViewById;
        findViewById = view.findViewById(R.id.tv_sub_title);
        this.subTitleView = (AppCompatTextView)findViewById;
        findViewById = view.findViewById(R.id.tv_count);
        this.countView = (AppCompatTextView)findViewById;
        ThemeManager.ThemeManagerFactory themeManager = ThemeManager.factory;
        Context viewContext = view.getContext();
        boolean isNightMode = themeManager.getOrCreate(viewContext).isNightMode();
        // The title stays white in both themes.
        this.titleView.setTextColor(Color.WHITE);
        // The subtitle color comes from one resource in both themes, while the count color follows
        // night mode.
        this.subTitleView.setTextColor(ContextCompat.getColor(context, R.color.header_subtitle_text));
        this.countView.setTextColor(ContextCompat.getColor(view.getContext(), isNightMode ? R.color.dark_count_text : R.color.light_count_text));
    }
}
