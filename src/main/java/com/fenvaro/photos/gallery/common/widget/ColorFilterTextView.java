/*
 * Tints the text view's compound drawables and sets its text color for normal, pressed, selected
 * and disabled states. It chooses dark or light resources once, at construction, from
 * ThemeManager's night-mode flag. The constructor resolves every color into fields and applies the
 * normal look. Each state hook then picks one state from isEnabled, isSelected and the pressed
 * flag and applies the matching pair through the private setColorFilter and setTextColor. The
 * selected text color comes from a single resource for both themes.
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
import app.util.ThemeManager;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ColorFilterTextView extends AppCompatTextView {

    /**
     * These ids are read only in the constructor to derive the colors below, and nothing reads
     * them afterwards.
     */
    private int normalColorRes;
    private int disabledColorRes;
    private int selectedColorRes;
    private int pressedColorRes;
    private int normalColor;
    private int disabledColor;
    private int selectedColor;
    private int pressedColor;
    /**
     * One text color per state, paired with the drawable tint of the same state.
     */
    private int normalTextColor;
    private int disabledTextColor;
    private int selectedTextColor;
    private int pressedTextColor;

    public ColorFilterTextView(@NotNull Context context) {
        // Mask 6 sets bits 2 and 4, so the masked constructor passes null attrs and a defStyleAttr
        // of 0.
        this(context, null, 0, 6, null);
    }

    public ColorFilterTextView(@NotNull Context context, @Nullable AttributeSet attrs) {
        // Mask 4 sets only bit 4, so attrs is kept and defStyleAttr becomes 0.
        this(context, attrs, 0, 4, null);
    }

    public ColorFilterTextView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The night-mode flag is read once, so later theme changes do not re-pick this instance's
        // palette.
        boolean isDark = ThemeManager.factory.getOrCreate(context).isNightMode();
        normalColorRes = isDark ? ResourceIds.darkNormalColor : ResourceIds.lightNormalColor;
        normalColor = resolveColor(normalColorRes);
        disabledColorRes = isDark ? ResourceIds.darkDisabledColor : ResourceIds.lightDisabledColor;
        disabledColor = resolveColor(disabledColorRes);
        selectedColorRes = isDark ? ResourceIds.darkSelectedColor : ResourceIds.lightSelectedColor;
        selectedColor = resolveColor(selectedColorRes);
        pressedColorRes = isDark ? ResourceIds.darkPressedColor : ResourceIds.lightPressedColor;
        pressedColor = resolveColor(pressedColorRes);
        // Runs after super has read the layout attributes, so compound drawables declared in XML
        // exist and get the normal tint. Drawables set later stay untinted until the next state
        // change.
        setColorFilter(normalColor);

        // textColorRes is reassigned for each lookup, so each resolveColor call must come before
        // the next reassignment.
        int textColorRes = isDark ? ResourceIds.darkNormalTextColor : ResourceIds.lightNormalTextColor;
        normalTextColor = resolveColor(textColorRes);
        textColorRes = isDark ? ResourceIds.darkDisabledTextColor : ResourceIds.lightDisabledTextColor;
        disabledTextColor = resolveColor(textColorRes);
        // No theme choice here: both themes use the same selected text color resource.
        selectedTextColor = resolveColor(ResourceIds.selectedTextColor);
        textColorRes = isDark ? ResourceIds.darkPressedTextColor : ResourceIds.lightPressedTextColor;
        pressedTextColor = resolveColor(textColorRes);
        this.setTextColor(normalTextColor);
    }

    private int resolveColor(int colorRes) {
        // ContextCompat.getColor throws Resources.NotFoundException for an id it cannot resolve.
        return ContextCompat.getColor(this.getContext(), colorRes);
    }

    private PorterDuffColorFilter createFilter(int color) {
        // SRC_ATOP keeps each drawable pixel's alpha and replaces its color, so icon outlines keep
        // their shape but take a flat tint.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * getCompoundDrawables returns four slots in left, top, right, bottom order. Null slots are
     * skipped, and every present drawable shares one filter instance.
     */
    private void setColorFilter(int color) {
        PorterDuffColorFilter filter = createFilter(color);
        Drawable drawableLeft = this.getCompoundDrawables()[0];
        if (drawableLeft != null) {
            drawableLeft.setColorFilter(filter);
        }

        Drawable drawableTop = this.getCompoundDrawables()[1];
        if (drawableTop != null) {
            drawableTop.setColorFilter(filter);
        }

        Drawable drawableRight = this.getCompoundDrawables()[2];
        if (drawableRight != null) {
            drawableRight.setColorFilter(filter);
        }

        Drawable drawableBottom = this.getCompoundDrawables()[3];
        if (drawableBottom != null) {
            drawableBottom.setColorFilter(filter);
        }

    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Precedence: enabled and pressed shows pressed, disabled shows disabled,
        // released and selected shows selected, and otherwise normal. Selection is ignored while
        // pressed.
        super.dispatchSetPressed(pressed);
        if (this.isEnabled() && pressed) {
            this.setColorFilter(pressedColor);
            this.setTextColor(pressedTextColor);
        } else if (!this.isEnabled()) {
            setColorFilter(disabledColor);
            this.setTextColor(disabledTextColor);
        } else if (!pressed && this.isSelected()) {
            setColorFilter(selectedColor);
            this.setTextColor(selectedTextColor);
        } else {
            setColorFilter(normalColor);
            this.setTextColor(normalTextColor);
        }

    }

    @Override
    protected void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
        // Pressed state is not consulted, so selecting during a press shows the selected look at
        // once, and deselecting returns to normal.
        if (this.isEnabled() && selected) {
            setColorFilter(selectedColor);
            this.setTextColor(selectedTextColor);
        } else if (!this.isEnabled()) {
            setColorFilter(disabledColor);
            this.setTextColor(disabledTextColor);
        } else {
            setColorFilter(normalColor);
            this.setTextColor(normalTextColor);
        }

    }

    @Override
    protected void onConfigurationChanged(@Nullable Configuration newConfig) {
        // Only delegates to super; colors fixed at construction are not re-resolved for the new
        // configuration.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // isEnabled() is read after super.setEnabled, so it reflects the new value. Disabled
        // outranks selected, selected outranks normal, and pressed is not considered.
        if (!this.isEnabled()) {
            setColorFilter(disabledColor);
            this.setTextColor(disabledTextColor);
        } else if (this.isSelected()) {
            setColorFilter(selectedColor);
            this.setTextColor(selectedTextColor);
        } else {
            setColorFilter(normalColor);
            this.setTextColor(normalTextColor);
        }

    }

    public ColorFilterTextView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 2 of mask means attrs was omitted and becomes null; bit 4 means defStyleAttr was
        // omitted and becomes 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

}
