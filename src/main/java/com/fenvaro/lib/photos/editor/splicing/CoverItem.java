/*
 * Holds one cover entry of a photo cell. SplicingHelper.parseCoverItem builds it from a JSON
 * object, and serialize writes it back under the same keys the parser reads, so a written object
 * parses back to the same values. There are no setters, and the rotation has no getter, so it is
 * reachable only through serialize.
 */
package com.fenvaro.lib.photos.editor.splicing;

import android.util.JsonWriter;

import com.fenvaro.photos.imageprocs.json.JsonSerializable;

import java.io.IOException;

public class CoverItem implements JsonSerializable<Void> {
    private String imageIcon;
    private String imageAlign;
    private int imageCoverRotate;
    private float marginLeft;
    private float marginRight;
    private float marginTop;

    private String special;

    public CoverItem(
        String imageIcon,
        String imageAlign,
        int imageCoverRotate,
        float marginLeft,
        float marginRight,
        float marginTop,
        String special
    ) {
        this.imageIcon = imageIcon;
        this.imageAlign = imageAlign;
        this.imageCoverRotate = imageCoverRotate;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginTop = marginTop;
        this.special = special;
    }

    public String getImageAlign() {
        return imageAlign;
    }

    public String getImageIcon() {
        return imageIcon;
    }

    public float getMarginLeft() {
        return marginLeft;
    }

    public float getMarginRight() {
        return marginRight;
    }

    public float getMarginTop() {
        return marginTop;
    }

    public String getSpecial() {
        return special;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Writes a complete object, unlike ViewElement.serialize, so it can stand directly as an
        // array element, as PhotoElement does in its ImageCover array; the int and float members
        // go through JsonWriter's long and double overloads.
        writer.beginObject();
        writer.name("ImageIcon");
        writer.value(this.imageIcon);
        writer.name("ImageAlign");
        writer.value(this.imageAlign);
        writer.name("ImageCoverRotate");
        writer.value(this.imageCoverRotate);
        writer.name("MarginLeft");
        writer.value(this.marginLeft);
        writer.name("MarginRight");
        writer.value(this.marginRight);
        writer.name("MarginTop");
        writer.value(this.marginTop);
        writer.name("Special");
        writer.value(this.special);
        writer.endObject();
    }
}
