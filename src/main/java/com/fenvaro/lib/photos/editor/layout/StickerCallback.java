/*
 * Sticker edits: select by ToolState, move, scale or rotate with int values, delete, add text with
 * an int colour, undo, redo and clear.
 */
package com.fenvaro.lib.photos.editor.layout;

import com.fenvaro.lib.photos.editor.model.HsvColor;
import com.fenvaro.lib.photos.editor.model.ToolState;

public interface StickerCallback {

    void onStickerSelect(ToolState toolState);

    void moveSticker(int flag, int value);

    void scaleSticker(int flag, int value, HsvColor color);

    void rotateSticker(int value);

    void deleteSticker();

    void addStickerText(String text, int textColor);

    void undoSticker();

    void redoSticker();

    void clearStickers();
}
