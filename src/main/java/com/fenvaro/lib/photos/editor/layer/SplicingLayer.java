/*
 * Arranges several photos into one spliced picture, either as free template cells or as a vertical
 * strip of framed photos. Each uri gets an ImageLayer tied to one path shape of a Layout2. A
 * layout arrives through bindSplicing or loadFromJson, and setUris or bindSplicing build the
 * element list, so uris, shapes and elements share one index order. Gestures go to the element
 * held in activeElement; selectAt and hitTestSelect choose an active and a pending element, and
 * swapSelected exchanges them. Image loads report back through onImageLoaded, which, once every
 * uri has reported, asks the DrawTouchListener to size the strip using computeHeight.
 */
package com.fenvaro.lib.photos.editor.layer;

import com.fenvaro.lib.photos.editor.LayerTypes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.core.util.Pair;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.CropperBase;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.layer.crop.ImageLayer;
import com.fenvaro.lib.photos.editor.crop.OverlayElement;
import com.fenvaro.lib.photos.editor.layout.DrawTouchListener;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import com.fenvaro.lib.photos.editor.splicing.Layout2;
import com.fenvaro.lib.photos.editor.splicing.PathOverlay;
import com.fenvaro.lib.photos.editor.splicing.PhotoElement;
import com.fenvaro.lib.photos.editor.splicing.SplicingHelper;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.d0.FlipMode;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.ParallelTaskGroup;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.TaskGroup;
import com.fenvaro.photos.imageprocs.crop.CropController;
import com.fenvaro.photos.imageprocs.history.EditStack;
import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imageprocs.pipeline.Request;

import com.almeros.android.multitouch.RotateGestureDetector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Index i of uris, elements and the layout's path shapes refers to the same photo. setUris,
 * bindSplicing and loadFromJson throw InflateException when the shape count does not match.
 */
public class SplicingLayer extends BaseLayer<ParallelTaskGroup, List<TaskGroup>> implements ImageListProvider, ImageLayer.ImageLoadListener  {
    /**
     * Image sources in layout order. swapSelected and replaceSelectedImage reorder or replace
     * entries so this list stays in step with elements.
     */
    private List<Uri> uris = new ArrayList<>();
    /**
     * Current layout. bindSplicing skips rebinding when a layout with the same id arrives, and the
     * offset and height methods scale its width to viewRect.
     */
    private Layout2 helper;
    private DrawTouchListener listener;
    /**
     * Layer state set by setLayerState; any value other than 8 drops the active element.
     */
    private int mode;
    private List<ImageLayer> elements;
    private boolean touchEnabled = true;
    /**
     * Time of the previous single tap in milliseconds; onSingleTapUp treats a tap within 300 ms of
     * it as a double tap.
     */
    private long lastTapTime;
    private boolean doubleTap = false;
    /**
     * activeElement receives gestures. pendingElement is the partner a swap exchanges with; it is
     * set from the previous selection in selectAt or from hitTestSelect.
     */
    private ImageLayer activeElement, pendingElement;
    /**
     * Degree of the active element at touch down. onRotate adds the detector delta to it, so 30
     * plus a delta of 15 sets 45.
     */
    private float baseRotation = 0;
    /**
     * hitSelected records whether the last down or scroll landed inside the active element.
     * useTemplates chooses template cells over framed strip photos and gates scale, rotate and
     * move.
     */
    private boolean swapReady, hitSelected, useTemplates;
    /**
     * Padding of the last framed photo and the layout's bottom height, both in layout units; the
     * getters scale them to view width.
     */
    private float tailOffset, headOffset;
    /**
     * Starts as the unit rect and takes the bounds from applyBounds; its width is the scale base
     * for every layout-unit value.
     */
    private final RectF viewRect;
    /**
     * Counts onImageLoaded calls since the last reset and is compared with uris.size() to detect
     * that every photo has reported.
     */
    private int pendingCount = 0;
    /**
     * Cleared once onImageLoaded has handed the strip size to the listener.
     */
    private boolean needsRefresh = true;
    /**
     * Set by replaceSelectedImage so the next onImageLoaded sizes the strip even though only one
     * image reloads.
     */
    private boolean forceUpdate = false;

