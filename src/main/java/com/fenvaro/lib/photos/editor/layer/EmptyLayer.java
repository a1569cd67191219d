/*
 * A layer group that does nothing: it builds no preview request, draws nothing, ignores touch and
 * writes no output when serialized.
 */
package com.fenvaro.lib.photos.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.crop.BoundedElement;
import com.fenvaro.photos.imageprocs.ImageProcessor;
import com.fenvaro.photos.imageprocs.pipeline.Request;

public class EmptyLayer extends LayerGroup<BoundedElement, Void> {
    public EmptyLayer(Context context, ImageProcessor processor) {
        super(context, processor);
    }

    @Override
    public int getName() {
        return EditorStrings.EMPTY;
    }

    @Override
    public Request createPreviewRequest() {
        // No preview work is ever scheduled for this layer.
        return null;
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    public void dispatchTouch(MotionEvent event) {

    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return false;
    }


    @Override
    public void serialize(JsonWriter writer) {

    }
}
