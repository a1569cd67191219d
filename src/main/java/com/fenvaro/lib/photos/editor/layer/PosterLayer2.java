/*
 * Lays out a poster collage: one filled background rectangle with a cell for each path of a
 * PosterLayout, each cell a CropImageLayer with its own image URI. Cells are built either by
 * deserializeLayer from saved JSON or by setImages and setLayout from a URI list, and `images`,
 * `elements` and the layout paths are kept in the same order and count. Gesture callbacks act on
 * the `selected` cell: taps pick it through selectAt, and scroll, scale and rotate change its
 * transform. selectByTouch and swapSelected together let a drag exchange the images of two cells.
 * createPreviewRequest and buildImageList produce one FilterTask per cell, with that cell as the
 * task's callback.
 */
package com.fenvaro.lib.photos.editor.layer;

import com.fenvaro.lib.photos.editor.LayerTypes;

import androidx.core.util.Pair;
import com.almeros.android.multitouch.RotateGestureDetector;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.CropperBase;
import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.crop.CropImageLayer;
import com.fenvaro.lib.photos.editor.crop.OverlayElement;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import com.fenvaro.lib.photos.editor.layout.ViewTouchCallback;
import com.fenvaro.lib.photos.editor.poster.PosterImage;
import com.fenvaro.lib.photos.editor.poster.PosterLayout;
import com.fenvaro.lib.photos.editor.poster.PosterParser;
import com.fenvaro.lib.photos.editor.poster.PosterPath;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.d0.FlipMode;
import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.ParallelTaskGroup;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.TaskGroup;
import com.fenvaro.photos.imageprocs.history.EditStack;
import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imageprocs.pipeline.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The two type arguments match the return types of createPreviewRequest and deserializeLayer.
 */
public class PosterLayer2 extends BaseLayer<ParallelTaskGroup, List<TaskGroup>> implements ImageListProvider {

    /**
     * Fill color of the poster background; the constructor copies it into paint.
     */
    private int defaultColor = Color.WHITE;
    private Paint paint;
    private PosterLayout layout;
    /**
     * selected is the cell every gesture acts on; previous holds the other cell for a swap, set by
     * selectAt when the selection moves and by selectByTouch when a drag reaches another cell.
     */
    private CropImageLayer previous, selected;
    /**
     * Set by onSingleTapUp just before selectAt reads it.
     */
    private boolean isDoubleTap = false;
    /**
     * The selected cell's degree captured in onDown; onRotate adds the detector's delta to it, so
     * 30 at touch down plus a delta of 15 sets 45.
     */
    private float startAngle = 0.0f;
    /**
     * Returned by applyTransform and applyBounds; it starts true, and deserializeLayer and
     * createPreviewRequest clear it.
     */
    private boolean changed = true;
    /**
     * Image URIs in the same index order as elements and the layout paths; replaceImage and
     * swapSelected rewrite entries so that pairing holds, and getUris hands out this list itself.
     */
    private List<Uri> images = new ArrayList<>();
    private List<CropImageLayer> elements = new ArrayList<>();
    private boolean isDragging = false;
    /**
     * Whatever setLayerState last stored; getLayerState returns it.
     */
    private int state = 0;

    public PosterLayer2(Context context, CropperBase mOwner) {
        super(context, mOwner);
        // Also kept in the field declared near the end of the class, which swapSelected uses for
        // its toast.
        this.context = context;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(defaultColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1.0F);
        // The layer starts unlocked; selectAt locks it once a cell is selected.
        setLocked(false);
    }