    /**
     * Starts unlocked, with no layout and no selection; elements stay empty until setUris,
     * bindSplicing or loadFromJson fill them.
     */
    public SplicingLayer(Context context, CropperBase editor) {
        super(context, editor);
        elements = new ArrayList<>();
        swapReady = true;
        hitSelected = true;
        mode = 0;
        viewRect = new RectF(CropController.UNIT_RECT);
        tailOffset = 0;
        headOffset = 0;
        useTemplates = false;
        setLocked(false);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Scaling applies only to template cells; for strip photos the gesture is reported as not
        // consumed.
        if (activeElement != null && useTemplates) {
            activeElement.onScale(detector);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onRotate(RotateGestureDetector rotateGestureDetector) {
        if (activeElement != null && useTemplates) {
            // Sets an absolute degree: the degree saved at onDown plus the detector's delta.
            float degree = rotateGestureDetector.getRotationDegreesDelta() + baseRotation;
            activeElement.setDegree(degree);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Returns true whenever something is selected, even after the finger leaves it. The photo
        // moves only while the touch stays inside it and templates are on. The distances are
        // negated because Android scroll distance runs opposite to finger movement.
        if (activeElement != null) {
            hitSelected = activeElement.containsPoint(e2.getX(), e2.getY());
            if (hitSelected && useTemplates) {
                activeElement.translate(-distanceX, -distanceY);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Selects or unselects an element at the specified x, y screen coordinate. Returns
     * {@code true} if an element is found at the specified x,y coordinate;
     * {@code false} otherwise.
     */
    private boolean selectAt(float x, float y) {
        boolean found = false;
        // Iterate through elements from newest added to the oldest. Find the first one that
        // contains the x,y coordinate.
        for (int i = elements.size() - 1; i >= 0; i--) {
            ImageLayer e = elements.get(i);
            // Only the newest element containing the point counts as the hit.
            if (!found) {
                found = e.containsPoint(x, y);
                if (found) {
                    // A double tap resets the hit photo's transform, reports it unselected and
                    // clears any active element. The loop then stops, leaving the states of older
                    // elements as they were.
                    if (doubleTap) {
                        if (e != null && listener != null) {
                            e.resetTransform();
                            listener.onSelectItem(e, false);
                            if (activeElement != null) {
                                activeElement.setState(32);
                                activeElement = null;
                            }
                        }
                        break;
                    } else {
                        // Tapping a different photo makes it active and keeps the previous active
                        // one as pendingElement, the partner for swapSelected. Tapping the active
                        // photo again deselects it.
                        if (activeElement != e) {
                            if (pendingElement != activeElement) {
                                pendingElement = activeElement;
                            }
                            activeElement = e;
                            activeElement.setState(8);
                            if (activeElement != null && listener != null) {
                                listener.onSelectItem(activeElement, true);
                            }
                        } else {
                            if (activeElement != null && listener != null) {
                                listener.onSelectItem(activeElement, false);
                            }
                            activeElement = null;
                            e.setState(32);
                        }
                    }
                } else {
                    // Missed elements, including a previously active one, drop to state 32.
                    e.setState(32);
                }
            } else {
                // Every element older than the hit one drops to state 32.
                e.setState(32);
            }
        }

        // The layer stays locked once anything is selected; nothing here unlocks it again.
        // The layer of the selected photo becomes the one in work (state 8), as a layer group
        // takes it for its selected element, so the photo draws its outline.
        if (activeElement != null) {
            setLocked(true);
            setLayerState(8);
        }

        return found;
    }


    /**
     * Replays the filter tasks of an old image's edit stack onto a new uri as one parallel preview
     * group and hands it to the activity. Items are walked from newest to oldest, only FilterTask
     * editors are copied, and copies of process type 1 are skipped. mCurrentFilterCategory is not
     * read, and an empty stack queues nothing.
     */
    private void updatePreview(Uri path, EditStack originalStack, PhotoEditorActivity activity, int mCurrentFilterCategory) {
        ParallelTaskGroup loadTaskGroup = new ParallelTaskGroup(com.fenvaro.photos.imageprocs.ProcessType.Preview);
        List<EditState> tasks = originalStack.getItems();
        if (tasks.size() > 0) {
            // Rebuild the filter tasks of the previous image for the new uri
            for (int i = tasks.size() - 1; i >= 0; i--) {
                Request task = tasks.get(i).getEditor();
                if (task instanceof FilterTask) {
                    FilterTask psTaskGroup = (FilterTask) task;
                    int type = psTaskGroup.getProcessType();
                    FilterTask replayTask = new FilterTask(com.fenvaro.photos.imageprocs.ProcessType.Preview,
                            psTaskGroup.getProcessType());
                    replayTask.setUri(path);
                    replayTask.setPresets(psTaskGroup.getPresets());
                    replayTask.setCropEnabled(true);
                    // Results go to whatever element is active when the task is built, so the
                    // element being replaced must still be active.
                    replayTask.setCallback(activeElement);
                    replayTask.setLoading(true);
                    if (type != 1)
                        loadTaskGroup.addTask(replayTask);
                }
            }
            activity.addGesture(loadTaskGroup);
        }
    }


    /**
     * Copies the uris and, once a layout is bound, rebuilds one element per uri from the matching
     * shape. Without a layout only the uris are stored, and bindSplicing builds the elements
     * later.
     */
    public void setUris(List<Uri> uris) {
        this.uris.clear();
        this.uris.addAll(uris);
        if (helper != null) {
            List<PathOverlay> shapes = helper.getPathShapes();
            List<PhotoElement> images = helper.getImages();
            int size = this.uris.size();
            // Shapes and uris are matched by index, so a count mismatch throws instead of leaving
            // a photo without a shape.
            if (shapes.size() != size) {
                throw new InflateException("deSerialize SplicingHelper failed:[Shape.size != element.Size]");
            }
            elements.clear();
            for (int i = 0; i < size; i++) {
                PathOverlay p = shapes.get(i);
                // Each shape is reset before reuse so the new element starts from the plain shape.
                p.reset();
                ImageLayer e = new ImageLayer(this, p);
                // Framed layouts copy frame style, top padding, header height and layout width
                // into each element. images is indexed by i, so it must hold at least as many
                // entries as uris. The last image's padding and the layout's bottom height become
                // tailOffset and headOffset.
                if (images != null && !useTemplates && images.size() > 0) {
                    PhotoElement ph = images.get(i);
                    e.setFrameStyle(ph);
                    float paddingTop = ph.getPaddingTop();
                    e.setPaddingTop(paddingTop);
                    e.setTopHeight(helper.getTopHeight());
                    e.setLayoutWidth(helper.getWidth());
                    if (i == images.size() - 1) {
                        tailOffset = paddingTop;
                        headOffset = helper.getBottomHeight();
                    }
                } else {
                    e.setHasBorder(false);
                }
                e.setImageUri(this.uris.get(i));
                e.setUseTemplates(useTemplates);
                e.setIndex(i);
                elements.add(e);
            }
        }
    }

    /**
     * Binds a layout and fits the elements to its shapes; a layout with the same id returns early.
     * With cutPath set and a framed layout, the listener receives the new strip height right away.
     */
    public void bindSplicing(Layout2 helper, boolean cutPath) {
        // Restarts the load count so onImageLoaded waits for a fresh round of reports.
        pendingCount = 0;
        if (this.helper != null && this.helper.getId() == helper.getId()) {
            return;
        }
        this.helper = helper;
        this.useTemplates = helper.isUseTemplates();
        if (uris.size() > 0) {
            List<PathOverlay> shapes = this.helper.getPathShapes();
            List<PhotoElement> images = this.helper.getImages();
            int size = uris.size();
            if (shapes.size() != size) {
                throw new InflateException("deSerialize SplicingHelper failed:[Shape.size != element.Size]");
            }
            // When isDirty() is true and the counts already match, existing elements keep their
            // images and edits and only take new shapes and frame settings. Otherwise they are
            // rebuilt from uris.
            if (isDirty() && elements.size() == shapes.size()) {
                for (int i = 0; i < size; i++) {
                    ImageLayer e = elements.get(i);
                    PathOverlay p = shapes.get(i);
                    if (images != null && !useTemplates && images.size() > 0) {
                        PhotoElement ph = images.get(i);
                        e.setFrameStyle(ph);
                        float paddingTop = ph.getPaddingTop();
                        e.setPaddingTop(paddingTop);
                        e.setTopHeight(this.helper.getTopHeight());
                        e.setLayoutWidth(this.helper.getWidth());
                        if (i == images.size() - 1) {
                            tailOffset = paddingTop;
                            headOffset = this.helper.getBottomHeight();
                        }
                    } else {
                        e.setHasBorder(false);
                    }
                    p.reset();
                    e.resetState();
                    e.setIndex(i);
                    e.setUseTemplates(useTemplates);
                    e.setCropShape(shapes.get(i));
                }
            } else {
                elements.clear();
                for (int i = 0; i < size; i++) {
                    PathOverlay p = shapes.get(i);
                    p.reset();
                    ImageLayer e = new ImageLayer(this, p);
                    e.setImageUri(uris.get(i));
                    if (images != null && !useTemplates && images.size() > 0) {
                        PhotoElement ph = images.get(i);
                        e.setFrameStyle(ph);
                        float paddingTop = ph.getPaddingTop();
                        e.setPaddingTop(paddingTop);
                        e.setTopHeight(this.helper.getTopHeight());
                        e.setLayoutWidth(this.helper.getWidth());
                        if (i == images.size() - 1) {
                            tailOffset = paddingTop;
                            headOffset = this.helper.getBottomHeight();
                        }
                    } else {
                        e.setHasBorder(false);
                    }
                    e.setIndex(i);
                    e.resetState();
                    e.setUseTemplates(useTemplates);
                    elements.add(e);
                }
            }
            if (listener != null && !useTemplates && cutPath) {
                // Height covers all uris and includes the footer, at the current view width.
                float absoluteHeight = computeHeight(uris.size(), true);
                listener.onDragItems(viewRect.width(), absoluteHeight, elements);
            }
            // Re-delivers each element's current image so frame changes redraw with the bitmaps
            // already loaded.
            refreshElements();
        }
    }

    @Override
    public int getName() {
        return LayerTypes.SPLICING;
    }

    public void setListener(DrawTouchListener touchListener) {
        listener = touchListener;
    }

    @Override
    public void dispatchTouch(MotionEvent ev) {
        // Only the active element sees raw events here, to reset its touch scale.
        if (activeElement != null) {
            activeElement.resetTouchScale(ev);
        }
    }


    public void setSwapReady(boolean ready) {
        swapReady = ready;
    }


    public void releaseAll() {
        for (ImageLayer image : elements) {
            image.restoreSaved();
        }
    }

    /**
     * Exchanges the active and pending photos when a swap is armed, then moves their uris to match
     * and gives each edit stack its new element as callback. Whether or not swapWith succeeds, the
     * pending border is reset, the swap is disarmed and true is returned. Without both elements
     * only swapReady is cleared.
     */
    public boolean swapSelected(PhotoEditorActivity activity) {
        if (swapReady && pendingElement != null && activeElement != null) {
            if (activeElement.swapWith(pendingElement)) {
                EditStack originalStack = activity.createImageSource(activeElement.getImageUri());
                EditStack destStack = activity.createImageSource(pendingElement.getImageUri());
                originalStack.setCallback(activeElement);
                destStack.setCallback(pendingElement);
                // Both indices default to 0, so a uri not found in the list is swapped with the
                // first entry.
                int i = 0, j = 0;
                for (int k = 0; k < uris.size(); k++) {
                    if (activeElement.getImageUri().equals(uris.get(k))) {
                        i = k;
                    }
                    if (pendingElement.getImageUri().equals(uris.get(k))) {
                        j = k;
                    }
                }
                Collections.swap(uris, i, j);
            }
            // The former pending element gets the splicing border color from resources.
            int selectedColor = activity.getResources().getColor(ColorRes.splicing_border_color);
            pendingElement.setBorderColor(selectedColor);
            pendingElement = null;
            swapReady = false;
            refreshElements();
            return true;
        }
        swapReady = false;
        return false;
    }

    public boolean isSwapReady() {
        return swapReady;
    }

    @Override
    public boolean handleTouch(MotionEvent e) {
        // Always reports raw touches as not consumed.
        return false;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        // Saves the active element's degree as the base for onRotate and forwards the event. It
        // returns false, leaving the down unconsumed.
        if (activeElement != null) {
            // Hit testing on down is done only for templates, where scroll movement depends on it.
            if (activeElement.isUseTemplates()) {
                hitSelected = activeElement.containsPoint(e.getX(), e.getY());
            }
            baseRotation = activeElement.getDegree();
            activeElement.onTouchEvent(e);
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps at 1000 and 1200 ms set doubleTap; taps at 1000 and 1400 ms do not. The time is
        // stored after selectAt, so each tap is measured against the previous one.
        if (System.currentTimeMillis() - lastTapTime > 300) {
            doubleTap = false;
        } else {
            doubleTap = true;
        }
        boolean hit = selectAt(e.getX(), e.getY());
        lastTapTime = System.currentTimeMillis();
        // When the tap leaves nothing active or hits nothing, the listener's drawing ends.
        if ((activeElement == null || hit == false) && listener != null) {
            listener.onDrawEnd();
        }
        if (activeElement != null) {
            hitSelected = true;
        }
        return hit;
    }


    @Override
    public void onLongPress(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        // With one photo or none there is nothing to drag, so a present listener ends drawing and
        // the method returns.
        if (elements != null && elements.size()<=1) {
            if (listener != null) {
                listener.onDrawEnd();
                return;
            }
        }

        if (listener != null) {
            hitSelected = true;
            // A press outside the active photo first selects what lies under it, then starts the
            // drag through onDrawTouch.
            if (activeElement != null && activeElement.containsPoint(x, y)) {
                listener.onDrawTouch(e);
            } else {
                selectAt(x, y);
                listener.onDrawTouch(e);
                // If the press missed every photo, selectAt left the earlier active element in
                // state 32; it is set back to state 8 here.
                if (activeElement != null) {
                    activeElement.setState(8);
                }
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Forwards every event to the active element only and always returns false.
        if (activeElement != null) {
            activeElement.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * Checks element states rather than activeElement, so it also sees elements set to state 8 by
     * hitTestSelect.
     */
    public boolean hasActiveSelection() {
        if (elements != null) {
            for (ImageLayer e : elements) {
                if (e.getState() == 8) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every element in state 8 drops to state 32 and is notified to redraw. activeElement is
     * cleared only when such an element exists, and swapping is always disarmed.
     */
    public void clearSelectionState() {
        if (elements != null) {
            for (ImageLayer e : elements) {
                if (e.getState() == 8) {
                    e.setState(32);
                    e.notifyChanged();
                    activeElement = null;
                }
            }
        }
        swapReady = false;
    }

    /**
     * Hitting the active photo arms nothing. Hitting another photo highlights it, makes it
     * pendingElement and arms swapReady for swapSelected. Elements not hit, other than the active
     * one, lose state 8 and highlight. Returns whether a swap is armed.
     */
    public boolean hitTestSelect(float x, float y) {
        swapReady = false;
        for (ImageLayer e : elements) {
            if (e.containsPoint(x, y)) {
                e.setState(8);
                if (e == activeElement) {
                    e.setHighlighted(false);
                } else {
                    swapReady = true;
                    e.setHighlighted(true);
                    if (pendingElement != e) {
                        pendingElement = e;
                    }
                }
            } else {
                if (e != activeElement) {
                    e.setState(32);
                    e.setHighlighted(false);
                }
            }
        }
        return swapReady;
    }

    /**
     * Builds one preview FilterTask of process type 2 per element, all sharing the filter list,
     * each reporting to its element; createRect is not read.
     */
    @Override
    public List<FilterTask> buildImageList(List<Pair<Class<? extends ImageFilter>, ? extends BaseParams>> filterList, boolean createRect) {
        List<FilterTask> tasks = new ArrayList<>();
        for (ImageLayer e : elements) {
            FilterTask task = new FilterTask(ProcessType.Preview, 2);
            task.setUri(e.getImageUri());
            task.setPresets(filterList);
            task.setCallback(e);
            tasks.add(task);
        }
        return tasks;
    }

    /**
     * Rebuilds the layout and elements from the JSON that serialize writes and returns one
     * TaskGroup per element for loading its image and edits. Null input returns null; a missing
     * Layout or SplicingElement throws InflateException. touchEnabled is set false, and
     * applyTransform and applyBounds return that value.
     */
    public List<TaskGroup> loadFromJson(JSONObject object, ProcessType type) {
        touchEnabled = false;
        if (object != null) {
            // Width and Height define the layout's unit space. Shapes are built in it and later
            // scaled by viewRect width.
            int width = object.getIntValue("Width");
            int height = object.getIntValue("Height");
            useTemplates = object.getBooleanValue("isUseTemplates");
            JSONObject layout = object.getJSONObject("Layout");
            if (layout == null) {
                throw new InflateException("deSerialize SplicingLayer failed by no layout.");
            }
            int id = layout.getIntValue("Id");
            String icon = layout.getString("Icon");
            JSONArray shapes = layout.getJSONArray("PathShape");
            Layout2 layout2 = new Layout2(id);
            layout2.setWidth(width);
            layout2.setHeight(height);
            layout2.setIcon(icon);
            layout2.setUseTemplates(useTemplates);
            if (shapes != null) {
                layout2.setPathShapeCount("" + shapes.size());
                for (int i = 0; i < shapes.size(); i++) {
                    JSONObject shape = shapes.getJSONObject(i);
                    // id is reused for each shape's own id; the layout id has already gone to
                    // Layout2.
                    id = shape.getIntValue("Id");
                    String path = shape.getString("Path");
                    PathOverlay p = new PathOverlay(id, path, width, height);
                    layout2.addPathShape(p);
                    layout2.putElement(id, p);
                }
            }
            JSONArray images = layout.getJSONArray("Image");
            if (images != null) {
                for (int i = 0; i < images.size(); i++) {
                    PhotoElement e = SplicingHelper.parsePhotoElement(images.getJSONObject(i));
                    layout2.addImage(e);
                    // Images are registered by their own id, alongside the shapes.
                    layout2.putElement(e.getId(), e);
                }
            }
            helper = layout2;
            JSONArray splicingElements = object.getJSONArray("SplicingElement");
            if (helper != null && splicingElements != null) {
                List<PathOverlay> pathShapes = helper.getPathShapes();
                int size = splicingElements.size();
                if (pathShapes.size() != size) {
                    throw new InflateException("deSerialize SplicingLayer failed:[Shape.size != element.Size]");
                }
                List<TaskGroup> tasks = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    JSONObject json = splicingElements.getJSONObject(i);
                    PathOverlay shape = pathShapes.get(i);
                    ImageLayer e = new ImageLayer(this, shape);
                    // Framed layouts give each element the frame style at the same index, so the
                    // image list must hold at least size entries.
                    if (helper.getImages() != null && !useTemplates) {
                        e.setFrameStyle(helper.getImages().get(i));
                    }
                    TaskGroup group = e.fromJson(json, type);
                    tasks.add(group);
                    // uris and elements are appended to whatever the layer already holds.
                    uris.add(e.getImageUri());
                    elements.add(e);
                }
                return tasks;
            } else {
                throw new InflateException("deSerialize SplicingLayer failed!");
            }
        } else {
            return null;
        }
    }

    @Override
    public List<EditState> getFilters() {
        // Elements without a current state are skipped, so the list can be shorter than elements.
        List<EditState> editStates = new ArrayList<>();
        for (ImageLayer image : elements) {
            EditState state = image.getCurrentImage();
            if (state != null) {
                editStates.add(state);
            }
        }
        return editStates;
    }

    @Override
    public List<Uri> getUris() {
        // Returns the live field, so changes made through it affect the lookups in swapSelected
        // and replaceSelectedImage.
        return uris;
    }

    @Override
    public boolean applyTransform(boolean offsetChanged, float offsetX, float offsetY, float scale, float degree, Matrix viewMatrix, boolean transformChanged) {
        super.applyTransform(offsetChanged, offsetX, offsetY, scale, degree, viewMatrix, transformChanged);
        // An offset change is passed to every element so its shape follows the view.
        if (offsetChanged) {
            for (ImageLayer e : elements) {
                e.onLayoutChange(true, offsetX, offsetY, scale, degree, viewMatrix, transformChanged);
            }
        }
        return touchEnabled;
    }

    /**
     * Runs once per loaded image, and width is passed on as the strip width. With three uris and
     * templates off, the third call gives the listener the computeHeight result and resets the
     * count to 0.
     */
    @Override
    public void onImageLoaded(Uri uri, int index, float width) {
        pendingCount++;
        // A listener must exist; then forceUpdate alone triggers the branch once even when not all
        // images have loaded; otherwise all uris must have reported in and templates must be off.
        // The counter resets only when the branch runs.
        if (listener != null && (uris != null && pendingCount == uris.size() && !useTemplates || forceUpdate)) {
            // computeHeight reads each element's scaled image height, so the total is only
            // complete once every photo has reported.
            float absoluteHeight = computeHeight(uris.size(),true);
            listener.onDragItems(width,absoluteHeight,elements);
            forceUpdate = false;
            pendingCount = 0;
            needsRefresh = false;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int count = canvas.getSaveCount();
        // Two passes: whatever drawTop paints lands above every element's main drawing, not just
        // above earlier elements. The save count is restored afterwards.
        for (OverlayElement d : elements) {
            d.draw(canvas);
        }

        for (OverlayElement d : elements) {
            d.drawTop(canvas);
        }
        canvas.restoreToCount(count);
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Writes layer name, layout size, template flag, the layout's own fields and one entry per
        // element under SplicingElement, which is the shape loadFromJson reads. A bound layout is
        // required.
        writer.beginObject();
        writer.name("LAYER").value(getLayerName());
        writer.name("Width").value(helper.getWidth());
        writer.name("Height").value(helper.getHeight());
        writer.name("isUseTemplates").value(useTemplates);
        helper.serialize(writer);
        writer.name("SplicingElement");
        writer.beginArray();
        for (ImageLayer e : elements) {
            e.serialize(writer);
        }
        writer.endArray();
        writer.endObject();
    }

    @Override
    public void setLayerState(int mode) {
        this.mode = mode;
        // Any state other than 8 drops the active element, so gestures stop reaching it.
        if (mode != 8) {
            activeElement = null;
        }
    }

    @Override
    public int getLayerState() {
        return mode;
    }

    public String getLayerName() {
        return "SplicingLayer";
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * The active element is set to state 8, unhighlighted and notified to redraw; every other
     * element goes to state 32. Only the active one gets notifyChanged.
     */
    public void refreshSelection() {
        for (ImageLayer e : elements) {
            if (e == activeElement) {
                activeElement.setState(8);
                activeElement.setHighlighted(false);
                activeElement.notifyChanged();
            } else {
                e.setState(32);
                e.setHighlighted(false);
            }
        }
    }

    public boolean hasAnySelectable() {
        if (elements != null) {
            for (ImageLayer e : elements) {
                // Returns true as soon as one element reports isChanged; with no elements it
                // returns false.
                if (e.isChanged()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void applyChanges() {
        for (ImageLayer image : elements) {
            image.reloadBitmap();
        }
    }

    @Override
    public boolean applyBounds(RectF bounds, RectF imageBounds, RectF clipBounds, boolean changed) {
        super.applyBounds(bounds, imageBounds, clipBounds, changed);
        // the elements stack their photos and the layout's margins at this width
        viewRect.set(bounds);
        // Every element gets the same bounds so its shape maps into the new view area;
        // touchEnabled is returned.
        for (ImageLayer e : elements) {
            e.updateBounds(bounds, imageBounds, clipBounds, changed);
        }
        return touchEnabled;
    }

    public void refreshElements() {
        // Only framed layouts re-deliver their current images; template cells keep what they show.
        if (!useTemplates) {
            for (ImageLayer e : elements) {
                e.onResult(e.getCurrentImage());
            }
        }
    }

    /**
     * Puts a new uri in place of the active photo. The uri entry is replaced, a fresh load of the
     * new image is queued, and the old image's filters are replayed onto it through updatePreview.
     * forceUpdate makes the next onImageLoaded resize the strip even though only one photo
     * reloads.
     */
    public void replaceSelectedImage(Uri uri, PhotoEditorActivity activity, int mCurrentFilterCategory)  {
        if (activeElement != null) {
            int position;
            forceUpdate = true;
                for (position = 0; position < uris.size(); position++) {
                    if (activeElement.getImageUri().equals(uris.get(position))) {
                        uris.set(position, uri);
                        // The old stack is fetched before setImageUri, so it is looked up by the
                        // previous uri.
                        EditStack editStack = activity.createImageSource(activeElement.getImageUri());

                        EditStack newStack = activity.createImageSource(uri);
                        // Edits already on the new uri's stack are cleared, so only the replayed
                        // filters apply.
                        if (newStack.getItems().size() > 0) {
                            newStack.getItems().clear();
                        }

                        FilterTask prevTask = new FilterTask(com.fenvaro.photos.imageprocs.ProcessType.Preview,
                                1);
                        prevTask.setUri(uri);
                        prevTask.setCallback(activeElement);
                        activity.addGesture(prevTask);

                        updatePreview(uri, editStack, activity, mCurrentFilterCategory);

                        activeElement.setImageUri(uri);
                        // Writing the element back at position relies on uris and elements sharing
                        // one order.
                        this.elements.set(position, activeElement);
                        break;
                    }
                }
                // Pending is cleared so a later swap cannot pair with the old partner.
                pendingElement = null;
        }
    }


    public boolean needsRefresh() {
        return needsRefresh;
    }

    public void applyFilter(FlipMode mode) {
        // Flips only the active photo and requests a redraw; with no active photo nothing happens.
        if (activeElement != null) {
            activeElement.setFlipMode(mode);
            requestRender();
        }
    }

    /**
     * Converts layout units to view pixels using viewRect width over layout width. tailOffset 40
     * in a 1000-wide layout shown 500 wide returns 20. Without a layout the raw value is returned.
     */
    public float getTailOffset() {
        if (viewRect == null || helper == null) {
            return tailOffset;
        } else {
            float scale = viewRect.width() / helper.getWidth();
            return tailOffset * scale;
        }
    }

    /**
     * Same scaling as getTailOffset, applied to the layout's bottom height.
     */
    public float getHeadOffset() {
        if (viewRect == null || helper == null) {
            return headOffset;
        } else {
            float scale = viewRect.width() / helper.getWidth();
            return headOffset * scale;
        }
    }

    /**
     * Sums the strip height of elements with index below max. Each bitmap is scaled so its width
     * fills drawWidth, and its scaled top padding is added; then the header and, with
     * includeFooter, the bottom height are added. With drawWidth 500, a 1000 by 800 bitmap adds
     * 400. A bound layout is needed whenever elements exist.
     */
    public float computeOffset(float drawWidth, int max, boolean includeFooter) {
        float totalOffset = 0;
        float baseOffset = 0;
        float scale = 1, spacing = 0;
        for (ImageLayer el : elements) {
            // The first element sets the header and footer sizes. If its top height is 0,
            // baseOffset stays 0 and the next element computes them again.
            if (baseOffset == 0) {
                spacing = el.getTopHeight();
                scale = viewRect.width() / helper.getWidth();
                baseOffset = spacing * scale;
                spacing = helper.getBottomHeight() * scale;
            }
            if (el.getIndex() < max) {
                float aspect = drawWidth / el.getBitmapWidth();
                float offset = el.getPaddingTop() * scale;
                totalOffset = totalOffset + el.getBitmapHeight() * aspect + offset;
            }
        }
        //add end margin
        if (includeFooter) {
            totalOffset = totalOffset + baseOffset + spacing;
        } else {
            totalOffset += baseOffset;
        }
        return totalOffset;
    }

    /**
     * Same sum as computeOffset, but each element's own scaled image height is used, and with the
     * footer the scaled tailOffset is subtracted. View 500, layout 1000, top 100, bottom 60,
     * photos 300 and 400 with paddings 20 each, tailOffset 20: 300+10+400+10 = 720, plus 50 and
     * 30, minus 10 gives 790.
     */
    public float computeHeight(int max, boolean includeFooter) {
        float totalOffset = 0;
        float baseOffset = 0;
        float scale = 1, spacing = 0;
        for (ImageLayer el : elements) {
            if (baseOffset == 0) {
                spacing = el.getTopHeight();
                scale = viewRect.width() / helper.getWidth();
                baseOffset = spacing * scale;
                spacing = helper.getBottomHeight() * scale;
            }
            if (el.getIndex() < max) {
                totalOffset += el.getScaledImageHeight();
                float offset = el.getPaddingTop()*scale;
                totalOffset += offset;
            }
        }
        if (includeFooter) {
            totalOffset = totalOffset + baseOffset + spacing - getTailOffset();
        } else {
            totalOffset += baseOffset;
        }
        return totalOffset;
    }

    /**
     * @return preview task group
     */
    @Override
    public ParallelTaskGroup createPreviewRequest() {
        // Disables touch while the preview loads, since applyTransform and applyBounds return this
        // flag. Each element gets one FilterTask of process type 1 that loads its image with the
        // element as callback, and the group runs them in parallel.
        touchEnabled = false;
        ParallelTaskGroup group = new ParallelTaskGroup(ProcessType.Preview);
        for (ImageLayer e : elements) {
            FilterTask t = new FilterTask(ProcessType.Preview, 1);
            t.setUri(e.getImageUri());
            t.setCallback(e);
            group.addTask(t);
        }
        return group;
    }

    public boolean isHitSelected() {
        return hitSelected;
    }

    /**
     * Resets every element to state 32, clears its changed and highlight flags, and drops the
     * active element. pendingElement and swapReady are left as they are.
     */
    public void clearAllSelections() {
        if (elements != null) {
            for (ImageLayer e : elements) {
                e.setState(32);
                e.setChanged(false);
                e.setHighlighted(false);
            }
            if (activeElement != null) {
                activeElement = null;
            }
        }
    }
}
