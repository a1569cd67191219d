/*
 * Keeps brush stroke elements as children of a layer group and creates them on touch. When a touch
 * goes down and nothing is selected, a new BrushElement is built with the layer's current width,
 * opacity and shape type, added as a child, and handed the down event. While an element is
 * selected, every touch event goes to all children. restoreState adds a child and copies its
 * settings back into the layer, so the next element starts from them. serialize appends the
 * children after the base group's output, and parseBrushElements restores only the first saved
 * element.
 */
package com.fenvaro.lib.photos.editor.layer;

import com.fenvaro.lib.photos.editor.LayerTypes;

import android.content.Context;
import android.graphics.Canvas;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.crop.OverlayElement;
import com.fenvaro.lib.photos.editor.crop.TransformableLayer;
import com.fenvaro.lib.photos.editor.layer.crop.sticker.BrushElement;
import com.fenvaro.photos.imageprocs.ImageProcessor;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.pipeline.Request;

import java.io.IOException;

public class BrushNewLayer extends LayerGroup<BrushElement, Void> {

    private boolean editable = false;
    /**
     * Holds the last index passed to createElement and is written out by serialize.
     */
    private int brushLayerIndex = 0;

    int brushWidth;
    private int brushOpacity;
    int shapeType;

    public BrushNewLayer(Context context, ImageProcessor processor) {
        super(context,processor);
    }

    /**
     * Applies the layer's settings, then restoreState adds the element and reads the same values
     * back. The order matters: reading back before the setters ran would pick up the element's
     * defaults.
     */
    private BrushElement createBrushLayer() {
        BrushElement element = createElement(shapeType, this, brushLayerIndex);
        element.setBrushOpacity(brushOpacity);
        element.setBrushWidth(brushWidth);
        element.setShapeType(shapeType);
        restoreState(element);
        return element;
    }

    @Override
    public int getName() {
        return LayerTypes.BRUSH;
    }

    /**
     * Adds the element as a child first, then applies editable and copies shape, width and opacity
     * into the layer.
     */
    public void restoreState(BrushElement brushElement) {
        super.addChild(brushElement);
        brushElement.setEditable(editable);
        shapeType = brushElement.getShapeType();
        brushWidth = brushElement.getBrushWidth();
        brushOpacity = brushElement.getBrushOpacity();
    }

    @Override
    public Request createPreviewRequest() {
        return null;
    }

    /**
     * Only entry 0 of the array is read, and an empty array fails at that index. The element goes
     * straight into children without restoreState, so editable and the layer's brush fields are
     * not updated. Always returns null.
     */
    public Void parseBrushElements(JSONObject json, ProcessType design) {
        JSONArray array = json.getJSONArray("BrushNewElement");
        if (array != null) {
            JSONObject elJson = array.getJSONObject(0);
            JSONObject params = elJson.getJSONObject("Params");
            int shapeType = params.getIntValue("shapeType");
            int brushLayerIndex = params.getIntValue("brushLayerIndex");
            BrushElement element = createElement(shapeType, this, brushLayerIndex);
            element.deserialize(elJson, design);
            children.add(element);
        }
        return null;
    }

    /**
     * Records layerIndex in brushLayerIndex as a side effect; the element is built from the layer
     * and that index alone.
     */
    public BrushElement createElement(int shapeType, BrushNewLayer layer, int layerIndex) {
        brushLayerIndex = layerIndex;
        return new BrushElement(layer, layerIndex);
    }

    public String getLayerName() {
        return "BrushNewLayer";
    }

    public void onVisibilityChanged(boolean state) {
    }

    public void setEditable(boolean edit) {
        this.editable = edit;
    }

    /**
     * true disables the layer and locks touch; false enables it and unlocks touch.
     */
    public void setActive(boolean state) {
        if (state) {
            setEnabled(false);
        } else {
            setEnabled(true);
        }
        setTouchLocked(state);
    }

    public void setCallback(BrushNewLayerCallback callback) {
    }

    @Override
    protected void drawContent(Canvas canvas) {
    }

    /**
     * Resets the touch state of every transformable child; other children are skipped.
     */
    @Override
    public void dispatchTouch(MotionEvent event) {
        if (children != null) {
            for (OverlayElement element : children) {
                if (element instanceof TransformableLayer) {
                    ((TransformableLayer) element).resetTouchState(event);
                }
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The base class runs first, so any selection it makes counts before deciding whether to
        // start a new element.
        boolean result = super.onDown(e);
        BrushElement currentElement = (BrushElement) getSelected();
        if (currentElement == null) {
            // Nothing selected yet: start a new brush element at the touch point
            BrushElement element = createBrushLayer();
            result = element.onDown(e);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a selection, each non-null child gets the event, not only the selected one, and the
        // event is reported as consumed.
        if (((BrushElement) getSelected()) != null) {
            for (BrushElement element : children) {
                if (element != null) {
                    element.onTouchEvent(event);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Base group output comes first; this layer's own object is written only when it has
        // children.
        super.serialize(writer);
        if (children.size() > 0) {
            writer.beginObject();
            writer.name("brushLayerIndex").value(brushLayerIndex);
            writer.name("LAYER").value(getLayerName());
            writer.name("BrushNewElement");
            writer.beginArray();
            for (BrushElement element : children) {
                element.serialize(writer);
            }
            writer.endArray();
            writer.endObject();
        }
    }

    public interface BrushNewLayerCallback {
    }
}
