/*
 * Text-styling setters for font size, colours, text content, shadow, spacing, alpha, bold,
 * rotation, stroke, outline, alignment, background, highlight, line limit, skew and underline,
 * plus clear and reset calls. Colours are passed as int values, and both setBackground and
 * setHighlight take an int named backgroundId.
 */
package com.fenvaro.lib.photos.editor.layout;

import android.text.Layout;

import com.fenvaro.lib.photos.editor.model.TextStyle;

public interface TextStyleCallback {
    void setFontSize(int size);

    void setTextColor(int color);

    void setText(String text);

    void clearText();

    void setShadow(int dx, int dy, int radius);

    void setLetterSpacing(int spacing);

    void setLineSpacing(int spacing);

    void setTextAlpha(int alpha);

    void setTextStyle(TextStyle style);

    void setBold(boolean isBold);

    void setRotation(float degrees);

    void setStrokeWidth(int width);

    void setStrokeColor(int color);

    void setOutlineWidth(float width);

    /**
     * Takes Android's Layout.Alignment, so the values are NORMAL, OPPOSITE or CENTER.
     */
    void setAlignment(Layout.Alignment alignment);

    void setBackground(int backgroundId);

    void setMaxLines(int maxLines);

    void resetStyle();

    void setSkew(int skew);

    void setUnderline(int key);

    void setShadowColor(int color);

    void setHighlight(int backgroundId);
}
