/*
 * Lays out several photos as the cells of a collage, with one ImageCropView per cell of an
 * EditorLayout, and routes selection, gestures, swapping and border sizes to those cells. The
 * lists layers and layerUris stay parallel by index, and deserialize, setLayerUris and setShape
 * pair cell shapes with them by that same index. Taps and long presses choose selectedLayer, which
 * alone then receives scale, rotate, scroll and touch events, while a second chosen cell becomes
 * swapTarget for swapSelected. Border widths are stored together with the crop size they were set
 * for, and are rescaled on the next applyBounds or animated applyTransform after deserialize.
 * Image work leaves as FilterTask groups handed to the TouchListener, and the loads it starts come
 * back through onImageLoaded.
 */
package com.fenvaro.lib.photos.editor.layer;

import androidx.core.util.Pair;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.almeros.android.multitouch.RotateGestureDetector;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.Toast;

import com.fenvaro.lib.photos.editor.CropperBase;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDimens;
import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.crop.ImageCropView;
import com.fenvaro.lib.photos.editor.crop.OverlayElement;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import com.fenvaro.lib.photos.editor.layout.RectCallback;
import com.fenvaro.lib.photos.editor.layout.SizeCallback;
import com.fenvaro.lib.photos.editor.layout.TouchListener;
import com.fenvaro.lib.photos.editor.shape.EditorLayout;
import com.fenvaro.lib.photos.editor.shape.Line;
import com.fenvaro.lib.photos.editor.shape.Relation;
import com.fenvaro.lib.photos.editor.shape.Shape;
import com.fenvaro.lib.photos.editor.shape.ShapeType;
import com.fenvaro.photos.imagefilters.CropFilter;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.d0.FlipMode;
import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.ParallelTaskGroup;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.TaskGroup;
import com.fenvaro.photos.imageprocs.history.EditManager;
import com.fenvaro.photos.imageprocs.history.EditStack;
import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imageprocs.pipeline.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollageLayer extends BaseLayer<ParallelTaskGroup, List<TaskGroup>> implements ImageCropView.EditListener, SizeCallback, ImageListProvider, RectCallback {

    /**
     * The current layout; its getShapes() list supplies one cell shape per entry of layers, in the
     * same order.
     */
    private EditorLayout<Shape> shape;
    /**
     * One view per collage cell, drawn in list order, so the last entry is on top and selectAt
     * scans from the end.
     */
    private List<ImageCropView> layers = new ArrayList<>();
    /**
     * Image uris in cell order, kept index-aligned with layers; swapSelected and replaceLayerImage
     * locate a cell by searching this list for its uri.
     */
    private List<Uri> layerUris = new ArrayList<>();

    /**
     * The cell that gestures act on; the code gives it state 8 and gives the other cells 32, and
     * it is null when nothing is chosen.
     */
    private ImageCropView selectedLayer;
    /**
     * The other cell of a pending swap: either the cell selected before the last one (selectAt) or
     * a cell touched while another is selected (selectByTouch).
     */
    private ImageCropView swapTarget;
    /**
     * Rotation of selectedLayer captured in onDown; onRotate adds each detector delta to it.
     */
    private float rotationOffset = 0;

    /**
     * Time in milliseconds of the previous single tap, which onSingleTapUp compares against to
     * detect a double tap.
     */
    private long lastTapTime;
    private boolean doubleTap;
    /**
     * Outer, inner and per-cell border widths in pixels; applyBounds and applyTransform pass them
     * to each cell through setMinSize, onSizeUnit and onSizeChanged respectively.
     */
    private int outerBorderWidth;
    private int innerBorderWidth;
    private int layerBorderWidth;
    /**
     * Crop size that the border widths were last measured against; the ratio of the current crop
     * size to it scales the widths after deserialize.
     */
    private float layerWidth;
    private float layerHeight;
    private int state = 0;
    /**
     * Set by deserialize so that the next bounds or animated transform pass rescales the loaded
     * border widths exactly once.
     */
    private boolean needsRescale = false;
    private TouchListener listener;
    private boolean swapMode = false;
    private boolean allowResize = true;
    /**
     * pendingCount is the number of loads replaceLayerImage waits for, loadedCount how many have
     * arrived, and waitingForLoad whether that count is active.
     */
    private int pendingCount = 0;
    private int loadedCount = 0;
    private boolean waitingForLoad = false;
    /**
     * Returned by applyBounds and applyTransform; deserialize and createPreviewRequest set it to
     * false.
     */
    private boolean handled = true;
    private CropFilter.Parameter cropParam;
    /**
     * Flip currently shown from the Transform panel, so that setParamValue can take it off again
     * before showing the next one.
     */
    private FlipMode previewFlip = FlipMode.NONE;

    public CollageLayer(Context context, CropperBase editor) {
        super(context, editor);
        // The layer starts locked; onEditStart unlocks it and onEditEnd locks it again.
        setLocked(true);
        outerBorderWidth = context.getResources().getDimensionPixelSize(EditorDimens.collageOuterBorder);
        innerBorderWidth = context.getResources().getDimensionPixelSize(EditorDimens.collageInnerBorder);
        layerBorderWidth = context.getResources().getDimensionPixelSize(EditorDimens.collageLayerBorder);
    }

    /**
     * Hit-tests the cells from topmost to bottom, so that where cells overlap the one drawn last
     * wins; every cell after the first hit gets state 32. A double tap on a cell resets its
     * transform and drops the selection. A tap on the selected cell deselects it, and a tap on
     * another cell selects it, keeping the previous selection as swapTarget. Returns whether any
     * cell contained the point.
     */
    private boolean selectAt(float mx, float my) {
        boolean hasSelected = false;
        for (int i = layers.size() - 1; i >= 0; i--) {
            ImageCropView layer = layers.get(i);
            if (!hasSelected) {
                hasSelected = layer.containsPoint(mx, my);
                if (hasSelected) {
                    if (doubleTap) {
                        if (layer != null && listener != null) {
                            layer.resetTransform();
                            listener.onModeChanged(layer, false);
                            if (selectedLayer != null) {
                                selectedLayer.setState(32);
                                selectedLayer = null;
                            }
                        }
                        // The break leaves the cells below the hit one in whatever state they
                        // already had.
                        break;
                    }

                    if (selectedLayer == layer) {
                        if (selectedLayer != null && listener != null) {
                            listener.onModeChanged(selectedLayer, false);
                        }
                        selectedLayer = null;
                        swapMode = false;
                        layer.setState(32);
                    } else {
                        // The previously selected cell becomes the swap partner before the new one
                        // replaces it, so two taps on different cells set up a swap.
                        if (swapTarget != selectedLayer) {
                            swapTarget = selectedLayer;
                        }
                        selectedLayer = layer;
                        layer.setState(8);
                        if (selectedLayer != null && listener != null) {
                            listener.onModeChanged(selectedLayer, true);
                        }
                    }
                } else {
                    layer.setState(32);
                }
            } else {
                layer.setState(32);
            }
        }
        return hasSelected;
    }

    /**
     * Rejects a handle move if any cell would be 50px or less across: its width for a horizontal
     * move, its height otherwise. For example, a cell with left 100 and right 150 has width 50 and
     * fails.
     */
    private boolean isSizeValid(boolean isHandleMoved) {
        if (layers != null) {
            for (ImageCropView layer : layers) {
                RectF bounds = layer.getBounds();
                if (isHandleMoved) {
                    if (bounds.right - bounds.left <= 50) {
                        return false;
                    }
                } else {
                    if (bounds.bottom - bounds.top <= 50) {
                        return false;
                    }
                }

            }
        }
        return true;
    }

    /**
     * Replays the edit history of the replaced image onto the new uri: each FilterTask in the
     * stack is copied with the new uri and its presets, crop is enabled, and its results are sent
     * to selectedLayer. The copies are gathered into one parallel group handed to the listener.
     */
    private void applyPreviewFilters(Uri uri, EditStack stack, int filterSize) {
        ParallelTaskGroup group = new ParallelTaskGroup(ProcessType.Preview);
        List<EditState> states = stack.getItems();
        // This count covers every entry in the stack, and onImageLoaded compares arrivals against
        // it.
        pendingCount = states.size();
        if (states.size() > 0) {
            int len = states.size() - 1;
            // The stack is walked from its last entry to its first.
            for (int i = len; i >= 0; i--) {

                Request request = states.get(i).getEditor();
                if (request instanceof FilterTask) {
                    FilterTask task = (FilterTask) request;
                    int type = task.getProcessType();
                    FilterTask item = new FilterTask(ProcessType.Preview, task.getProcessType());
                    item.setUri(uri);
                    item.setPresets(task.getPresets());
                    item.setCropEnabled(true);
                    item.setCallback(selectedLayer);
                    item.setLoading(true);
                    // Type 1 is the plain image load, which is issued separately
                    if (type != 1) {
                        group.addTask(item);
                    }
                }
            }

            if (listener != null) {
                listener.onGesture(group);
            }
        }

    }

    public void setSwapping(boolean swapping) {
        swapMode = swapping;
    }

    @Override
    public int getName() {
        return EditorStrings.collageName;
    }

    /**
     * Paired with resetLayers: each cell saves its state here so that restoreState can bring it
     * back.
     */
    public void recycleLayers() {
        for (ImageCropView layer : layers) {
            layer.saveState();
        }
    }

    @Override
    public void onEditEnd(ImageCropView view) {
        int len = layers.size() - 1;
        for (int i = len; i >= 0; i--) {
            ImageCropView layer = layers.get(i);
            if (layer != view) {
                layer.setState(32);
            }
        }
        setLocked(true);
    }

    /**
     * Runs only in swap mode. With no partner or no selection it shows a toast, leaves swap mode
     * and returns false. Otherwise it exchanges the two cells' images, points each edit stack at
     * its new cell, and swaps the two uris in layerUris so that the list follows the cells. It
     * returns true even when swapWith reports no change.
     */
    public boolean swapSelected(EditManager manager) {
        if (!swapMode) {
            return false;
        } else if (swapTarget == null) {
            Toast.makeText(context, context.getText(EditorStrings.swapFailed), Toast.LENGTH_SHORT).show();
            swapMode = false;
            return false;
        } else if (selectedLayer == null) {
            Toast.makeText(context, context.getText(EditorStrings.swapFailed), Toast.LENGTH_SHORT).show();
            swapMode = false;
            return false;
        } else {
            if (selectedLayer.swapWith(swapTarget)) {
                EditStack stack = manager.getStack(selectedLayer.getImageUri());
                EditStack targetStack = manager.getStack(swapTarget.getImageUri());

                stack.setCallback(selectedLayer);
                targetStack.setCallback(swapTarget);
                int sIndex = 0;
                int dIndex = 0;
                // Finds both uris' positions in layerUris; an index whose uri is not found stays
                // 0.
                for (int i = 0; i < layerUris.size(); i++) {
                    if (selectedLayer.getImageUri().equals(layerUris.get(i))) {
                        sIndex = i;
                    }

                    if (swapTarget.getImageUri().equals(layerUris.get(i))) {
                        dIndex = i;
                    }
                }

                Collections.swap(layerUris, sIndex, dIndex);

            }
            // The partner's stroke goes back to the normal layer colour, and the swap state is
            // cleared for the next one.
            int color = context.getResources().getColor(ColorRes.layerStroke);
            swapTarget.setStrokeColor(color);
            swapTarget = null;
            swapMode = false;
            return true;
        }

    }

    @Override
    public void onSizeChanged(int size) {
        // The new value is kept, so that later bounds and transform passes resend it through
        // onSizeChanged rather than restoring the old width.
        layerBorderWidth = size;
        for (ImageCropView layer : layers) {
            layer.onSizeChanged(size);
        }
        requestRender();
    }

    @Override
    public List<EditState> getFilters() {
        List<EditState> filters = new ArrayList<>();
        for (ImageCropView layer : layers) {
            EditState filter = layer.getResult();
            if (filter != null) {
                filters.add(filter);
            }
        }
        return filters;
    }

    @Override
    public void onImageLoaded(Uri uri) {

        if (selectedLayer != null && uri.equals(selectedLayer.getImageUri())) {
            if (waitingForLoad) {
                loadedCount++;
                if (loadedCount == pendingCount && listener != null && pendingCount > 0) {
                    listener.onImageLoaded(uri);
                    loadedCount = 0;
                    pendingCount = 0;
                    waitingForLoad = false;
                }
            }
        }
    }

    @Override
    public void onSizeUnit(int size) {
        // The inner width is kept and pushed to every cell, which re-lays its shape against it.
        innerBorderWidth = size;
        for (ImageCropView layer : layers) {
            layer.onSizeUnit(size);
        }
        requestRender();
    }

    @Override
    public boolean applyTransform(boolean animate, float scale, float rotate, float tx, float ty, Matrix trans, boolean keepSourceScale) {
        super.applyTransform(animate, scale, rotate, tx, ty, trans, keepSourceScale);
        if (animate) {
            if (needsRescale) {
                needsRescale = false;
                // With both the outer and inner widths at zero, no rescale is done; layerWidth and
                // layerHeight are only divided by when this test passes.
                if (outerBorderWidth > 0 || innerBorderWidth > 0) {
                    float ratioW = getCropWidth() / layerWidth;
                    float ratioH = getCropHeight() / layerHeight;
                    float ratio = Math.max(ratioW, ratioH);
                    outerBorderWidth *= ratio;
                    innerBorderWidth *= ratio;
                    layerBorderWidth *= ratio;
                }
            }

            for (ImageCropView layer : layers) {
                layer.setMinSize(outerBorderWidth);
                layer.onSizeUnit(innerBorderWidth);
                layer.onSizeChanged(layerBorderWidth);
                layer.onMatrixChange(animate, scale, rotate, tx, ty, trans, keepSourceScale);
            }
            layerWidth = getCropWidth();
            layerHeight = getCropHeight();
        }
        return handled;
    }

    @Override
    public void draw(Canvas canvas) {
        // Every cell's base drawing happens before any cell's top drawing, so top decorations such
        // as borders are never covered by a later cell. Restoring to the saved count undoes any
        // canvas saves the cells left open.
        int sc = canvas.getSaveCount();
        for (OverlayElement layer : layers) {
            layer.draw(canvas);
        }
        for (OverlayElement layer : layers) {
            layer.drawTop(canvas);
        }
        canvas.restoreToCount(sc);
    }

    @Override
    public void setMinSize(int size) {
        // Keeps the outer width so that later passes reuse it, and pushes it to every cell.
        outerBorderWidth = size;
        for (ImageCropView layer : layers) {
            layer.setMinSize(size);
        }
        requestRender();
    }

    /**
     * Drops every cell with state 8 back to 32 and clears the selection only when one was found,
     * then always leaves swap mode.
     */
    public void clearSelection() {
        if (layers != null) {
            for (ImageCropView layer : layers) {
                if (layer.getState() == 8) {
                    layer.setState(32);
                    layer.invalidateOwner();
                    selectedLayer = null;
                }
            }
        }
        swapMode = false;
    }

    @Override
    public List<Uri> getUris() {
        // Returns the list itself, so swaps and replacements made later are visible through the
        // returned reference.
        return layerUris;
    }

    /**
     * Rebuilds the collage from saved JSON in the same shape that serialize writes: border widths
     * and layout size from PARAMS, a layout from Layout, and one cell per ShapeElement entry.
     * Cells are paired with the layout's shapes by index, so the two counts must match or an
     * InflateException is thrown. It returns one TaskGroup per cell to load its image and edits.
     * New cells are appended to layers and layerUris without clearing them first.
     */
    public List<TaskGroup> deserialize(JSONObject baseEdit, ProcessType processType) {
        handled = false;
        needsRescale = true;
        // Missing PARAMS leaves the widths as they were; with needsRescale set, the values read
        // here are scaled to the current crop on the next bounds or animated transform pass.
        JSONObject params = baseEdit.getJSONObject("PARAMS");
        if (params != null) {
            layerWidth = params.getFloatValue("LayerWidth");
            layerHeight = params.getFloatValue("LayerHeight");
            innerBorderWidth = params.getIntValue("InnerBorderWidth");
            outerBorderWidth = params.getIntValue("OuterBorderWidth");
            layerBorderWidth = params.getIntValue("LayerBorderWidth");
        }

        JSONObject layoutObj = baseEdit.getJSONObject("Layout");
        if (layoutObj == null) {
            throw new InflateException("deSerialize CollageLayer failed by no layout.");
        }
        // The layout kind is chosen by which key is present; if neither Quadrangle nor PathShape
        // is present, this.shape keeps any earlier layout.
        if (layoutObj.containsKey("Quadrangle")) {
            int id = layoutObj.getIntValue("Id");
            EditorLayout<Shape> shape = new EditorLayout<>(id, ShapeType.QUADRANGLE);
            shape.readFrom(layoutObj, processType);
            this.shape = shape;
        } else if (layoutObj.containsKey("PathShape")) {
            int id = layoutObj.getIntValue("Id");
            EditorLayout<Shape> shape = new EditorLayout<>(id, ShapeType.PATH);
            shape.readFrom(layoutObj, processType);
            this.shape = shape;
        }

        JSONArray array = baseEdit.getJSONArray("ShapeElement");
        if (shape == null || array == null) {
            throw new InflateException("deSerialize CollageLayer failed!");
        }

        List<Shape> cellShapes = shape.getShapes();
        int size = array.size();
        if (cellShapes.size() != size) {
            throw new InflateException("deSerialize CollageLayer failed:[Shape.size != element.Size]");
        }

        List<TaskGroup> groups = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            Shape s = cellShapes.get(i);
            ImageCropView layer = new ImageCropView(this, s);
            TaskGroup task = layer.fromJson(obj, processType);
            groups.add(task);
            layerUris.add(layer.getImageUri());
            layers.add(layer);
        }
        return groups;
    }

    /**
     * Re-applies the state split after external changes: the selected cell gets 8 and every other
     * cell 32, and all highlights are cleared.
     */
    public void refreshSelection() {
        for (ImageCropView layer : layers) {
            if (layer == selectedLayer) {
                selectedLayer.setState(8);
                selectedLayer.setHighlight(false);
                selectedLayer.invalidateOwner();
            } else {
                layer.setState(32);
                layer.setHighlight(false);
            }
        }
    }

    @Override
    public List<FilterTask> buildImageList(List<Pair<Class<? extends ImageFilter>, ? extends BaseParams>> presets, boolean originalSize) {
        List<FilterTask> tasks = new ArrayList<>();

        for (ImageCropView layer : layers) {
            FilterTask task = new FilterTask(ProcessType.Preview, 2);
            task.setUri(layer.getImageUri());
            task.setPresets(presets);
            task.setCallback(layer);
            tasks.add(task);
        }

        return tasks;
    }

    /**
     * Touch coordinates are shifted up by offsetY to match cell space. Touching a cell other than
     * the selected one highlights it, makes it swapTarget and turns on swap mode; touching the
     * selected cell only clears its highlight. Untouched cells drop to 32, except the selected
     * one. Returns whether swap mode ended up on.
     */
    public boolean selectByTouch(MotionEvent event, float offsetY) {
        float mx = event.getX();
        float my = event.getY() - offsetY;
        swapMode = false;
        for (ImageCropView layer : layers) {
            if (layer.containsPoint(mx, my)) {
                layer.setState(8);
                if (layer == selectedLayer) {
                    layer.setHighlight(false);
                } else {
                    swapMode = true;
                    layer.setHighlight(true);
                    if (swapTarget != layer) {
                        swapTarget = layer;
                    }
                }
            } else if (layer != selectedLayer) {
                layer.setState(32);
                layer.setHighlight(false);
            }
        }

        return swapMode;
    }

    /**
     * Sets the flip of the selected cell only; with no selection nothing changes and no render is
     * requested.
     */
    public void setLayerFilter(FlipMode flipMode) {
        if (selectedLayer != null) {
            selectedLayer.setFlip(flipMode);
            requestRender();
        }
    }

    @Override
    public void onEnableChange(boolean enabled) {
    }

    /**
     * The Transform panel's confirm: its flip, straighten and keystone are drawn into the
     * selected cell's picture, or into every cell's when none is selected, as the bar's other
     * panels act on every photo.
     */
    @Override
    public void onRectChange(RectF start, RectF end, Request request) {
        // Tasks come from buildImageList using the panel's presets, filtered to the selected cell
        // or kept for all cells when none is selected.
        if (request instanceof FilterTask && listener != null) {
            ParallelTaskGroup group = new ParallelTaskGroup(ProcessType.Preview);
            for (FilterTask task : buildImageList(((FilterTask) request).getPresets(), false)) {
                if (selectedLayer == null || task.getCallback() == selectedLayer) {
                    // the result joins the cell's history, which the save replays
                    task.setCropEnabled(true);
                    group.addTask(task);
                }
            }
            listener.onGesture(group);
            // the pictures now hold the flip, which the cells stop drawing over them
            CropFilter.Parameter param = cropParam;
            setParamValue(null);
            if (param != null) {
                param.reset();
            }
        }
    }

    /**
     * Shows the Transform panel's flip on the cells it acts on, over each cell's own flip.
     */
    @Override
    public void setParamValue(CropFilter.Parameter param) {
        // The flip is applied by XOR on ordinals: XOR with previewFlip cancels the flip shown by
        // the previous call (a^b^b == a), and XOR with the new flip adds it. For example, a cell
        // at c with preview p becomes c^p^f, and a repeat call with the same f leaves it at c^p^f.
        // A null param or a null flip counts as NONE.
        cropParam = param;
        FlipMode flip = param == null || param.getFlip() == null ? FlipMode.NONE : param.getFlip();
        for (ImageCropView layer : layers) {
            if (selectedLayer == null || layer == selectedLayer) {
                layer.setFlip(FlipMode.values()[layer.getFlip().ordinal() ^ previewFlip.ordinal() ^ flip.ordinal()]);
            }
        }
        previewFlip = flip;
        requestRender();
    }

    @Override
    public void resetRect() {
    }

    @Override
    public ShapeType getSize() {
        if (shape != null) {
            return shape.getType();
        }
        return null;
    }

    public int getLayerBorderWidth() {
        return layerBorderWidth;
    }

    @Override
    public ParallelTaskGroup createPreviewRequest() {
        ParallelTaskGroup group = new ParallelTaskGroup(ProcessType.Preview);
        for (ImageCropView layer : layers) {
            FilterTask task = new FilterTask(ProcessType.Preview, 1);
            task.setUri(layer.getImageUri());
            task.setCallback(layer);
            group.addTask(task);
        }
        handled = false;
        return group;
    }

    @Override
    public void onHandleDragX(Line line, float change) {
        if (Math.abs(change) > 60) {
            return;
        }

        // Refuse to shrink a cell that is already 60px wide or less
        boolean allow = true;
        for (ImageCropView layer : layers) {
            RectF r = layer.getBounds();
            float len = r.right - r.left;
            PointF c = line.getCenter();
            if (len <= 60) {
                if ((c.x == r.left && change > 0)
                        || (c.x == r.right && change < 0)) {
                    allow = false;
                    break;
                }
            }

        }
        if (!allow) {
            return;
        }

        Relation relation = line.getRelation();
        if (relation != null) {
            int id = relation.getId();
            Line other = shape.getItem(id, Line.class);
            if (other != null) {
                // With relation type 1, every line whose index is listed in the related line's ids
                // moves; with any other type, the dragged line and its partner move together.
                if (relation.getType() == 1) {
                    List<Integer> idList = other.getIds();
                    for (Integer i : idList) {
                        Line target = (Line) shape.getItemsOf(Line.class).get(i);
                        if (target != null) {
                            target.translateX(change, true);
                        }
                    }
                } else {
                    if (line != null) {
                        line.translateX(change, true);
                    }
                    other.translateX(change, true);
                }
            }
        }
    }

    public int getInnerBorderWidth() {
        return innerBorderWidth;
    }

    public int getOuterBorderWidth() {
        return outerBorderWidth;
    }

    @Override
    public void dispatchTouch(MotionEvent event) {

    }

    public String getLayerName() {
        return "COLLAGE";
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (selectedLayer != null) {
            rotationOffset = selectedLayer.getRotation();
            setLocked(true);
            selectedLayer.onTouchEvent(e);
            return false;
        }
        return false;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        float mx = e.getX();
        float my = e.getY();
        if (listener != null && selectedLayer != null) {
            if (selectedLayer.containsPoint(mx, my)) {
                listener.onTouchEvent(e);
            } else {
                selectAt(mx, my);
                listener.onTouchEvent(e);
            }
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Both axes use the detector's factor, so the selected cell scales uniformly.
        if (selectedLayer != null) {
            float scaling = detector.getScaleFactor();
            selectedLayer.scale(scaling, scaling);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (selectedLayer != null) {
            // Check if touch stroke contains selected layer.
            if (selectedLayer.containsPoint(e2.getX(), e2.getY())) {
                // GestureDetector reports the scroll distance as the previous position minus the
                // current one, so it is negated to move the cell with the finger.
                selectedLayer.translate(-distanceX, -distanceY);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (System.currentTimeMillis() - lastTapTime > 300) {
            doubleTap = false;
        } else {
            doubleTap = true;
        }
        float mx = e.getX();
        float my = e.getY();
        boolean hasSelected = selectAt(mx, my);
        lastTapTime = System.currentTimeMillis();
        return hasSelected;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every event goes to the selected cell if there is one, and the layer always reports it
        // as consumed.
        if (selectedLayer != null) {
            selectedLayer.onTouchEvent(e);
        }
        return true;
    }

    @Override
    public int getType() {
        return 2;
    }

    public boolean hasActiveLayer() {
        // True when any cell has state 8, the state this class gives to the selected cell.
        if (layers != null) {
            for (ImageCropView layer : layers) {
                if (layer.getState() == 8) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    public void resetLayers() {
        // Restores what recycleLayers saved in each cell.
        for (ImageCropView layer : layers) {
            layer.restoreState();
        }
    }

    @Override
    public boolean applyBounds(RectF oldBounds, RectF oldSafe, RectF newBounds, boolean animate) {
        super.applyBounds(oldBounds, oldSafe, newBounds, animate);
        if (needsRescale) {
            needsRescale = false;
            if (outerBorderWidth > 0 || innerBorderWidth > 0) {
                float ratioW = getCropWidth() / layerWidth;
                float ratioH = getCropHeight() / layerHeight;
                float ratio = Math.max(ratioW, ratioH);
                outerBorderWidth *= ratio;
                innerBorderWidth *= ratio;
                layerBorderWidth *= ratio;
            }
        }

        for (ImageCropView layer : layers) {
            layer.setMinSize(outerBorderWidth);
            layer.onSizeUnit(innerBorderWidth);
            layer.onSizeChanged(layerBorderWidth);
            layer.applyBounds(oldBounds, oldSafe, newBounds, animate);
        }
        layerWidth = getCropWidth();
        layerHeight = getCropHeight();
        return handled;
    }

    public boolean isAllowResize() {
        return allowResize;
    }

    @Override
    public boolean onRotate(RotateGestureDetector rotationDetector) {
        // The delta is added to the rotation captured in onDown and passed to rotate.
        if (selectedLayer != null) {
            float rotation = rotationDetector.getRotationDegreesDelta();
            rotation += rotationOffset;
            selectedLayer.rotate(rotation);
            return true;
        } else {
            return false;
        }
    }

    public boolean hasModifiedLayer() {
        if (layers != null) {
            for (ImageCropView view : layers) {
                if (view.isModified()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER");
        writer.value(getLayerName());
        writer.name("PARAMS");
        writer.beginObject();
        writer.name("LayerWidth");
        writer.value(layerWidth);
        writer.name("LayerHeight");
        writer.value(layerHeight);
        writer.name("InnerBorderWidth");
        writer.value(innerBorderWidth);
        writer.name("OuterBorderWidth");
        writer.value(outerBorderWidth);
        writer.name("LayerBorderWidth");
        writer.value(layerBorderWidth);
        writer.endObject();
        shape.serialize(writer);
        writer.name("ShapeElement");
        writer.beginArray();
        for (ImageCropView layer : layers) {
            layer.serialize(writer);
        }
        writer.endArray();
        writer.endObject();
    }

    @Override
    public void setLayerState(int state) {
        // Any state other than 8 drops the selection, so gestures stop reaching a cell.
        this.state = state;
        if (state != 8) {
            selectedLayer = null;
        }
    }

    public boolean isSwapping() {
        return swapMode;
    }

    @Override
    public void onEditStart(ImageCropView view) {
        int len = layers.size() - 1;
        for (int i = len; i >= 0; i--) {
            ImageCropView layer = layers.get(i);
            if (layer != view) {
                layer.setState(16);
            }
        }
        setLocked(false);
    }

    /**
     * Replaces the selected cell's image. The old uri's edit stack is looked up before the cell's
     * uri changes, so its history is replayed on the new picture after the new uri's own stack is
     * emptied. A type-1 load goes out first, then the replayed filters, and loads are counted from
     * zero for onImageLoaded. The list slot matching the old uri's index receives the selected
     * cell. Without a selection, nothing happens.
     */
    public void replaceLayerImage(Uri uri, EditManager editManager, int frameIndex) {
        if (selectedLayer != null) {
            waitingForLoad = true;
            loadedCount = 0;
            for (int i = 0; i < layerUris.size(); i++) {
                if (selectedLayer.getImageUri().equals(layerUris.get(i))) {
                    layerUris.set(i, uri);
                    EditStack stack = editManager.getStack(selectedLayer.getImageUri());
                    EditStack targetStack = editManager.getStack(uri);
                    if (targetStack.getItems().size() > 0) targetStack.getItems().clear();
                    FilterTask loader = new FilterTask(ProcessType.Preview, 1);
                    loader.setUri(uri);
                    loader.setCallback(selectedLayer);

                    if (listener != null) {
                        listener.onGesture(loader);
                    }

                    applyPreviewFilters(uri, stack, frameIndex);
                    selectedLayer.setImageUri(uri);
                    layers.set(i, selectedLayer);
                    break;
                }
            }
            swapTarget = null;
        }
    }

    @Override
    public void onHandleDragY(Line line, float change) {
        if (Math.abs(change) > 60) {
            return;
        }

        // Refuse to shrink a cell that is already 60px high or less
        boolean allow = true;
        for (ImageCropView layer : layers) {
            RectF r = layer.getBounds();
            float len = r.bottom - r.top;
            PointF c = line.getCenter();
            // For example, a cell from top 200 to bottom 250 is 50px high; with the divider's
            // centre at y=250 and change -4, the move is refused.
            if (len <= 60) {
                if ((c.y == r.top && change > 0)
                        || (c.y == r.bottom && change < 0)) {
                    allow = false;
                    break;
                }
            }

        }
        if (!allow) {
            return;
        }

        Relation relation = line.getRelation();
        if (relation != null && shape != null) {
            int id = relation.getId();
            Line other = shape.getItem(id, Line.class);
            if (other != null) {
                if (relation.getType() == 1) {
                    List<Integer> idList = other.getIds();
                    for (Integer i : idList) {
                        Line target = (Line) shape.getItemsOf(Line.class).get(i);
                        if (target != null) {
                            target.translateY(change, true);
                        }
                    }
                } else {
                    line.translateY(change, true);
                    other.translateY(change, true);
                }
            }
        }
    }

    public void clearLayerFlags() {
        // Clears each cell's modified flag, so hasModifiedLayer reports false until a cell is
        // changed again.
        for (ImageCropView layer : layers) {
            layer.setModified(false);
        }
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        for (ImageCropView layer : layers) {
            layer.drawBase(canvas);
        }
    }

    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onHandleMoved(boolean horizontal) {
        return isSizeValid(horizontal);
    }

    /**
     * Replaces the uri list and, when a layout is set, appends one fresh cell per uri over the
     * reset cell shapes. The uri count must equal the cell count or an InflateException is thrown.
     */
    public void setLayerUris(List<Uri> uriList) {
        layerUris.clear();
        layerUris.addAll(uriList);

        if (shape != null) {
            List<Shape> cellShapes = shape.getShapes();
            int size = layerUris.size();
            if (cellShapes.size() != size) {
                throw new InflateException("deSerialize CollageLayer failed:[Shape.size != element.Size]");
            }

            for (int i = 0; i < size; i++) {
                Shape shape = cellShapes.get(i);
                shape.reset();
                ImageCropView layer = new ImageCropView(this, shape);
                layer.setImageUri(layerUris.get(i));
                layers.add(layer);
            }
        }
    }

    @Override
    public int getLayerState() {
        return state;
    }

    public void setShape(EditorLayout shape) {
        // A layout with the same id as the current one is ignored, so re-picking it keeps the
        // cells as they are.
        if (this.shape != null && this.shape.getId() == shape.getId()) {
            return;
        }
        this.shape = shape;
        allowResize = shape.isRegular();
        // Path layouts have no outer border; other layouts restore the default outer width if it
        // had been zeroed.
        if (shape.getType() == ShapeType.PATH) {
            outerBorderWidth = 0;
        } else {
            if (outerBorderWidth == 0 && context != null) {
                outerBorderWidth = context.getResources().getDimensionPixelSize(EditorDimens.collageOuterBorder);
            }
        }
        if (layerUris.size() > 0) {
            List<Shape> cellShapes = shape.getShapes();
            int size = layerUris.size();
            if (cellShapes.size() != size) {
                throw new InflateException("deSerialize CollageLayer failed:[Shape.size != element.Size]");
            }

            // Cells are rebuilt with their uris when isDirty() is false or the cell count changed.
            // Otherwise the existing cells keep their state and only move to the new shapes, each
            // fitted with the current outer, inner and layer border widths.
            if (!isDirty() || layers.size() != cellShapes.size()) {
                layers.clear();
                for (int i = 0; i < size; i++) {
                    Shape cellShape = cellShapes.get(i);
                    cellShape.reset();
                    ImageCropView layer = new ImageCropView(this, cellShape);
                    layer.setImageUri(layerUris.get(i));
                    layers.add(layer);
                }
            } else {
                for (int i = 0; i < size; i++) {
                    ImageCropView layer = layers.get(i);
                    Shape cellShape = cellShapes.get(i);
                    cellShape.reset();
                    cellShape.setScale(outerBorderWidth);
                    cellShape.setOffset(innerBorderWidth);
                    cellShape.setTolerance(layerBorderWidth);
                    layer.setShape(cellShapes.get(i), shape.isRegular());
                }
                requestRender();
            }
        }
    }
}
