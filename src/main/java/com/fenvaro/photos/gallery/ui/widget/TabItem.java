/*
 * A single-line tab label: every constructor chains to the three-argument one, so each instance
 * gets 26sp text, start gravity and at most one line.
 */
package com.fenvaro.photos.gallery.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TabItem extends AppCompatTextView {

    public TabItem(@NotNull Context context) {
        this(context, null);
    }

    public TabItem(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TabItem(@NotNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // setTextSize(float) takes scaled pixels, so this is 26sp and follows the user's font size
        // setting.
        setTextSize(26.0f);
        setGravity(Gravity.START);
        setMaxLines(1);
    }
}
