/*
 * Free-form collage layer that keeps one PhotoElement per image and builds the FilterTasks that
 * load, preview and re-filter those images. The usual flow is setImageUris, then applyLayout,
 * which creates elements through addElement. The first applyTransform or applyBounds call then
 * marks the layer as laid out and reports whether the elements still need loading. imageUris and
 * elements are kept index-aligned: replaceImage updates both at the same slot, and
 * moveElementToEnd rebuilds the URI list from the element order. State is saved to and read from a
 * "FreeElement" JSON array.
 */
package com.fenvaro.lib.photos.editor.layer;

import androidx.core.util.Pair;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.InflateException;
import android.view.MotionEvent;

import com.fenvaro.lib.photos.editor.LayerTypes;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.sticker2.ResourceDrawableTask;
import com.fenvaro.lib.photos.editor.crop.OverlayElement;
import com.fenvaro.lib.photos.editor.crop.PhotoElement;
import com.fenvaro.lib.photos.editor.crop.TransformableLayer;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import com.fenvaro.lib.photos.editor.layout2.ElementConfig;
import com.fenvaro.lib.photos.editor.layout2.LayoutConfig;
import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.ImageProcessor;
import com.fenvaro.photos.imageprocs.ParallelTaskGroup;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ResultCallback;
import com.fenvaro.photos.imageprocs.TaskGroup;
import com.fenvaro.photos.imageprocs.history.EditStack;
import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imageprocs.pipeline.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FreeEffectSplicingLayer extends LayerGroup<PhotoElement, List<TaskGroup>> implements ImageListProvider {

    /**
     * Slot i holds the image of elements[i] once a layout has been applied or state has been
     * deserialized.
     */
    private List<Uri> imageUris = new ArrayList<>();
    /**
     * Set by whichever of applyTransform and applyBounds runs first. Until then addElement returns
     * no load task.
     */
    private boolean laidOut = false;
    /**
     * Cleared by deserialize and createPreviewRequest, after which the first layout call reports
     * false.
     */
    private boolean autoApplyEnabled = true;
    private LayoutConfig layoutConfig;
    private List<PhotoElement> elements = new ArrayList<>();

    public FreeEffectSplicingLayer(Context context, ImageProcessor host) {
        super(context, host);
        // Layers of this type start enabled, so isLocked returns true.
        setEnabled(true);
    }

    @Override
    public int getName() {
        return LayerTypes.FREE_EFFECT_SPLICING;
    }

    public String getLayerName() {
        return "FreeEffectSplicingLayer";
    }

    // Get all the effects added on this layer
    @Override
    public List<EditState> getFilters() {
        // Elements without image data are skipped, so the result can be shorter than the element
        // list.
        List<EditState> result = new ArrayList<>();
        for (PhotoElement element : elements) {
            EditState imageData = element.getImageData();
            if (imageData != null) {
                result.add(imageData);
            }
        }
        return result;
    }

    public FilterTask addElement(Uri uri, boolean isPhoto, ElementConfig info) {
        // Each element is registered twice: in children through addChild, and in elements. State
        // 16 is set after addChild.
        PhotoElement element = new PhotoElement(this, info);
        element.setImageUri(uri);
        element.setIndex(info.getIndex());
        element.setShowBorder(false);
        element.setCollage(isPhoto);
        addChild(element);
        element.setState(16);
        elements.add(element);
        // Before the first layout no task is returned. Loading is signalled instead by the first
        // applyTransform or applyBounds result.
        if (laidOut) {
            FilterTask request = new FilterTask(ProcessType.Preview, 1);
            request.setUri(element.getImageUri());
            request.setCropEnabled(true);
            request.setCallback(element);
            return request;
        } else {
            return null;
        }
    }

    public void resetPendingElements() {
        // Elements in state 8, the same state hasPendingElement looks for, are moved to state 32
        // and refreshed.
        if (children != null) {
            for (TransformableLayer child : children) {
                if (child.getState() == 8) {
                    child.setState(32);
                    child.refresh();
                }
            }
        }
    }

    public List<TaskGroup> deserialize(JSONObject object, ProcessType type) {
        // Auto-apply is turned off because the returned task groups carry the element loads. Each
        // array entry yields one element whose image URI comes from the "IMAGE" key.
        autoApplyEnabled = false;
        JSONArray elementJSON = object.getJSONArray("FreeElement");
        if (elementJSON != null) {
            int size = elementJSON.size();
            List<TaskGroup> requests = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                JSONObject elementObject = elementJSON.getJSONObject(i);
                ElementConfig info = PhotoElement.parseElement(elementObject);
                Uri uri = Uri.parse(elementObject.getString("IMAGE"));
                PhotoElement element = new PhotoElement(this, info);
                element.setImageUri(uri);
                requests.add(element.deserialize(elementObject, type));
                imageUris.add(uri);
                elements.add(element);
                // The element is appended to the children list itself, not through addChild, and
                // no state is set on it.
                children.add(element);
            }
            return requests;
        } else {
            // A missing "FreeElement" array raises an InflateException instead of returning an
            // empty list.
            throw new InflateException("deSerialize CollageLayer failed!");
        }
    }

    public boolean hasPendingElement() {
        // Returns false when children is null or empty. Otherwise it returns true as soon as one
        // child is in state 8.
        boolean status = false;
        if (children != null) {
            for (OverlayElement child : children) {
                if (child.getState() == 8) {
                    status = true;
                    break;
                }
            }
        }
        return status;
    }

    @Override
    public Request createPreviewRequest() {
        autoApplyEnabled = false;
        // Builds one preview load (process type 1, element as callback, no crop flag) per element.
        // With no elements the group is empty.
        ParallelTaskGroup group = new ParallelTaskGroup<>(ProcessType.Preview);
        for (PhotoElement element : elements) {
            FilterTask request = new FilterTask(ProcessType.Preview, 1);
            request.setUri(element.getImageUri());
            request.setCallback(element);
            group.addTask(request);
        }
        return group;
    }

    // Reports true only on the first call, when elements are waiting to be loaded
    @Override
    public boolean applyTransform(boolean accepted, float scale, float angle, float dx, float dy, Matrix matrix, boolean reset) {
        // The super call always runs. For example, with three elements and auto-apply on, the
        // first call returns true and later calls return false. After deserialize, even the first
        // call returns false.
        super.applyTransform(accepted, scale, angle, dx, dy, matrix, reset);
        if (!laidOut) {
            laidOut = true;
            return autoApplyEnabled && elements.size() > 0;
        }
        return false;
    }

    // Reports true only on the first call, when elements are waiting to be loaded
    @Override
    public boolean applyBounds(RectF viewBounds, RectF previousBounds, RectF currentBounds, boolean accepted) {
        // Shares the laidOut flag with applyTransform, so only the first of the two calls can
        // return true.
        super.applyBounds(viewBounds, previousBounds, currentBounds, accepted);
        if (!laidOut) {
            laidOut = true;
            return autoApplyEnabled && elements.size() > 0;
        }
        return false;
    }

    public void updateElements() {
        for (PhotoElement element : elements) {
            element.applyOriginal();
        }
    }

    public ResourceDrawableTask replaceImage(Uri uri, PhotoEditorActivity activity) {
        PhotoElement selected = getSelected();
        // The selection's bounds are cleared before the search, even when no slot ends up
        // matching.
        selected.clearBounds();
        Uri previousUri = selected.getImageUri();
        // Only the slot holding the selected element is replaced; if no slot matches,
        // nothing changes apart from the cleared bounds.
        for (int i = 0; i < imageUris.size(); i++) {
            Uri u = imageUris.get(i);
            if (i < elements.size() && elements.get(i) == selected && previousUri.equals(u)) {
                // The edit stack for the old URI is captured before setImageUri so its filters can
                // be replayed on the new image.
                EditStack copy = activity.createImageSource(selected.getImageUri());
                selected.setImageUri(uri);
                selected.setEditing(true);
                imageUris.set(i, uri);
                elements.set(i, selected);
                // The new image's own edit stack is emptied, so it starts with no edits.
                EditStack origin = activity.createImageSource(uri);
                if (origin.getItems().size() > 0) {
                    origin.getItems().clear();
                }
                FilterTask task = new FilterTask(ProcessType.Preview, 1);
                task.setUri(uri);
                task.setCallback(selected);
                // The plain load of the new image is queued before the replayed filters.
                activity.addGesture(task);
                addPreviewOperations(uri, copy, activity);
                break;
            }
        }
        // Returns null whether or not a slot was replaced.
        return null;
    }

    private void addPreviewOperations(Uri uri, EditStack copy, PhotoEditorActivity activity) {
        ParallelTaskGroup group = new ParallelTaskGroup<>(ProcessType.Preview);
        List<EditState> filters = copy.getItems();
        if (filters.size() > 0) {
            // Walks the saved edits from the last index to the first. Each edit that is a
            // FilterTask becomes a preview task on the new URI with the same process type and
            // presets.
            for (int i = filters.size() - 1; i >= 0; i--) {
                Request task = filters.get(i).getEditor();
                if (task instanceof FilterTask) {
                    FilterTask filterTask = (FilterTask) task;
                    int flag = filterTask.getProcessType();
                    FilterTask newTask = new FilterTask(ProcessType.Preview, ((FilterTask) task).getProcessType());
                    newTask.setUri(uri);
                    newTask.setPresets(((FilterTask) task).getPresets());
                    newTask.setCropEnabled(true);
                    newTask.setCallback((ResultCallback) getSelected());
                    newTask.setLoading(true);
                    // Tasks of process type 1, the value this file uses for plain image loads, are
                    // built but not queued. replaceImage has already queued that load.
                    if (flag != 1) {
                        group.addTask(newTask);
                    }
                }
            }
            // The group is queued whenever the old stack had items, even if every task was skipped
            // and the group is empty.
            activity.addGesture(group);
        }
    }

    public void setImageUris(List<Uri> uris) {
        // The caller's list is copied into the existing list, so later changes to the argument
        // have no effect here.
        imageUris.clear();
        imageUris.addAll(uris);
    }

    public void applyLayout(LayoutConfig config) {
        // The config is stored even when the method then returns early.
        layoutConfig = config;
        if (imageUris == null || imageUris.size() <= 0 || config == null) {
            return;
        }
        List<ElementConfig> infos = config.getElements();
        // Elements are created only when the counts match. For example, four URIs and three
        // element configs create nothing. Config i gets index i and is paired with URI i, and
        // every element is created with isPhoto false.
        if (infos != null && imageUris.size() == infos.size()) {
            for (int i = 0; i < imageUris.size(); i++) {
                ElementConfig a = infos.get(i);
                a.setIndex(i);
                addElement(imageUris.get(i),false, a);
            }
        }
    }

    public void moveElementToEnd(PhotoElement selected) {
        if (elements == null || elements.size() <= 0) {
            return;
        }
        // If the selection is not in the list, the order stays the same, but the URI list is still
        // rebuilt.
        int index = 0;
        PhotoElement temp = null;
        for (int i = 0; i < elements.size(); i++) {
            if (selected == elements.get(i)) {
                index = i;
                temp = elements.get(i);
                break;
            }
        }
        if (temp != null) {
            elements.remove(index);
            elements.add(temp);
        }
        // Rebuilding keeps imageUris aligned with elements. For example, [A,B,C] with A selected
        // becomes [B,C,A], and the URIs become [uB,uC,uA].
        if (imageUris != null) {
            imageUris.clear();
            for (PhotoElement a : elements) {
                imageUris.add(a.getImageUri());
            }
        }
    }

    public void releaseElements(){
        for (PhotoElement element : elements) {
            element.showPreviousImage();
        }
    }

    public void updateElementConfigs(LayoutConfig layoutConfig){
        this.layoutConfig = layoutConfig;
        if (layoutConfig != null && elements != null){
            List<ElementConfig> configs = layoutConfig.getElements();
            // Element i gets config i with index i, so the layout must have at least as many
            // element configs as there are elements.
            for (int i = 0; i < elements.size(); i++) {
                ElementConfig a = configs.get(i);
                a.setIndex(i);
                elements.get(i).setElementInfo(a);
            }
        }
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
    public boolean onDown(MotionEvent event) {
        return super.onDown(event);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // The skip flag is set before the superclass handles the tap. The listener is then told
        // the result and the selection, which may be null, and a non-null selection is raised to
        // the front.
        setSkipHandler(true);
        boolean result = super.onSingleTapUp(event);
        TransformableLayer selected = getSelected();
        if (touchHandler != null) {
            touchHandler.onElementTapped(result, selected);
        }
        if (selected != null) {
            bringToFront(selected);
        }
        return result;
    }

    @Override
    public List<Uri> getUris() {
        // Returns the internal list itself, so changes made by the caller change this layer's
        // URIs.
        return imageUris;
    }

    @Override
    public List<FilterTask> buildImageList(List<Pair<Class<? extends ImageFilter>, ? extends BaseParams>> presets, boolean original) {
        List<FilterTask> result = new ArrayList<>();
        for (PhotoElement element : elements) {
            // One process-type-2 preview task per element, each with the same presets and the
            // element as its callback.
            FilterTask elementRequest = new FilterTask(ProcessType.Preview, 2);
            elementRequest.setUri(element.getImageUri());
            elementRequest.setPresets(presets);
            elementRequest.setCallback(element);
            result.add(elementRequest);
        }
        return result;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER").value(getLayerName());
        // layoutConfig must already be set by applyLayout or updateElementConfigs before
        // serializing. The elements are written under "FreeElement", the key deserialize reads.
        layoutConfig.serialize(writer);
        writer.name("FreeElement").beginArray();
        for (PhotoElement element : elements) {
            element.serialize(writer);
        }
        writer.endArray();
        writer.endObject();
    }
}
