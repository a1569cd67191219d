/*
 * Keeps one movable overlay element on an editor canvas: a Matrix maps the element's own content
 * bounds, taken from the subclass's getBounds, into view coordinates, and the four mapped corners
 * place the handles and the touch hit region. Gesture callbacks first snapshot the matrix in
 * savedMatrix, so that absolute scaling and rotation are measured from the start of the gesture.
 * They then change the matrix and call refresh, which rebuilds the handles and asks the parent
 * group to redraw. setBounds or setBoundsWithMatrix must run before anything draws, because
 * updateTransform marks the element initialized only once bounds are known. serialize and
 * deserialize share the same Params keys, and a restored matrix is kept rather than refit.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.OvershootInterpolator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.DrawableRes;
import com.fenvaro.lib.photos.editor.EditorDimens;
import com.fenvaro.lib.photos.editor.IconRes;
import com.fenvaro.lib.photos.editor.layer.LayerGroup;

import com.fenvaro.lib.photos.editor.layout2.ElementConfig;
import com.fenvaro.photos.imageprocs.ImageProcessor;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.TaskGroup;
import com.fenvaro.photos.imageprocs.crop.CropController;
import com.fenvaro.photos.imageprocs.util.GestureMath;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses supply the content through getBounds, drawContent, getSizeHint and serializeExtra.
 * This class owns the matrix, the handles and the gesture handling; it draws only while
 * initialized, and it shows handles only in state 8.
 */
public abstract class TransformableLayer implements OverlayElement<TaskGroup>, GestureDetector.OnGestureListener {
    /**
     * Pixel side length of each square handle rectangle, read from resources in the constructor.
     */
    public int handleSize;
    /**
     * Running totals of every translation applied through translateBy, translateAndRefresh,
     * alignment and pendingTransform; they are serialized and replayed by a pending recenter.
     */
    protected float translateX = 0.0f;
    protected float translateY = 0.0f;
    /**
     * Tilt of the top edge, recomputed by updateDegree after each handle update and overwritten
     * during a resize-handle drag.
     */
    protected float degree = 0.0f;
    /**
     * Accumulated by applyScale as differences from prevScaleX/prevScaleY, so they track the sum
     * of scale changes rather than the matrix's actual factor.
     */
    protected float scaleX = 1.0f;
    protected float scaleY = 1.0f;
    protected final LayerGroup editor;
    /**
     * Maps content coordinates (getBounds) to view coordinates; draw concatenates it onto the
     * canvas, and every mapped rectangle or corner is derived from it.
     */
    protected Matrix transform;
    protected Resources resources;
    /**
     * Set elsewhere to ask updateHandles to re-read getBounds and re-align once; compareAndSet
     * clears it so the realignment runs a single time per request.
     */
    protected final AtomicBoolean needsUpdate;

    /**
     * Last scale factor passed to applyScale, used to turn the next absolute factor into a delta
     * for scaleX/scaleY; resetTouchState puts it back to 1.
     */
    private float prevScaleX = 1.0f;
    private float prevScaleY = 1.0f;
    /**
     * Snapshot of transform taken in onDown, onScaleBegin and animateScaleBounce; absolute
     * applyScale restarts from it, so repeated factors do not compound.
     */
    private final Matrix savedMatrix;
    /**
     * Axis-aligned bounding box of the transformed content in view coordinates; used for hit
     * clipping, centring, snapping and bounds checks.
     */
    private final RectF displayRect;
    /**
     * Transformed corners in the same order as srcPoints: top-left (0,1), top-right (2,3),
     * bottom-left (4,5), bottom-right (6,7).
     */
    private final float[] dstPoints;
    /**
     * Untransformed corners of getBounds, laid out as pairs top-left, top-right, bottom-left,
     * bottom-right.
     */
    protected final float[] srcPoints;
    private boolean initialized = false;
    /**
     * True once deserialize loaded a nine-value matrix; it makes updateTransform return early and
     * makes setBounds keep the restored crop rectangles.
     */
    private boolean hasTransformMatrix = false;
    /**
     * Ensures the size-hint fit is applied only once; resetTransform clears it so the next
     * updateTransform fits again.
     */
    private boolean fitApplied = false;
    public boolean resizeTouched = false;
    private boolean deleteTouched = false;
    private boolean actionPending = false;
    private boolean scaling = false;
    private boolean showControls = true;
    protected boolean needsCentering = false;

    private boolean collage = true;
    public int layerId;
    public RectF baseRect =


            new RectF(CropController.UNIT_RECT);
    /**
     * 裁切后的图片在裁切前的图片上的位置
     */
    private RectF cropBaseRect =


            new RectF(CropController.UNIT_RECT);
    /**
     * 裁切后的图片在裁切后的图片上的位置，用于计算变换
     */
    private RectF croppedRect =



            new RectF(CropController.UNIT_RECT);
    /**
     * Where the pre-crop picture was last placed in view coordinates; when a new placement
     * differs, updateTransform moves the content to follow it, and a value equal to the unit rect
     * means nothing is known yet.
     */
    private RectF originMapViewRect =


            new RectF(CropController.UNIT_RECT);
    private RectF originMapViewCopy =


            new RectF(CropController.UNIT_RECT);
    private boolean hidden = false;
    private float slopeRatio = 0.0f;
    private boolean rotating = false;
    private boolean scrolling = false;
    private boolean snapX = false;
    private boolean snapY = false;
    private int borderWidth = 2;
    private boolean showBorder = false;
    private boolean showHandles = true;
    private boolean showFrame = true;
    private int borderColor = Color.WHITE;
    private boolean hasBounds;
    private boolean deleteLocked = false;
    private boolean showLines = true;
    private boolean inBounds = true;
    private boolean pendingRecenter = false;
    private boolean hideRotateHandle = false;
    private boolean hideCorners = false;
    private ElementConfig pendingTransform;
    private boolean animating = false;
    private ValueAnimator zoomAnimator;
    private float animStartWidth = 1.0f;
    private int selectedIndex = -1;
    /**
     * Interaction state; handles, guides, dragging and scaling work only in state 8, and
     * deserialize sets 16.
     */
    private int state = 8;
    private int lastTouchX;
    private int lastTouchY;
    private float zoomRatio;
    private float lastZoomRatio;
    private float pinchScale = 1.0f;

