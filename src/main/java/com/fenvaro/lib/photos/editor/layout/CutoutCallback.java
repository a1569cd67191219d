package com.fenvaro.lib.photos.editor.layout;

import android.graphics.Path;

import com.fenvaro.photos.imagefilters.ImageFilterCutout;
import com.fenvaro.photos.imageprocs.result.ProcessResult;

/**
 * Cutout tool: colour, brush and stroke sizes, edit modes, shapes and backgrounds, undo and redo,
 * and finishing or cancelling the cut-out.
 */
public interface CutoutCallback {
    void onColorSelected(int color);

    void onBrushSizeChanged(int size, boolean showCursor);

    void onCutoutStart(int mode, int editMode);

    ProcessResult onCancel();

    void onClose();

    void onStrokeSizeChanged(int size, boolean showCursor);

    void onCursorToggled(boolean show);

    void onEditModeChanged(int editMode);

    void onReset();

    ImageFilterCutout.CutoutParams onCutoutFinished();

    /**
     * Returns the undo/redo state afterwards.
     */
    int onUndo();

    int onRedo();

    void onCutoutModeChanged(ImageFilterCutout.CutoutParams params, boolean bitmapMode);

    void onShapeSelected(Path path, int index, String pathString);

    void onOpenStore();

    void onSave();

    void onBackgroundChanged(boolean changed);

    void onBackgroundIndexChanged(int currentIndex, int prevIndex);

    void onBackgroundSelected(int type, String path, int value);
}
