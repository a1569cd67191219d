/*
 * Holds the styling for one text item: font family, colors for text, background, stroke and
 * shadow, shadow radius and vertical offset, alpha, stroke width, letter and line spacing, a
 * spacing add and multiplier, maximum width and line count, padding and a Layout.Alignment.
 * Setters overwrite their field with no range checks, so the field initializers are the only
 * defaults. A new instance describes a single centered line of fully opaque white text on opaque
 * black.
 */
package com.fenvaro.lib.photos.editor.model;

import android.text.Layout;

public class TextStyle {
    private String fontFamily = "default";                          // 字体
    private float shadowRadius = 0;                                 // 阴影半径
    private float shadowOffsetY = 0;
    /**
     * Has no initializer, so letter spacing starts at 0.
     */
    private float letterSpacing ;
    /**
     * 255 is the top of the 0 to 255 alpha range, so new styles start fully opaque; setAlpha
     * stores any int without clamping it.
     */
    private int alpha = 255;                                        //透明度
    private float strokeWidth = 0;
    /**
     * The default width limit is 150; setMaxWidth accepts any int, including 0 or negative values.
     */
    private int maxWidth = 150;
    private float lineSpacing = 0;                                  //行间距
    /**
     * Unlike spacingAdd and lineSpacing, this has no explicit initializer; as a float field it
     * still starts at 0.0f.
     */
    private float spacingMultiplier;
    /**
     * Colors are packed ARGB ints, as Android uses them: 0xFFFFFFFF is opaque white, and the
     * background's 0xFF000000 is opaque black.
     */
    private int textColor = 0xFFFFFFFF;
    private int backgroundColor = 0xFF000000;                       //背景颜色
    private int strokeColor = 0xFF12EFFF;                           //文字边框颜色
    private int shadowColor = 0xFFFFFFFF;                           //字体阴影颜色
    private int maxLines = 1;
    private float spacingAdd = 0;
    private int padding = 0;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER; // 对齐方式


    /**
     * Only a vertical shadow offset is stored; this class has no horizontal counterpart.
     */
    public void setShadowOffsetY(float shadowOffsetY) {
        this.shadowOffsetY = shadowOffsetY;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setSpacingAdd(float spacingAdd) {
        this.spacingAdd = spacingAdd;
    }

    public void setSpacingMultiplier(float spacingMultiplier) {
        this.spacingMultiplier = spacingMultiplier;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public int getPadding() {
        return padding;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowOffsetY() {
        return shadowOffsetY;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getSpacingAdd() {
        return spacingAdd;
    }

    public float getSpacingMultiplier() {
        return spacingMultiplier;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }
}
