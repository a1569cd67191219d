package com.fenvaro.lib.photos.editor.layout;

import android.graphics.Path;

import com.fenvaro.photos.imagefilters.ImageFilterCutout;
import com.fenvaro.photos.imageprocs.geometry.Bounds;

/**
 * Cutout tool: type, feather and invert settings, strokes, labels, and undo and redo.
 */
public interface CutoutCallback {
    int getOpacity();

    int getMode();

    void setMode(int value);

    void setRange(int pos, int size);

    void setPreview(boolean preview);

    void addLabel(int pos, String label, int color);

    /**
     * A stroke path goes with its brush size and the label it belongs to.
     */
    void addPath(Path strokePath, int size, String label);

    Bounds getPaint();

    ImageFilterCutout.CutoutType getCutoutType();

    /**
     * invert is set together with the type.
     */
    void setCutoutType(ImageFilterCutout.CutoutType cutoutType, boolean invert);

    void setShape(int shape);

    /**
     * Feather strength is set together with the invert flag.
     */
    void setFeather(int feather, boolean invert);

    void setInvert(boolean invert);

    void setPosition(int pos, int size);

    void setEdit(int feather, boolean invert);

    void undoCutout();

    void redoCutout();

    void clearCutout();

    /**
     * Ends the cutout session, unlike clearCutout, which only clears it.
     */
    void finishCutout();
}