    /**
     * Replays an old image's filter history onto a new URI. It walks the old edit stack from
     * newest to oldest and, for each FilterTask edit, builds a preview task with the same presets
     * on prvUri, with the selected cell as callback.
     */
    private void appendFilterCopies(Uri prvUri, EditStack current, PhotoEditorActivity activity, int actid) {
        final ParallelTaskGroup grp = new ParallelTaskGroup<>(ProcessType.Preview);
        List<EditState> states = current.getItems();

        // An empty stack queues no group at all.
        if (states.size() > 0) {
            for (int n = states.size() - 1; n >= 0; n--) {
                Request state = states.get(n).getEditor();
                if (state instanceof FilterTask) {
                    FilterTask src = (FilterTask) state;
                    int type = src.getProcessType();
                    FilterTask task = new FilterTask(ProcessType.Preview, src.getProcessType());
                    task.setUri(prvUri);
                    task.setPresets(src.getPresets());
                    task.setCropEnabled(true);
                    task.setCallback(selected);
                    task.setLoading(true);
                    // Edits of process type 1 are left out; 1 is the type createPreviewRequest and
                    // replaceImage use for the bare image load, which replaceImage has already
                    // queued.
                    if (type != 1)
                        grp.addTask(task);
                }
            }
            // The group is queued even when every edit was left out.
            activity.addGesture(grp);
        }
    }

    /**
     * Hit-tests from the last element to the first, so where cells overlap the later one, which
     * draw paints on top, takes the touch. Only the first hit counts and all other cells get state
     * 32. Tapping the selected cell again deselects it; tapping another moves the selection and
     * remembers the old one in previous. Returns whether any cell contained the point.
     */
    private boolean selectAt(float x, float y) {
        CropImageLayer element;
        boolean isTouched = false;

        for (int i = (elements.size() - 1); i >= 0; i--) {
            element = elements.get(i);
            if (!isTouched) {
                isTouched = element.containsPoint(x, y);
                if (isTouched) {
                    // a double tap resets the touched element's transform
                    if (isDoubleTap) {
                        // The reset needs a listener; the break then leaves the states of the
                        // cells not yet visited as they were.
                        if (element != null && listener != null) {
                            element.resetTransform();
                            listener.onTouchSelect(element, false);
                            if (selected != null) {
                                selected.setState(32);
                                selected = null;
                            }
                        }
                        break;
                    }

                    if (selected != element) {
                        // previous may become null here when nothing was selected before.
                        if (previous != selected) {
                            previous = selected;
                        }
                        selected = element;
                        element.setState(8);
                        if (selected != null && listener != null) {
                            listener.onTouchSelect(selected, true);
                        }
                    } else {
                        if (selected != null && listener != null) {
                            listener.onTouchSelect(selected, false);
                        }
                        selected = null;
                        element.setState(32);
                    }
                } else {
                    element.setState(32);
                }
            } else {
                element.setState(32);
            }
        }

        // The lock is only set here, never released, so an empty tap does not unlock the layer.
        // The layer of the selected cell becomes the one in work (state 8), as a layer group
        // takes it for its selected element, so the cell draws its outline under the frame.
        if (selected != null) {
            setLocked(true);
            setLayerState(8);
        }
        return isTouched;
    }

    @Override
    public int getName() {
        return LayerTypes.POSTER;
    }

    /**
     * Collects the current edit state of each cell in element order, skipping cells that have
     * none.
     */
    @Override
    public List<EditState> getFilters() {
        List<EditState> result = new ArrayList<>();
        for (CropImageLayer element : elements) {
            EditState state = element.getCurrentImage();
            if (state != null)
                result.add(state);
        }
        return result;
    }

    /**
     * Only a reset reaches the cells, and it reaches every one; other transforms change just this
     * layer through the superclass. The result is the changed flag, not the superclass result.
     */
    @Override
    public boolean applyTransform(boolean reset, float scale, float cx, float cy, float translateX, Matrix matrix, boolean save) {
        super.applyTransform(reset, scale, cx, cy, translateX, matrix, save);
        if (reset) {
            for (CropImageLayer element : elements) {
                element.applyTransform(true, scale, cx, cy, translateX, matrix, save);
            }
        }
        return changed;
    }

    @Override
    public void draw(Canvas canvas) {
        int checkpoint = canvas.getSaveCount();
        canvas.drawRect(0, 0, getCropWidth(), getCropHeight(), paint);
        for (OverlayElement element : elements) {
            element.draw(canvas);
        }

        for (OverlayElement element : elements) {
            element.drawTop(canvas);
        }
        canvas.restoreToCount(checkpoint);
    }

    /**
     * Moves each cell in state 8 back to 32, refreshes its editor and drops the selection, then
     * ends dragging; previous is kept.
     */
    public void clearSelection() {
        if (elements != null) {
            for (CropImageLayer element : elements) {
                if (element.getState() == 8) {
                    element.setState(32);
                    element.refreshEditor();
                    selected = null;
                }
            }
        }
        isDragging = false;
    }

