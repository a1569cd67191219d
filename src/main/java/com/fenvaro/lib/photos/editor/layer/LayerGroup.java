/*
 * Manages an ordered list of child elements as a single layer: it draws them in list order, routes
 * touch and gesture events to one selected child, and forwards crop and transform bounds to every
 * child. onDown and onSingleTapUp pick a selection by scanning from the last child to the first,
 * so the element drawn on top wins; the picked child gets state 8 and the others 32. When the
 * selected child is in state 8, updateSelectionState gives this layer state 8 and resets any other
 * layer in the host's stack that has it. An optional ElementActionListener hears about taps,
 * touches, clears and removals, and removing the last child removes the group from its host.
 */
package com.fenvaro.lib.photos.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.fenvaro.lib.photos.editor.crop.OverlayElement;
import com.fenvaro.lib.photos.editor.crop.TransformableLayer;
import com.fenvaro.photos.imageprocs.ImageLayer;
import com.fenvaro.photos.imageprocs.ImageProcessor;
import com.fenvaro.photos.imageprocs.crop.CropController;

import com.almeros.android.multitouch.RotateGestureDetector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class LayerGroup<T extends TransformableLayer, Req> extends BaseLayer2<T, Req> {

    /**
     * setTouchHandler assigns it only while it is still null; every use checks it for null first.
     */
    public ElementActionListener touchHandler;
    protected List<T> children;
    protected RectF bounds = new RectF(CropController.UNIT_RECT);
    protected RectF innerBounds = new RectF(CropController.UNIT_RECT);
    protected RectF outerBounds = new RectF(CropController.UNIT_RECT);

    /**
     * The only child that receives gestures; when it is null, most gesture methods return false.
     */
    private T selected;

    /**
     * Rotation already applied during the current gesture, so onRotate can pass on only the
     * increment.
     */
    private float lastAngle = 0.f;

    /**
     * False until the first applyBounds or applyTransform; until then addChild does not give
     * bounds to new children.
     */
    private boolean initialized;

    private boolean touchLocked = false;

    /**
     * Result of the latest hit test against the selected child's display rect; if that rect is
     * null, the previous value is kept.
     */
    private boolean touchInside = true;

    private boolean skipHandler = false;

    public LayerGroup(Context context, ImageProcessor imageProcessor) {
        super(context, imageProcessor);
        children = new ArrayList<>();
    }

    public void setSkipHandler(boolean skipHandler) {
        this.skipHandler = skipHandler;
    }

    @Override
    public boolean isEditing() {
        T selectedChild = this.getSelected();
        return selectedChild != null && selectedChild.isEditing();
    }

    public void setSelected(T selected) {
        this.selected = selected;
    }

    @Override
    public boolean applyTransform(boolean fromRedoOrUndo, float cropLeft, float cropTop, float cropRight, float cropBottom,
                     Matrix transformationMatrix, boolean liveMode) {
        if (!initialized || fromRedoOrUndo) {
            initialized = true;
            bounds.set(cropLeft, cropTop, cropRight, cropBottom);
            for (T child : children) {
                child.setBoundsWithMatrix(fromRedoOrUndo, cropLeft, cropTop, cropRight, cropBottom, transformationMatrix
                        , liveMode);
            }
        }
        return false;
    }

    /**
     * The new child goes to the end of the list, the top of the drawing order, and becomes
     * selected with state 8 while the previous selection drops to 32. It receives bounds now only
     * if the group already has them; otherwise the first applyBounds supplies them.
     */
    public void addChild(T child) {
        children.add(child);
        if (initialized) {
            child.setBounds(bounds, innerBounds, outerBounds, false);
        }
        child.setState(8);
        if (selected != null) {
            selected.setState(32);
        }
        selected = child;
    }

    @Override
    public boolean onRotateBegin(RotateGestureDetector gesture) {
        if (selected != null) {
            lastAngle = 0;
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (getLayerState() == 4) return;
        int saved = canvas.getSaveCount();
        for (OverlayElement child : children) {
            child.draw(canvas);
        }
        drawContent(canvas);
        canvas.restoreToCount(saved);
    }

    public ImageProcessor getParent() {
        return host;
    }

    public List<T> getChildren() {
        return children;
    }

    public T getSelected() {
        return selected;
    }

    protected abstract void drawContent(Canvas canvas);

    /**
     * Acts only if the child was in the list. Removing the last child also removes the group from
     * its host, and the listener's remove runs after every removal.
     */
    public void removeChild(T child) {
        if (children.remove(child)) {
            if (child == selected) {
                selected = null;
            }
            if (children.isEmpty()) {
                selected = null;
                host.removeLayer(this);
            }
            if (touchHandler != null) {
                touchHandler.remove();
            }
        }
    }

    @Override
    public void dispatchTouch(MotionEvent ev) {
        if (selected != null) {
            selected.resetTouchState(ev);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (touchLocked) {
            return true;
        }
        if (selected != null) {
            updateSelectionState();
            return selected.onDown(e);
        }
        for (int i = children.size() - 1; i >= 0; i--) {
            T child = children.get(i);
            if (selected == null && child.onDown(e)) {
                selected = child;
                child.setState(8);
            } else {
                child.setState(32);
            }
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (selected != null) {
            selected.onLongPress(e);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (selected != null) {
            if (selected.getState() != 8) {
                if (touchHandler != null) {
                    touchHandler.onCleared();
                }
            }
            // The element adds up the detector's per-event factors from the pinch's start.
            selected.onScale(detector);
            return true;
        }
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (selected != null) {
            selected.onScaleBegin(detector);
        }
        return super.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (selected != null) {
            selected.onScaleEnd(detector);
        }
        super.onScaleEnd(detector);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (getLayerState() == 8) {
            if (selected != null) {
                RectF rectF = selected.getDisplayRect();
                if (rectF != null) {
                    touchInside = rectF.contains(e2.getX(), e2.getY());
                }
                if (touchHandler != null) {
                    touchHandler.onElementTouch(e2, selected, touchInside);
                }
                if (touchInside || selected.isScrolling()) {
                    selected.onScroll(e1, e2, distanceX, distanceY);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (touchLocked) {
            return true;
        }
        float x = e.getX();
        float y = e.getY();
        boolean touchHit = false;
        if (selected != null) {
            touchHit = selected.onSingleTapUp(e);
        }
        if (!touchHit) {
            for (int i = children.size() - 1; i >= 0; i--) {
                T child = children.get(i);
                if (!touchHit && child.hitTest(x, y)) {
                    touchHit = true;
                    child.setState(8);
                    selected = child;
                } else {
                    child.setState(32);
                }
            }
        }
        // skipHandler suppresses only the tap notification; the touch notification below is still
        // sent.
        if (touchHandler != null && !skipHandler) {
            touchHandler.onElementTapped(touchHit, selected);
        }
        if (touchHandler != null) {
            if (selected != null) {
                RectF rectF = selected.getDisplayRect();
                if (rectF != null) {
                    touchInside = rectF.contains(e.getX(), e.getY());
                }
            }
            touchHandler.onElementTouch(e, selected, touchInside);
        }
        return touchHit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selected != null) {
            if (touchHandler != null) {
                if (selected != null) {
                    RectF rectF = selected.getDisplayRect();
                    if (rectF != null) {
                        touchInside = rectF.contains(event.getX(), event.getY());
                    }
                }
                touchHandler.onElementTouch(event, selected, touchInside);
            }
            updateSelectionState();
            selected.onTouchEvent(event);
        }
        return selected != null;
    }

    /**
     * 选中的子元素处于选中状态时，把其它处于选中状态的图层复位，并将本图层设为选中状态；否则将本图层复位。
     */
    private void updateSelectionState() {
        if (selected.getState() == 8 && host != null) {
            for (ImageLayer layer : host.getLayerStack()) {
                if (layer.getLayerState() == 8) {
                    layer.setLayerState(0);
                }
            }
            this.setLayerState(8);
        } else {
            this.setLayerState(0);
        }
    }

    @Override
    public boolean applyBounds(RectF cropRect, RectF currentClipRect, RectF outerClipRect, boolean fromRedoUndo) {
        if (!initialized || !bounds.equals(cropRect) || !outerBounds.equals(outerClipRect)) {
            bounds.set(cropRect);
            innerBounds.set(currentClipRect);
            outerBounds.set(outerClipRect);
            for (T child : children) {
                child.setBounds(cropRect, currentClipRect, outerClipRect, fromRedoUndo);
            }
            initialized = true;
        }
        return false;
    }

    @Override
    public boolean onRotate(RotateGestureDetector gesture) {
        if (selected != null) {
            float degree = gesture.getRotationDegreesDelta();
            selected.rotateBy(degree - lastAngle);
            lastAngle = degree;
            return true;
        }
        return false;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        for (T child : children) {
            child.serialize(writer);
        }
    }

    @Override
    public void setLayerState(int state) {
        super.setLayerState(state);
    }

    public void setTouchHandler(ElementActionListener listener) {
        // A second listener is ignored; to replace one, the public touchHandler field must be
        // assigned directly.
        if (touchHandler == null) {
            touchHandler = listener;
        }
    }

    public void setTouchLocked(boolean locked) {
        touchLocked = locked;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        for (OverlayElement child : children) {
            child.drawBase(canvas);
        }
    }

    /**
     * Moves the element, matched by identity, to the end of the list so it draws last and is
     * hit-tested first; an element not in the list leaves the order unchanged.
     */
    public void bringToFront(OverlayElement overlayElement) {
        List<T> list = this.children;
        if (list != null && list.size() > 0) {
            T movingChild = null;
            int childIndex = 0;
            for (int i = 0; i < this.children.size(); i++) {
                if (overlayElement == this.children.get(i)) {
                    movingChild = this.children.get(i);
                    childIndex = i;
                    break;
                }
            }
            if (movingChild != null) {
                this.children.remove(childIndex);
                children.add(movingChild);
            }
        }
    }
}
