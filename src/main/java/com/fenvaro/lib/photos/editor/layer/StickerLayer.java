/*
 * Keeps a group of sticker elements and loads their images through VectorDrawableTask objects,
 * each with its element as the callback. Stickers enter through addSticker or parseStickers, and
 * createPreviewRequest builds one TaskGroup that loads every child. The first call to either
 * applyTransform or applyBounds sets touchHandled. After that, addSticker returns a load task
 * itself. That first call reports true only if neither parseStickers nor createPreviewRequest has
 * run and at least one child exists. serialize writes the children under StickerElement, the key
 * parseStickers reads.
 */
package com.fenvaro.lib.photos.editor.layer;

import app.shop.listener.RetryListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.crop.OverlayElement;
import com.fenvaro.lib.photos.editor.crop.StickerElement;
import com.fenvaro.lib.photos.editor.crop.TransformableLayer;
import com.fenvaro.lib.photos.editor.sticker2.EditorSticker;
import com.fenvaro.lib.photos.editor.sticker2.VectorDrawableTask;
import com.fenvaro.photos.imageprocs.ImageProcessor;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.TaskGroup;
import com.fenvaro.photos.imageprocs.pipeline.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerLayer extends LayerGroup<StickerElement, List<VectorDrawableTask>> {

    /**
     * Every sticker passed to addSticker, in order; parsed stickers are not added here.
     */
    private final List<EditorSticker> stickerElements = new ArrayList<>();
    /**
     * Set by the first applyTransform or applyBounds call and never cleared in this class.
     */
    private boolean touchHandled = false;
    /**
     * Starts true and is cleared by parseStickers and createPreviewRequest.
     */
    private boolean elementsAdded = true;
    /**
     * When false, new stickers are placed at the stored offset instead of being centered.
     */
    private boolean editable = true;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;

    public StickerLayer(Context context, ImageProcessor processor) {
        super(context, processor);
        context.getAssets();
        this.setEnabled(true);
    }

    @Override
    public int getName() {
        return EditorStrings.STICKER_KIND;
    }

    /**
     * Adds an element for the given sticker.
     *
     * @param sticker the sticker to add
     * @return the request to load the image, or null
     */
    public VectorDrawableTask addSticker(EditorSticker sticker, boolean collage) {
        stickerElements.add(sticker);
        StickerElement stickerElement = new StickerElement(this, sticker);

      //   加载指定贴纸调整坐标
        if (!editable) {
            // A non-editable sticker is flagged for a later recenter and placed at the offset from
            // setOffset; needsCentering is then set to false below.
            stickerElement.setPendingRecenter(true);
            stickerElement.setTranslation(offsetX, offsetY);
        }

        stickerElement.setNeedsCentering(editable);
        stickerElement.setCollage(collage);

        this.addChild(stickerElement);

        // Before the first bounds or transform pass this returns null, and the image is left to a
        // task such as those createPreviewRequest builds for every child.
        if (touchHandled) {
            VectorDrawableTask drawableTask = new VectorDrawableTask(this.getContext(), sticker);
            drawableTask.setCallback(stickerElement);
            return drawableTask;
        }

        return null;
    }

    /**
     * Returns null when the StickerElement array is absent; json itself must not be null.
     */
    public List<VectorDrawableTask> parseStickers(JSONObject json, ProcessType type) {
        elementsAdded = false;

        JSONArray stickerElements = json.getJSONArray("StickerElement");
        if (stickerElements != null) {
            List<VectorDrawableTask> vectorDrawableTasks = new ArrayList<>();

            int i, len = stickerElements.size();
            for (i = 0; i < len; ++i) {
                StickerElement stickerElement = StickerElement.fromJson(this, stickerElements.getJSONObject(i));
                // Appended straight to children, not through addChild, and not recorded in
                // stickerElements.
                children.add(stickerElement);

                VectorDrawableTask drawableTask = new VectorDrawableTask(getContext(), stickerElement.getSticker());
                drawableTask.setCallback(stickerElement);
                vectorDrawableTasks.add(drawableTask);
            }

            return vectorDrawableTasks;
        }

        return null;
    }

    public String getLayerName() {
        return "StickerLayer";
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void updateElements(RetryListener retryListener) {
        // Only elements already in children receive the listener; later ones do not.
        for (StickerElement stickerElement : children) {
            stickerElement.setRetryListener(retryListener);
        }
    }

    @Override
    public Request createPreviewRequest() {
        // If touchHandled is still false, clearing this makes the first applyTransform or
        // applyBounds call report false.
        elementsAdded = false;

        // Each call builds a new task for every child, so calling again loads every sticker again.
        TaskGroup tg = new TaskGroup<>(ProcessType.Extend, null);

        for (StickerElement stickerElement : children) {
            VectorDrawableTask drawableTask = new VectorDrawableTask(getContext(), stickerElement.getSticker());
            drawableTask.setCallback(stickerElement);
            tg.addTask(drawableTask);
        }

        return tg;
    }

    @Override
    public boolean applyTransform(boolean anim, float x, float y, float scale, float rotate, Matrix editorOrientMatrix, boolean centreGrid) {
        super.applyTransform(anim, x, y, scale, rotate, editorOrientMatrix, centreGrid);
        // Example: one sticker added and nothing parsed; the first call returns true && 1 > 0 =
        // true, and every later call returns false.
        if (!touchHandled) {
            touchHandled = true;
            return elementsAdded && children.size() > 0;
        }

        return false;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    protected void drawContent(Canvas canvas) {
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
    public boolean applyBounds(RectF rectForCentering, RectF orientedImageRect, RectF layerRect, boolean centreGrid) {
        super.applyBounds(rectForCentering, orientedImageRect, layerRect, centreGrid);

        // Shares touchHandled with applyTransform, so whichever runs first gets the only result
        // that can be true.
        if (!touchHandled) {
            touchHandled = true;
            return elementsAdded && children.size() > 0;
        }

        return false;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // With no children nothing is written, not even an empty object.
        if (children.size() > 0) {
            writer.beginObject();
            {
                writer.name("LAYER");
                writer.value(getLayerName());

                writer.name("StickerElement");
                writer.beginArray();
                {
                    for (StickerElement stickerElement : children) {
                        stickerElement.serialize(writer);
                    }
                }
                writer.endArray();
            }
            writer.endObject();
        }
    }
}
