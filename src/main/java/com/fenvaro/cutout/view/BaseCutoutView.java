/*
 * Implements an abstract Android view for cutting regions out of a bitmap. Touches are mapped from
 * view pixels into bitmap pixels and recorded as paths in one of four operate modes: a closed
 * dashed outline, a red stroke, a movable shape, or a mask brush. Each finished gesture becomes a
 * CutoutData added to both cutouts and historyCutouts. onDraw replays every cutout onto a fresh
 * copy of sourceBitmap and draws that copy translucently over the view, with the live stroke,
 * shape handles, cursor and magnifier on top. displayRect and the scale-dependent values are built
 * only once both a bitmap (setBitmap) and a size (onSizeChanged) exist, whichever comes last;
 * until then touch points are not recorded and nothing is drawn. Subclasses supply drawOverlay and
 * onCutoutTouch, and onCutoutTouch gets first claim on every touch.
 */
package com.fenvaro.cutout.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.fenvaro.cutout.model.CutoutData;
import com.fenvaro.cutout.model.CutoutHandles;
import com.fenvaro.cutout.model.CutoutParameter;

import app.cutout.file.ImageFileUtils;
import app.cutout.file.SvgPathRecorder;
import app.design.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作模式 operateMode: 0 闭合虚线路径, 1 红色画笔, 2 形状, 3 蒙层画笔
 * 形状模式 shapeMode: 0 移动, 1 删除, 2 双指缩放, 3 旋转缩放, 4 确认, 5~8 四边控制点, 9 未选中
 */
public abstract class BaseCutoutView extends DetailView {
    /**
     * Tile from R.drawable.back, painted under the preview bitmap so that transparent areas of the
     * preview show the tiled pattern instead of the view background.
     */
    private BitmapDrawable tileDrawable;
    /**
     * Icon drawn in topLeftHandleRect; a down inside that rect selects shapeMode 1, which empties
     * the working shape paths and reports deselection.
     */
    private Drawable topLeftHandle;
    private Paint bitmapPaint;
    /**
     * Icon drawn in topRightHandleRect; a down there selects shapeMode 4, which calls commitShape.
     */
    private Drawable topRightHandle;
    /**
     * Icon drawn in bottomRightHandleRect; dragging from there selects shapeMode 3, the
     * rotate-and-scale gesture handled by rotateShape.
     */
    private Drawable bottomRightHandle;
    public Canvas drawCanvas;
    /**
     * In-progress stroke for operate mode 1, in bitmap pixels; it is cleared on up or cancel,
     * after its points have also gone into currentPath.
     */
    private SvgPathRecorder linePath;
    /**
     * In-progress stroke for operate mode 3, drawn live with maskPaint and cleared on up or
     * cancel.
     */
    private SvgPathRecorder brushPath;
    /**
     * 记录路径
     */
    private SvgPathRecorder currentPath;
    /**
     * Scratch path that is refilled from transformedShapePath on each shape-mode frame before it
     * is drawn; getShapePath returns this same object.
     */
    private SvgPathRecorder shapePath;
    /**
     * In-progress outline for operate mode 0; it is closed on up so that the recorded cutout can
     * be filled.
     */
    private SvgPathRecorder eraserPath;
    /**
     * Base shape, set by setShapePath and, after an edge-handle gesture, on finger lift;
     * rotateShape rebuilds the working path from a fresh copy of it, so rotations do not compound
     * on already rotated geometry.
     */
    private SvgPathRecorder originalShapePath;
    /**
     * Working shape in its own path units, before the canvas translate by shapeOffsetX/Y and the
     * scale by scaleX/scaleY; edge-handle drags scale it in place.
     */
    private SvgPathRecorder transformedShapePath;
    /**
     * Distance from the grab point to the shape centre in bitmap units, set when a drag starts on
     * the shape body, so the shape keeps its offset under the finger instead of jumping its centre
     * to the touch.
     */
    private float anchorOffsetX;
    public PaintFlagsDrawFilter drawFilter;
    private float anchorOffsetY;
    private ShapeDrawable magnifierDrawable;
    private DashPathEffect dashEffect;
    private BitmapShader magnifierShader;
    private int dashStrokeWidth;
    /**
     * Scaled pathBounds.left/top in view pixels, set by updateShapeBounds; subtracting them from
     * originX/Y gives back the centre point that produced the current shapeBounds.
     */
    private float offsetX;
    private float offsetY;
    /**
     * sourceBitmap resized to the view size; drawMagnifier builds it once and then copies it on
     * each frame as the magnifier canvas.
     */
    public Bitmap cachedBitmap;
    /**
     * Copy of sourceBitmap with the cutouts painted on it; onDraw, getDrawBitmap and
     * getEraserBitmap each replace it with a new copy.
     */
    public Bitmap resultBitmap;
    protected float downX;
    protected float downY;
    /**
     * Current finger position in view pixels, with verticalOffset added to y; it places the cursor
     * ring and the magnifier window and feeds rotateShape.
     */
    protected float centerX;
    public String saveName;
    protected float centerY;
    private CutoutHandles handles;
    private float lastTouchX;
    public DetailView.OnCutoutListener viewListener;
    private float lastTouchY;
    private float touchStartX;
    private float touchStartY;
    public Context context;
    private float originX;
    public Bitmap previewBitmap;
    private float originY;
    public Paint eraserPaint;
    public Paint maskPaint;
    private Paint cursorPaint;
    private Paint dashPaint;
    private Paint outlinePaint;
    private Paint shapeFillPaint;
    private Paint guidePaint;
    private float prevX;
    private Paint guideLinePaint;
    private float prevY;
    public Paint previewPaint;
    /**
     * Maps view coordinates to bitmap pixels; handleDrawTouch rebuilds it on every event, so a
     * changed bitmap or view size takes effect at once.
     */
    private Matrix transformMatrix = new Matrix();
    /** 裁剪初始边界值 */
    private float cropLeft = 0;
    /**
     * The crop fields hold the view-space extremes of touched points. resetLayoutValues seeds
     * left/top with the view size and right/bottom with 0, so the first touch sets all four edges.
     * getCropRectFScale reads a zero right or bottom edge as "nothing drawn".
     */
    private float cropRight = 0;
    private float cropBottom = 0;
    private float cropTop = 0;
    /** 画笔大小 */
    private int paintSize = 10;
    /**
     * Last brush size in dp passed to setPaintSize; paintSize holds the width derived from it in
     * bitmap pixels.
     */
    private int rawPaintSize = 10;
    /** 画笔中心位置大小 */
    private int cursorRadius = 25;
    public boolean previewMode = false;
    /**
     * While true, dispatchTouchEvent sends every event straight to this view's onTouchEvent.
     */
    public boolean drawMode = false;
    private final Matrix shaderMatrix = new Matrix();
    private boolean magnifierOnLeft = false;
    private Matrix bitmapMatrix = new Matrix();
    /**
     * initPaints replaces this with 50dp in pixels and sets magnifierSize to twice that.
     */
    private int magnifierRadius = 150;
    private int magnifierSize = 150 * 2;
    /**
     * True between gestures. While it is false, the live stroke, cursor, magnifier and edge-handle
     * help lines are drawn, and move events may reposition the shape.
     */
    private boolean isUp = true;
    private int touchSlop = 0;
    /**
     * Position within historyCutouts; each new cutout sets it to the history size, which
     * getCurrentSate reports as state 2.
     */
    private int historyIndex = 0;
    /**
     * Cutouts that onDraw and the export methods replay in list order, so later entries paint over
     * earlier ones.
     */
    public List<CutoutData> cutouts = new ArrayList<>();
    /**
     * Also receives each new cutout; if its size then differs from cutouts, it is rebuilt as an
     * exact copy of cutouts, which drops any entries beyond them.
     */
    public List<CutoutData> historyCutouts = new ArrayList<>();
    private float shapeOffsetX = 0;
    private float shapeOffsetY = 0;
    private Rect topLeftHandleRect = new Rect();
    private Rect bottomRightHandleRect = new Rect();
    private Rect topRightHandleRect = new Rect();
    private RectF shapeBounds = new RectF();
    /**
     * Corners of shapeBounds rotated by rotation, stored as x,y pairs in the order top-left,
     * top-right, bottom-left, bottom-right; they place the corner icons and the drawn frame.
     */
    private final float[] rotatedCorners = new float[8];
    private float[] cornerPoints = new float[8];
    /**
     * rotatedCorners pulled halfway toward the shape centre and passed to handles.updateAnchors.
     */
    private final float[] scaledCorners = new float[8];
    /**
     * Bounds of the working shape in path units; recomputed after each edge-handle scale and used
     * as the pivot for rotation and scaling.
     */
    private RectF pathBounds = new RectF();
    /**
     * Uniform scale applied on the canvas when the shape is drawn; rotateShape does not let it
     * fall below 1.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float rotation = 0;
    private float lastAngle = 0;
    /**
     * Bitmap pixels per view pixel horizontally; refreshed by handleDrawTouch and setShapePath.
     */
    private float bitmapScaleX = 1f;
    private float bitmapScaleY = 1f;
    /**
     * Pixels added on every side of the shape's view-space box, so the handles sit just outside
     * the drawn shape.
     */
    private int handlePadding = 20;
    private Matrix shapeMatrix = new Matrix();
    private int shapeColor = Color.BLUE;
    /**
     * Added to the touch y so the working point sits this many pixels away from the finger; the
     * shape hit tests subtract it back.
     */
    private int verticalOffset = 0;
    private boolean showPoint = false;
    private int pointFillRadius = 30;
    private int guideColor = Color.BLUE;
    /**
     * True when the down landed on an edge handle or on the bottom-right icon. It suppresses the
     * centre guide lines and lets every move pass the snap check.
     */
    private boolean hitShape = false;
    private boolean isMoved = false;
    /**
     * Set while the shape centre is within 3 pixels of the view's vertical centre line; it colours
     * that guide line and can hold the shape still.
     */
    private boolean snapCenterX = false;
    private boolean snapCenterY = false;
    /**
     * Decides whether a move repositions the shape; the snap rule in handleShapeTouch clears it
     * for small moves near the centre lines.
     */
    private boolean shouldMove = true;
    /**
     * Stays 3 unless setSaveType or setCutoutParameter changes it; this class only stores and
     * returns it.
     */
    public int saveType = 3;
    private int operateMode = 0;
    /**
     * History state code sent to the listener; getCurrentSate uses 3 for empty history, 2 at the
     * newest entry, 1 at the oldest and 0 in between.
     */
    private int state = 3;
    private int shapeMode = 0;
    /**
     * Finger spacing at the previous pinch event; the growth at the next event is converted into
     * pinchDelta.
     */
    private float lastPinchDistance = 1f;
    /**
     * Accumulated scale signal: pinches add to it and a bottom-right drag replaces it with a
     * distance ratio. rotateShape turns its change since prevPinchDelta into a scale step.
     */
    private float pinchDelta = 0;
    /**
     * pinchDelta as it was at the previous rotateShape call; 0 means no step has been taken yet in
     * this gesture.
     */
    private float prevPinchDelta = 0;
    private boolean shapeVisible = false;
    private float stepSize = 0.1f;
    private boolean shapeSelected = false;
    public long lastTouchTime = 0;