    private Paint paint;
    private int frameColor;
    private Rect deleteRect;
    private Rect resizeRect;
    private Rect rotateRect;
    private Rect orderRect;
    private Drawable deleteIcon;
    private Drawable resizeIcon;
    private Drawable rotateIcon;
    private Drawable orderIcon;
    private Region hitRegion;
    private Region borderRegion;
    private Path borderPath;
    private PathEffect dashEffect;
    private Paint guidePaint;

    /**
     * The four handle rectangles start at the origin with side handleSize; updateHandles later
     * moves their centres onto the transformed corners.
     */
    public TransformableLayer(LayerGroup parent) {
        selectedIndex = -1;
        state = 8;
        transform = new Matrix();
        savedMatrix = new Matrix();
        needsUpdate = new AtomicBoolean();
        displayRect = new RectF();
        dstPoints = new float[8];
        srcPoints = new float[8];
        editor = parent;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        resources = parent.getContext().getResources();
        frameColor = resources.getColor(ColorRes.frame);
        paint.setColor(frameColor);
        handleSize = resources.getDimensionPixelSize(EditorDimens.handleSize);
        deleteRect = new Rect(0, 0, handleSize, handleSize);
        resizeRect = new Rect(0, 0, handleSize, handleSize);
        rotateRect = new Rect(0, 0, handleSize, handleSize);
        orderRect = new Rect(0, 0, handleSize, handleSize);
        deleteIcon = resources.getDrawable(DrawableRes.delete);
        resizeIcon = resources.getDrawable(DrawableRes.resize);
        resources.getDrawable(IconRes.handle);
        rotateIcon = resources.getDrawable(IconRes.rotate);
        orderIcon = resources.getDrawable(IconRes.order);
        borderWidth = resources.getDimensionPixelSize(EditorDimens.borderWidth);
        hitRegion = new Region();
        borderRegion = new Region();
        borderPath = new Path();
        // Dash pattern of 5 pixels drawn and 5 skipped, used for the unsnapped guide lines.
        dashEffect = new DashPathEffect(new float[]{5, 5}, 5);
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(Color.WHITE);
        guidePaint.setStrokeWidth(3.0f);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public final void setNeedsCentering(boolean needsCentering) {
        this.needsCentering = needsCentering;
    }

    public void setPendingRecenter(boolean pendingRecenter) {
        this.pendingRecenter = pendingRecenter;
    }

    @Override
    public int getState() {
        return state;
    }

    public void setTranslation(float x, float y) {
        translateX = x;
        translateY = y;
    }

    /**
     * Returns whether a layer-order handle was pressed since the last call, and clears the flag.
     */
    public boolean consumeActionPending() {
        boolean pending = actionPending;
        if (pending) {
            actionPending = false;
        }
        return pending;
    }

    /**
     * Scales about the centre of the current displayRect. With absolute true the matrix is first
     * reset to savedMatrix, so sx is the total factor since the gesture began; with false it
     * multiplies the current matrix.
     */
    public void applyScale(float sx, float sy, boolean absolute) {
        if (savedMatrix == null) {
            return;
        }
        // Kept as the new previous factor after the matrix work. Example: prev 1.0, sx 1.2 adds
        // 0.2 to scaleX; a next call with 1.3 adds 0.1.
        final float oldSx = sx;
        final float oldSy = sy;
        final float deltaX = sx - this.prevScaleX;
        final float deltaY = sy - this.prevScaleY;
        scaleX += deltaX;
        scaleY += deltaY;
        if (transform == null) {
            this.transform = new Matrix();
        }
        // Before initialization only the scale bookkeeping changes; the matrix is left alone.
        if (initialized) {
            if (absolute) {
                transform.set(savedMatrix);
            }
            final RectF baseBounds = getBounds();
            transform.mapRect(displayRect, baseBounds);
            // displayRect is mapped before the scale to find the pivot and again after it, so
            // callers see the post-scale box.
            transform.postScale(sx, sy, displayRect.centerX(),
                    displayRect.centerY());
            transform.mapRect(displayRect, baseBounds);
        }
        this.prevScaleX = oldSx;
        this.prevScaleY = oldSy;
    }

    /**
     * A point hits when it lies inside the rotated outline (hitRegion), or, in state 8, inside any
     * of the four handle rectangles, even though those reach beyond the outline.
     */
    public boolean hitTest(float x, float y) {
        boolean selected = false;
        if (initialized) {
            selected = hitRegion.contains((int) x, (int) y);
        }
        if (state == 8 && !selected) {
            selected = resizeRect.contains((int) x, (int) y)
                    || deleteRect.contains((int) x, (int) y)
                    || rotateRect.contains((int) x, (int) y)
                    || orderRect.contains((int) x, (int) y);
        }
        return selected;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    /**
     * Takes the top-edge angle from computeAngle and uses where the bottom-right corner sits
     * relative to the top-left one to decide whether the element is flipped past the vertical; in
     * those cases 180 degrees is subtracted from the negated angle.
     */
    public float computeRotation() {
        float rotation = computeAngle(
                dstPoints[0],
                dstPoints[1],
                dstPoints[2],
                dstPoints[3]
        );
        if (Float.isNaN(rotation)) {
            rotation = 0;
        }
        // right/down tell which quadrant the diagonal from top-left to bottom-right points into,
        // which tells apart orientations whose top edges share the same slope.
        final boolean right = dstPoints[6] > dstPoints[0];
        final boolean down = dstPoints[7] > dstPoints[1];
        if (rotation < 0) {
            if (!right && down) {
                return -rotation;
            } else if (right && !down || !right && !down) {
                return -rotation - 180.0f;
            }
        } else {
            if (right && down) {
                return -rotation;
            } else if (!right && !down || !right && down) {
                return -rotation - 180.0f;
            }
        }
        return -rotation;
    }

    public void setShowHandles(boolean showHandles) {
        this.showHandles = showHandles;
    }

    /**
     * Draws the outline, the handles and the guides on top of the content, only when this element
     * and its group are both in state 8 and the element is not hidden.
     */
    @Override
    public void drawBase(Canvas canvas) {
        if (getState() == 8 && editor.getLayerState() == 8 && !hidden) {
            if (showFrame) {
                drawFrame(canvas, frameColor, dstPoints);
            }
            if (showHandles) {
                if (!hideCorners) {
                    // The top-right and bottom-left handles and the delete handle are all hidden
                    // by hideRotateHandle; hideCorners hides them as well.
                    if (!hideRotateHandle) {
                        rotateIcon.draw(canvas);
                        orderIcon.draw(canvas);
                    }
                    if (!hideRotateHandle) {
                        deleteIcon.draw(canvas);
                    }
                }
                // The resize handle shows only when controls and lines are both on.
                if (showControls && showLines) {
                    resizeIcon.draw(canvas);
                }
            }
            drawGuides(canvas);
        }
    }

    @Override
    public void drawTop(Canvas canvas) {
        ElementRenderer.draw(this, canvas);
    }

    public void setShowFrame(boolean showFrame) {
        this.showFrame = showFrame;
    }

    /**
     * Moves without rebuilding handles or hit region; use translateAndRefresh when they must
     * follow at once. It does nothing before initialization or outside state 8.
     */
    public void translateBy(float dx, float dy) {
        if (!initialized || state != 8) {
            return;
        }
        transform.postTranslate(dx, dy);
        transform.mapRect(displayRect, getBounds());
        translateX += dx;
        translateY += dy;
    }


    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    protected abstract int getSizeHint();

    protected RectF getOriginRect() {
        return originMapViewRect;
    }

    /**
     * Translates the matrix, updates displayRect and the running translation, then rebuilds
     * handles; it returns early on missing bounds.
     */
    public void translateAndRefresh(float dx, float dy) {
        if (!initialized || state != 8
                || transform == null || getBounds() == null) {
            return;
        }
        transform.postTranslate(dx, dy);
        transform.mapRect(displayRect, getBounds());
        translateX += dx;
        translateY += dy;
        updateHandles();
    }

    /**
     * Builds an unrotated rectangle whose sides are the lengths of the transformed top and right
     * edges and centres it on displayRect. It then scales that rectangle from the origin by the
     * ratio of cropped size to pre-crop size.
     */
    public RectF computeDisplayBounds() {
        final float sx = croppedRect.width() / cropBaseRect.width();
        final float sy = croppedRect.height() / cropBaseRect.height();
        final float dx = dstPoints[2] - dstPoints[0];
        final float dy = dstPoints[3] - dstPoints[1];
        // Euclidean length of the top edge, e.g. corners (0,0) and (30,40) give 50.
        final float w = (float) Math.sqrt(dx * dx + dy * dy);
        final float rightDx = dstPoints[6] - dstPoints[2];
        final float rightDy = dstPoints[7] - dstPoints[3];
        final float h = (float) Math.sqrt(rightDx * rightDx + rightDy * rightDy);
        final RectF rect = new RectF(0, 0, w, h);
        final float deltaX = displayRect.centerX() - rect.centerX();
        final float deltaY = displayRect.centerY() - rect.centerY();
        rect.offset(deltaX, deltaY);
        final Matrix matrix = new Matrix();
        // Scaling from the origin also scales the offset. Example: ratio 0.5 turns a box centred
        // at 200 into one centred at 100.
        matrix.postScale(sx, sy);
        RectF result = new RectF();
        matrix.mapRect(result, rect);
        return result;
    }

    /**
     * Works out the angle, in degrees, of the line from (rx, ry) to (px, py), with its sign
     * flipped. Example: (0,0) to (10,10) has slope 1, the division term is atan(-1), and the
     * result is -45.
     */
    public float computeAngle(float rx, float ry, float px, float py) {
        double vx = (double) (ry - ry) / (2 * rx - rx);
        double vy = (double) (py - ry) / (px - rx);
        double den = vx * vy + 1.0;
        // Identical points make vy 0/0, and a vertical line (px == rx) makes the product infinite
        // times zero; both give NaN, so 0 is returned.
        if (den == 0 || Float.isNaN((float) den)) {
            return 0;
        }
        final double deg = Math.atan((vx - vy) / den) / Math.PI * 180;
        return ((float) deg) % 90;
    }

    public float getScaleX() {
        return scaleX;
    }

    public Drawable getResizeIcon() {
        return resizeIcon;
    }

    public RectF getDisplayRect() {
        return displayRect;
    }

    /**
     * Fills srcPoints, applies the one-time size fit, re-maps the content when the crop placement
     * changes, then applies any pending placement, centring and recentring, in that order. It
     * returns whether the element is initialized.
     */
    protected final boolean updateTransform() {
        // A restored matrix already holds the final placement, so none of the steps below run
        // again once initialized.
        if (hasTransformMatrix && initialized) return true;
        final int sizeHint = getSizeHint();
        final RectF srcBounds = getBounds();
        if (srcBounds != null && hasBounds) {
            // Corners are stored only after setBounds or setBoundsWithMatrix has set hasBounds;
            // until then the element stays uninitialized and draw does nothing.
            this.srcPoints[0] = srcBounds.left;
            this.srcPoints[1] = srcBounds.top;
            this.srcPoints[2] = srcBounds.right;
            this.srcPoints[3] = srcBounds.top;
            this.srcPoints[4] = srcBounds.left;
            this.srcPoints[5] = srcBounds.bottom;
            this.srcPoints[6] = srcBounds.right;
            this.srcPoints[7] = srcBounds.bottom;

            // A size hint of -1 skips fitting.
            if (sizeHint != -1 && !hasTransformMatrix && !fitApplied) {
                final float srcWidth = srcBounds.width();
                final float srcHeight = srcBounds.height();
                final float cx = srcBounds.centerX();
                final float cy = srcBounds.centerY();
                // Scales about the content centre so that the longer side equals the hint.
                // Example: 200x100 bounds with a hint of 300 give 1.5, i.e. 300x150.
                final float scale = srcWidth > srcHeight ? (sizeHint / srcWidth)
                        : (sizeHint / srcHeight);
                transform.postScale(scale, scale, cx, cy);
                fitApplied = true;
            }
            transform.mapRect(displayRect, srcBounds);
            initialized = true;
        }

        // mss scales croppedRect up to baseRect's size and moves it to the origin; mapping
        // cropBaseRect through it gives cv, where the pre-crop picture sits in view coordinates.
        if (initialized) {
            final Matrix mss = new Matrix();
            // Example: base 1000 wide and cropped 500 wide give a factor of 2.
            mss.postScale(baseRect.width() / croppedRect.width(), baseRect.height() / croppedRect.height());
            RectF cv = new RectF();
            mss.mapRect(cv, croppedRect);
            mss.postTranslate(-cv.left, -cv.top);
            mss.mapRect(cv, cropBaseRect);

            // When a previous placement exists and the picture moved or resized, the content is
            // shifted to the old placement's origin and then re-scaled by the height ratio of new
            // to old.
            if (!CropController.UNIT_RECT.equals(originMapViewRect)
                    && !cv.equals(originMapViewRect)) {
                mss.reset();
                float sy = cv.height() / originMapViewRect.height();
                // In collage mode the scale is about the old placement's centre, followed by a
                // move onto baseRect's centre; otherwise the scale is from the origin, followed by
                // an offset to cv's top-left.
                if (collage) {
                    mss.setScale(sy, sy, originMapViewRect.centerX(), originMapViewRect.centerY());
                    mss.postTranslate(baseRect.centerX() - originMapViewRect.centerX(), baseRect.centerY() - originMapViewRect.centerY());
                } else {
                    mss.postScale(sy, sy);
                    mss.postTranslate(cv.left, cv.top);
                }

                transform.postTranslate(-originMapViewRect.left, -originMapViewRect.top);
                transform.postConcat(mss);
            }
            // Stored even on the first pass, so that the next change in crop placement is measured
            // against it.
            originMapViewRect.set(cv);
            // ElementConfig x and y use a scale where 98 spans the base width or height. Example:
            // x = 49 on a 1000-wide base targets 500, and deltaX moves the content centre there,
            // after a rotation about the current centre.
            if (pendingTransform != null && !hasTransformMatrix && displayRect != null) {
                // srcBounds can only be used here if bounds were read in this call; the branch
                // relies on hasBounds having been set earlier.
                final float deltaX = pendingTransform.getX() * baseRect.width() / 98f - srcBounds.width() / 2f - srcBounds.left;
                final float deltaY = pendingTransform.getY() * baseRect.height() / 98f - srcBounds.height() / 2f - srcBounds.top;
                transform.postRotate(pendingTransform.getRotate(), displayRect.centerX(), displayRect.centerY());
                transform.postTranslate(deltaX, deltaY);
                translateX = deltaX;
                translateY = deltaY;
                pendingTransform = null;
            }
            // centerAt requires needsCentering to be true, which this branch guarantees; centerAt
            // clears it too.
            if (needsCentering) {
                centerAt(baseRect.width() / 2f, baseRect.height() / 2f);
                needsCentering = false;
            }
            // Re-applies the accumulated translation as an extra shift on top of the current
            // matrix.
            if (pendingRecenter) {
                translateAndRefresh(translateX, translateY);
                pendingRecenter = false;
            }
        }
        return initialized;
    }

    /**
     * Call after any matrix change so that handles, hit region and degree match before the redraw
     * request.
     */
    public synchronized void refresh() {
        updateHandles();
        editor.requestRender();
    }

    public boolean isShowControls() {
        return showControls;
    }

    public boolean isDeleteTouched() {
        return deleteTouched;
    }

    /**
     * The content is drawn in the element's own coordinates through transform, applied on top of
     * the canvas's own matrix (the view's place in the window), then the canvas is restored to
     * its save count on entry. This also pops the layer that saveCollageLayer may push.
     */
    @Override
    public void draw(Canvas canvas) {
        if (!initialized) return;
        final int saveCount = canvas.save();
        saveCollageLayer(0, canvas);
        canvas.concat(transform);
        drawContent(canvas);
        canvas.restoreToCount(saveCount);
        // A restored matrix may not have gone through updateHandles yet, so the corners are mapped
        // here before the outline is drawn over the content.
        if (showBorder) {
            if (hasTransformMatrix) {
                updateCornerPoints();
            }
            drawFrame(canvas, borderColor, dstPoints);
        }
    }

    /** True while the element takes touches for its own editing (drawing, erasing) instead of moving. */
    public boolean isEditing() {
        return false;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public boolean isRotating() {
        return rotating;
    }

    /**
     * Re-aligns on request, then maps bounds and corners and moves each handle's centre onto a
     * corner. It then rebuilds the hit region and recomputes degree, which happens even when not
     * initialized.
     */
    protected void updateHandles() {
        if (initialized && transform != null) {
            //** update bounds及变换矩阵 */
            if (this.needsUpdate.compareAndSet(true, false)) {
                final RectF srcBounds = getBounds();
                if (srcBounds != null) {
                    this.srcPoints[0] = srcBounds.left;
                    this.srcPoints[1] = srcBounds.top;
                    this.srcPoints[2] = srcBounds.right;
                    this.srcPoints[3] = srcBounds.top;
                    this.srcPoints[4] = srcBounds.left;
                    this.srcPoints[5] = srcBounds.bottom;
                    this.srcPoints[6] = srcBounds.right;
                    this.srcPoints[7] = srcBounds.bottom;
                }
                final Paint.Align align = getAlign();
                // Example: if new bounds map to a box centred 10 px right of the old displayRect
                // centre, the matrix is shifted 10 px left.
                if (align == Paint.Align.CENTER) {
                    final RectF tx = new RectF();
                    transform.mapRect(tx, srcBounds);

                    final float collageDx = displayRect.centerX() - tx.centerX();
                    final float collageDy = displayRect.centerY() - tx.centerY();
                    transform.postTranslate(collageDx, collageDy);
                    translateX += collageDx;
                    translateY += collageDy;
                } else if (align == Paint.Align.LEFT) {
                    transform.mapRect(displayRect, srcBounds);
                } else if (align == Paint.Align.RIGHT) {
                    final RectF tx = new RectF();
                    transform.mapRect(tx, srcBounds);
                    final float collageDx = displayRect.right - tx.right;
                    transform.postTranslate(collageDx, 0);
                    translateX += collageDx;
                }
            }
            // displayRect is refreshed only after the alignment translation, so every handle below
            // uses the aligned position.
            if (getBounds() != null) {
                transform.mapRect(displayRect, getBounds());
            }
            /** 计算顶点坐标 */
            transform.mapPoints(dstPoints, srcPoints);

            //** 更新删除按钮位置 */
            int dx = (int) dstPoints[0] - deleteRect.centerX();
            int dy = (int) dstPoints[1] - deleteRect.centerY();
            // Delete sits on the top-left corner, resize on bottom-right, the rotateRect handle on
            // top-right and the orderRect handle on bottom-left; each rect is offset by whole
            // pixels so its centre lands on the truncated corner.
            deleteRect.offset(dx, dy);
            deleteIcon.setBounds(deleteRect.left, deleteRect.top, deleteRect.right, deleteRect.bottom);
            //** 更新缩放按钮位置 */
            dx = (int) dstPoints[6] - resizeRect.centerX();
            dy = (int) dstPoints[7] - resizeRect.centerY();
            resizeRect.offset(dx, dy);

            resizeIcon.setBounds(resizeRect.left, resizeRect.top, resizeRect.right, resizeRect.bottom);

            //** 更新旋转按钮位置 */
            dx = (int) dstPoints[2] - rotateRect.centerX();
            dy = (int) dstPoints[3] - rotateRect.centerY();
            rotateRect.offset(dx, dy);
            rotateIcon.setBounds(rotateRect);

            //更新顺序按钮位置
            dx = (int) dstPoints[4] - orderRect.centerX();
            dy = (int) dstPoints[5] - orderRect.centerY();
            orderRect.offset(dx, dy);
            orderIcon.setBounds(orderRect);

            //** 计算边框的区域，位置 */
            borderRegion.set((int) displayRect.left, (int) displayRect.top,
                    (int) displayRect.right, (int) displayRect.bottom);
            // The outline follows the corners around the quadrilateral (TL, TR, BR, BL), not in
            // storage order, so the path does not cross itself.
            borderPath.reset();
            borderPath.moveTo(dstPoints[0], dstPoints[1]);
            borderPath.lineTo(dstPoints[2], dstPoints[3]);
            borderPath.lineTo(dstPoints[6], dstPoints[7]);
            borderPath.lineTo(dstPoints[4], dstPoints[5]);
            borderPath.lineTo(dstPoints[0], dstPoints[1]);
            borderPath.close();
            // Clipping the path to the bounding-box region turns the rotated outline into a Region
            // for integer contains tests in hitTest.
            hitRegion.setPath(borderPath, borderRegion);
        }
        updateDegree();
    }

    /**
     * Moves so that displayRect's centre lands on (cx, cy), with handles rebuilt.
     */
    public void moveCenterTo(float cx, float cy) {
        final float dx = cx - displayRect.centerX();
        final float dy = cy - displayRect.centerY();
        translateAndRefresh(dx, dy);
    }

    protected abstract void drawContent(Canvas c);

    /**
     * The crop rectangles are ignored when a matrix was restored, because that matrix already
     * reflects them. hasBounds is set before updateTransform since initialization waits on it.
     */
    public void setBounds(RectF base, RectF crop, RectF cropped, boolean force) {
        this.baseRect.set(base);
        if (!hasTransformMatrix) {
            this.cropBaseRect.set(crop);
            this.croppedRect.set(cropped);
        }
        // Only the first call after initialization without bounds centres, using half the cropped
        // size; needsCentering is cleared either way.
        if (initialized && !hasBounds) {
            if (needsCentering) {
                centerAt(croppedRect.width() / 2, croppedRect.height() / 2);
            }
            needsCentering = false;
        }
        hasBounds = true;
        updateTransform();
        updateHandles();
    }

    /**
     * Like setBounds but takes the base as coordinates; on the first bounded call after
     * initialization it may centre, and it appends matrix to the transform.
     */
    public void setBoundsWithMatrix(boolean firstPicRatio, float left, float top, float right, float bottom, Matrix matrix, boolean defaultTransform) {
        if (initialized && !hasBounds) {
            if (needsCentering) {
                centerAt((right - left) / 2, (bottom - top) / 2);
            }
            needsCentering = false;
            if (matrix != null)
                transform.postConcat(matrix);
        }
        baseRect.set(left, top, right, bottom);
        hasBounds = true;
        updateTransform();
        updateHandles();
    }

    /**
     * Throws unless initialized and needsCentering is set, and clears the flag, so each request
     * centres exactly once.
     */
    public void centerAt(float cx, float cy) {
        if (!initialized || !needsCentering) {
            throw new IllegalStateException("Please calls initializeTransform()");
        }
        needsCentering = false;
        final float dx = cx - displayRect.centerX();
        final float dy = cy - displayRect.centerY();
        translateAndRefresh(dx, dy);
    }

    /**
     * Recomputes the corners without touching handles or regions, for drawing a border around a
     * restored matrix.
     */
    private void updateCornerPoints() {
        final RectF rect = getBounds();
        if (rect == null) return;
        srcPoints[0] = rect.left;
        srcPoints[1] = rect.top;
        srcPoints[2] = rect.right;
        srcPoints[3] = rect.top;
        srcPoints[4] = rect.left;
        srcPoints[5] = rect.bottom;
        srcPoints[6] = rect.right;
        srcPoints[7] = rect.bottom;
        transform.mapPoints(dstPoints, srcPoints);
    }

    /**
     * Ends a touch sequence: prevScale returns to 1 so the next absolute scale starts from an
     * identity delta, and snap guides stop drawing. It always returns false.
     */
    public boolean resetTouchState(MotionEvent event) {
        setPrevScale(1.0f);
        scrolling = false;
        snapX = false;
        snapY = false;
        refresh();
        return false;
    }

    /**
     * Only for StickerElement: pushes an offscreen layer sized to originMapViewRect, so the
     * content drawn next is limited to that area. The size is enlarged by the collage scale,
     * clamped to at least 1, when not in collage mode.
     */
    private int saveCollageLayer(int sc, Canvas canvas) {
        if (originMapViewRect != null) {
            if (this instanceof StickerElement) {
                StickerElement ll = (StickerElement) this;
                final float collageSx;
                final float collageSy;
                if (!collage) {
                    final float rawSx = ll.getCollageScaleX();
                    collageSx = rawSx < 1.0f ? 1.0f : rawSx;
                    final float rawSy = ll.getCollageScaleY();
                    collageSy = rawSy < 1.0f ? 1.0f : rawSy;
                } else {
                    collageSx = 1;
                    collageSy = 1;
                }
                // Called before concat(transform), so the layer bounds are in the canvas's
                // coordinates and not the element's; draw's restoreToCount pops this layer.
                sc = canvas.saveLayer(0, 0, originMapViewRect.width() * collageSx, originMapViewRect.height() * collageSy, null, Canvas.ALL_SAVE_FLAG);
            }
        }
        return sc;
    }

    /**
     * Reads the Params object written by serialize. Missing scalar numbers read as 0, and a
     * rectangle or matrix is applied only when it has exactly 4 or 9 values. It moves state to 16
     * and always returns null.
     */
    public TaskGroup deserialize(JSONObject object, ProcessType processType) {
        JSONObject params = object.getJSONObject("Params");
        if (params != null) {
            translateX = params.getFloatValue("TranslateX");
            translateY = params.getFloatValue("TranslateY");
            scaleX = params.getFloatValue("ScaleX");
            scaleY = params.getFloatValue("ScaleY");
            degree = params.getFloat("Degree");
            collage = params.getBoolean("isCollage");
            layerId = params.getIntValue("layerId");
            showBorder = params.getBoolean("isShowBorder");
            JSONArray cropRect = params.getJSONArray("CropBaseBounds");
            if (cropRect != null && cropRect.size() == 4) {
                float[] rect = new float[4];
                for (int i = 0; i < 4; i++) {
                    rect[i] = cropRect.getFloatValue(i);
                }
                this.cropBaseRect.set(rect[0], rect[1], rect[2], rect[3]);
            }
            JSONArray croppedRect = params.getJSONArray("CroppedBounds");
            if (croppedRect != null && croppedRect.size() == 4) {
                float[] rect = new float[4];
                for (int i = 0; i < 4; i++) {
                    rect[i] = croppedRect.getFloatValue(i);
                }
                this.croppedRect.set(rect[0], rect[1], rect[2], rect[3]);
            }
            JSONArray originRect = params.getJSONArray("OriginMapViewBounds");
            if (originRect != null && originRect.size() == 4) {
                float[] rect = new float[4];
                for (int i = 0; i < 4; i++) {
                    rect[i] = originRect.getFloatValue(i);
                }
                this.originMapViewRect.set(rect[0], rect[1], rect[2], rect[3]);
                // The copy is taken at restore time; updateTransform later overwrites only
                // originMapViewRect.
                this.originMapViewCopy.set(originMapViewRect);
            }
            JSONArray transformMatrix = params.getJSONArray("TransformMatrix");
            if (transformMatrix != null && transformMatrix.size() == 9) {
                float[] matrix = new float[9];
                for (int i = 0; i < 9; i++) {
                    matrix[i] = transformMatrix.getFloatValue(i);
                }
                transform.setValues(matrix);
                // Marks the matrix as final so later setBounds and updateTransform calls leave it
                // and the crop rectangles untouched.
                hasTransformMatrix = true;
            }
            state = 16;
        }
        return null;
    }

    /**
     * Clears translation, degree, scale, matrix and box only when transformAll is false; with true
     * nothing changes. Clearing fitApplied lets the next updateTransform fit again.
     */
    public void resetTransform(boolean transformAll) {
        if (!transformAll) {
            translateX = 0.0f;
            translateY = 0.0f;
            degree = 0.0f;
            displayRect.set(0, 0, 0, 0);
            transform.reset();
            fitApplied = false;
            scaleX = 1.0f;
            scaleY = 1.0f;
        }
    }

    public void setPrevScale(float prevScale) {
        this.prevScaleX = prevScale;
        this.prevScaleY = prevScale;
    }

    /**
     * Runs updateTransform whenever the first source x is 0, which covers both unfilled corners
     * and bounds that start at x = 0.
     */
    public void ensureTransform() {
        if (srcPoints[0] == 0.0f) {
            updateTransform();
        }
    }

    /**
     * preRotate about the centre of the untransformed bounds applies the rotation before the
     * existing matrix, so the element turns about its own centre whatever its placement. Only in
     * state 8.
     */
    public void rotateBy(float degree) {
        if (initialized && getState() == 8) {
            RectF rectF = getBounds();
            if (rectF != null) {
                float px = rectF.centerX();
                float py = rectF.centerY();
                transform.preRotate(degree, px, py);
                updateHandles();
            }
        }
    }

    /**
     * Snapshots the matrix for later absolute scaling, then in state 8 checks the handles in a
     * fixed order: resize, delete, top-right, bottom-left, and finally the body.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        savedMatrix.set(transform);
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        boolean hit = false;
        if (state == 8) {
            resizeTouched = resizeRect.contains(x, y);
            deleteTouched = deleteRect.contains(x, y);
            // Pressing resize disables the parent group so that it stops handling the gesture;
            // ACTION_UP in onTouchEvent enables it again.
            if (resizeTouched) {
                if (this.editor != null) {
                    this.editor.setEnabled(false);
                }
                resizeIcon.setLevel(1);
                hit = true;
            } else if (deleteTouched) {
                deleteIcon.setLevel(1);
                hit = true;
            } else if (rotateRect.contains(x, y)) {
                actionPending = true;
                hit = true;
                if (this.editor != null) {
                    ImageProcessor processor = this.editor.getParent();
                    if (processor != null) {
                        LayerStack layerStack = processor.getLayerStack();
                        int index = layerStack.indexOf(this.editor);
                        layerStack.moveLayer(index, layerStack.size() - 1);
                        refresh();
                    }
                }
            } else if (orderRect.contains(x, y)) {
                actionPending = true;
                hit = true;
                if (this.editor != null) {
                    ImageProcessor processor = this.editor.getParent();
                    if (processor != null) {
                        LayerStack layerStack = processor.getLayerStack();
                        int index = layerStack.indexOf(this.editor);
                        if (layerStack.hasBackground()) {
                            if (index > 2)
                                layerStack.moveLayer(index, 2);
                        } else {
                            if (index > 1)
                                layerStack.moveLayer(index, 1);
                            refresh();
                        }
                    }
                }
            } else {
                hit = hitTest(x, y);
            }
        } else {
            hit = hitTest(x, y);
        }
        // Stored as the reference point for the resize-handle drag in onTouchEvent.
        lastTouchX = x;
        lastTouchY = y;
        return hit;
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (deleteTouched) {
            deleteTouched = false;
            deleteIcon.setLevel(0);
        }
    }

    /**
     * Factors from the detector are multiplied into pinchScale, which is then applied absolutely
     * from savedMatrix. Example: two events of 1.1 give 1.21 in total. It is ignored while an
     * animation runs.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        final float factor = detector.getScaleFactor();
        if (!animating) {
            pinchScale *= factor;
            scaleBy(pinchScale, pinchScale);
            refresh();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Resetting pinchScale and the snapshot makes each pinch start from the element's current
        // size.
        if (!animating) {
            scaling = true;
            savedMatrix.set(transform);
            pinchScale = 1.0f;
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        scaling = false;
    }

    /**
     * Drags the body with one finger. The move is rejected whenever it would push the element more
     * than half its size past the left or top edge of the base, or more than half past the right
     * or bottom.
     */
    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        if (moveEvent.getPointerCount() == 1) {
            float hw = displayRect.width();
            float hh = displayRect.height();
            // Example: a box 200 wide may reach left = -100 but not further.
            if (displayRect.left - distanceX < -hw / 2
                    || (displayRect.top - distanceY < -hh / 2)
                    || displayRect.right - distanceX > baseRect.width()
                    + (hw / 2)
                    || (displayRect.bottom - distanceY > baseRect.height()
                    + (hh / 2))) {
                inBounds = false;
            } else {
                inBounds = true;
            }
            if (deleteTouched) {
                deleteTouched = false;
                deleteIcon.setLevel(0);
            }
            scrolling = true;
            // Within 3 px of the base centre the element counts as snapped. A slow move (under 3
            // px) is then replaced by the whole offset, e.g. diffX 2 and distanceX 1 become a move
            // of -2 and the centres align exactly.
            final float diffX = displayRect.centerX() - baseRect.centerX();
            final float diffY = displayRect.centerY() - baseRect.centerY();
            snapX = Math.abs(diffX) < 3;
            snapY = Math.abs(diffY) < 3;
            if (snapX && Math.abs(diffX) > 0 && Math.abs(distanceX) < 3) {
                distanceX = diffX;
            }
            if (snapY && Math.abs(diffY) > 0 && Math.abs(distanceY) < 3) {
                distanceY = diffY;
            }
            // distance values are previous minus current position, so the translation uses their
            // negation.
            if (inBounds) {
                translateAndRefresh(-distanceX, -distanceY);
            }
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    /**
     * Removes the element from its group when the tap began on the delete handle and deletion is
     * not locked.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (deleteTouched && !deleteLocked) {
            deleteTouched = false;
            deleteIcon.setLevel(0);
            editor.removeChild(this);
            return true;
        }
        return false;
    }

    /**
     * Handles the resize handle's combined scale and rotate drag, and the cleanup on release. It
     * returns true while pinching, on a single-finger move with controls shown, or when the finger
     * lifts inside the resize handle.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaling;
        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_POINTER_UP: {
                event.getX(1);
                event.getY(1);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() == 1 && showControls) {
                    // Scale and angle are measured from the down point to the current point around
                    // the box centre. applyScale resets to savedMatrix and rotateBy then adds the
                    // angle, so both are totals since the gesture began.
                    if (resizeTouched) {
                        rotating = true;
                        final float centerX = displayRect.centerX();
                        final float centerY = displayRect.centerY();
                        float scale = GestureMath
                                .computeScale(centerX, centerY, lastTouchX, lastTouchY, x, y);
                        float degrees = GestureMath.computeDegrees(centerX, centerY,
                                lastTouchX, lastTouchY, x, y);
                        applyScale(scale, scale, true);
                        rotateBy(degrees);
                        // For small angles the top-edge slope is close to the angle in radians, so
                        // toDegrees gives about the tilt: slope 0.05 gives about 2.86 degrees.
                        float dx = dstPoints[2] - dstPoints[0];
                        if (dstPoints != null && dx != 0) {
                            slopeRatio = (dstPoints[3] - dstPoints[1]) / dx;
                        }


                        degree = (float) Math.toDegrees(slopeRatio);
                        // A tilt under 5 degrees is turned back so that the element snaps level,
                        // and degree becomes 0.
                        if (Math.abs(degree) < 5) {
                            rotateBy(-degree);
                            refresh();
                            degree = 0;
                        } else if (degree >= 360) {
                            degree = 360;
                        }
                    }
                    // A drag of the body is moved by onScroll, which keeps it half inside the
                    // picture and snaps it to the centre.
                    refresh();
                    handled = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                rotating = false;
                lastTouchX = x;
                lastTouchY = y;
                if (this.editor != null) {
                    this.editor.setEnabled(true);
                }
                // Reported as handled only if the finger lifts inside the resize handle; the
                // pressed levels of both icons return to 0 either way.
                handled = resizeRect.contains(x, y);
                if (resizeTouched) {
                    resizeTouched = false;
                    resizeIcon.setLevel(0);
                }
                if (deleteTouched) {
                    deleteTouched = false;
                    deleteIcon.setLevel(0);
                }
                break;
            }
        }
        return handled;
    }

    /**
     * Applies sx as an absolute factor from savedMatrix unless the predicted width ratio would
     * drop to 0.15 or below. Example: width 100 on base 1000 (0.1) plus a change of 0.1 gives 0.2,
     * so the scale is applied.
     */
    public void scaleBy(float sx, float sy) {
        if (!initialized || getState() != 8
                || transform == null) {
            return;
        }
        zoomRatio = (displayRect.width() / baseRect.width()) + (sx - lastZoomRatio);
        if (zoomRatio > 0.15f) {
            applyScale(sx, sy, true);
            updateHandles();
        }
        // Updated even when the scale is refused, so the next prediction uses the change since
        // this call.
        lastZoomRatio = sx;
    }

    /**
     * Animates an absolute scale from, to and back to from over 450 ms with a strong overshoot. A
     * snapshot is taken just before start, so each frame scales that snapshot.
     */
    public void animateScaleBounce(final float from, float to) {
        ValueAnimator va = ValueAnimator
                .ofFloat(from, to, from);
        final long duration = 450;
        va.setDuration(duration);
        va.setInterpolator(new OvershootInterpolator(3.0f));
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float s = (Float) animation.getAnimatedValue();
                applyScale(s, s, true);
                refresh();
            }
        });
        va.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                // The width at start is the reference for the correction at the end.
                animStartWidth = displayRect.width();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                final float w = displayRect.width();
                final float rw = w / animStartWidth;
                // If the overshoot leaves the element wider than it started, it is shrunk relative
                // to its current state by the inverse. Example: start 200, end 210 gives rw 1.05
                // and a scale of about 0.952.
                if (rw > 1) {
                    final float ex = 1.0f / rw;
                    applyScale(ex, ex, false);
                    refresh();
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }
        });
        savedMatrix.set(transform);
        va.start();
    }

    /**
     * Draws the four edges from the corner array around the quadrilateral; nothing is drawn when
     * lines are off.
     */
    private void drawFrame(Canvas canvas, int color, float[] pointCoord) {
        if (!showLines) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(color);
        canvas.drawLine(pointCoord[0], pointCoord[1], pointCoord[2],
                pointCoord[3], paint);
        canvas.drawLine(pointCoord[2], pointCoord[3], pointCoord[6],
                pointCoord[7], paint);
        canvas.drawLine(pointCoord[6], pointCoord[7], pointCoord[4],
                pointCoord[5], paint);
        canvas.drawLine(pointCoord[4], pointCoord[5], pointCoord[0],
                pointCoord[1], paint);
    }

    private void drawGuides(Canvas canvas) {
        // During a resize-handle drag with tilt within 5 degrees, a dashed cross a third of the
        // smaller box side long is drawn through the box centre.
        if (Math.abs(degree) <= 5.0f && rotating) {
            guidePaint.setColor(Color.WHITE);
            guidePaint.setPathEffect(dashEffect);
            float length = Math.min(displayRect.width(), displayRect.height()) / 3;
            canvas.drawLine(displayRect.centerX() - length, displayRect.centerY(), displayRect.centerX() + length, displayRect.centerY(), guidePaint);
            canvas.drawLine(displayRect.centerX(), displayRect.centerY() - length, displayRect.centerX(), displayRect.centerY() + length, guidePaint);
        }
        // While dragging, a horizontal and a vertical line through the base area are drawn, solid
        // in frameColor on the snapped axis and dashed white otherwise.
        if (scrolling && baseRect != null) {
            if (snapY) {
                guidePaint.setPathEffect(null);
                guidePaint.setColor(frameColor);
            } else {
                guidePaint.setPathEffect(dashEffect);
                guidePaint.setColor(Color.WHITE);
            }
            // setColor replaces the paint's alpha, so the half transparency must be set after the
            // colour.
            guidePaint.setAlpha(125);
            canvas.drawLine(baseRect.left, baseRect.bottom / 2.0f, baseRect.right, baseRect.bottom / 2.0f, guidePaint);

            if (snapX) {
                guidePaint.setPathEffect(null);
                guidePaint.setColor(frameColor);
            } else {
                guidePaint.setPathEffect(dashEffect);
                guidePaint.setColor(Color.WHITE);
            }
            guidePaint.setAlpha(125);
            canvas.drawLine(baseRect.right / 2.0f, baseRect.top, baseRect.right / 2.0f, baseRect.bottom, guidePaint);
        }
    }

    private void updateDegree() {
        degree = computeAngle(dstPoints[0], dstPoints[1], dstPoints[2],
                dstPoints[3]);
    }

    /**
     * Animates integer steps from current to limit and back, each divided by 10 into a factor (10
     * gives 1.0) that goes through scaleBy and its lower limit. It is skipped while another
     * animation runs.
     */
    public void animateZoom(int current, int limit) {
        if (animating) return;
        zoomAnimator = ValueAnimator.ofInt(current, limit, current);
        zoomAnimator.setDuration(300);
        zoomAnimator.setInterpolator(new OvershootInterpolator());
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = ((int) (Integer) animation
                        .getAnimatedValue()) / 10.0f;
                scaleBy(value, value);
                refresh();
            }
        });
        zoomAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                animStartWidth = displayRect.width();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                final float w = displayRect.width();
                final float rw = w / animStartWidth;
                if (rw > 1) {
                    final float ex = 1.0f / rw;
                    // On overshoot the matrix returns to savedMatrix, which is then scaled by the
                    // inverse growth ratio.
                    applyScale(ex, ex, true);
                    refresh();
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }
        });
        zoomAnimator.start();
    }

    protected abstract void serializeExtra(JsonWriter writer) throws IOException;

    /**
     * Writes the Params object that deserialize reads, using the same keys; rectangles go out as
     * left, top, right, bottom and the matrix as its nine values.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.name("Params");
        writer.beginObject();
        writer.name("TranslateX");
        writer.value(translateX);
        writer.name("TranslateY");
        writer.value(translateY);
        writer.name("ScaleX");
        writer.value(scaleX);
        writer.name("ScaleY");
        writer.value(scaleY);
        writer.name("Degree");
        writer.value(degree);
        writer.name("isCollage");
        writer.value(collage);
        writer.name("layerId");
        writer.value(layerId);
        writer.name("isShowBorder");
        writer.value(showBorder);
        writer.name("CropBaseBounds");
        writer.beginArray();
        writer.value(cropBaseRect.left);
        writer.value(cropBaseRect.top);
        writer.value(cropBaseRect.right);
        writer.value(cropBaseRect.bottom);
        writer.endArray();
        writer.name("CroppedBounds");
        writer.beginArray();
        writer.value(croppedRect.left);
        writer.value(croppedRect.top);
        writer.value(croppedRect.right);
        writer.value(croppedRect.bottom);
        writer.endArray();
        writer.name("OriginMapViewBounds");
        writer.beginArray();
        writer.value(originMapViewRect.left);
        writer.value(originMapViewRect.top);
        writer.value(originMapViewRect.right);
        writer.value(originMapViewRect.bottom);
        writer.endArray();
        float[] matrix = new float[9];
        transform.getValues(matrix);
        writer.name("TransformMatrix");
        writer.beginArray();
        for (int i = 0; i < 9; i++) {
            writer.value(matrix[i]);
        }
        writer.endArray();
        // Subclass fields go inside the same Params object, before it closes.
        serializeExtra(writer);
        writer.endObject();
    }

    @Override
    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            refresh();
        }
    }

    public void setPendingTransform(ElementConfig elementConfig) {
        this.pendingTransform = elementConfig;
    }

    /**
     * Scales relative to the current matrix. If the stored degree is non-zero, it then translates
     * and rotates by that degree; otherwise it centres the element in the base area.
     */
    public void restoreTransform(float scaleX, float scaleY, float angle, float dx, float dy) {
        applyScale(scaleX, scaleY, false);
        if (degree != 0) {
            translateBy(dx, dy);
            rotateBy(degree);
        } else {
            moveCenterTo(baseRect.width() / 2, baseRect.height() / 2);
        }
    }

    /**
     * NaN from the angle maths is stored back as 0, so later reads see a number.
     */
    public float getRotation() {
        if (Float.isNaN(degree)) {
            degree = 0;
        }
        return degree;
    }

    public void setDeleteLocked(boolean deleteLocked) {
        this.deleteLocked = deleteLocked;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * CENTER by default; a subclass may override it to decide how updateHandles re-aligns when
     * content bounds change.
     */
    public Paint.Align getAlign() {
        return Paint.Align.CENTER;
    }

    protected void setShowControls(boolean show) {
        showControls = show;
    }

    public void setCollage(boolean collage) {
        this.collage = collage;
    }

    public void setShowLines(boolean showLines) {
        this.showLines = showLines;
    }

    public RectF getCropRect() {
        return croppedRect;
    }

    public void setEditable(boolean editable) {
    }

    public Drawable getDeleteIcon() {
        return deleteIcon;
    }

    public void setFrameColor(int frameColor) {
        this.frameColor = frameColor;
        this.paint.setColor(frameColor);
    }

    public void setHideCorners(boolean hideCorners) {
        this.hideCorners = hideCorners;
    }

    public void setHideRotateHandle(boolean mHideRotateHandle) {
        this.hideRotateHandle = mHideRotateHandle;
    }
}
