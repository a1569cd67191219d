/*
 * Tints the text view's compound drawables and sets its text color from a fixed dark palette,
 * switching among normal, pressed, selected and disabled looks as the view's state changes. Colors
 * are resolved once into fields, and the constructor applies the normal look. Each of the three
 * overridden state hooks picks a look from isEnabled, isSelected and the pressed flag, then
 * applies it through the private setColorFilter together with setTextColor. Only dark resources
 * are read, whatever the current theme, except the selected text color, whose resource has no dark
 * prefix.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.res.ResourceIds;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ColorFilterDarkTextView extends AppCompatTextView {

    /**
     * These ids are read only to seed the resolved colors below; changing them later would not
     * change those colors.
     */
    private int normalColorRes = ResourceIds.darkNormalColor;
    private int disabledColorRes = ResourceIds.darkDisabledColor;
    private int selectedColorRes = ResourceIds.darkSelectedColor;
    private int pressedColorRes = ResourceIds.darkPressedColor;
    /**
     * Field initializers run after the superclass constructor returns, so getContext() is already
     * set here. They run in declaration order, so these lines must stay below the id fields they
     * read.
     */
    private int normalColor = resolveColor(normalColorRes);
    private int disabledColor = resolveColor(disabledColorRes);
    private int selectedColor = resolveColor(selectedColorRes);
    private int pressedColor = resolveColor(pressedColorRes);
    /**
     * The text colors are filled in by the three-argument constructor, not by initializers.
     */
    private int normalTextColor;
    private int disabledTextColor;
    private int selectedTextColor;
    private int pressedTextColor;

    public ColorFilterDarkTextView(@NotNull Context context) {
        // Mask 6 sets bits 2 and 4, so the masked constructor replaces attrs with null and
        // defStyleAttr with 0.
        this(context, null, 0, 6, null);
    }

    public ColorFilterDarkTextView(@NotNull Context context, @Nullable AttributeSet attrs) {
        // Mask 4 sets only bit 4, so attrs passes through and defStyleAttr becomes 0.
        this(context, attrs, 0, 4, null);
    }

    public ColorFilterDarkTextView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super has read the layout attributes, so compound drawables declared in XML
        // already exist and get the normal tint. Drawables set later stay untinted until the next
        // state change.
        setColorFilter(normalColor);
        normalTextColor = resolveColor(ResourceIds.darkNormalTextColor);
        disabledTextColor = resolveColor(ResourceIds.darkDisabledTextColor);
        selectedTextColor = resolveColor(ResourceIds.selectedTextColor);
        pressedTextColor = resolveColor(ResourceIds.darkPressedTextColor);
        setTextColor(normalTextColor);
    }

    private int resolveColor(int colorRes) {
        // ContextCompat.getColor throws Resources.NotFoundException for an id it cannot resolve.
        return ContextCompat.getColor(this.getContext(), colorRes);
    }

    private PorterDuffColorFilter createFilter(int color) {
        // SRC_ATOP keeps each drawable pixel's alpha and replaces its color, so icon shapes stay
        // intact but take a flat tint.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * getCompoundDrawables returns four slots in left, top, right, bottom order. Empty slots are
     * null and are skipped, and all present drawables share one filter object.
     */
    private void setColorFilter(int color) {
        PorterDuffColorFilter filter = createFilter(color);
        Drawable drawableLeft = getCompoundDrawables()[0];
        if (drawableLeft != null) drawableLeft.setColorFilter(filter);
        Drawable drawableTop = getCompoundDrawables()[1];
        if (drawableTop != null) drawableTop.setColorFilter(filter);
        Drawable drawableRight = getCompoundDrawables()[2];
        if (drawableRight != null) drawableRight.setColorFilter(filter);
        Drawable drawableBottom = getCompoundDrawables()[3];
        if (drawableBottom != null) drawableBottom.setColorFilter(filter);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Precedence: enabled and pressed shows pressed, disabled shows disabled,
        // released and selected shows selected, and anything else shows normal.
        super.dispatchSetPressed(pressed);
        if (this.isEnabled() && pressed) {
            setColorFilter(pressedColor);
            setTextColor(pressedTextColor);
        } else if (!this.isEnabled()) {
            setColorFilter(disabledColor);
            setTextColor(disabledTextColor);
        } else if (!pressed && this.isSelected()) {
            setColorFilter(selectedColor);
            setTextColor(selectedTextColor);
        } else {
            setColorFilter(normalColor);
            setTextColor(normalTextColor);
        }

    }

    @Override
    protected void dispatchSetSelected(boolean selected) {
        // Pressed state is not consulted here, so an enabled view selected during a press shows
        // the selected look, and deselecting returns to normal.
        super.dispatchSetSelected(selected);
        if (this.isEnabled() && selected) {
            setColorFilter(selectedColor);
            setTextColor(selectedTextColor);
        } else if (!this.isEnabled()) {
            setColorFilter(disabledColor);
            setTextColor(disabledTextColor);
        } else {
            setColorFilter(normalColor);
            setTextColor(normalTextColor);
        }

    }

    @Override
    protected void onConfigurationChanged(@Nullable Configuration newConfig) {
        // Only delegates to super; the colors resolved at construction are not re-read.
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void setEnabled(boolean enabled) {
        // isEnabled() is read after super, so it reflects the new value. Disabled outranks
        // selected, selected outranks normal, and pressed is not considered.
        super.setEnabled(enabled);
        if (!this.isEnabled()) {
            setColorFilter(disabledColor);
            setTextColor(disabledTextColor);
        } else if (this.isSelected()) {
            setColorFilter(selectedColor);
            setTextColor(selectedTextColor);
        } else {
            setColorFilter(normalColor);
            setTextColor(normalTextColor);
        }

    }

    /**
     * Bit 2 of mask means attrs was omitted and bit 4 means defStyleAttr was omitted. Each omitted
     * argument becomes null or 0 before the three-argument constructor runs.
     */
    public ColorFilterDarkTextView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