    public BaseCutoutView(Context context) {
        this(context, null);
    }

    public BaseCutoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here; paints, handle geometry and path recorders are created before
     * any bitmap or size exists.
     */
    public BaseCutoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Converts a touch from view pixels into bitmap pixels, feeds it to the path for the current
     * operate mode, and records the finished gesture on up. Example: a 2000x1000 bitmap in a
     * 1000x500 view gives scales 2 and 2, so a touch at (100, 50) is recorded at (200, 100). Shape
     * mode passes the mapped point to handleShapeTouch and records nothing here; commitShape does
     * that.
     */
    private void handleDrawTouch(MotionEvent event, float touchX, float touchY) {
        // displayRect is only created once both a bitmap and a layout size exist, so touches before
        // that are dropped here.
        if (sourceBitmap == null || transformMatrix == null || displayRect == null) {
            return;
        }
        transformMatrix.reset();
        float[] point = {touchX, touchY};
        bitmapScaleX = sourceBitmap.getWidth() * 1.f / viewWidth;
        bitmapScaleY = sourceBitmap.getHeight() * 1.f / viewHeight;
        transformMatrix.postScale(bitmapScaleX, bitmapScaleY);

        // Subtracting the scaled displayRect origin keeps the mapping correct if displayRect does not
        // start at (0, 0). With the current displayRect of (0, 0, w, h) this translate is zero.
        RectF tempRect = new RectF();
        transformMatrix.mapRect(tempRect, displayRect);
        transformMatrix.postTranslate(-tempRect.left, -tempRect.top);
        transformMatrix.mapPoints(point);
        float pointX = point[0];
        float pointY = point[1];
        // The crop bounds grow only in operate modes 0 and 1, and they use the raw view point, not
        // the mapped bitmap point.
        if (operateMode != 2 && operateMode != 3) {
            saveCropBounds(touchX, touchY);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // currentPath collects the same mapped points as the mode path, and it is the
                // object that ends up stored in the cutout.
                currentPath = new SvgPathRecorder(null);
                if (operateMode == 3) {
                    brushPath.moveTo(pointX, pointY);
                } else if (operateMode == 1) {
                    linePath.moveTo(pointX, pointY);
                } else if (operateMode == 2) {
                    // Seeds the snap check's last position with the down point; downX/downY
                    // already include verticalOffset.
                    prevX = downX;
                    prevY = downY;
                    handleShapeTouch(pointX, pointY, true, (int) touchX, (int) touchY);
                } else if (operateMode == 0) {
                    eraserPath.moveTo(pointX, pointY);
                }
                currentPath.moveTo(pointX, pointY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (operateMode == 3) {
                    brushPath.lineTo(pointX, pointY);
                } else if (operateMode == 1) {
                    linePath.lineTo(pointX, pointY);
                } else if (operateMode == 2) {
                    handleShapeTouch(pointX, pointY, false, (int) touchX, (int) touchY);
                } else if (operateMode == 0) {
                    eraserPath.lineTo(pointX, pointY);
                }
                // If no path exists yet, one is started at this point so that lineTo has an
                // origin.
                if (currentPath == null) {
                    currentPath = new SvgPathRecorder(null);
                    currentPath.moveTo(pointX, pointY);
                }
                currentPath.lineTo(pointX, pointY);
                break;
            case MotionEvent.ACTION_UP:
                // A shape gesture leaves no cutout on finger up; the shape is recorded only by
                // commitShape.
                if (operateMode == 2) {
                    break;
                }
                CutoutData cutoutData = new CutoutData();
                // The closed outline is filled later, so its stroke width is stored as 1; strokes
                // keep the current paintSize in bitmap pixels.
                if (operateMode == 0) {
                    eraserPath.close();
                    currentPath.close();
                    cutoutData.setSize(1);
                } else {
                    cutoutData.setSize(paintSize);
                }

                // The operate mode is stored through setColor, and every replay loop reads
                // getColor back as the edit type.
                cutoutData.setColor(operateMode);

                cutoutData.setShapeMask(currentPath);
                // The crop box is copied into the cutout, with the right edge passed through
                // setRadius.
                cutoutData.setLeft(cropLeft);
                cutoutData.setRadius(cropRight);
                cutoutData.setTop(cropTop);
                cutoutData.setBottom(cropBottom);
                cutouts.add(cutoutData);
                historyCutouts.add(cutoutData);
                // The mode paths are cleared because their points now live in currentPath, inside
                // the cutout.
                linePath.reset();
                brushPath.reset();
                eraserPath.reset();
                // Keeps history identical to cutouts after a new entry, so entries that could have
                // been redone are dropped.
                if (historyCutouts.size() != cutouts.size()) {
                    historyCutouts.clear();
                    historyCutouts.addAll(cutouts);
                }
                historyIndex = historyCutouts.size();
                state = 2;

                if (viewListener != null) {
                    // 2 tells the listener that the history is at its newest entry.
                    viewListener.onHistoryChanged(2);
                }

                break;
            // A cancelled gesture is dropped: the mode paths are cleared and nothing is added to
            // cutouts.
            case MotionEvent.ACTION_CANCEL:
                linePath.reset();
                brushPath.reset();
                eraserPath.reset();
                break;
        }
    }

    /**
     * Recomputes the layout-dependent values after a bitmap or size change. On the first layout
     * only, the brush width and the dash are multiplied by the bitmap-to-view scale so they are in
     * bitmap pixels. For example, a 3000-pixel-wide bitmap in a 1000-pixel view gives 3, turning a
     * 30-pixel brush into 90 and the dash into 60 on, 60 off. Doing this once keeps repeated size
     * changes from compounding it. The crop box and the cursor centre are reset on every call.
     */
    private void resetLayoutValues(boolean firstLayout) {
        transformMatrix.reset();
        float scaleX = sourceBitmap.getWidth() * 1.f / viewWidth;
        float scaleY = sourceBitmap.getHeight() * 1.f / viewHeight;
        transformMatrix.postScale(scaleX, scaleY);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        RectF dstRectF = new RectF();
        matrix.mapRect(dstRectF, displayRect);
        matrix.postTranslate(-dstRectF.left, -dstRectF.top);

        if (firstLayout) {
            paintSize = (int) (paintSize * scaleX);
            dashStrokeWidth = (int) (dashStrokeWidth * scaleX);
            float dashPattern = (int) (20 * scaleX);
            dashEffect = new DashPathEffect(new float[]{dashPattern, dashPattern}, 0);
            dashPaint.setPathEffect(dashEffect);
            dashPaint.setStrokeWidth(dashStrokeWidth);
            // This uses the field bitmapScaleX, not the local scaleX computed above.
            stepSize = stepSize * bitmapScaleX;
        }
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        // Seeds the crop box inverted, so the first saveCropBounds call replaces every edge.
        cropLeft = viewWidth;
        cropTop = viewHeight;
        cropBottom = cropRight = 0;
        invalidate();
    }

    /**
     * Derives the history state code from historyIndex: 3 when the history is empty, 2 when the
     * index is at the end, 1 when it is at the start, and 0 otherwise. With 4 entries, index 4
     * gives 2, index 0 gives 1 and index 2 gives 0.
     */
    private int getCurrentSate() {
        int size = historyCutouts.size();
        if (size == 0) {
            return 3;
        }
        if (historyIndex == size) {
            return 2;
        } else if (historyIndex == 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Rotates the four shapeBounds corners about the box centre, then moves each corner icon so
     * its rect is centred on a rotated corner: top-left uses pair 0,1, top-right pair 2,3 and
     * bottom-right pair 6,7. The half-scaled copy gives anchor points for the edge handles. For
     * example, unrotated bounds (100, 100, 300, 200) give scaled corners (150, 125), (250, 125),
     * (150, 175) and (250, 175).
     */
    private void updateHandlePositions() {
        shapeMatrix.reset();
        shapeMatrix.setRotate(rotation, shapeBounds.centerX(), shapeBounds.centerY());
        shapeMatrix.mapPoints(rotatedCorners, cornerPoints); // 控制点坐标

        shapeMatrix.setScale(0.5f, 0.5f, shapeBounds.centerX(), shapeBounds.centerY());
        shapeMatrix.mapPoints(scaledCorners, rotatedCorners); // 中间默认点距离

        int topLeftDx = (int) rotatedCorners[0] - topLeftHandleRect.centerX();
        int topLeftDy = (int) rotatedCorners[1] - topLeftHandleRect.centerY();
        topLeftHandleRect.offset(topLeftDx, topLeftDy); // 偏移

        int bottomRightDx = (int) rotatedCorners[6] - bottomRightHandleRect.centerX();
        int bottomRightDy = (int) rotatedCorners[7] - bottomRightHandleRect.centerY();
        bottomRightHandleRect.offset(bottomRightDx, bottomRightDy); // 偏移


        int topRightDx = (int) rotatedCorners[2] - topRightHandleRect.centerX();
        int topRightDy = (int) rotatedCorners[3] - topRightHandleRect.centerY();
        topRightHandleRect.offset(topRightDx, topRightDy); // 偏移

        handles.updateHandleRects(rotatedCorners);
        handles.updateAnchors(scaledCorners);
    }

    /**
     * Shape-mode touch logic. On down it picks shapeMode from where the finger lands, testing in
     * this order: the four edge handles (only while rotation is under 1 degree), the three corner
     * icons, the shape body, and otherwise 9 for no selection. Hit tests use the screen point with
     * verticalOffset removed, while touchX/touchY are the bitmap-space point used to place the
     * shape. On moves it repositions the shape unless the centre-snap rule holds it.
     */
    private void handleShapeTouch(float touchX, float touchY, boolean isDown, int screenTouchX, int screenTouchY) {
        if (isDown) {
            shapeSelected = false;
            // 旋转角度较小时才可拖动四边控制点
            boolean isStraight = Math.abs(rotation) < 1;
            // 先点击控制点，再判断落点
            RectF handleRect = handles.getLeftHandle();
            float screenX = screenTouchX;

            if (handleRect.contains(screenX, screenTouchY - verticalOffset) && isStraight) {
                shapeMode = 5;
                hitShape = true;
                shapeSelected = true;
            } else if (handles.getCenterHandle().contains(screenX, screenTouchY - verticalOffset) && isStraight) {
                shapeMode = 6;
                hitShape = true;
                shapeSelected = true;
            } else if (handles.getRightHandle().contains(screenX, screenTouchY - verticalOffset) && isStraight) {
                shapeMode = 7;
                hitShape = true;
                shapeSelected = true;
            } else if (handles.getBottomHandle().contains(screenX, screenTouchY - verticalOffset) && isStraight) {
                shapeMode = 8;
                hitShape = true;
                shapeSelected = true;
            } else if (topLeftHandleRect.contains(screenTouchX, screenTouchY - verticalOffset)) {
                shapeMode = 1;
                hitShape = false;
            } else if (bottomRightHandleRect.contains(screenTouchX, screenTouchY - verticalOffset)) {
                shapeMode = 3;
                hitShape = true;
            } else if (topRightHandleRect.contains(screenTouchX, screenTouchY - verticalOffset)) {
                shapeMode = 4;
                hitShape = false;
            } else if (shapeBounds.contains(screenX, screenTouchY - verticalOffset)) {
                shapeMode = 0;
                hitShape = false;
                // The grab offset is measured from the current finger (centerX/centerY) to the box
                // centre and converted to bitmap units with the bitmap scale.
                anchorOffsetX = (centerX - shapeBounds.centerX()) * bitmapScaleX;
                anchorOffsetY = (centerY - shapeBounds.centerY()) * bitmapScaleY;
            } else {
                hitShape = false;
                shapeMode = 9;
            }
        }

        // Landing outside the shape hides its frame and handles.
        if (shapeMode == 9) {
            shapeVisible = false;
        } else {
            shapeVisible = true;
        }

        // Delete clears both shape paths and reports -1 to the listener; confirm records the shape
        // through commitShape.
        if (shapeMode == 1) {
            originalShapePath.reset();
            transformedShapePath.reset();
            if (viewListener != null) {
                viewListener.onShapeDeselected(-1);
            }
        } else if (shapeMode == 4) {
            commitShape();
        }

        // Only moves get past this: isDown is false and a finger is still down (isUp is false).
        if (!isDown && !isUp) {
            if (shapeMode != 9) {
                if (shapeMode != 0) {
                    anchorOffsetX = 0;
                    anchorOffsetY = 0;
                }

                // Rotate and pinch gestures always re-place the shape; their callers pass the
                // remembered shape centre, so the shape stays where it is while its size and angle
                // change.
                if (shapeMode == 3 || shapeMode == 2) {
                    shouldMove = true;
                } else {
                    // Snap rule: when the box centre is within 3 pixels of a view centre line and
                    // the finger has moved less than 3 pixels on that axis since the last move,
                    // the shape is held. For example, a centre 2 pixels right of the middle with a
                    // 1-pixel horizontal move stays put, while a 4-pixel move releases it.
                    // Edge-handle gestures are never held.
                    float dx = shapeBounds.centerX() - viewWidth / 2;
                    float dy = shapeBounds.centerY() - viewHeight / 2;
                    snapCenterX = Math.abs(dx) < 3;
                    snapCenterY = Math.abs(dy) < 3;
                    float moveX = Math.abs(screenTouchX - prevX);
                    float moveY = Math.abs(screenTouchY - prevY);

                    if (snapCenterX && moveX < 3) {
                        shouldMove = false;
                    }
                    if (snapCenterY && moveY < 3) {
                        shouldMove = false;
                    }
                    if ((!snapCenterX && !snapCenterY) || moveX > 3 || moveY > 3 || hitShape) {
                        shouldMove = true;
                    }
                }
                if (shouldMove) {
                    // Bitmap-space offset that puts the middle of the scaled path at the touch,
                    // less the grab offset. For example, pathBounds (0, 0, 10, 10), scale 18 and
                    // touch x 1000 give 1000 - 10*18/2 = 910.
                    shapeOffsetX = touchX - (pathBounds.width() + pathBounds.left) * scaleX / 2 - anchorOffsetX;
                    shapeOffsetY = touchY - (pathBounds.height() + pathBounds.top) * scaleY / 2 - anchorOffsetY;
                    // The view-space box follows the same point, with the grab offset converted
                    // back to view pixels.
                    updateShapeBounds((int) (screenTouchX - anchorOffsetX / bitmapScaleX), (int) (screenTouchY - anchorOffsetY / bitmapScaleY));
                }

                // Last handled position, which the snap rule compares with the next move.
                prevX = screenTouchX;
                prevY = screenTouchY;
            }
        }
    }

    /**
     * Builds the view-space box around the shape, used for hit testing and for drawing the frame.
     * halfScaleX converts path units to view pixels and halves them, so halfWidth is half the
     * drawn width; offsetX shifts the box for paths whose bounds do not start at 0. Example:
     * pathBounds (10, 0, 30, 20), a half-scale of 2 and centerX 200 give halfWidth 40 and offsetX
     * 20, so left = 200 - 40 + 20 - 20 = 160 and right = 200 + 40 + 20 + 20 = 280.
     */
    private void updateShapeBounds(int centerX, int centerY) {
        float halfScaleX = scaleX / bitmapScaleX / 2;
        float halfScaleY = scaleY / bitmapScaleY / 2;
        float halfWidth = pathBounds.width() * halfScaleX;
        float halfHeight = pathBounds.height() * halfScaleY;
        offsetX = pathBounds.left * halfScaleX;
        offsetY = pathBounds.top * halfScaleY;
        float left = (int) (centerX - halfWidth + offsetX - handlePadding);
        float top = (int) (centerY - halfHeight + offsetY - handlePadding);
        float right = (int) (centerX + halfWidth + offsetX + handlePadding);
        float bottom = (int) (centerY + halfHeight + offsetY + handlePadding);
        shapeBounds.set(left, top, right, bottom);

        cornerPoints[0] = left; // 左上角
        cornerPoints[1] = top;  // 左上角
        cornerPoints[2] = right; // 右上角
        cornerPoints[3] = top; // 右上角
        cornerPoints[4] = left; // 左下角
        cornerPoints[5] = bottom; // 左下角
        cornerPoints[6] = right;// 右下角
        cornerPoints[7] = bottom; // 右下角
        updateHandlePositions();
    }

    /**
     * Draws two white lines joining opposite edge anchors, crossing inside the shape, while a
     * handle gesture is under way.
     */
    private void drawHandleHelpText(Canvas canvas) {
        guideLinePaint.setColor(0xFFFFFFFF);
        canvas.drawLine(handles.getAnchorLeft().getX(),
                handles.getAnchorLeft().getY(),
                handles.getAnchorRight().getX(),
                handles.getAnchorRight().getY(), guideLinePaint);

        canvas.drawLine(handles.getAnchorTop().getX(),
                handles.getAnchorTop().getY(),
                handles.getAnchorBottom().getX(),
                handles.getAnchorBottom().getY(), guideLinePaint);
    }

    /**
     * Shows a magnifierSize square of the view-sized picture around the finger in a top corner of
     * the view. The picture is sourceBitmap with the current resultBitmap blended over it through
     * bitmapPaint, plus the cursor ring. It becomes a repeating shader whose local matrix is a
     * translate that puts the finger point at the square's centre, clamped at the image edges.
     * Example: radius 150 and a finger at (500, 400) in a 1000x800 picture give a translate of
     * (-350, -250), which puts pixel (500, 400) at (150, 150).
     */
    private void drawMagnifier(Canvas canvas) {
        // 将源位图的尺寸调整为与视图相同的尺寸
        if (cachedBitmap == null && sourceBitmap != null) {
            float scaleWidth = viewWidth * 1.f / sourceBitmap.getWidth();
            float scaleHeight = viewHeight * 1.f / sourceBitmap.getHeight();
            // bitmapMatrix keeps this bitmap-to-view scale for the draws below; it is built only
            // here, while cachedBitmap is still null.
            bitmapMatrix.postScale(scaleWidth, scaleHeight);
            cachedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), bitmapMatrix, false);
        }
        // A mutable copy is drawn on each frame, so the cursor ring never builds up on
        // cachedBitmap.
        Bitmap bitmap = cachedBitmap.copy(cachedBitmap.getConfig(), true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Canvas canvases = new Canvas(bitmap);
        // 绘制源位图到这个 Canvas
        canvases.drawBitmap(sourceBitmap, bitmapMatrix, null);
        canvases.drawBitmap(resultBitmap, bitmapMatrix, bitmapPaint);

        float offsetXCircle = centerX;
        float offsetYCircle = centerY;

        // 在放大的图像上绘制画笔中心圆
        canvases.drawCircle(offsetXCircle, offsetYCircle, cursorRadius, cursorPaint);
        magnifierShader = new BitmapShader(Bitmap.createScaledBitmap(bitmap, width * 1, height * 1, true), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        magnifierDrawable.getPaint().setShader(magnifierShader);

        // 调整位图绘制位置
        if (centerX > magnifierRadius && centerX < width - magnifierRadius && centerY > magnifierRadius && centerY < height - magnifierRadius) {
            // 如果中心点在图像中间，则将矩阵设置为居中位置
            shaderMatrix.setTranslate(magnifierRadius - centerX, magnifierRadius - centerY);
        } else if (centerX < magnifierRadius && centerY < magnifierRadius) {
            // Near an image corner the window stops at that corner and the finger point moves off
            // the square's centre; a finger at (50, 50) shows the top-left square unshifted.
            shaderMatrix.setTranslate(0, 0);
        } else if (centerX < magnifierRadius && centerY > height - magnifierRadius) {
            shaderMatrix.setTranslate(0, magnifierSize - height);
        } else if (centerX > width - magnifierRadius && centerY < magnifierRadius) {
            shaderMatrix.setTranslate(magnifierSize - width, 0);
        } else if (centerX > width - magnifierRadius && centerY > height - magnifierRadius) {
            shaderMatrix.setTranslate(magnifierSize - width, magnifierSize - height);
        } else if (centerX < magnifierRadius) {
            shaderMatrix.setTranslate(0, magnifierRadius - centerY * 1.f);
        } else if (centerY < magnifierRadius) {
            shaderMatrix.setTranslate(magnifierRadius - centerX * 1.f, 0);
        } else if (centerY > height - magnifierRadius) {
            shaderMatrix.setTranslate(magnifierRadius - centerX * 1.f, magnifierSize - height);
        } else if (centerX > width - magnifierRadius) {
            shaderMatrix.setTranslate(magnifierSize - width, magnifierRadius - centerY * 1.f);
        }

        // The square moves to the right-hand corner when the finger enters the top-left
        // magnifierSize region, and back to the left in the top-right region; elsewhere it stays
        // where it was.
        if (centerX < magnifierSize && centerY < magnifierSize) {
            magnifierOnLeft = true;
        } else if (centerX > width - magnifierSize && centerY < magnifierSize) {
            magnifierOnLeft = false;
        }

        if (magnifierOnLeft) {
            magnifierDrawable.setBounds(width - magnifierSize, 0, width, magnifierSize);
        } else {
            magnifierDrawable.setBounds(0, 0, magnifierSize, magnifierSize);
        }
        magnifierDrawable.getPaint().getShader().setLocalMatrix(shaderMatrix);
        magnifierDrawable.draw(canvas);

        // White 5-pixel border around the square; this overwrites outlinePaint's stroke settings
        // on each frame.
        outlinePaint.setColor(0xffffffff);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(5.f);
        if (magnifierOnLeft) {
            canvas.drawRect(viewWidth - magnifierSize, 0, width, magnifierSize, outlinePaint);
        } else {
            canvas.drawRect(0, 0, magnifierSize, magnifierSize, outlinePaint);
        }
    }

    /**
     * 绘制画笔中心
     *
     * @param canvas
     */
    private void drawCenterPoint(Canvas canvas) {
        // The ring is drawn verticalOffset below centerY, and a filled dot is drawn at centerY
        // when an offset is set; both are drawn only when setShowPoint enabled them.
        if (showPoint) {
            if (verticalOffset != 0) {
                cursorPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX, centerY, pointFillRadius, cursorPaint);
            }
            cursorPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY + verticalOffset, cursorRadius, cursorPaint);
        }
    }

    private void drawTiledBackground(Canvas canvas) {
        if (tileDrawable != null) {
            // The tile bounds extend a fifth beyond the view width; a 1000-pixel view gives 1200.
            tileDrawable.setBounds(0, 0, viewWidth + viewWidth / 5, viewHeight);
            tileDrawable.draw(canvas);
        }
    }

    /**
     * Draws the shape's editing frame and handles in view pixels, but only in shape mode and only
     * when the shape is not being deleted, is non-empty and is visible.
     */
    private void drawShapeEditingTools(Canvas canvas) {
        if (operateMode == 2 && shapeMode != 1 && !transformedShapePath.isEmpty() && shapeVisible) {
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setColor(guideColor);
            // The frame runs top-left, top-right, bottom-right, bottom-left through the rotated
            // corner pairs.
            float[] corners = rotatedCorners;
            // 绘制边框
            canvas.drawLine(corners[0], corners[1], corners[2], corners[3], guidePaint);
            canvas.drawLine(corners[2], corners[3], corners[6], corners[7], guidePaint);
            canvas.drawLine(corners[6], corners[7], corners[4], corners[5], guidePaint);
            canvas.drawLine(corners[4], corners[5], corners[0], corners[1], guidePaint);

            // 绘制控制 图标
            if (topLeftHandle != null) {
                topLeftHandle.setBounds(topLeftHandleRect);
                topLeftHandle.draw(canvas);
            }
            if (bottomRightHandle != null) {
                bottomRightHandle.setBounds(bottomRightHandleRect);
                bottomRightHandle.draw(canvas);
            }
            if (topRightHandle != null) {
                topRightHandle.setBounds(topRightHandleRect);
                topRightHandle.draw(canvas);
            }

            // 绘制四边图标
            if (Math.abs(rotation) < 1) { // 非自由变换
                // Edge handles are drawn under the same under-1-degree rule that lets
                // handleShapeTouch hit them.
                guidePaint.setStyle(Paint.Style.FILL);
                guidePaint.setColor(0xFFFFFFFF);
                canvas.drawCircle(handles.getLeftHandle().centerX(), handles.getLeftHandle().centerY(), handles.getHandleRadius(), guidePaint);
                canvas.drawCircle(handles.getCenterHandle().centerX(), handles.getCenterHandle().centerY(), handles.getHandleRadius(), guidePaint);
                canvas.drawCircle(handles.getRightHandle().centerX(), handles.getRightHandle().centerY(), handles.getHandleRadius(), guidePaint);
                canvas.drawCircle(handles.getBottomHandle().centerX(), handles.getBottomHandle().centerY(), handles.getHandleRadius(), guidePaint);
                if (!isUp) {
                    if (hitShape) {
                        drawHandleHelpText(canvas);
                    }
                }
            }

            // While the body is dragged, both centre lines are shown; each line turns guideColor
            // when the shape is snapped to it and stays white otherwise.
            if (isMoved && !hitShape) {
                if (snapCenterX) {
                    guideLinePaint.setColor(guideColor);
                } else {
                    guideLinePaint.setColor(0xffffffff);
                }
                canvas.drawLine(viewWidth / 2, 0, viewWidth / 2, viewHeight, guideLinePaint);

                if (snapCenterY) {
                    guideLinePaint.setColor(guideColor);
                } else {
                    guideLinePaint.setColor(0xffffffff);
                }
                canvas.drawLine(0, viewHeight / 2, viewWidth, viewHeight / 2, guideLinePaint);
            }
        }
    }

    /**
     * Creates the paints, handle drawables and path recorders once per view and derives pixel
     * sizes from dp. The widths here are in view pixels; resetLayoutValues and setPaintSize later
     * convert paintSize into bitmap pixels.
     */
    private void initPaints(Context context) {
        this.context = context;
        Resources resources = context.getResources();
        handles = new CutoutHandles(resources);
        shapeColor = resources.getColor(R.color.colorPrimary);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        pointFillRadius = resources.getDimensionPixelSize(R.dimen.point_fill_radius);

        paintSize = ImageFileUtils.dpToPx(context, rawPaintSize);
        // The cursor ring radius is half the brush width; 10dp at 3 pixels per dp gives paintSize
        // 30 and radius 15.
        cursorRadius = (int) (0.5f * paintSize);

        bitmapPaint = new Paint();
        // Alpha 80 of 255 lets the cutout layer show faintly over the source in the magnifier.
        bitmapPaint.setAlpha(80);

        // 概要画笔
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeWidth(paintSize);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.BLUE);

        // 预览画笔
        previewPaint = new Paint();
        previewPaint.setAntiAlias(true);
        previewPaint.setStrokeJoin(Paint.Join.ROUND);
        previewPaint.setStrokeCap(Paint.Cap.ROUND);
        previewPaint.setAlpha(0xFE);

        // 绘制指导线画笔
        guideLinePaint = new Paint();
        guideLinePaint.setAntiAlias(true);
        guideLinePaint.setStrokeJoin(Paint.Join.ROUND);
        guideLinePaint.setStrokeCap(Paint.Cap.ROUND);
        guideLinePaint.setStrokeWidth(2f);
        guideLinePaint.setStyle(Paint.Style.STROKE);
        guideLinePaint.setAlpha(0x7d);
        guideLinePaint.setColor(0xFFFFFFFF);

        // 线段
        dashStrokeWidth = resources.getDimensionPixelSize(R.dimen.dash_stroke_width);
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeJoin(Paint.Join.ROUND);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setStrokeWidth(dashStrokeWidth);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(0xffff0000);
        // Pattern of 20 on, 20 off with phase 10; resetLayoutValues replaces it with a
        // bitmap-scaled pattern on the first layout.
        dashEffect = new DashPathEffect(new float[]{20, 20}, 10);
        dashPaint.setPathEffect(dashEffect);

        // 橡皮掩蔽画笔
        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setColor(0xffff0000);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeWidth(paintSize);

        // 绘制蒙层的画笔
        maskPaint = new Paint();
        // DST_IN multiplies the destination by the source alpha, so with alpha 0 every stroke
        // clears the pixels it covers to transparent.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
        maskPaint.setAlpha(0);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeWidth(paintSize);

        //绘制画笔中心
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(0xFFFFFFFF);
        cursorPaint.setStrokeCap(Paint.Cap.ROUND);
        cursorPaint.setStrokeJoin(Paint.Join.ROUND);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(5);
        cursorPaint.setAlpha(200);

        shapeFillPaint = new Paint();
        shapeFillPaint.setAntiAlias(true);
        shapeFillPaint.setStrokeJoin(Paint.Join.ROUND);
        shapeFillPaint.setStrokeCap(Paint.Cap.ROUND);
        shapeFillPaint.setStrokeWidth(1); // 设置路径线宽为1像素
        shapeFillPaint.setColor(0xFFFF0000);
        shapeFillPaint.setStyle(Paint.Style.FILL);

        guideColor = context.getResources().getColor(R.color.colorPrimary);
        int width = ImageFileUtils.dpToPx(context, 2);
        guidePaint = new Paint();
        guidePaint.setAntiAlias(true); // 反走样
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);
        guidePaint.setStrokeWidth(width); // 线宽
        guidePaint.setStyle(Paint.Style.STROKE); // 空心
        guidePaint.setColor(guideColor);

