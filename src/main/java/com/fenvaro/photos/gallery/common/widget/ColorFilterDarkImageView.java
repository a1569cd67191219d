/*
 * Image view tinted by a colour filter, with the colour chosen from four resolved colours by its
 * enabled, selected and pressed state. The constructor resolves the default resource set and
 * applies the default tint. The pressed, selected and enabled overrides each pick one colour and
 * build a new filter. The colour setters only update the stored colour, so a change shows at the
 * next state change, not at once.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.res.ResourceIds;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Image view tinted by a color filter that follows its pressed, selected and enabled state.
 */
public final class ColorFilterDarkImageView extends AppCompatImageView {
    /**
     * Each colour is kept both as its resource id and as the resolved ARGB value, so state changes
     * reuse the resolved value without a resource lookup.
     */
    private int defaultColorRes;
    private int defaultColor;
    private int nonEnabledColorRes;
    private int nonEnabledColor;
    private int selectColorRes;
    private int selectColor;
    private int pressedColorRes;
    private int pressedColor;

    public ColorFilterDarkImageView(@NotNull Context context) {
        this(context, null, 0);
    }

    public ColorFilterDarkImageView(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ColorFilterDarkImageView(@NotNull Context context, @Nullable AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.defaultColorRes = ResourceIds.icon_tint_default;
        this.defaultColor = resolveColor(this.defaultColorRes);
        this.nonEnabledColorRes = ResourceIds.icon_tint_disabled;
        this.nonEnabledColor = resolveColor(this.nonEnabledColorRes);
        this.selectColorRes = ResourceIds.icon_tint_selected;
        this.selectColor = resolveColor(this.selectColorRes);
        this.pressedColorRes = ResourceIds.icon_tint_pressed;
        this.pressedColor = resolveColor(this.pressedColorRes);

        // The first tint is always the default colour; enabled and selected state are not checked
        // here.
        setColorFilter(createColorFilter(this.defaultColor));
    }

    /**
     * Only the stored colour changes; the filter now applied stays until the next pressed,
     * selected or enabled change, and the three setters below work the same way.
     */
    public final void setDefaultColorRes(int colorRes) {
        this.defaultColorRes = colorRes;
        this.defaultColor = resolveColor(colorRes);
    }

    public final void setNonEnabledColorRes(int colorRes) {
        this.nonEnabledColorRes = colorRes;
        this.nonEnabledColor = resolveColor(colorRes);
    }

    public final void setSelectColorRes(int colorRes) {
        this.selectColorRes = colorRes;
        this.selectColor = resolveColor(colorRes);
    }

    public final void setPressedColorRes(int colorRes) {
        this.pressedColorRes = colorRes;
        this.pressedColor = resolveColor(colorRes);
    }

    @Override
    protected void dispatchSetPressed(boolean z) {
        super.dispatchSetPressed(z);
        if (isEnabled() && z) {
            setColorFilter(createColorFilter(this.pressedColor));
        } else if (!z && isSelected()) {
            setColorFilter(createColorFilter(this.selectColor));
        } else {
            setColorFilter(createColorFilter(this.defaultColor));
        }
    }

    @Override
    protected void dispatchSetSelected(boolean z) {
        super.dispatchSetSelected(z);
        if (isEnabled() && z) {
            setColorFilter(createColorFilter(this.selectColor));
        } else if (!isEnabled()) {
            setColorFilter(createColorFilter(this.nonEnabledColor));
        } else {
            setColorFilter(createColorFilter(this.defaultColor));
        }
    }

    @Override
    public void setEnabled(boolean z) {
        super.setEnabled(z);
        if (!isEnabled()) {
            setColorFilter(createColorFilter(this.nonEnabledColor));
        } else if (isSelected()) {
            setColorFilter(createColorFilter(this.selectColor));
        } else {
            setColorFilter(createColorFilter(this.defaultColor));
        }
    }

    /**
     * Resolved against the view's own context, so colour resources that depend on the theme follow
     * that context.
     */
    private final int resolveColor(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    /**
     * SRC_ATOP paints the colour only where the drawable already has pixels and keeps their alpha,
     * so the icon keeps its shape and only its colour changes.
     */
    private final PorterDuffColorFilter createColorFilter(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
