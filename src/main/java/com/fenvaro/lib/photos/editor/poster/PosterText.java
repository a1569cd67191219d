/*
 * Holds one text element of a poster: size, color, font, content, alignment, maximum width and
 * edit flags, on top of what PosterShape keeps. The full constructor hands the position and scale
 * values to PosterShape and tags the object with the label PosterText. serialize writes the
 * inherited fields and then its own into a single JSON object.
 */
package com.fenvaro.lib.photos.editor.poster;

import android.util.JsonWriter;

import java.io.IOException;

public class PosterText extends PosterShape {
    private int size;
    private String color;
    private String textFont;
    private String content;
    private int contentType;
    private String timeType;
    private int textLong;

    private String align;

    private boolean edit;
    private boolean change;
    private int maxWidth;

    /**
     * Leaves every field at its default and sets no label, unlike the full constructor.
     */
    public PosterText() {
    }

    /**
     * The time argument is stored as timeType and written under the TimeType key.
     */
    public PosterText(int type, float x, float y, float scaleX, float scaleY, float pivotX,
                      int size, String color, String textFont, String content, int contentType, String time, int textLong, String align, boolean edit, boolean change,
                      int maxWidth) {
        super(type, x, y, scaleX, scaleY, pivotX);
        this.size = size;
        this.color = color;
        this.textFont = textFont;
        this.content = content;
        this.contentType = contentType;
        this.timeType = time;
        this.textLong = textLong;
        this.align = align;
        this.edit = edit;
        this.change = change;
        this.maxWidth = maxWidth;
        setLabel("PosterText");
    }

    public boolean isChange() {
        return change;
    }

    public boolean isEdit() {
        return edit;
    }

    /**
     * change and content are the only fields with setters, so they are the only values that can
     * differ from what the constructor received.
     */
    public void setChange(boolean change) {
        this.change = change;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAlign() {
        return align;
    }

    public String getColor() {
        return color;
    }

    public String getContent() {
        return content;
    }

    public int getContentType() {
        return contentType;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * Opens the object itself, so the fields PosterShape writes come first inside it, ahead of the
     * text keys. JsonWriter writes a null color, font, content, time type or alignment as JSON
     * null.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        super.serialize(writer);
        writer.name("Size");
        writer.value(size);
        writer.name("Color");
        writer.value(color);
        writer.name("TextFont");
        writer.value(textFont);
        writer.name("Content");
        writer.value(content);
        writer.name("TimeType");
        writer.value(timeType);
        writer.name("ContentType");
        writer.value(contentType);
        writer.name("TextLong");
        writer.value(textLong);
        writer.name("Align");
        writer.value(align);
        writer.name("IsEdit");
        writer.value(edit);
        writer.name("IsChange");
        writer.value(change);
        writer.name("MaxWidth");
        writer.value(maxWidth);
        writer.endObject();
    }

    public int getSize() {
        return size;
    }

    public String getTextFont() {
        return textFont;
    }

    public int getTextLong() {
        return textLong;
    }

    public String getTimeType() {
        return timeType;
    }
}
