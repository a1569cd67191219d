/*
 * Button whose text color follows its enabled state. The disabled color is picked once in the
 * constructor from a day or night resource, based on the theme mode; the enabled color is a single
 * resource. setEnabled switches between the two colors.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import app.gallery.common.lib.ui.R;
import app.util.ThemeManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EmailConfirmBtn extends AppCompatButton {

    private int disabledTextColor = 0;
    private int enabledTextColor = 0;

    public EmailConfirmBtn(@NotNull Context context) {
        this(context, null, 0);
    }

    public EmailConfirmBtn(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmailConfirmBtn(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        disabledTextColor = ContextCompat.getColor(context, ThemeManager.factory.getOrCreate(context).isNightMode() ? R.color.confirm_text_disabled_night : R.color.confirm_text_disabled);
        enabledTextColor = ContextCompat.getColor(context, R.color.confirm_text_enabled);
        // The button starts with the disabled color whatever its real state, until setEnabled is
        // called.
        setTextColor(disabledTextColor);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Reads the state back after the base call, so the color matches whatever state the base
        // class kept.
        if (isEnabled()) {
            setTextColor(enabledTextColor);
        } else {
            setTextColor(disabledTextColor);
        }
    }
}
