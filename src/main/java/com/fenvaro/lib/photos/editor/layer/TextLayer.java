/*
 * Holds text elements (SizePicker children) and turns taps and long presses into selection and
 * editing. After each gesture, currentText is refreshed from the group's selection.
 * getSelectedText and the gesture handlers act only on an element whose state is 8. A single tap
 * deselects the first child in that state. If the tap hits the current text while the panel
 * controller is not busy, it then calls a single-tap select, or a double-tap edit when it comes
 * within 300 ms of the previous tap. parseTexts and serialize read and write the children under
 * TextElement.
 */
package com.fenvaro.lib.photos.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.CropperBase;
import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.crop.OverlayElement;
import com.fenvaro.lib.photos.editor.crop.SizePicker;
import com.fenvaro.lib.photos.editor.crop.TransformableLayer;
import com.fenvaro.photos.imageprocs.ImageProcessor;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.pipeline.Request;

import java.io.IOException;

public class TextLayer extends LayerGroup<SizePicker, Void> {

    /**
     * Set by addText and refreshed from getSelected in getSelectedText, onLongPress and
     * onSingleTapUp.
     */
    private SizePicker currentText;
    private boolean isDoubleTap = false;
    /**
     * Time of the previous tap that found a selected text. It is 0 until then, so the first such
     * tap is never a double tap.
     */
    private long lastTapTime;
    private boolean editable = true;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;


    public TextLayer(Context context, ImageProcessor processor) {
        super(context, processor);
        this.setEnabled(true);

    }

    @Override
    public int getName() {
        return EditorStrings.TEXT_KIND;
    }

    /**
     * Adds a text element and makes it the current one.
     *
     * @param textOverlay the text overlay to add
     */
    public void addText(SizePicker textOverlay) {

        // A non-editable element is flagged for a later recenter, placed at the offset from
        // setOffset and told not to center; editable elements keep their own centering setting.
        if (!editable) {
            textOverlay.setPendingRecenter(true);
            textOverlay.setTranslation(offsetX, offsetY);
            textOverlay.setNeedsCentering(editable);
        }

        super.addChild(textOverlay);
        currentText = textOverlay;
    }

    /**
     * Always returns null. Each element is deserialized and appended directly to children, so
     * currentText is not changed.
     */
    public Void parseTexts(JSONObject json, ProcessType type) {
        JSONArray textElements = json.getJSONArray("TextElement");
        if (textElements != null) {
            for (int i = 0, len = textElements.size(); i < len; ++i) {
                SizePicker stickerElement = new SizePicker(this);
                stickerElement.deserialize(textElements.getJSONObject(i), type);
                children.add(stickerElement);
            }
        }

        return null;
    }

    public String getLayerName() {
        return "Text";
    }


    public SizePicker getSelectedText() {
        // Overwrites currentText with the group's selection even when null is returned.
        currentText = getSelected();
        if (currentText == null || currentText.getState() != 8) {
            return null;
        }
        return currentText;
    }

    public boolean isBusy() {
        // Throws ClassCastException if the parent is not a CropperBase.
        return ((CropperBase) getParent()).getModel().getPanelController().isBusy();
    }

    @Override
    public Request createPreviewRequest() {
        return null;
    }

    @Override
    public boolean applyTransform(boolean anim, float x, float y, float scale, float rotate, Matrix editorOrientMatrix, boolean centreGrid) {
        return super.applyTransform(anim, x, y, scale, rotate, editorOrientMatrix, centreGrid);
    }

    @Override
    protected void drawContent(Canvas canvas) {
    }

    @Override
    public boolean onDown(MotionEvent event) {

        boolean result = super.onDown(event);

        return result;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        super.onLongPress(event);

        // 重新获取当前目标
        currentText = getSelected();

        // Editing starts only for an element in state 8 that has a text editor, lies under the
        // press point, and only while the panel is not busy.
        if (currentText != null && currentText instanceof SizePicker &&
                currentText.getState() == 8 &&
                currentText.getTextEditor() != null) {

            final float x = event.getX();
            final float y = event.getY();

            if (currentText.hitTest(x, y) && !isBusy()) {
                currentText.startTextEdit();
            }
        }

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Captured before super.onSingleTapUp changes the selection.
        final TransformableLayer previousText = currentText;
        final boolean startedEditing = previousText != null && previousText.getState() == 8;

        boolean result = super.onSingleTapUp(event);

        currentText = getSelected();
        boolean focused = false;

        // Only the first child in state 8 is deselected; focused records that one was.
        for (SizePicker textElement : children) {
            if (textElement.getState() == 8) {
                textElement.deselect();
                focused = true;
                break;
            }
        }

        // With nothing selected lastTapTime is not updated, so the double-tap window counts only
        // taps that find a text.
        if (currentText == null) return result;

        // Example: taps at 1000 ms and 1250 ms differ by 250, which is within 300, so the second
        // tap is a double tap and calls onDoubleTapEdit.
        if (System.currentTimeMillis() - lastTapTime > 300) { // Waiting threshold: 300ms
            isDoubleTap = false;
        } else {
            isDoubleTap = true;
        }

        if (currentText.getTextEditor() != null) {
            final float x = event.getX();
            final float y = event.getY();

            if (currentText.hitTest(x, y) && !isBusy()) {
                if (isDoubleTap) {
                    currentText.onDoubleTapEdit();
                } else {
                    currentText.onSingleTapSelect();
                }
            }
        }

        lastTapTime = System.currentTimeMillis();

        // The editor is focused only when this tap deselected no element.
        if (!focused && currentText.getTextEditor() != null) {
            // Like the check above, this tests getTextEditor for null before use.
            currentText.getTextEditor().setFocused(true);
        }

        if (previousText == currentText && !startedEditing) {
        }

        return result;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    /**
     * 把所有正在被点击的状态重置
     */
    @Override
    public void dispatchTouch(MotionEvent event) {
        if (children != null) {
            for (OverlayElement overlayElement : children) {
                if (overlayElement instanceof TransformableLayer) {
                    ((TransformableLayer) overlayElement).resetTouchState(event);
                }
            }
        }
    }

    @Override
    public void removeChild(SizePicker child) {
        super.removeChild(child);

        // After the last element is removed, the removed element's editor is focused.
        if (children.size() == 0 && child.getTextEditor() != null) {
            child.getTextEditor().setFocused(true);
        }
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // With no children nothing is written, not even an empty object.
        if (children.size() > 0) {
            writer.beginObject();
            {
                writer.name("LAYER");
                writer.value(getLayerName());

                writer.name("TextElement");
                writer.beginArray();
                {
                    for (SizePicker textElement : children) {
                        textElement.serialize(writer);
                    }
                }
                writer.endArray();
            }
            writer.endObject();
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
