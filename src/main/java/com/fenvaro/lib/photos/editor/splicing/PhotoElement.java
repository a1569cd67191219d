/*
 * Describes one photo cell of a layout: the position, size and rotation held by ViewElement, plus
 * padding, an index, a top icon with its margins and alignment, border settings, and lists of
 * cover items and text items. SplicingHelper.parsePhotoElement builds it from JSON, and serialize
 * writes the same keys back, nesting each CoverItem and ImageTextItem as array elements. After
 * construction only the contents of the two lists can change, and the getters expose those lists
 * directly.
 */
package com.fenvaro.lib.photos.editor.splicing;

import android.util.JsonWriter;

import java.io.IOException;
import java.util.List;

public class PhotoElement extends ViewElement {
    private float paddingLeft;
    private float paddingRight;
    private float paddingTop;
    private int index;
    private float iconMarginTop;
    private float iconMarginLeft;
    private String topAlign;
    private String iconTop;
    private boolean showTop;
    private boolean showBorder = false;
    private String imageBorderColor;
    private float imageBorderSize;
    private float imageBorderRoundSize;
    private List<CoverItem> imageCover;
    private List<ImageTextItem> imageText;

    /**
     * Leaves every field at its default and both lists null, while serialize loops over both
     * lists; the full constructor is the path that sets them.
     */
    public PhotoElement() {
    }

    public PhotoElement(
            int id,
            float x,
            float y,
            float rotate,
            float width,
            float height,
            float paddingLeft,
            float paddingRight,
            float paddingTop,
            int index,
            float iconMarginTop,
            float iconMarginLeft,
            String topAlign,
            String iconTop,
            boolean showTop,
            boolean showBorder,
            String imageBorderColor,
            float imageBorderSize,
            float imageBorderRoundSize,
            List<CoverItem> imageCover,
            List<ImageTextItem> imageText
    ) {
        // The base fields are private to ViewElement, so they must go through its constructor for
        // getId and the other base getters to return these values.
        super(id, x, y, rotate, width, height);
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.index = index;
        this.iconMarginTop = iconMarginTop;
        this.iconMarginLeft = iconMarginLeft;
        this.topAlign = topAlign;
        this.iconTop = iconTop;
        this.showTop = showTop;
        this.showBorder = showBorder;
        this.imageBorderColor = imageBorderColor;
        this.imageBorderSize = imageBorderSize;
        this.imageBorderRoundSize = imageBorderRoundSize;
        this.imageCover = imageCover;
        this.imageText = imageText;
    }

    public List<CoverItem> getImageCover() {
        return imageCover;
    }

    /**
     * Live list: SelectionState may hold one of these items, and calling setImageContent on it
     * changes what serialize writes here.
     */
    public List<ImageTextItem> getImageText() {
        return imageText;
    }

    public String getTopAlign() {
        return topAlign;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public boolean isShowTop() {
        return showTop;
    }

    public float getIconMarginLeft() {
        return iconMarginLeft;
    }

    public float getIconMarginTop() {
        return iconMarginTop;
    }

    public String getIconTop() {
        return iconTop;
    }

    public String getImageBorderColor() {
        return imageBorderColor;
    }

    public float getImageBorderRoundSize() {
        return imageBorderRoundSize;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Opens the object itself and lets ViewElement.serialize write the shared Id, X, Y,
        // Rotate, Width and Height members inside it, because the base method writes only name and
        // value pairs. The keys that follow match those parsePhotoElement reads, including the
        // lower-case paddingLeft, paddingRight, paddingTop, index and isShowBorder.
        writer.beginObject();
        super.serialize(writer);
        writer.name("paddingLeft");
        writer.value(this.paddingLeft);
        writer.name("paddingRight");
        writer.value(this.paddingRight);
        writer.name("paddingTop");
        writer.value(this.paddingTop);
        writer.name("index");
        writer.value(this.index);
        writer.name("IconTop");
        writer.value(this.iconTop);
        writer.name("TopAlign");
        writer.value(this.topAlign);
        writer.name("IconMarginTop");
        writer.value(this.iconMarginTop);
        writer.name("IconMarginLeft");
        writer.value(this.iconMarginLeft);
        writer.name("ShowTop");
        writer.value(this.showTop);
        writer.name("isShowBorder");
        writer.value(this.showBorder);
        writer.name("ImageBorderColor");
        writer.value(this.imageBorderColor);
        writer.name("ImageBorderSize");
        writer.value(this.imageBorderSize);
        writer.name("ImageBorderRoundSize");
        writer.value(this.imageBorderRoundSize);
        writer.name("ImageCover");
        writer.beginArray();
        for (CoverItem cover : this.imageCover) {
            cover.serialize(writer);
        }
        writer.endArray();
        writer.name("ImageText");
        writer.beginArray();
        for (ImageTextItem text : this.imageText) {
            text.serialize(writer);
        }
        writer.endArray();

        writer.endObject();
    }

    public float getImageBorderSize() {
        return imageBorderSize;
    }

    public float getPaddingLeft() {
        return paddingLeft;
    }

    public float getPaddingRight() {
        return paddingRight;
    }

    public float getPaddingTop() {
        return paddingTop;
    }
}
