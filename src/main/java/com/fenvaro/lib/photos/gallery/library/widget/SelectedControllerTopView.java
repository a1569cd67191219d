/*
 * Top bar for a selection screen that shows a selected-count label, a cancel button and a
 * select-all toggle, and reports presses through a Callback. Child views are looked up in
 * onFinishInflate, so every other method needs the view inflated first. The select button's
 * selected flag holds the toggle state: clicks flip it, and updateCount recomputes it from counts
 * the caller supplies. The total shown after a select-all click comes from setAllItemSize, so the
 * caller keeps it current.
 */
package com.fenvaro.lib.photos.gallery.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import gallery.res.ViewIds;
import gallery.res.StringIds;

public class SelectedControllerTopView extends ConstraintLayout implements View.OnClickListener {
    private final Context context;
    private Callback callback;
    private AppCompatImageView selectButton;
    private AppCompatImageView cancelButton;
    private AppCompatTextView countText;
    /**
     * Total shown in the label when select-all is pressed; it is set only through setAllItemSize
     * and starts at 0.
     */
    private int allItemSize;

    public SelectedControllerTopView(Context context) {
        super(context);
        this.context = context;
    }

    public SelectedControllerTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SelectedControllerTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.cancelButton) {
            //取消
            if (callback != null) {
                callback.cancel();
            }
        } else if (id == ViewIds.selectButton) {
            //全选
            if (callback != null) {
                // The button's own selected flag decides the direction, so a press while it is
                // selected deselects everything and resets the label to 0. With no callback set,
                // presses change nothing.
                if (selectButton.isSelected()) {
                    callback.onDeselectAll();
                    selectButton.setSelected(false);
                    countText.setText(context.getString(StringIds.selected_all, String.valueOf(0)));


                } else {
                    selectButton.setSelected(true);
                    callback.onSelectAll();
                    // Example: with allItemSize 12 the label is formatted with "12".
                    countText.setText(context.getString(StringIds.selected_all, String.valueOf(allItemSize)));
                }

            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        selectButton = findViewById(ViewIds.selectButton);
        cancelButton = findViewById(ViewIds.cancelButton);
        countText = findViewById(ViewIds.countText);
        countText.setText(getContext().getString(StringIds.selected_all, String.valueOf(0)));
        selectButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    @Override

    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Becoming GONE resets the label to 0 and re-shows the select button, so the bar starts
        // from zero when shown again.
        if (visibility == View.GONE) {
            countText.setText(context.getString(StringIds.selected_all, String.valueOf(0)));
            selectButton.setVisibility(VISIBLE);

        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    public void updateCount(int count, int allItem) {
        countText.setText(context.getString(StringIds.selected_all, String.valueOf(count)));
        // The toggle is marked only on an exact match. For example, updateCount(5, 5) selects it,
        // updateCount(4, 5) clears it, and updateCount(0, 0) also selects it.
        selectButton.setSelected(count == allItem);
    }

    public void setAllItemSize(int allItemSize) {
        this.allItemSize = allItemSize;
    }

    public interface Callback {

        void onDeselectAll();

        void cancel();

        void onSelectAll();
    }
}