    /**
     * Reads Width, Height, a Layout object with Id, Icon, PathShape entries of Id and Path, and
     * Image entries, then a PosterElement array. Paths and images are registered in the layout by
     * id, then one cell is built per path and paired by index with a PosterElement entry, which
     * returns its TaskGroup. images and elements are appended to, not cleared first.
     */
    public List<TaskGroup> deserializeLayer(JSONObject root, ProcessType type) {
        changed = false;
        int w, h;
        w = root.getIntValue("Width");
        h = root.getIntValue("Height");
        JSONObject layobj = root.getJSONObject("Layout");
        if (layobj == null)
            throw new InflateException("deSerialize PosterLayer failed by no layout.");
        int id = layobj.getIntValue("Id");
        String icon = layobj.getString("Icon");
        JSONArray pathArr = layobj.getJSONArray("PathShape");
        PosterLayout layout = new PosterLayout(id);
        layout.setWidth(w);
        layout.setHeight(h);
        layout.setFileName(icon);
        // The folder name holds the path count as text, for example "4" for four paths.
        layout.setFolderName(pathArr.size() + "");
        for (int i = 0; i < pathArr.size(); i++) {
            JSONObject pathobj = pathArr.getJSONObject(i);
            int ptid = pathobj.getIntValue("Id");
            String path = pathobj.getString("Path");
            PosterPath posterPath = new PosterPath(ptid, path, w, h);
            layout.addPath(posterPath);
            layout.putElement(ptid, posterPath);
        }
        JSONArray imgArr = layobj.getJSONArray("Image");
        PosterImage image;
        for (int i = 0; i < imgArr.size(); i++) {
            JSONObject imgObj = imgArr.getJSONObject(i);
            image = PosterParser.parseImage(imgObj);
            layout.addImage(image);
            layout.putElement(image.getId(), image);
        }
        this.layout = layout;

        JSONArray elements = root.getJSONArray("PosterElement");
        // A missing PosterElement array stops here, after the layout has already been stored.
        if (this.layout == null || elements == null) {
            throw new InflateException("deSerialize PosterLayer failed!");
        }
        List<PosterPath> shape = this.layout.getPaths();
        final int size = elements.size();

        // With 4 paths and 3 entries this throws before any cell is built, so elements and images
        // stay unchanged.
        if (shape.size() != size) {
            throw new InflateException("deSerialize PosterLayer failed:[Shape.size != element.Size]");
        }
        List<TaskGroup> result = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            JSONObject obj = elements.getJSONObject(i);
            PosterPath path = shape.get(i);
            CropImageLayer nd = new CropImageLayer(this, path);
            result.add(nd.deserialize(obj, type));
            // The URI is recorded in the same position as the cell added next.
            images.add(nd.getImageUri());
            this.elements.add(nd);
        }

