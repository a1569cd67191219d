/*
 * Tints the image with a color filter chosen from normal, pressed, selected and disabled colors as
 * the view's state changes. The constructor asks ThemeManager once whether night mode is on and
 * resolves the dark or light resource for each state into a field. The state hooks then pick a
 * color from isEnabled, isSelected and the pressed flag and install a fresh SRC_ATOP filter.
 * Public setters let callers swap any state's resource, and the new color takes effect from the
 * next state change.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.res.ResourceIds;
import app.util.ThemeManager;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ColorFilterImageView extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * Each color field holds the value resolved from its paired resource id field, and the setters
     * update both fields of the pair together.
     */
    private int defaultColor;
    private int defaultColorRes;
    private int nonEnabledColor;
    private int nonEnabledColorRes;
    private int selectColor;
    private int selectColorRes;
    private int pressedColor;
    private int pressedColorRes;

    public ColorFilterImageView(@NotNull Context context) {
        // Mask 6 replaces both attrs and defStyleAttr with defaults; mask 4 below replaces only
        // defStyleAttr.
        this(context, null, 0, 6, null);
    }

    public ColorFilterImageView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public ColorFilterImageView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The night-mode answer is read only here, so a later theme switch does not change this
        // instance's palette.
        boolean isDark = ThemeManager.factory.getOrCreate(context).isNightMode();
        defaultColorRes = isDark ? ResourceIds.darkNormalColor : ResourceIds.lightNormalColor;
        defaultColor = resolveColor(defaultColorRes);
        nonEnabledColorRes = isDark ? ResourceIds.darkDisabledColor : ResourceIds.lightDisabledColor;
        nonEnabledColor = resolveColor(nonEnabledColorRes);
        selectColorRes = isDark ? ResourceIds.darkSelectedColor : ResourceIds.lightSelectedColor;
        selectColor = resolveColor(selectColorRes);
        pressedColorRes = isDark ? ResourceIds.darkPressedColor : ResourceIds.lightPressedColor;
        // No filter is installed at construction, so the image shows untinted until the first
        // pressed, selected or enabled change.
        pressedColor = resolveColor(pressedColorRes);
    }

    public ColorFilterImageView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 2 of mask means attrs was omitted, so it becomes null; bit 4 means defStyleAttr was
        // omitted, so it becomes 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private int resolveColor(int colorRes) {
        return ContextCompat.getColor(this.getContext(), colorRes);
    }

    private PorterDuffColorFilter createFilter(int color) {
        // SRC_ATOP keeps the image's alpha and replaces its color with the given one.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // A disabled view shows nonEnabledColor here, as in setEnabled and dispatchSetSelected.
        if (this.isEnabled() && pressed) {
            // Selection is ignored while pressed, so an enabled, selected view shows pressedColor
            // until released.
            this.setColorFilter(createFilter(pressedColor));
        } else if (!this.isEnabled()) {
            this.setColorFilter(createFilter(nonEnabledColor));
        } else if (!pressed && this.isSelected()) {
            // Reached only when the view is enabled and released, so releasing a press on a
            // selected view restores selectColor rather than defaultColor.
            this.setColorFilter(createFilter(selectColor));
        } else {
            this.setColorFilter(createFilter(defaultColor));
        }

    }

    @Override
    protected void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
        // Pressed state is not consulted, so selecting during a press replaces the pressed tint
        // with selectColor.
        if (this.isEnabled() && selected) {
            this.setColorFilter(createFilter(selectColor));
        } else if (!this.isEnabled()) {
            this.setColorFilter(createFilter(nonEnabledColor));
        } else {
            this.setColorFilter(createFilter(defaultColor));
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // isEnabled() is read after super.setEnabled, so it reflects the new value. Disabled
        // outranks selected, and pressed is not considered.
        if (!this.isEnabled()) {
            setColorFilter(createFilter(nonEnabledColor));
        } else if (this.isSelected()) {
            setColorFilter(createFilter(selectColor));
        } else {
            setColorFilter(createFilter(defaultColor));
        }

    }

    /**
     * Updates only the stored color; the visible tint changes at the next pressed, selected or
     * enabled change.
     */
    public final void setDefaultColorRes(int defaultColorRes) {
        this.defaultColorRes = defaultColorRes;
        defaultColor = resolveColor(defaultColorRes);
    }

    public final void setNonEnabledColorRes(int nonEnabledColorRes) {
        // Like setDefaultColorRes, but for the disabled tint, which shows once setEnabled(false)
        // or another state hook runs.
        this.nonEnabledColorRes = nonEnabledColorRes;
        nonEnabledColor = resolveColor(nonEnabledColorRes);
    }

    public final void setSelectColorRes(int selectColorRes) {
        // Like setDefaultColorRes, but for the selected tint.
        this.selectColorRes = selectColorRes;
        selectColor = resolveColor(selectColorRes);
    }

    public final void setPressedColorRes(int pressedColorRes) {
        // Like setDefaultColorRes, but for the pressed tint, used at the next press.
        this.pressedColorRes = pressedColorRes;
        pressedColor = resolveColor(pressedColorRes);
    }
}
