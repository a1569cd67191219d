/*
 * Renders and persists a stack of image layers inside a cropper view, keeping every layer aligned
 * with the cropper's rectangles. Layout changes arrive through onRectChanged and onRectsChanged.
 * Each layer whose transform or bounds actually changes yields a preview request, which is handed
 * to the editor model as a gesture. The last known bounds are kept in four fields that serialize
 * writes and deSerialize reads back. deSerialize also sets boundsPending, so the next
 * onRectChanged rescales the restored layers from the saved bounds to the current ones.
 * deSerialize rebuilds layers from their saved JSON and returns the loading tasks they need as one
 * parallel task group.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.sticker2.GlideDrawableTask;
import com.fenvaro.lib.photos.editor.sticker2.VectorDrawableTask;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer2;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer3;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer;
import com.fenvaro.lib.photos.editor.layer.CollageLayer;
import com.fenvaro.lib.photos.editor.layer.DualExposureLayer;
import com.fenvaro.lib.photos.editor.layer.FreeEffectSplicingLayer;
import com.fenvaro.lib.photos.editor.layer.PosterLayer;
import com.fenvaro.lib.photos.editor.layer.PosterLayer2;
import com.fenvaro.lib.photos.editor.layer.SingleImageView;
import com.fenvaro.lib.photos.editor.layer.SplicingCoverLayer;
import com.fenvaro.lib.photos.editor.layer.SplicingLayer;
import com.fenvaro.lib.photos.editor.layer.StickerLayer;
import com.fenvaro.lib.photos.editor.layer.TextLayer;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout2.FreeBackgroundItem;
import com.fenvaro.lib.photos.editor.poster.PosterImageLoader;
import com.fenvaro.lib.photos.editor.splicing.SyncDrawableLoader;
import com.fenvaro.photos.imageprocs.ChangeNotifier;
import com.fenvaro.photos.imageprocs.ImageLayer;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.ParallelTaskGroup;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.TaskGroup;
import com.fenvaro.photos.imageprocs.pipeline.Request;

import java.io.IOException;
import java.util.List;

public class LayerEditor extends CropperBase
        implements LayerStack.LayerListener {
    /**
     * Set by deSerialize so that the next onRectChanged rescales layers from the restored bounds
     * even when isChanged() is false. It is cleared as soon as that rescale runs.
     */
    private boolean boundsPending = false;
    /**
     * Last rectangle passed to onRectChanged, or the values read by deSerialize. serialize writes
     * them, and onRectChanged scales from them to the new rectangle.
     */
    private float boundsLeft;
    private float boundsRight;
    private float boundsTop;
    private float boundsBottom;

    public LayerEditor(Context context, EditorCallback model) {
        super(context, model);
    }

    /**
     * Always false here. onLayerAdded returns early when it is true, so overriding it stops new
     * layers from being fitted.
     */
    public boolean isInteractionLocked() {
        return false;
    }

    @Override
    public void drawContent(Canvas canvas) {
        LayerStack layers = getLayerStack();
        // Every layer's content is drawn before any overlay, so overlays sit above all layers in
        // stack order.
        for (ImageLayer l : layers) {
            l.draw(canvas);
        }
        // Draw overlay after all layer have been drawn
        for (ImageLayer l : layers) {
            l.drawOverlay(canvas);
        }
    }


    // Transform all layers if bounds have changed
    @Override
    protected void onRectChanged(float left, float top,
                                 float right, float bottom,
                                 boolean modified) {
        // The matrix stays null when the bounds are neither changed nor pending, and null is then
        // passed on to each layer's applyTransform.
        Matrix m = null;
        if (isChanged() || boundsPending) {
            boundsPending = false;
            float pw = boundsRight - boundsLeft;
            float ph = boundsBottom - boundsTop;
            float ww = right - left;
            float wh = bottom - top;

            // Scales the old rectangle about its centre to the new size, then shifts by half the
            // size difference, rounded. Example: old 0,0,100,50 and new 0,0,200,100 give sx and sy
            // of 2, a centre of (50, 25) and dx 50, dy 25. So (0,0) scales to (-50,-25) and shifts
            // to (0,0), and (100,50) scales to (150,75) and shifts to (200,100).
            float sx = ww / pw;
            float sy = wh / ph;
            float cx = (boundsRight + boundsLeft) / 2f;
            float cy = (boundsBottom + boundsTop) / 2f;
            float dx = Math.round(ww / 2f - pw / 2f);
            float dy = Math.round(wh / 2f - ph / 2f);
            m = new Matrix();
            m.setScale(sx, sy, cx, cy);
            m.postTranslate(dx, dy);
        }
        // Only layers whose applyTransform reports a change produce a preview request. When the
        // model is null, the request is dropped.
        for (ImageLayer l : getLayerStack()) {
            if (l.applyTransform(true,
                    left, top, right, bottom,
                    m, modified
            )) {
                Request req = l.createPreviewRequest();
                EditorCallback model = getModel();
                if (model != null) model.addGesture(req);
            }
        }
        // Stored after the loop so that the matrix above is always built from the previous
        // rectangle, not the current one.
        boundsLeft = left;
        boundsRight = right;
        boundsTop = top;
        boundsBottom = bottom;
    }

    // Update bounds for all layers
    @Override
    protected void onRectsChanged(RectF rect, RectF padding, RectF rounding, boolean modified) {
        // Same pattern as onRectChanged: each layer whose bounds changed queues a preview request
        // with the model, if there is one.
        for (ImageLayer l : getLayerStack()) {
            if (l.applyBounds(rect, padding, rounding, modified)) {
                Request req = l.createPreviewRequest();
                EditorCallback model = getModel();
                if (model != null) model.addGesture(req);
            }
        }
    }

    @Override
    public void onLayerAdded(int index) {
        // Returns without fitting the layer or notifying when interaction is locked or the cropper
        // reports no change.
        if (isInteractionLocked() || !isChanged()) {
            return;
        }
        ImageLayer l = getLayerStack().getLayer(index);
        // The new layer receives the inherited bounds, previewRect and cropRect, in the same
        // argument order as rect, padding and rounding in onRectsChanged.
        if (l.applyBounds(bounds, previewRect, cropRect, false)) {
            Request req = l.createPreviewRequest();
            EditorCallback model = getModel();
            if (model != null) model.addGesture(req);
        }
        // The notifier is told even when applyBounds reports no change, as long as the early
        // return above was not taken.
        ChangeNotifier notifier = getChangeNotifier();
        if (notifier != null) notifier.notifyChanged();
    }

    @Override
    public void onLayerRemoved(int fromIndex, int length) {

    }

    @Override
    public void onLayerMoved(int fromIndex, int toIndex) {

    }

    @Override
    public void onVisibilityChanged(int layerIndex, int visibility) {
        // A visibility change only triggers a redraw; bounds and transforms are not reapplied.
        requestRender();
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Writes an object with a Bounds object (Left, Right, Top, Bottom) and a Layers array.
        // These key names must match the ones deSerialize reads.
        writer.beginObject();
        writer.name("Bounds");
        writer.beginObject();
        writer.name("Left");
        writer.value(boundsLeft);
        writer.name("Right");
        writer.value(boundsRight);
        writer.name("Top");
        writer.value(boundsTop);
        writer.name("Bottom");
        writer.value(boundsBottom);
        writer.endObject();
        writer.name("Layers");
        writer.beginArray();
        // Each layer writes its own entry in stack order, and deSerialize adds layers back in that
        // same array order.
        for (ImageLayer layer : getLayerStack()) {
            layer.serialize(writer);
        }
        writer.endArray();
        writer.endObject();
    }

    @Override
    public ParallelTaskGroup deSerialize(JSONObject json, ProcessType processType) {
        boundsPending = true;
        // Bounds must be present, because its fields are read without a null check. Missing Left,
        // Right, Top or Bottom keys read as 0 through getFloatValue.
        JSONObject bounds = json.getJSONObject("Bounds");
        boundsLeft = bounds.getFloatValue("Left");
        boundsRight = bounds.getFloatValue("Right");
        boundsTop = bounds.getFloatValue("Top");
        boundsBottom = bounds.getFloatValue("Bottom");

        // Collects the task lists that some layers return directly, plus at most one shared
        // TaskGroup for the other layers.
        ParallelTaskGroup taskGroups = new ParallelTaskGroup<>(processType);
        JSONArray arrays = json.getJSONArray("Layers");
        if (arrays != null) {
            LayerStack layerStack = getLayerStack();
            int size = arrays.size();
            // Shared ProcessType.Extend group. The first layer kind that returns a plain task list
            // creates it, and it is added to taskGroups once, after the loop.
            TaskGroup taskGroup = null;
            for (int i = 0; i < size; i++) {
                JSONObject layerJson = arrays.getJSONObject(i);
                // A LAYER name that is unknown or missing matches no branch, so that entry is
                // skipped without error and no layer is added.
                String layerName = layerJson.getString("LAYER");
                // BACKGROUND, Text and BrushNewLayer entries restore their parameters in place and
                // contribute no tasks.
                if ("BACKGROUND".equals(layerName)) {
                    BackgroundLayer backgroundLayer = new BackgroundLayer(getContext(), this);
                    backgroundLayer.restoreParams(layerJson, processType);
                    layerStack.addLayer(backgroundLayer);
                } else if ("COLLAGE".equals(layerName)) {
                    CollageLayer collageLayer = new CollageLayer(getContext(), this);
                    taskGroups.addTasks(collageLayer.deserialize(layerJson, processType));
                    layerStack.addLayer(collageLayer);
                } else if ("SingeImage".equals(layerName)) {
                    SingleImageView singleImageView = new SingleImageView(getContext(), this);
                    taskGroups.addTask(singleImageView.parseLayer(layerJson, processType));
                    layerStack.addLayer(singleImageView);
                } else if ("StickerLayer".equals(layerName)) {
                    StickerLayer stickerLayer = new StickerLayer(context, this);
                    List<VectorDrawableTask> elements = stickerLayer.parseStickers(layerJson, processType);
                    // Created lazily, so every list-returning layer kind below feeds the same
                    // group instead of each getting its own.
                    if (taskGroup == null) {
                        taskGroup = new TaskGroup<>(ProcessType.Extend, null);
                    }
                    taskGroup.addTasks(elements);
                    layerStack.addLayer(stickerLayer);
                } else if ("Text".equals(layerName)) {
                    TextLayer textLayer = new TextLayer(context, this);
                    textLayer.parseTexts(layerJson, processType);
                    layerStack.addLayer(textLayer);
                } else if ("BrushNewLayer".equals(layerName)) {
                    BrushNewLayer brushNewLayer = new BrushNewLayer(context, this);
                    brushNewLayer.parseBrushElements(layerJson, processType);
                    layerStack.addLayer(brushNewLayer);
                } else if ("DualExposureLayer".equals(layerName)) {
                    DualExposureLayer dualExposureLayer = new DualExposureLayer(context, this);
                    List<GlideDrawableTask> elements = dualExposureLayer.parseElements(layerJson, processType);
                    if (taskGroup == null) {
                        taskGroup = new TaskGroup<>(ProcessType.Extend, null);
                    }
                    taskGroup.addTasks(elements);
                    layerStack.addLayer(dualExposureLayer);
                } else if ("FreeEffectSplicingLayer".equals(layerName)) {
                    FreeEffectSplicingLayer freeEffectSplicingLayer = new FreeEffectSplicingLayer(getContext(), this);
                    taskGroups.addTasks(freeEffectSplicingLayer.deserialize(layerJson, processType));
                    layerStack.addLayer(freeEffectSplicingLayer);
                } else if ("FREE_BACKGROUND".equals(layerName)) {
                    BackgroundLayer2 freeBackgroundLayer = new BackgroundLayer2(context, this);
                    List<FreeBackgroundItem> freeBackgroundItems = freeBackgroundLayer.parseParams(layerJson, processType);
                    if (taskGroup == null) {
                        taskGroup = new TaskGroup<>(ProcessType.Extend, null);
                    }
                    taskGroup.addTasks(freeBackgroundItems);
                    layerStack.addLayer(freeBackgroundLayer);
                } else if ("PosterLayer".equals(layerName)) {
                    PosterLayer2 posterLayer2 = new PosterLayer2(getContext(), this);
                    taskGroups.addTasks(posterLayer2.deserializeLayer(layerJson, processType));
                    layerStack.addLayer(posterLayer2);
                } else if ("POSTER_BACKGROUND".equals(layerName)) {
                    PosterLayer posterLayer = new PosterLayer(context, this);
                    List<PosterImageLoader> posterImageLoaders = posterLayer.loadFromJson(layerJson, processType);
                    if (taskGroup == null) {
                        taskGroup = new TaskGroup<>(ProcessType.Extend, null);
                    }
                    taskGroup.addTasks(posterImageLoaders);
                    layerStack.addLayer(posterLayer);
                } else if ("SplicingLayer".equals(layerName)) {
                    SplicingLayer splicingLayer = new SplicingLayer(getContext(), this);
                    taskGroups.addTasks(splicingLayer.loadFromJson(layerJson, processType));
                    layerStack.addLayer(splicingLayer);
                } else if ("SPLICING_COVER".equals(layerName)) {
                    SplicingCoverLayer spliceCoverLayer = new SplicingCoverLayer(context, this);
                    List<SyncDrawableLoader> splicingTasks = spliceCoverLayer.loadFromJson(layerJson, processType);
                    if (taskGroup == null) {
                        taskGroup = new TaskGroup<>(ProcessType.Extend, null);
                    }
                    taskGroup.addTasks(splicingTasks);
                    layerStack.addLayer(spliceCoverLayer);
                } else if ("SPLICING_BACKGROUND".equals(layerName)) {
                    BackgroundLayer3 spliceBackgroundLayer = new BackgroundLayer3(context, this);
                    List<SyncDrawableLoader> splicingBacks = spliceBackgroundLayer.parseParams(layerJson, processType);
                    if (taskGroup == null) {
                        taskGroup = new TaskGroup<>(ProcessType.Extend, null);
                    }
                    taskGroup.addTasks(splicingBacks);
                    layerStack.addLayer(spliceBackgroundLayer);
                }
            }
            // The shared group is added only if some layer created it, so a stack with none of
            // those kinds adds no extra task.
            if (taskGroup != null) {
                taskGroups.addTask(taskGroup);
            }
        }
        // Returned even when Layers is absent. In that case it holds no tasks and the layer stack
        // is unchanged.
        return taskGroups;
    }
}
