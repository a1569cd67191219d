/*
 * Parcelable record of one cut-out: shape mask, color, radius, angle, position, offset, scale and
 * size, plus type, mode and an inverted flag. writeToParcel and the Parcel constructor move the
 * same fields in the same order. shapeMask is not among them, so a rebuilt instance holds the
 * fresh SvgPathRecorder from the field initializer.
 */
package com.fenvaro.cutout.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.cutout.file.SvgPathRecorder;

public class CutoutData implements Parcelable {
    /**
     * Public and replaceable through setShapeMask, so callers may read or swap it directly.
     */
    public SvgPathRecorder shapeMask = new SvgPathRecorder(null);
    private boolean inverted = false;
    private float offsetX = 0f;
    private float offsetY = 0f;
    /**
     * Scale factors start at 0, not 1, until setScaleX and setScaleY give them values.
     */
    private float scaleX = 0f;
    private float scaleY = 0f;
    private int color;
    private float radius;
    private float angle;
    private float left;
    private float top;
    private float bottom;

    public CutoutData() {
    }

    public SvgPathRecorder getShapeMask() {
        return shapeMask;
    }

    public int getColor() {
        return color;
    }

    public float getRadius() {
        return radius;
    }

    public float getAngle() {
        return angle;
    }


    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    private int mode = 0;
    private int type;


    private int size;

    public int getSize() {
        return size;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setShapeMask(SvgPathRecorder shapeMask) {
        this.shapeMask = shapeMask;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format. Adding or moving a field means changing the Parcel
        // constructor the same way, or every later read picks up the wrong bytes.
        dest.writeInt(this.type);
        dest.writeInt(this.size);
        // Stored as a byte, 1 for true and 0 for false. The reader treats any nonzero byte as
        // true.
        dest.writeByte((byte) (this.inverted ? 1 : 0));
        dest.writeFloat(this.offsetX);
        dest.writeFloat(this.offsetY);
        dest.writeFloat(this.scaleX);
        dest.writeFloat(this.scaleY);
        dest.writeInt(this.color);
        dest.writeFloat(this.radius);
        dest.writeFloat(this.angle);
        dest.writeFloat(this.left);
        dest.writeFloat(this.top);
        dest.writeFloat(this.bottom);
        dest.writeInt(this.mode);
    }

    protected CutoutData(Parcel in) {
        this.type = in.readInt();
        this.size = in.readInt();
        this.inverted = in.readByte() != 0;
        this.offsetX = in.readFloat();
        this.offsetY = in.readFloat();
        this.scaleX = in.readFloat();
        this.scaleY = in.readFloat();
        this.color = in.readInt();
        this.radius = in.readFloat();
        this.angle = in.readFloat();
        this.left = in.readFloat();
        this.top = in.readFloat();
        this.bottom = in.readFloat();
        this.mode = in.readInt();
    }

    /**
     * Lets Parcel and typed-list reads, such as those in CutoutParameter, rebuild instances
     * through the protected constructor.
     */
    public static final Creator<CutoutData> CREATOR = new Creator<CutoutData>() {
        @Override
        public CutoutData createFromParcel(Parcel source) {
            return new CutoutData(source);
        }

        @Override
        public CutoutData[] newArray(int size) {
            // Returns an array of nulls of the requested length.
            return new CutoutData[size];
        }
    };
}
