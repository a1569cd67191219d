/*
 * Holds one text entry drawn inside a photo cell: its content, colour, font, size limits,
 * alignment, placement, a content type and an id. SplicingHelper.parseImageTextItem fills it from
 * JSON, and serialize writes it back as a whole object inside PhotoElement's ImageText array. Only
 * the content and the change flag can be altered after construction, through their setters; every
 * other value is fixed once built. SelectionState can point at one of these items.
 */
package com.fenvaro.lib.photos.editor.splicing;

import android.util.JsonWriter;

import com.fenvaro.photos.imageprocs.json.JsonSerializable;

import java.io.IOException;

public class ImageTextItem implements JsonSerializable<Void> {
    private String imageContent;
    private String imageTextAlign;
    private String imageTextColor;
    private float imageTextSize;
    /**
     * Read through isImageChange and written through setImageChange; it is also serialized as
     * IsImageChange, so a change made here survives a serialize and parse round trip.
     */
    private boolean isImageChange;
    private String imageTextFont;
    private float imageTextHeight;
    private int imageTextLong;
    private float imageTextMaxWidth;
    private float imageTextMarginLeft;
    private float imageTextMarginTop;
    private String imageTextPositionAlign;
    private int imageTextId;
    private int imageTextContentType;
    private String imageTextSpecial;

    /**
     * Parameter order differs from field and JSON order: the id comes first and max width comes
     * before height. parseImageTextItem passes them in this order, so any new caller must match
     * it, because two swapped float arguments would compile without complaint.
     */
    public ImageTextItem(
            int imageTextId,
            String imageContent,
            String imageTextAlign,
            String imageTextColor,
            float imageTextSize,
            boolean isImageChange,
            String imageTextFont,
            float imageTextMaxWidth,
            float imageTextHeight,
            int imageTextLong,
            float imageTextMarginLeft,
            float imageTextMarginTop,
            String imageTextPositionAlign,
            int imageTextContentType,
            String imageTextSpecial
    ) {
        this.imageTextId = imageTextId;
        this.imageContent = imageContent;
        this.imageTextAlign = imageTextAlign;
        this.imageTextColor = imageTextColor;
        this.imageTextSize = imageTextSize;
        this.isImageChange = isImageChange;
        this.imageTextFont = imageTextFont;
        this.imageTextMaxWidth = imageTextMaxWidth;
        this.imageTextHeight = imageTextHeight;
        this.imageTextLong = imageTextLong;
        this.imageTextMarginLeft = imageTextMarginLeft;
        this.imageTextMarginTop = imageTextMarginTop;
        this.imageTextPositionAlign = imageTextPositionAlign;
        this.imageTextContentType = imageTextContentType;
        this.imageTextSpecial = imageTextSpecial;
    }

    public void setImageChange(boolean imageChange) {
        isImageChange = imageChange;
    }

    /**
     * Replaces the content in place; callers holding this item through PhotoElement.getImageText
     * see the new text, and the next serialize writes it.
     */
    public void setImageContent(String imageContent) {
        this.imageContent = imageContent;
    }

    public String getImageContent() {
        return this.imageContent;
    }

    public String getImageTextAlign() {
        return imageTextAlign;
    }

    public String getImageTextColor() {
        return imageTextColor;
    }

    public int getImageTextContentType() {
        return imageTextContentType;
    }

    public String getImageTextFont() {
        return imageTextFont;
    }

    public float getImageTextHeight() {
        return imageTextHeight;
    }

    public int getImageTextId() {
        return imageTextId;
    }

    public int getImageTextLong() {
        return imageTextLong;
    }

    public float getImageTextMarginLeft() {
        return imageTextMarginLeft;
    }

    public float getImageTextMarginTop() {
        return imageTextMarginTop;
    }

    public float getImageTextMaxWidth() {
        return imageTextMaxWidth;
    }

    public String getImageTextPositionAlign() {
        return imageTextPositionAlign;
    }

    public float getImageTextSize() {
        return imageTextSize;
    }

    public String getImageTextSpecial() {
        return imageTextSpecial;
    }

    public boolean isImageChange() {
        return isImageChange;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Key names must stay in step with parseImageTextItem. Most start with an upper-case
        // letter, but the id is written as imageTextId in lower camel case because that is the key
        // the parser reads. Member order in the object differs from constructor order, which does
        // not matter to a JSON reader.
        writer.beginObject();
        writer.name("ImageContent");
        writer.value(this.imageContent);
        writer.name("ImageTextAlign");
        writer.value(this.imageTextAlign);
        writer.name("ImageTextColor");
        writer.value(this.imageTextColor);
        writer.name("ImageTextSize");
        writer.value(this.imageTextSize);
        writer.name("IsImageChange");
        writer.value(this.isImageChange);
        writer.name("ImageTextFont");
        writer.value(this.imageTextFont);
        writer.name("ImageTextHeight");
        writer.value(this.imageTextHeight);
        writer.name("ImageTextLong");
        writer.value(this.imageTextLong);
        writer.name("ImageTextMaxWidth");
        writer.value(this.imageTextMaxWidth);
        writer.name("ImageTextMarginLeft");
        writer.value(this.imageTextMarginLeft);
        writer.name("ImageTextMarginTop");
        writer.value(this.imageTextMarginTop);
        writer.name("ImageTextPositionAlign");
        writer.value(this.imageTextPositionAlign);
        writer.name("imageTextId");
        writer.value(this.imageTextId);
        writer.name("ImageTextContentType");
        writer.value(this.imageTextContentType);
        writer.name("ImageTextSpecial");
        writer.value(this.imageTextSpecial);
        writer.endObject();
    }
}
