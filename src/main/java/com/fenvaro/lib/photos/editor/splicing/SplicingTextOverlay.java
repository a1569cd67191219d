/*
 * Holds the style and text of one text element in a splicing layout, on top of the position,
 * rotation and scale kept by ViewElement, and writes them all as a single JSON object. Only the
 * content and the change flag can be altered after construction.
 */
package com.fenvaro.lib.photos.editor.splicing;

import android.util.JsonWriter;

import java.io.IOException;

public class SplicingTextOverlay extends ViewElement {
    private int size;
    private String color; //主颜色
    private String font;
    private String content; //主文字内容
    private String timeType;  //日期格式
    private int contentType;     //拼接类型
    private int textLong;
    private int maxWidth;   //每组拼接文字最大显示宽度
    private boolean isEdit;   //是否可编辑
    private boolean isChange;
    private String align;

    /**
     * Leaves every field at its default of zero, false or null.
     */
    public SplicingTextOverlay() {

    }


    /**
     * Parameter order differs from field order: timeType comes after contentType and maxWidth
     * comes last, so callers must pass arguments in this order.
     */
    public SplicingTextOverlay(int id, float curX, float curY, float degrees, float scale, float widthScale, int size, String color, String font, String content, int contentType, String timeType, int textLong, String align, boolean isEdit, boolean isChange, int maxWidth) {
        super(id, curX, curY, degrees, scale, widthScale);
        this.size = size;
        this.color = color;
        this.font = font;
        this.content = content;
        this.contentType = contentType;
        this.timeType = timeType;
        this.textLong = textLong;
        this.align = align;
        this.isEdit = isEdit;
        this.isChange = isChange;
        this.maxWidth = maxWidth;
        // The name is set only after the base fields are initialised.
        setName("SplicingText");
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        // The base class writes after beginObject, so its fields land inside this same object
        // rather than in a separate one.
        super.serialize(writer);
        writer.name("Size").value(this.size);
        // JsonWriter writes a null string as a JSON null.
        writer.name("Color").value(this.color);
        writer.name("TextFont").value(this.font);
        writer.name("Content").value(this.content);
        writer.name("TimeType").value(this.timeType);
        writer.name("ContentType").value(this.contentType);
        writer.name("TextLong").value(this.textLong);
        writer.name("Align").value(this.align);
        writer.name("IsEdit").value(this.isEdit);
        writer.name("IsChange").value(this.isChange);
        writer.name("MaxWidth").value(this.maxWidth);
        writer.endObject();
    }


    // Getter and Setter
    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }


    public String getAlign() {
        return align;
    }


    public boolean isEdit() {
        return isEdit;
    }


    public int getContentType() {
        return contentType;
    }


    public String getColor() {
        return color;
    }

    public int getSize() {
        return size;
    }

    public String getFont() {
        return font;
    }

    public String getContent() {
        return content;
    }

    public int getTextLong() {
        return textLong;
    }

    public String getTimeType() {
        return timeType;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setContent(String content) {
        this.content = content;
    }


}
