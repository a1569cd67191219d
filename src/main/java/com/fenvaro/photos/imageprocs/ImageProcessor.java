package com.fenvaro.photos.imageprocs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.almeros.android.multitouch.RotateGestureDetector;
import com.fenvaro.photos.imageprocs.json.JsonSerializable;

/**
 * The editor behind an editor view: owns the layer stack, draws it into the view's canvas, takes
 * the view's layout rectangles and passes the view's touches on to the selected layer through its
 * gesture, scale and rotation listeners.
 */
public abstract class ImageProcessor implements JsonSerializable<ParallelTaskGroup> {
    protected final Context context;
    private final LayerStack layerStack = new LayerStack();
    private FinalEditor editorView;
    private boolean wBalanceMode;
    private ImageLayer touchLayer;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final RotateGestureDetector rotateDetector;

    public ImageProcessor(Context context) {
        this.context = context;
        if (this instanceof LayerStack.LayerListener) {
            layerStack.addListener((LayerStack.LayerListener) this);
        }
        TouchForwarder forwarder = new TouchForwarder();
        gestureDetector = new GestureDetector(context, forwarder);
        scaleDetector = new ScaleGestureDetector(context, forwarder);
        rotateDetector = new RotateGestureDetector(context, forwarder);
    }

    public Context getContext() {
        return context;
    }

    public LayerStack getLayerStack() {
        return layerStack;
    }

    public boolean removeLayer(ImageLayer layer) {
        boolean removed = layerStack.removeLayer(layer);
        requestRender();
        return removed;
    }

    public void setEditorView(FinalEditor editorView) {
        this.editorView = editorView;
    }

    /** Where the editor draws, told when the image's rectangles change. */
    public FinalEditor getCropHandler() {
        return editorView;
    }

    public ChangeNotifier getChangeNotifier() {
        return this::requestRender;
    }

    /** Draws the layers again on the next frame. */
    public void requestRender() {
        if (editorView != null) {
            editorView.onEditorInvalid();
        }
    }

    public void setWBalanceMode(boolean wBalanceMode) {
        this.wBalanceMode = wBalanceMode;
    }

    public boolean isWBalanceMode() {
        return wBalanceMode;
    }

    public void draw(Canvas canvas) {
        drawContent(canvas);
    }

    public abstract void drawContent(Canvas canvas);

    /** The view's editor, source and output rectangles after a layout. */
    public abstract void setRects(RectF bounds, RectF preview, RectF crop, boolean fromUser);

    /** The view's bounds; initial is true when they come from attaching the editor. */
    public abstract void setBounds(boolean initial, float left, float top, float right, float bottom, boolean fromUser);

    /**
     * A touch on the editor view goes to the selected layer, or the top one when none is
     * selected: first to its own handling, then through the gesture detectors (scaling and
     * rotating only when the view allows it) and to the layer's touch handling.
     */
    public boolean handleTouchEvent(MotionEvent event, boolean singleMode, boolean canScale) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || touchLayer == null) {
            touchLayer = layerStack.getSelectedLayer();
            if (touchLayer == null && layerStack.size() > 0) {
                touchLayer = layerStack.getLayer(layerStack.size() - 1);
            }
        }
        ImageLayer layer = touchLayer;
        if (layer == null) {
            return false;
        }
        if (!layer.handleTouch(event)) {
            // The detectors come first: a tap is read before the layer's own handling of the
            // lifted finger clears what the press touched (a sticker's delete handle).
            gestureDetector.onTouchEvent(event);
            if (canScale) {
                scaleDetector.onTouchEvent(event);
                rotateDetector.onTouchEvent(event);
            }
            layer.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            layer.dispatchTouch(event);
        }
        requestRender();
        return true;
    }

    private final class TouchForwarder implements GestureDetector.OnGestureListener,
            ScaleGestureDetector.OnScaleGestureListener, RotateGestureDetector.OnRotateGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return touchLayer != null && touchLayer.onDown(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            if (touchLayer != null) touchLayer.onShowPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap the layer does not claim passes through to the layers beneath it, top first
            // (a poster's cells lie under its frame).
            for (int i = touchLayer == null ? -1 : layerStack.indexOf(touchLayer); i >= 0; i--) {
                if (layerStack.getLayer(i).onSingleTapUp(e)) return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return touchLayer != null && touchLayer.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (touchLayer != null) touchLayer.onLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return touchLayer != null && touchLayer.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return touchLayer != null && touchLayer.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return touchLayer != null && touchLayer.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (touchLayer != null) touchLayer.onScaleEnd(detector);
        }

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return touchLayer != null && touchLayer.onRotate(detector);
        }

        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            return touchLayer != null && touchLayer.onRotateBegin(detector);
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
            if (touchLayer != null) touchLayer.onRotateEnd(detector);
        }
    }
}