        Bitmap tileBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.back);
        tileDrawable = new BitmapDrawable(context.getResources(), tileBitmap);
        tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        tileDrawable.setDither(true);

        // The magnifier radius is 50dp, so its square is 100dp across.
        magnifierRadius = ImageFileUtils.dpToPx(context, 50);
        magnifierSize = magnifierRadius * 2;
        magnifierDrawable = new ShapeDrawable(new RectShape());
        magnifierDrawable.setBounds(0, 0, magnifierSize, magnifierSize);
        shaderMatrix.setScale(1.f, 1.f);

        linePath = new SvgPathRecorder(null);
        brushPath = new SvgPathRecorder(null);
        shapePath = new SvgPathRecorder(null);
        originalShapePath = new SvgPathRecorder(null);
        eraserPath = new SvgPathRecorder(null);
        transformedShapePath = new SvgPathRecorder(null);

        // Moves that stay within this distance of the down point on both axes are not treated as
        // drags.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        topLeftHandle = resources.getDrawable(R.drawable.sh_tx_delete);
        bottomRightHandle = resources.getDrawable(R.drawable.sh_tx_transform);
        topRightHandle = resources.getDrawable(R.drawable.sh_tx_keyboard);

        int handleSize = resources.getDimensionPixelSize(R.dimen.handle_size);
        // The handle rects only get their size here; updateHandlePositions moves them onto the
        // corners.
        topLeftHandleRect.set(0, 0, handleSize, handleSize);
        bottomRightHandleRect.set(0, 0, handleSize, handleSize);
        topRightHandleRect.set(0, 0, handleSize, handleSize);

        // Expresses the step per density pixel; with 1dp = 3 pixels it becomes about 0.033.
        stepSize = stepSize / ImageFileUtils.dpToPx(context, 1);
    }

    /**
     * Rotates and uniformly scales the working shape. The angle comes from
     * ImageFileUtils.angleBetween on the box centre, the gesture start and the current finger;
     * only the change since the last call is applied, and changes of 9 degrees or more are
     * dropped. The rotated path is rebuilt from originalShapePath. Scale grows by the change in
     * pinchDelta times bitmapScaleX times 10 for a corner drag or 5 for a pinch, for example 0.02
     * * 2 * 5 = 0.2.
     */
    private void rotateShape(MotionEvent event, boolean scaled) {
        float newAngle = ImageFileUtils.angleBetween(shapeBounds.centerX(), shapeBounds.centerY(), touchStartX, touchStartY, centerX, centerY) % 360;
        float deltaAngle = newAngle - lastAngle;
        if (deltaAngle != 0 && Math.abs(deltaAngle) < 9) {
            rotation += deltaAngle;
            rotation = rotation % 360;

            // Near-zero rotation snaps back to exactly 0, which makes the edge handles usable
            // again.
            if (Math.abs(rotation) < 1 && Math.abs(newAngle) < 2) {
                rotation = 0;
            }

            transformedShapePath.reset();
            transformedShapePath.addPath(originalShapePath);
            shapeMatrix.reset();
            shapeMatrix.setRotate(rotation, pathBounds.centerX(), pathBounds.centerY());
            transformedShapePath.transform(shapeMatrix);
        }
        lastAngle = newAngle;

        // On the first call of a gesture the current value is taken as the baseline, so the first
        // step is 0.
        if (prevPinchDelta == 0) {
            prevPinchDelta = pinchDelta;
        }
        float scaleStep = 0.f;
        if (!scaled) {
            scaleStep = (pinchDelta - prevPinchDelta) * bitmapScaleX * 10;
        } else {
            scaleStep = (pinchDelta - prevPinchDelta) * bitmapScaleX * 5;
        }
        scaleX += scaleStep;
        scaleY += scaleStep;
        // The shape is not shrunk below scale 1 here.
        if (scaleX < 1) {
            scaleX = 1;
        }
        if (scaleY < 1) {
            scaleY = 1;
        }

        prevPinchDelta = pinchDelta;
        // originX - offsetX is the centre point that produced the current box, so the re-anchored
        // shape stays in place.
        handleDrawTouch(event, originX - offsetX, originY - offsetY);
    }

    /**
     * Grows the view-space crop box to include this touch point.
     */
    private void saveCropBounds(float touchX, float touchY) {
        cropLeft = Math.min(touchX, cropLeft);
        cropTop = Math.min(touchY, cropTop);
        cropBottom = Math.max(touchY, cropBottom);
        cropRight = Math.max(touchX, cropRight);
    }

    /**
     * Grows the crop box to include a whole rectangle; null leaves it unchanged.
     */
    private void setBoundsLimit(RectF rectF) {
        if (rectF != null) {
            cropLeft = Math.min(cropLeft, rectF.left);
            cropRight = Math.max(cropRight, rectF.right);
            cropTop = Math.min(cropTop, rectF.top);
            cropBottom = Math.max(cropBottom, rectF.bottom);
        }
    }

    /**
     * Turns the working shape into a cutout with edit type 2 and stroke 1, storing the canvas
     * offset, scale and angle needed to redraw it, and grows the crop box by the shape's
     * view-space box. It does nothing when the shape path is empty, so a second call right after
     * the first records nothing. The working paths are cleared, history is synced as in
     * handleDrawTouch, and the listener is told state 2 and deselection.
     */
    public void commitShape() {
        if (!transformedShapePath.isEmpty()) {
            setBoundsLimit(shapeBounds);
            CutoutData cutoutData = new CutoutData();
            cutoutData.setColor(2);
            cutoutData.setSize(1);
            currentPath = new SvgPathRecorder(null);
            currentPath.addPath(transformedShapePath);
            cutoutData.setOffsetX(shapeOffsetX);
            cutoutData.setOffsetY(shapeOffsetY);
            cutoutData.setScaleX(scaleX);
            cutoutData.setScaleY(scaleY);
            cutoutData.setAngle(rotation);
            cutoutData.setShapeMask(currentPath);
            cutoutData.setLeft(cropLeft);
            cutoutData.setRadius(cropRight);
            cutoutData.setTop(cropTop);
            cutoutData.setBottom(cropBottom);
            cutoutData.setAngle(rotation);

            cutouts.add(cutoutData);
            historyCutouts.add(cutoutData);

            linePath.reset();
            brushPath.reset();
            originalShapePath.reset();
            transformedShapePath.reset();
            if (historyCutouts.size() != cutouts.size()) {
                historyCutouts.clear();
                historyCutouts.addAll(cutouts);
            }
            historyIndex = historyCutouts.size();
            state = 2;
            if (viewListener != null) {
                viewListener.onHistoryChanged(2);
                viewListener.onShapeDeselected(-1);

            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In draw mode, touches skip child dispatch and go directly to onTouchEvent.
        if (drawMode) {
            return onTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    protected abstract void drawOverlay(Canvas canvas);

    /**
     * 获得裁剪bitmap时的缩放比例
     *
     * @return
     */
    public float getBitmapRadio() {
        return bitmapRadio;
    }

    /**
     * 获取裁剪区域
     *
     * @return
     */
    public RectF getCropRectFScale() {
        // Returns the crop box in view pixels, padded by half the brush width on each side, or an
        // empty rect when nothing has been recorded. Example: box (100, 120, 400, 300) with
        // paintSize 20 becomes (90, 110, 410, 310).
        RectF scaleRect = new RectF();
        // A zero right or bottom edge means nothing has been recorded since the last layout (still
        // at the sentinel 0).
        if (cropRight == 0 || cropBottom == 0) {
            return scaleRect;
        }
        int offset = paintSize / 2;
        scaleRect.set((int) (cropLeft - offset), //原左 原顶  原bitmap 裁剪后的矩形
                (int) (cropTop - offset),
                (int) (cropRight + offset),
                (int) cropBottom + offset);
        return scaleRect;
    }

    public Bitmap getDrawBitmap() {
        // Replays the cutouts onto a new copy of sourceBitmap using only maskPaint, so the
        // recorded areas become transparent: type 1 as strokes, type 2 as filled shapes under
        // their stored offset and scale, and type 0 as filled outlines; other types are skipped.
        // maskPaint is set back to STROKE at the end because onDraw uses it for strokes.
        resultBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        drawCanvas = new Canvas(resultBitmap);
        drawCanvas.setDrawFilter(drawFilter);
        for (CutoutData data : cutouts) {
            int editType = data.getColor();
            if (editType == 1) {
                maskPaint.setStyle(Paint.Style.STROKE);
                maskPaint.setStrokeWidth(data.getSize());
                drawCanvas.drawPath(data.getShapeMask(), maskPaint);
            } else if (editType == 2) {
                maskPaint.setStrokeWidth(data.getSize());
                maskPaint.setStyle(Paint.Style.FILL);
                drawCanvas.save();
                drawCanvas.translate(data.getOffsetX(), data.getOffsetY());
                drawCanvas.scale(data.getScaleX(), data.getScaleY());
                drawCanvas.drawPath(data.getShapeMask(), maskPaint);
                drawCanvas.restore();
            } else if (editType == 0) {
                maskPaint.setStrokeWidth(data.getSize());
                maskPaint.setStyle(Paint.Style.FILL);
                drawCanvas.drawPath(data.getShapeMask(), maskPaint);
            }
        }
        maskPaint.setStyle(Paint.Style.STROKE);
        return resultBitmap;
    }

    /**
     * 获得橡皮擦insertBitmap（可以是透明）
     *
     * @return
     */
    public Bitmap getEraserBitmap() {
        // Same replay, but the marks are painted visibly: type 1 as red strokes, type 2 as
        // red-filled shapes, type 0 with the dashed paint, and any other type cleared through
        // maskPaint. Cutouts without a mask are skipped.
        resultBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        drawCanvas = new Canvas(resultBitmap);
        drawCanvas.setDrawFilter(drawFilter);
        for (CutoutData data : cutouts
        ) {
            int editType = data.getColor();

            if (data.getShapeMask() == null) {
                continue;//忽略处理
            }
            if (editType == 1) {
                eraserPaint.setColor(0xFFFF0000);
                eraserPaint.setStrokeWidth(data.getSize());
                drawCanvas.drawPath(data.getShapeMask(), eraserPaint);
            } else if (editType == 2) {//形状裁剪
                shapeFillPaint.setColor(0xFFFF0000);
                drawCanvas.save(); // 保存当前状态
                drawCanvas.translate(data.getOffsetX(), data.getOffsetY()); // 应用偏移变换
                drawCanvas.scale(data.getScaleX(), data.getScaleY()); // 应用缩放变换
                drawCanvas.drawPath(data.getShapeMask(), shapeFillPaint);
                drawCanvas.restore(); // 恢复之前的状态
            } else if (editType == 0) {
                drawCanvas.drawPath(data.getShapeMask(), dashPaint);
            } else {
                maskPaint.setStrokeWidth(data.getSize());
                drawCanvas.drawPath(data.getShapeMask(), maskPaint);
            }
        }
        return resultBitmap;
    }

    public int getOffset() {
        return verticalOffset;
    }

    public int getOperateMode() {
        return operateMode;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public String getSaveName() {
        return saveName;
    }

    public int getSaveType() {
        return saveType;
    }

    public int getShapeMode() {
        return shapeMode;
    }

    /**
     * Returns the scratch path that onDraw refills from the working shape, not a separate copy.
     */
    public Path getShapePath() {
        return shapePath;
    }

    public int getState() {
        return state;
    }

    /**
     * Each frame either shows previewBitmap over the tile, or rebuilds resultBitmap from
     * sourceBitmap, lets the subclass draw its overlay, replays the cutouts and draws the live
     * stroke and working shape. It then draws that result translucently over the view, with
     * handles, cursor and magnifier on top. Running out of memory while copying only logs and
     * shows a toast, and that frame is left unfinished.
     */
    @Override  //-- 绘制界面--
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (sourceBitmap == null || displayRect == null) {//原始是否为空bitmap
                return;
            }
            canvas.setDrawFilter(drawFilter); //设置绘制模式，来优化画布， FILTER_BITMAP_FLAG, 位图的双线性过滤，位图缩放、斜切、旋转时可以抗锯齿，
            if (previewMode) {//绘制精修图预览
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    // 将透明处改变为背景图 根据我们自己的位图尺寸
                    drawTiledBackground(canvas);
                    canvas.drawBitmap(previewBitmap, null, displayRect, previewPaint);
                }
            } else {
                //绘制画板图层
                resultBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true); //获取bitmap
                if (resultBitmap == null) {
                    return;
                }
                // Because the layer starts from a fresh copy on each frame, the result depends
                // only on the current cutouts list; removing entries removes their marks on the
                // next frame.
                drawCanvas = new Canvas(resultBitmap);
                drawCanvas.setDrawFilter(drawFilter);
                drawOverlay(drawCanvas);

                for (CutoutData data : cutouts) {
                    int cutType = data.getColor();
                    if (data.getShapeMask() == null) {
                        continue;//忽略处理
                    }
                    // Type 3 clears pixels, type 1 paints red strokes, type 2 fills red shapes
                    // under their stored offset and scale, and type 0 fills the closed outline
                    // with the dashed paint.
                    if (cutType == 3) { // 画笔
                        maskPaint.setStrokeWidth(data.getSize());
                        drawCanvas.drawPath(data.getShapeMask(), maskPaint);
                        continue;
                    }
                    if (cutType == 1) {//橡皮
                        eraserPaint.setStrokeWidth(data.getSize());
                        drawCanvas.drawPath(data.getShapeMask(), eraserPaint);
                        continue;
                    }
                    if (cutType == 2) {//形状裁剪
                        shapeFillPaint.setColor(0xFFFF0000);
                        shapeFillPaint.setAlpha(255);
                        drawCanvas.save(); // 保存当前状态
                        drawCanvas.translate(data.getOffsetX(), data.getOffsetY()); // 应用偏移变换
                        drawCanvas.scale(data.getScaleX(), data.getScaleY()); // 应用缩放变换
                        drawCanvas.drawPath(data.getShapeMask(), shapeFillPaint);
                        drawCanvas.restore(); // 恢复之前的状态
                        continue;
                    }
                    if (cutType == 0) {  //虚线
                        // The dashed paint is switched to FILL here and back to STROKE before the
                        // live outline below.
                        dashPaint.setStyle(Paint.Style.FILL);
                        drawCanvas.drawPath(data.getShapeMask(), dashPaint);
                    }
                }

                // 绘制画板
                if (!isUp) {
                    // The gesture in progress is drawn from its mode path at the current brush
                    // width.
                    maskPaint.setStrokeWidth(paintSize);
                    eraserPaint.setStrokeWidth(paintSize);
                    if (operateMode == 3) { // 画笔
                        drawCanvas.drawPath(brushPath, maskPaint);
                    } else if (operateMode == 1) {
                        drawCanvas.drawPath(linePath, eraserPaint);
                    } else if (operateMode == 0) {
                        dashPaint.setStyle(Paint.Style.STROKE);
                        drawCanvas.drawPath(eraserPath, dashPaint);
                    }
                }
                // The working shape is drawn in shapeColor at alpha 200. Nothing else is drawn on
                // drawCanvas after this in the frame, so its translate and scale are left in
                // place.
                if (operateMode == 2) {
                    if (!transformedShapePath.isEmpty()) {
                        shapeFillPaint.setColor(shapeColor);
                        shapeFillPaint.setAlpha(200);
                        drawCanvas.translate(shapeOffsetX, shapeOffsetY);
                        drawCanvas.scale(scaleX, scaleY);
                        shapePath.reset();
                        shapePath.addPath(transformedShapePath);
                        drawCanvas.drawPath(shapePath, shapeFillPaint);
                    }
                }
                // A layer alpha of 100 out of 255 draws the result at about 39% opacity over the
                // view's own content.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && canvas != null && resultBitmap != null) {
                    int count = canvas.saveLayerAlpha(0, 0, viewWidth, viewHeight, 100);
                    // 画出底层的bitmap
                    canvas.drawBitmap(resultBitmap, null, displayRect, null);
                    // 恢复盖层
                    canvas.restoreToCount(count);
                }
                drawShapeEditingTools(canvas);
                drawCenterPoint(canvas);
                // The cursor and magnifier appear only while a finger is down outside shape mode.
                if (!isUp) {
                    if (operateMode != 2) {
                        // 画笔中心
                        canvas.drawCircle(centerX, centerY, cursorRadius, cursorPaint);
                        drawMagnifier(canvas);
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            Log.e("CutoutView", "copy OutOfMemoryError");
            Toast.makeText(getContext(), "copy error outOfMemoryError", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A size change rebuilds displayRect; it counts as the first layout only if setBitmap has not
     * already built it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // Without a bitmap, layout-dependent values wait until setBitmap builds them.
        if (sourceBitmap != null) {
            boolean firstLayout = displayRect == null;
            displayRect = new RectF(0, 0, viewWidth, viewHeight);
            resetLayoutValues(firstLayout);
        }
    }

    /**
     * Handles touches in draw mode. Preview mode and two-finger touches outside shape mode are
     * swallowed, and the subclass gets first claim through onCutoutTouch. The event is copied, its
     * y is shifted by verticalOffset, and each action updates the cursor and gesture fields before
     * passing a point to handleDrawTouch. Every handled event ends with invalidate.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // && binds tighter than ||, so previewMode on its own swallows every event.
        if (previewMode || event.getPointerCount() == 2 && operateMode != 2) {
            return true;
        }
        if (onCutoutTouch(event)) {
            return true;
        }

        if (drawMode && sourceBitmap != null) {
            MotionEvent eventCopy = MotionEvent.obtain(event);
            switch (eventCopy.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    isUp = false;
                    isMoved = false;
                    currentPath = new SvgPathRecorder(null);
                    downX = eventCopy.getX();
                    // The working point sits verticalOffset away from the finger.
                    downY = eventCopy.getY() + verticalOffset;
                    centerX = downX;
                    centerY = downY;
                    touchStartX = downX;
                    lastTouchX = downX;
                    touchStartY = downY;
                    lastTouchY = downY;
                    handleDrawTouch(eventCopy, downX, downY);
                    break;

                case MotionEvent.ACTION_MOVE:
                    centerX = eventCopy.getX();
                    centerY = eventCopy.getY() + verticalOffset;
                    int dx = (int) (centerX - downX);
                    int dy = (int) (centerY - downY);
                    // Nothing happens until the finger leaves the slop square around the down
                    // point; once outside it, every move counts.
                    isMoved = Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
                    if (isMoved) {
                        if (eventCopy.getPointerCount() == 2 && shapeMode == 2) {
                            // Pinch growth feeds pinchDelta: spacing that grows by 50 pixels in a
                            // 1000-pixel view gives 50 * 8 / 1000 / 2 = 0.2.
                            final float distance = getFingerDistance(eventCopy);
                            float adjustment = (distance - lastPinchDistance) * 8.0f;
                            pinchDelta += adjustment / viewWidth / 2;
                            rotateShape(eventCopy, true);
                            lastPinchDistance = distance;
                        } else {
                            if (shapeMode == 3) {
                                // A bottom-right drag sets pinchDelta from
                                // ImageFileUtils.distanceRatio of the box centre, the gesture
                                // start and the current finger.
                                pinchDelta = ImageFileUtils.distanceRatio(shapeBounds.centerX(), shapeBounds.centerY(), touchStartX, touchStartY, centerX, centerY);
                                rotateShape(eventCopy, false);
                            } else if (shapeMode == 5 || shapeMode == 7) {
                                // Edge handles 5 and 7 scale the working path horizontally by 2%
                                // per move event, whatever the distance moved. Dragging handle 5
                                // left gives 1.02 and right gives 0.98, and handle 7 is mirrored.
                                // The path is scaled about its own centre and then re-anchored at
                                // the remembered centre.
                                float deltaX = centerX - lastTouchX;
                                float scaleXValue = 0;
                                // 判断手指移动方向和手势
                                if (shapeMode == 5) {
                                    if (deltaX < 0) {
                                        scaleXValue = 1.02f;
                                    } else {
                                        scaleXValue = 0.98f;
                                    }
                                } else {
                                    if (deltaX < 0) {
                                        scaleXValue = 0.98f;
                                    } else {
                                        scaleXValue = 1.02f;
                                    }
                                }
                                shapeMatrix.reset();
                                shapeMatrix.setScale(scaleXValue, 1.0f, pathBounds.centerX(), pathBounds.centerY());
                                transformedShapePath.transform(shapeMatrix);
                                transformedShapePath.computeBounds(pathBounds, true);
                                handleDrawTouch(eventCopy, originX - offsetX, originY - offsetY);
                                lastTouchX = centerX;
                            } else {
                                if (shapeMode == 6 || shapeMode == 8) {
                                    float scaleYValue = 0;
                                    // Handles 6 and 8 take the same 2% step vertically: moving up
                                    // grows the path for 6 and shrinks it for 8.
                                    float deltaY = centerY - lastTouchY;
                                    // 判断手指移动方向和手势
                                    if (shapeMode == 6) {
                                        if (deltaY < 0) {
                                            scaleYValue = 1.02f;
                                        } else {
                                            scaleYValue = 0.98f;
                                        }
                                    } else {
                                        if (deltaY < 0) {
                                            scaleYValue = 0.98f;
                                        } else {
                                            scaleYValue = 1.02f;
                                        }
                                    }
                                    // 根据选择的操作类型执行自由变换操作
                                    shapeMatrix.reset();
                                    shapeMatrix.setScale(1f, scaleYValue, pathBounds.centerX(), pathBounds.centerY());
                                    transformedShapePath.transform(shapeMatrix);
                                    transformedShapePath.computeBounds(pathBounds, true);
                                    handleDrawTouch(eventCopy, originX - offsetX, originY - offsetY);
                                    lastTouchY = centerY;
                                } else {
                                    // Any other move (a body drag or one of the drawing modes)
                                    // goes through with the finger point.
                                    handleDrawTouch(eventCopy, centerX, centerY);
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    long timeDiff = System.currentTimeMillis() - lastTouchTime;
                    int timeCompare = timeDiff < 3000L ? -1 : timeDiff == 3000L ? 0 : 1;
                    // Lifting ends the gesture; the snap flags and the pinch baseline are reset so
                    // the next gesture starts fresh.
                    isMoved = false;
                    isUp = true;
                    snapCenterX = false;
                    snapCenterY = false;
                    prevPinchDelta = 0;
                    touchStartX = eventCopy.getX();
                    touchStartY = eventCopy.getY() + verticalOffset;
                    // The current box centre is remembered as the anchor for later rotate, pinch
                    // and edge-handle re-anchoring.
                    originX = shapeBounds.centerX();
                    originY = shapeBounds.centerY();
                    handleDrawTouch(eventCopy, touchStartX, touchStartY);

                    if (shapeMode == 3 || shapeMode == 2) {
                        shapeVisible = true;
                    }
                    // After an edge-handle gesture, the scaled result becomes the base that the
                    // next rotation starts from.
                    if (shapeSelected) {
                        originalShapePath.reset();
                        originalShapePath.addPath(transformedShapePath);
                    }
                    // shapeMode returns to 0 at the end of every gesture; the next down in shape
                    // mode picks it again from the touch position.
                    shapeMode = 0;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger starts a pinch unless an edge handle is already held.
                    boolean isEdgeHandle = (shapeMode == 6 || shapeMode == 8 ||
                            shapeMode == 5 || shapeMode == 7);
                    if (eventCopy.getPointerCount() == 2 && !isEdgeHandle) {
                        shapeMode = 2;
                        lastPinchDistance = getFingerDistance(eventCopy);
                    }
                    break;
            }
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    protected abstract boolean onCutoutTouch(MotionEvent event);


    // 绘制原始图像
    public void setBitmap(Bitmap bitmap) {
        // If the view is already laid out, displayRect and the scales are built here; otherwise
        // onSizeChanged builds them once the size is known.
        this.sourceBitmap = bitmap;
        if (bitmap != null && displayRect == null && viewWidth > 0 && viewHeight > 0) {
            displayRect = new RectF(0, 0, viewWidth, viewHeight);
            resetLayoutValues(true);
        }
        requestLayout();
    }


    /**
     * 记录缩放的比例
     *
     * @param bitmapRadio
     */
    public void setBitmapRadio(float bitmapRadio) {
        this.bitmapRadio = bitmapRadio;
    }

    /**
     * Restores saved editing state. Redo entries are appended to historyCutouts; cutouts are
     * appended from the parameter, or cleared when it has none; and the crop box, save type,
     * history index and state are copied. The operate mode is reset to 0 and the listener is told
     * the restored state.
     */
    public void setCutoutParameter(CutoutParameter param) {
        if (param == null) {
            return;
        }
        if (param.getRedoCutouts() != null && param.getRedoCutouts().size() > 0) {
            historyCutouts.addAll(param.getRedoCutouts());
        }

        if (param.getCutouts() != null && param.getCutouts().size() > 0) {
            cutouts.addAll(param.getCutouts());
        } else {
            cutouts.clear();
        }

        // The crop box comes from the parameter's origin fields (left/top) and size fields
        // (right/bottom).
        cropBottom = param.getHeight();
        cropTop = param.getOriginY();
        cropRight = param.getWidth();
        cropLeft = param.getOriginX();

        operateMode = 0;

        state = param.getResultState();
        param.isSave();
        saveType = param.getSaveType();
        param.getSaveFormat();
        historyIndex = param.getHistoryIndex();

        if (viewListener != null) {
            viewListener.onHistoryChanged(state);
        }

        invalidate();
    }

    /**
     * 是否是预览需要的枢纽图像
     *
     * @param preview
     */
    public void setCutoutPreview(boolean preview) {
        // In preview mode, onDraw shows only previewBitmap and onTouchEvent swallows every touch.
        this.previewMode = preview;
        invalidate();
    }

    public void setCutoutViewListener(DetailView.OnCutoutListener cutoutViewListener) {
        this.viewListener = cutoutViewListener;
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    public void setOffset(int offset) {
        // The offset is applied to the touch y from the next event on.
        this.verticalOffset = offset;
        invalidate();
    }

    public void setOperateMode(int operateMode) {

        // Leaving shape mode records the pending shape first, before the new mode's paths take
        // over.
        if (this.operateMode == 2 && operateMode != 2) {
            commitShape();
        }
        this.operateMode = operateMode;
    }

    /**
     * 设置画笔大小
     *
     * @param dp 长短转对应距离
     */
    public void setPaintSize(int dp) {
        // Converts the dp size to view pixels for the cursor, then to bitmap pixels for the
        // strokes. Example: 10dp at 3 pixels per dp is 30 pixels with radius 15, and a
        // 2000-pixel-wide bitmap in a 1000-pixel view makes the stroke 60. Before a bitmap and a
        // size exist, the width stays in view pixels.
        rawPaintSize = dp;
        paintSize = ImageFileUtils.dpToPx(context, rawPaintSize);
        cursorRadius = (int) (0.5f * paintSize); // 画笔中心大小
        if (sourceBitmap != null && viewWidth != 0) {
            int bitmapWidth = sourceBitmap.getWidth();
            float bitmapScale = bitmapWidth * 1.f / viewWidth;
            paintSize = (int) (paintSize * bitmapScale);
        }

        maskPaint.setStrokeWidth(paintSize);
        eraserPaint.setStrokeWidth(paintSize);
        outlinePaint.setStrokeWidth(paintSize);
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
        invalidate();
    }

    public void setSave(boolean save) {
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public void setShapeMode(int shapeMode) {
        // The next down in shape mode overwrites this with the mode it derives from the touch
        // position.
        this.shapeMode = shapeMode;
    }

    public void setShapePath(Path path) {
        // Starts a new working shape from path: rotation, pinch and mode are reset, the scale is
        // set to 9 times the bitmap-to-view ratio, and the shape is centred on the bitmap.
        // Example: bounds (0, 0, 10, 10), a 2000x1000 bitmap and a 1000x500 view give scale 18 and
        // shapeOffsetX = 1000 - 10*18/2 = 910, so the shape spans 910 to 1090. The view-space box
        // is centred on the view, and that centre becomes the anchor for later gestures.
        if (sourceBitmap == null) {
            return;
        }
        shapeVisible = true;
        pinchDelta = 0.0f;
        rotation = 0;
        lastAngle = 0;
        shapeMode = 0;
        originalShapePath.reset();
        originalShapePath.addPath(path);
        originalShapePath.computeBounds(pathBounds, true);
        transformedShapePath.reset();
        transformedShapePath.addPath(originalShapePath);

        bitmapScaleX = sourceBitmap.getWidth() * 1.0f / viewWidth;
        bitmapScaleY = sourceBitmap.getHeight() * 1.0f / viewHeight;
        scaleX = bitmapScaleX * 9;
        scaleY = bitmapScaleY * 9;
        shapeOffsetX = sourceBitmap.getWidth() / 2 - (pathBounds.width() + pathBounds.left) * scaleX / 2;
        shapeOffsetY = sourceBitmap.getHeight() / 2 - (pathBounds.height() + pathBounds.top) * scaleY / 2;

        int viewCenterX = viewWidth / 2;
        int viewCenterY = viewHeight / 2;
        touchStartX = viewCenterX;
        touchStartY = viewCenterY;
        originX = touchStartX;
        originY = touchStartY;
        updateShapeBounds(viewCenterX, viewCenterY);
        invalidate();

    }

    public void setShowPoint(boolean showPoint) {
        // No redraw is requested; the change shows on the next frame.
        this.showPoint = showPoint;
    }

    public void setState(int state) {
        // Replaces the stored history code without notifying the listener.
        this.state = state;
    }

    public void setUp(boolean up) {
        // Marking the gesture as ended hides the live stroke, cursor and magnifier on the next
        // draw.
        isUp = up;
    }

}
