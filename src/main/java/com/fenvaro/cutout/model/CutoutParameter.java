/*
 * Parcelable state of one cut-out session: canvas size and origin, the list of cut-outs and a redo
 * list, brush and eraser settings, and view values such as zoom, rotation, scale and opacity.
 * writeToParcel and the Parcel constructor mirror each other field for field. The result, save and
 * history values are left out, so a rebuilt instance has them as 0 or false.
 */
package com.fenvaro.cutout.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CutoutParameter implements Parcelable {
    private boolean modified;
    private String label;
    private int width;
    private int height;
    /**
     * getCutouts and getRedoCutouts hand out these lists themselves, so callers edit the stored
     * state in place.
     */
    private List<CutoutData> cutouts = new ArrayList<>();
    private List<CutoutData> redoCutouts = new ArrayList<>();
    private int originX;
    private int originY;

    /**
     * Defaults for a new instance: a blue brush of size 30, an eraser of 25, visible with feather
     * on, and 0 for zoom, rotation, scale and opacity.
     */
    private int brushColor = Color.BLUE;
    private int alpha = 0;
    private boolean antialias = false;
    private int brushSize = 30;
    private boolean erase = false;
    private boolean visible = true;
    private float zoom = 0f;
    private float rotation = 0f;
    private float scale = 0f;
    private float opacity = 0f;
    private boolean flipped = false;
    private int eraserSize = 25;
    private int unused;
    private boolean feather = true;
    private int maskType = 0;
    private int offset;
    private int resultState;
    private boolean save;
    private int saveType;
    private int saveFormat;
    private int historyIndex;

    public CutoutParameter() {
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    /**
     * The vertical offset of the cut-out canvas (not kept in the parcel).
     */
    public int getOffset() {
        return offset;
    }

    /**
     * The result state of the cut-out canvas (not kept in the parcel).
     */
    public int getResultState() {
        return resultState;
    }

    /**
     * Whether the session is to be saved, how and in which format, and the undo position (none
     * of them kept in the parcel).
     */
    public boolean isSave() {
        return save;
    }

    public int getSaveType() {
        return saveType;
    }

    public int getSaveFormat() {
        return saveFormat;
    }

    public int getHistoryIndex() {
        return historyIndex;
    }

    public float getScale() {
        return scale;
    }

    public List<CutoutData> getRedoCutouts() {
        return redoCutouts;
    }

    public int getMaskType() {
        return maskType;
    }

    public float getZoom() {
        return zoom;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getWidth() {
        return width;
    }

    public List<CutoutData> getCutouts() {
        return cutouts;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Returns the int field unused. The boolean feather is read through isSmoothEdges instead.
     */
    public int getFeather() {
        return unused;
    }

    public int getHeight() {
        return height;
    }

    public float getOpacity() {
        return opacity;
    }

    /**
     * True by default, and carried in the parcel as a byte.
     */
    public boolean isSmoothEdges() {
        return feather;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the format. Each field here must be read at the same position in the
        // Parcel constructor, or every read after it shifts.
        dest.writeByte((byte) (this.modified ? 1 : 0));
        dest.writeString(this.label);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.originX);
        dest.writeInt(this.originY);
        // Each list is written as a count followed by every CutoutData's own writeToParcel output.
        // Any change to CutoutData's format therefore changes this parcel too.
        dest.writeTypedList(this.cutouts);
        dest.writeTypedList(this.redoCutouts);
        dest.writeInt(this.brushColor);
        dest.writeInt(this.alpha);
        dest.writeByte((byte) (this.antialias ? 1 : 0));
        dest.writeInt(this.brushSize);
        dest.writeByte((byte) (this.erase ? 1 : 0));
        dest.writeByte((byte) (this.visible ? 1 : 0));
        dest.writeFloat(this.zoom);
        dest.writeFloat(this.rotation);
        dest.writeFloat(this.scale);
        dest.writeFloat(this.opacity);
        dest.writeByte((byte) (this.flipped ? 1 : 0));
        dest.writeInt(this.eraserSize);
        dest.writeInt(this.unused);
        dest.writeByte((byte) (this.feather ? 1 : 0));
        dest.writeInt(this.maskType);
    }

    protected CutoutParameter(Parcel in) {
        this.modified = in.readByte() != 0;
        this.label = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.originX = in.readInt();
        this.originY = in.readInt();
        // Rebuilt through CutoutData.CREATOR as new ArrayLists that replace the initializer lists.
        // A list written as null comes back null.
        this.cutouts = in.createTypedArrayList(CutoutData.CREATOR);
        this.redoCutouts = in.createTypedArrayList(CutoutData.CREATOR);
        this.brushColor = in.readInt();
        this.alpha = in.readInt();
        this.antialias = in.readByte() != 0;
        this.brushSize = in.readInt();
        this.erase = in.readByte() != 0;
        this.visible = in.readByte() != 0;
        this.zoom = in.readFloat();
        this.rotation = in.readFloat();
        this.scale = in.readFloat();
        this.opacity = in.readFloat();
        this.flipped = in.readByte() != 0;
        this.eraserSize = in.readInt();
        this.unused = in.readInt();
        this.feather = in.readByte() != 0;
        this.maskType = in.readInt();
    }

    /**
     * Used by Parcel to rebuild instances through the protected constructor.
     */
    public static final Creator<CutoutParameter> CREATOR = new Creator<CutoutParameter>() {
        @Override
        public CutoutParameter createFromParcel(Parcel source) {
            return new CutoutParameter(source);
        }

        @Override
        public CutoutParameter[] newArray(int size) {
            return new CutoutParameter[size];
        }
    };
}
