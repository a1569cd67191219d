/*
 * A top bar for selection mode with a cancel icon, a select-all toggle icon and a title showing
 * how many items are picked. Clicks on both icons go to one listener, which forwards them to an
 * optional SelectCallback. The deselect path still clears the toggle and the title even when no
 * callback is set. The owner keeps the bar in step by calling setSelectCount and setAllSelected as
 * its selection changes, because selecting all only asks the callback and leaves the toggle state
 * to the owner.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.photo.gallery.common.lib.R;
import app.util.ThemeManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelectedBar extends RelativeLayout implements View.OnClickListener{
    private final AppCompatImageView cancelButton;
    private final AppCompatImageView selectAllButton;
    private final AppCompatTextView titleView;
    @Nullable
    private SelectCallback selectCallback;


    /**
     * Drives the select-all icon's selected state, which onClick reads to choose between selecting
     * and clearing.
     */
    public final void setAllSelected(boolean selected) {
        this.selectAllButton.setSelected(selected);
    }

    public interface SelectCallback {
        void onCancel();

        void onSelectAll();

        void onDeselectAll();
    }

    public SelectedBar(@NotNull Context context) {
        this(context, null, 0);
    }

    public SelectedBar(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }



    @Nullable
    public final SelectedBar.SelectCallback getSelectCallback() {
        return this.selectCallback;
    }

    public final void setSelectCallback(@Nullable SelectedBar.SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    @Override
    public void onClick(@Nullable View v) {
        Integer viewId = v != null ? v.getId() : null;
        if (viewId != null && viewId == R.id.select_cancel) {
            SelectedBar.SelectCallback selectCallback = this.selectCallback;
            if (selectCallback != null) {
                selectCallback.onCancel();
            }
        } else if (viewId != null && viewId == R.id.select_all) {
            // Tapping "select all" while it is already active clears the selection instead.
            if (this.selectAllButton.isSelected()) {
                this.selectAllButton.setSelected(false);
                // Resets the title at once, to the select_count string formatted with 0, before
                // the callback runs.
                setSelectCount(0);
                SelectedBar.SelectCallback selectCallback = this.selectCallback;
                if (selectCallback != null) {
                    selectCallback.onDeselectAll();
                }
            } else {
                // The toggle is not set here; it turns selected only when the owner calls
                // setAllSelected(true).
                SelectedBar.SelectCallback selectCallback = this.selectCallback;
                if (selectCallback != null) {
                    selectCallback.onSelectAll();
                }
            }
        }
    }

    public final void setSelectCount(int count) {
        // Formats the select_count string resource with the count as its argument.
        this.titleView.setText(this.getContext().getString(R.string.select_count, count));
    }

    public SelectedBar(@NotNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With this layout passed as root, the inflated views are attached to it and the returned
        // view is this bar itself, so the lookups below search its children.
        View view = View.inflate(context, R.layout.layout_selected_bar, this);
        // Night mode picks the dark or light icons and title color once, here in the constructor;
        // nothing else in the class changes them later.
        boolean isNightMode = ThemeManager.factory.getOrCreate(context).isNightMode();
        View findViewById = view.findViewById(R.id.select_cancel);
        this.cancelButton = (AppCompatImageView)findViewById;
        findViewById = view.findViewById(R.id.select_all);
        this.selectAllButton = (AppCompatImageView)findViewById;
        findViewById = view.findViewById(R.id.select_title);
        this.titleView = (AppCompatTextView)findViewById;
        this.cancelButton.setImageResource(isNightMode ? R.drawable.ic_select_cancel_dark : R.drawable.ic_select_cancel_light);
        this.cancelButton.setOnClickListener(this);
        this.selectAllButton.setOnClickListener(this);
        this.selectAllButton.setImageResource(isNightMode ? R.drawable.ic_select_all_dark : R.drawable.ic_select_all_light);
        this.titleView.setTextColor(ContextCompat.getColor(view.getContext(), isNightMode ? R.color.dark_title_text : R.color.light_title_text));
    }

}
