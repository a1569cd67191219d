/*
 * Manages double-exposure elements, each wrapping an EditorSticker whose image is loaded by a
 * GlideDrawableTask with the element as its callback. The first applyTransform or applyBounds call
 * sets pending and reports whether a preview is needed. createPreviewRequest then builds one sized
 * task per child. After that, addDualExposure returns a task for each new element, for the caller
 * to run. parseElements rebuilds elements from JSON and returns their tasks. Both it and
 * createPreviewRequest clear autoApply, which stops the first-call flag from asking for more work.
 */
package com.fenvaro.lib.photos.editor.layer;

import app.shop.listener.RetryListener;
import com.almeros.android.multitouch.RotateGestureDetector;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.crop.DualExposureElement;
import com.fenvaro.lib.photos.editor.crop.OverlayElement;
import com.fenvaro.lib.photos.editor.crop.TransformableLayer;
import com.fenvaro.lib.photos.editor.sticker2.EditorSticker;
import com.fenvaro.lib.photos.editor.sticker2.GlideDrawableTask;
import com.fenvaro.photos.imageprocs.ImageProcessor;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.TaskGroup;
import com.fenvaro.photos.imageprocs.pipeline.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DualExposureLayer extends LayerGroup<DualExposureElement, List<GlideDrawableTask>> {
    /**
     * Turned on by the first applyTransform or applyBounds call and never reset here.
     */
    private boolean pending = false;
    /**
     * Cleared by parseElements and createPreviewRequest; if either runs before the first transform
     * or bounds call, that call returns false.
     */
    private boolean autoApply = true;
    /**
     * Each sticker passed to addDualExposure is appended here; nothing removes entries.
     */
    private final List<EditorSticker> sourceItems = new ArrayList<>();

    public DualExposureLayer(Context context, ImageProcessor processor) {
        super(context, processor);
        context.getAssets();
        setEnabled(true);
    }

    @Override
    public int getName() {
        return EditorStrings.DUAL_EXPOSURE;
    }

    /**
     * Before pending is set, this returns null and the element is loaded by the task group from
     * createPreviewRequest. After that, it returns a task, with no size set, that the caller must
     * run.
     */
    public GlideDrawableTask addDualExposure(EditorSticker sticker, boolean isCollage, int width, int height) {
        sourceItems.add(sticker);
        DualExposureElement element = new DualExposureElement(this, sticker);
        element.setBaseSize(width, height);
        element.setNeedsCentering(true);
        element.setCollage(isCollage);
        addChild(element);
        if (pending) {
            GlideDrawableTask task = new GlideDrawableTask(getContext(), sticker);
            task.setCallback(element);
            return task;
        }
        return null;
    }

    /**
     * Keeps JSON order and adds elements directly to children. Returns null when the key is
     * missing and an empty list for an empty array. Each task reports to the element it loads.
     */
    public List<GlideDrawableTask> parseElements(JSONObject json, ProcessType design) {
        autoApply = false;
        JSONArray array = json.getJSONArray("DualExposureElement");
        if (array != null) {
            List<GlideDrawableTask> tasks = new ArrayList<>();
            int size = array.size();
            for (int i = 0; i < size; i++) {
                JSONObject exposureJson = array.getJSONObject(i);
                DualExposureElement element = DualExposureElement.fromJson(this, exposureJson);
                children.add(element);
                GlideDrawableTask task = new GlideDrawableTask(getContext(), element.getStickerData());
                task.setCallback(element);
                tasks.add(task);
            }
            return tasks;
        }
        return null;
    }

    public String getLayerName() {
        return "DualExposureLayer";
    }

    public void setCallback(DualExposureLayerCallback callback) {
    }

    public void setVisibleState(boolean visibleState) {
        if (visibleState) {
            setEnabled(false);
        } else {
            setEnabled(true);
        }
        setTouchLocked(visibleState);
    }

    @Override
    public Request createPreviewRequest() {
        // Clears autoApply before building, so later first-call checks no longer ask for work.
        autoApply = false;
        TaskGroup taskGroup = new TaskGroup(ProcessType.Extend, null);
        for (DualExposureElement element : children) {
            GlideDrawableTask dualExposureTask = new GlideDrawableTask(getContext(), element.getStickerData());
            // Sizes are truncated from the inherited bounds; for example, a width of 1080.6
            // becomes 1080.
            dualExposureTask.setSize((int) bounds.width(), (int) bounds.height());
            dualExposureTask.setCallback(element);
            taskGroup.addTask(dualExposureTask);
        }
        return taskGroup;
    }

    // Reports true only on the first call, when there are elements to process
    @Override
    public boolean applyTransform(boolean displayChanged, float scale, float offsetX, float offsetY, float focusX, Matrix cropMatrix, boolean usePreviewFilter) {
        super.applyTransform(displayChanged, scale, offsetX, offsetY, focusX, cropMatrix, usePreviewFilter);
        // Example: pending false, autoApply true and one child gives true; every later call gives
        // false.
        if (!pending) {
            pending = true;
            return autoApply && children.size() > 0;
        } else {
            return false;
        }
    }

    public void applyFilter(RetryListener callback) {
        for (DualExposureElement element : children) {
            element.setListener(callback);
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
    }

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

    /**
     * Every single tap is reported as handled.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    @Override
    public boolean applyBounds(RectF outBounds, RectF cropRect, RectF panRect, boolean force) {
        // Shares pending with applyTransform, so only the first of the two can return true.
        super.applyBounds(outBounds, cropRect, panRect, force);
        if (!pending) {
            pending = true;
            return autoApply && children.size() > 0;
        } else {
            return false;
        }
    }

    @Override
    public boolean onRotate(RotateGestureDetector filter) {
        return false;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Writes nothing when there are no children; each element writes its own entry in the
        // array.
        if (children.size() > 0) {
            writer.beginObject();
            writer.name("LAYER").value(getLayerName());
            writer.name("DualExposureElement");
            writer.beginArray();
            for (DualExposureElement element : children) {
                element.serialize(writer);
            }
            writer.endArray();
            writer.endObject();
        }
    }

    public interface DualExposureLayerCallback {
    }
}