        return result;
    }

    @Override
    public List<Uri> getUris() {
        return images;
    }

    /**
     * Rewrites cell states from the selected field: the selected cell gets 8 and a refreshed
     * editor, the others 32, and no cell stays highlighted.
     */
    public void updateSelection() {
        for (CropImageLayer element : elements) {
            if (element == selected) {
                selected.setState(8);
                selected.setHighlighted(false);
                selected.refreshEditor();
            } else {
                element.setState(32);
                element.setHighlighted(false);
            }
        }
    }

    /**
     * Drag hit test; y is shifted by anchorY into layer coordinates. Unlike selectAt, every cell
     * containing the point is handled, not just the top one. A touched cell other than the
     * selected one is highlighted, becomes previous and starts dragging; the selected cell keeps
     * its state even when the finger leaves it. With A selected and the finger over B, B becomes
     * previous and the result is true, ready for swapSelected.
     */
    public boolean selectByTouch(MotionEvent event, float anchorY) {
        float x = event.getX();
        float y = event.getY() - anchorY;
        boolean isTouched = false;

        isDragging = false;
        for (CropImageLayer element : elements) {
            isTouched = element.containsPoint(x, y);
            if (isTouched) {
                element.setState(8);
                if (element == selected) {
                    element.setHighlighted(false);
                    // The selected cell under the finger is not a drag target, so it neither
                    // highlights nor sets dragging.
                    continue;
                }
                isDragging = true;
                element.setHighlighted(true);
                if (previous != element) {
                    previous = element;
                }
            } else if (element != selected) {
                element.setState(32);
                element.setHighlighted(false);
            }
        }
        return isDragging;
    }

    /**
     * One preview task of type 2 per cell, each with the same preset list and its cell as
     * callback, so every cell gets the same effects on its own image.
     */
    @Override
    public List<FilterTask> buildImageList(List<Pair<Class<? extends ImageFilter>, ? extends BaseParams>> fxs, boolean b) {
        List<FilterTask> result = new ArrayList<>();
        for (CropImageLayer element : elements) {
            FilterTask task = new FilterTask(ProcessType.Preview, 2);
            task.setUri(element.getImageUri());
            task.setPresets(fxs);
            task.setCallback(element);
            result.add(task);
        }
        return result;
    }

    /**
     * Only the flip mode of the selected cell changes before the render request; with no selection
     * nothing happens.
     */
    public void applyFilterToSelected(FlipMode mode) {
        if (selected != null) {
            selected.setFlipMode(mode);
            requestRender();
        }
    }

    /**
     * One type 1 task per cell, loading the cell's URI with no presets, all run as one parallel
     * group.
     */
    @Override
    public ParallelTaskGroup createPreviewRequest() {
        changed = false;
        ParallelTaskGroup task = new ParallelTaskGroup<>(ProcessType.Preview);
        for (CropImageLayer element : elements) {
            FilterTask filenode = new FilterTask(ProcessType.Preview, 1);
            filenode.setUri(element.getImageUri());
            filenode.setCallback(element);
            task.addTask(filenode);
        }
        return task;
    }

    public String getLayerName() {
        return "PosterLayer";
    }

    /**
     * Looks at cell states rather than the selected field, so a cell set to 8 by selectByTouch
     * also counts.
     */
    public boolean hasSelectedElement() {
        boolean isSelected = false;
        if (elements != null) {
            for (CropImageLayer element : elements) {
                if (element.getState() == 8) {
                    isSelected = true;
                    break;
                }
            }
        }
        return isSelected;
    }

    /**
     * Restores what refreshElements saved through saveStateAndReset.
     */
    public void resetElements() {
        for (CropImageLayer element : elements) {
            element.restoreSavedState();
        }
    }

    /**
     * True if any cell reports a change; deselectAll clears those flags.
     */
    public boolean hasMovingElement() {
        boolean isChanged = false;
        if (elements != null) {
            for (CropImageLayer element : elements) {
                if (element.isChanged()) {
                    isChanged = true;
                    break;
                }
            }
        }
        return isChanged;
    }

    @Override
    public void dispatchTouch(MotionEvent event) {
        // Passes the event to the selected cell so it can reset its scale anchor; without a
        // selection the event is dropped.
        if (selected != null) {
            selected.resetScaleAnchor(event);
        }
    }

    public boolean isDragging() {
        return isDragging;
    }

    /**
     * The angle is captured before the event reaches the cell, so onRotate measures from the
     * gesture start; false is always returned.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        if (selected != null) {
            startAngle = selected.getDegree();
            selected.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Time of the last single tap; it starts at 0, so the first tap is never a double tap.
     */
    private long lastTapTime;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Gets selection changes and touch up/down reports; each use checks it for null.
     */
    private ViewTouchCallback listener;

    /**
     * With at most one cell a long press only reports touch up. Otherwise a press inside the
     * selected cell reports touch down straight away, and a press elsewhere first selects through
     * selectAt, then reports touch down and forces the new selection to state 8.
     */
    @Override
    public void
        onLongPress(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (elements != null && elements.size() <= 1 && listener != null) {
            listener.onTouchUp();
        } else if (listener != null) {
            if (selected != null && selected.containsPoint(x, y)) {
                listener.onTouchDown(event);
            } else {
                selectAt(x, y);
                listener.onTouchDown(event);
                if (selected != null)
                    selected.setState(8);
            }
        }
    }

    /**
     * Applies the detector's per-event factor to both axes, so 1.1 enlarges the cell by ten
     * percent; the event is consumed only when a cell is selected.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (selected != null) {
            float scale = detector.getScaleFactor();
            selected.scaleBy(scale, scale);
            return true;
        }
        return false;
    }

    /**
     * The scroll distances are the last position minus the current one, so they are negated to
     * move the cell with the finger; once the finger leaves the selected cell the pan stops.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (selected != null) {
            if (selected.containsPoint(e2.getX(), e2.getY())) {
                selected.translateBy(-distanceX, -distanceY);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // a second tap within 300 ms counts as a double tap
        if (System.currentTimeMillis() - lastTapTime > 300) {
            isDoubleTap = false;
        } else
            isDoubleTap = true;
        boolean isTouched = selectAt(event.getX(), event.getY());
        // The tap time is stored after selectAt so the next tap is measured from this one.
        lastTapTime = System.currentTimeMillis();
        // A missed tap, or one that toggled the selection off, reports touch up.
        if (selected == null || !isTouched) {
            if (listener != null)
                listener.onTouchUp();
        }
        return isTouched;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forwards raw events to the selected cell; false is returned either way.
        if (selected != null) {
            selected.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Swaps the selected cell's image for uri. The matching entry in images is replaced, the new
     * URI's edit stack is emptied and a bare load is queued, then the old image's filters are
     * replayed onto it. Only the first matching entry changes, previous is cleared afterwards, and
     * without a selection nothing happens.
     */
    public void replaceImage(Uri uri, PhotoEditorActivity activity, int actid) {
        if (selected != null) {
            for (int i = 0; i < images.size(); i++) {
                if (selected.getImageUri().equals(images.get(i))) {
                    images.set(i, uri);

                    // The old stack must be fetched before setImageUri below, since it is looked
                    // up by the old URI.
                    EditStack prv = activity.createImageSource(selected.getImageUri());
                    EditStack current = activity.createImageSource(uri);

                    if (current.getItems().size() > 0) {
                        current.getItems().clear();
                    }
                    FilterTask filenode = new FilterTask(ProcessType.Preview, 1);
                    filenode.setUri(uri);
                    filenode.setCallback(selected);
                    activity.addGesture(filenode);
                    appendFilterCopies(uri, prv, activity, actid);
                    selected.setImageUri(uri);
                    // Relies on images and elements sharing indices, so the cell is written back
                    // at its own position.
                    elements.set(i, selected);
                    break;
                }
            }
            previous = null;
        }
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    /**
     * Clears only the change flag of each cell; selection and cell states stay as they are.
     */
    public void deselectAll() {
        if (elements != null) {
            for (CropImageLayer element : elements) {
                element.setChanged(false);
            }
        }
    }

    @Override
    public boolean applyBounds(RectF crop, RectF layer, RectF mapped, boolean clip) {
        // The superclass takes the bounds first, then each cell gets the same rectangles; the
        // result is the changed flag.
        super.applyBounds(crop, layer, mapped, clip);
        for (CropImageLayer element : elements) {
            element.updateCropBounds(crop, layer, mapped, clip);
        }
        return changed;
    }

    public void setListener(ViewTouchCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean onRotate(RotateGestureDetector event) {
        if (selected != null) {
            float a = startAngle + event.getRotationDegreesDelta();
            selected.setDegree(a);
            return true;
        }
        return false;
    }

    /**
     * Writes LAYER, Width, Height, the layout's own fields, then one PosterElement entry per cell
     * in element order, so deserializeLayer can pair entries with paths by index again. A layout
     * must be set first.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER").value(getLayerName());
        writer.name("Width");
        writer.value(layout.getWidth());
        writer.name("Height");
        writer.value(layout.getHeight());
        layout.serialize(writer);
        writer.name("PosterElement");
        writer.beginArray();
        for (CropImageLayer element : elements) {
            element.serialize(writer);
        }
        writer.endArray();
        writer.endObject();
    }

    @Override
    public void setLayerState(int mode) {
        // Any mode other than 8 drops the selection field; the states of the cells do not change.
        this.state = mode;
        if (mode != 8)
            selected = null;
    }

    /**
     * Replaces the URI list and, when a layout is set, appends a fresh cell per path, each path
     * reset first. Without a layout only the URIs are kept, and setLayout builds the cells later.
     */
    public void setImages(List<Uri> uris) {
        images.clear();
        images.addAll(uris);

        if (layout != null) {
            List<PosterPath> shape = layout.getPaths();
            int size = images.size();

            // Three URIs against four paths throw here, after the URI list has already been
            // replaced.
            if (shape.size() != size) {
                throw new InflateException("deSerialize PosterLayer failed:[Shape.size != element.Size]");
            }

            for (int i = 0; i < size; i++) {
                PosterPath path = shape.get(i);
                path.reset();
                CropImageLayer element = new CropImageLayer(this, path);
                element.setImageUri(images.get(i));
                elements.add(element);
            }
        }
    }

    /**
     * A layout with the same id as the current one is ignored. With no images only the layout is
     * stored.
     */
    public void setLayout(PosterLayout layout) {
        if (this.layout != null) {
            if (this.layout.getId() == layout.getId())
                return;
        }
        this.layout = layout;
        if (images.size() > 0) {
            List<PosterPath> shape = this.layout.getPaths();
            final int size = images.size();

            if (shape.size() != size) {
                throw new InflateException("deSerialize PosterLayer failed:[Shape.size != element.Size]");
            }

            // When dirty and the cell count already matches, the existing cells keep their images
            // and only get cleared transforms and the new shapes; otherwise all cells are rebuilt
            // from images.
            if (isDirty() && elements.size() == shape.size()) {
                for (int i = 0; i < size; i++) {
                    CropImageLayer element = elements.get(i);
                    shape.get(i).reset();
                    element.clearTransform();
                    element.setCropShape(shape.get(i));
                }
                requestRender();
            } else {
                elements.clear();
                for (int i = 0; i < size; i++) {
                    PosterPath path = shape.get(i);
                    path.reset();
                    CropImageLayer element = new CropImageLayer(this, path);
                    element.setImageUri(images.get(i));
                    element.clearTransform();
                    elements.add(element);
                }

            }

        }
    }

    public void setDragging(boolean drag) {
        // Lets a caller start or end a drag directly; swapSelected acts only while this is true.
        isDragging = drag;
    }

    public void refreshElements() {
        for (CropImageLayer element : elements) {
            // Each cell saves its state and resets, so resetElements can later bring it back.
            element.saveStateAndReset();
        }
    }

    /**
     * Acts only while dragging and needs both previous and selected. After swapImage the two edit
     * stacks are rebound to their new cells and the two images entries are exchanged. With images
     * [a, b, c], if the selected cell ends up with b and previous with a, the loop finds first 1
     * and last 0, and the swap gives [b, a, c].
     */
    public boolean swapSelected(PhotoEditorActivity activity) {
        boolean changed = false;
        if (isDragging) {
            if (previous != null && selected != null) {
                if (selected.swapImage(previous)) {
                    EditStack root = activity.createImageSource(selected.getImageUri());
                    EditStack prv = activity.createImageSource(previous.getImageUri());
                    root.setCallback(selected);
                    prv.setCallback(previous);
                    int first = 0, last = 0;

                    // The last match wins for each URI, and a URI that is not found leaves its
                    // index at 0.
                    for (int i = 0; i < images.size(); i++) {
                        if (selected.getImageUri().equals(images.get(i))) {
                            first = i;
                        }

                        if (previous.getImageUri().equals(images.get(i))) {
                            last = i;
                        }
                    }
                    Collections.swap(images, first, last);
                }
                // The stroke reset, the end of dragging and the true result happen even when
                // swapImage returns false.
                previous.setStrokeColor(activity.getResources().getColor(ColorRes.elementStroke));
                previous = null;
                isDragging = false;
                changed = true;
            } else {
                // With a side missing the drag just ends with a short notice and the result stays
                // false.
                Toast.makeText(context, context.getText(EditorStrings.swapNotAvailable), Toast.LENGTH_SHORT).show();
                isDragging = false;
            }
        }
        return changed;
    }

    /**
     * The context given to the constructor, needed for the toast in swapSelected.
     */
    private Context context;

    @Override
    public int getLayerState() {
        return state;
    }
}
