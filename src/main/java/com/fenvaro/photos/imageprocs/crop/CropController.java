/*
 * Keeps a crop rectangle inside an image rectangle and lets the user change it by dragging sides,
 * corners or the whole rectangle, or by a two-finger pinch. setBounds sets the image rectangle,
 * setRatio picks a fixed or free aspect and recenters the crop, and onTouchEvent picks a drag mode
 * on press and sends each move to the pinch branch, resizeFree or resizeWithRatio. onDraw draws
 * the border, guide lines, overlay, handles and a pixel-size label through CropDrawUtils. These
 * methods share cropRect, dragMode and the two handle collections, and the ratio and gesture paths
 * refresh both collections and the size text after changing cropRect.
 */
package com.fenvaro.photos.imageprocs.crop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.collection.SparseArrayCompat;

import app.layoutres.Dimens;

public class CropController {

    /**
     * Marker value: while imageBounds still equals this rectangle, setBounds treats the controller
     * as having no real bounds yet and replaces the crop instead of rescaling it.
     */
    public final static RectF UNIT_RECT = new RectF(0, 0, 1, 1);

    private final Resources resources;
    /**
     * Handles drawn only in Free ratio; onDraw highlights them for the single-side drag modes 1,
     * 2, 4 and 8.
     */
    private SparseArrayCompat<CornerHandle> corners;
    /**
     * Handles that hitTest checks before the rectangle's sides; positions 0 to 3 map to the drag
     * modes 16, 32, 64 and 128.
     */
    private SparseArrayCompat<EdgeHandle> edges;
    /**
     * Image area in view coordinates; cropRect is kept inside it by every resize and move path.
     */
    private RectF imageBounds = new RectF(UNIT_RECT); // IMG_W,IMG_H
    private RectF cropRect = new RectF(UNIT_RECT); // IMG_W*IMG_H
    /**
     * Smallest side length a resize may leave. After the constructor it only shrinks, because
     * setBounds and setRatio lower it to fit smaller images or fixed-ratio targets.
     */
    private float minSize;
    private RectF minRect = new RectF(UNIT_RECT);

    private Paint borderPaint;

    private String sizeText;
    private Paint textPaint;

    /**
     * Bit code for the current gesture: 1 left, 2 top, 4 right, 8 bottom, 16 top-left, 32
     * top-right, 64 bottom-left, 128 bottom-right, 256 move, 0 none.
     */
    private int dragMode = 0;
    /**
     * Set to 2 by a second finger going down and back to 1 when a finger lifts; a value of 2 sends
     * moves to the pinch branch.
     */
    private int pointerCount;
    /**
     * Press position, used only to measure whether a move has gone past touchSlop.
     */
    private float downX;
    private float downY;
    /**
     * Position from the previous event of any kind; resize deltas are measured from it, so each
     * move applies only the step since the last event.
     */
    private float lastX;
    private float lastY;
    private int touchSlop;
    private float snapLimit;

    // 图片比例
    private CropRatio ratio;
    /**
     * Copy of ratio made at the end of setRatio; the touch code reads this one to choose between
     * free and fixed-aspect resizing.
     */
    private CropRatio lastRatio;
    /**
     * Width divided by height of the fixed ratio; resizeWithRatio divides vertical steps by it.
     * Free leaves the previous value in place.
     */
    private float aspect;
    /**
     * Treated by updateSizeText as the pixel length of the source image's longer side; the size
     * label is produced only while this is positive.
     */
    private int maxSize;

    private boolean roundMode;
    private boolean initialized = false;
    private float lastPinchDistance = 0;

    /**
     * When true and cropRect has zero width, the next setRatio leaves cropRect as it is and only
     * clears this flag.
     */
    private  boolean restorePending;

    /**
     * minSize must be read before setBounds, which lowers it for small bounds. initialized is
     * still false during that call, so setBounds takes its first-time branch, copying bounds into
     * both rectangles and creating the handles.
     */
    public CropController(Context context, RectF bounds) {
        this.ratio = CropRatio.Free;
        this.lastRatio = CropRatio.Free;
        this.roundMode = false;
        this.aspect = 0f;
        restorePending = false;
        resources = context.getResources();
        this.minSize = resources.getDimension(Dimens.minSize);
        this.setBounds(bounds);
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.initialized = true;
        this.pointerCount = 1;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setColor(Color.RED);
        this.textPaint.setTextSize(resources.getDimensionPixelSize(Dimens.textSize));
    }

    /**
     * Rescales an existing crop when the view bounds change, or sets up the crop for the first
     * time. The scale is taken about the coordinate origin: old bounds 0,0,100,200 and new
     * 0,0,200,400 give factors 2 and 2, so a crop of 10,20,50,60 becomes 20,40,100,120.
     */
    public void setBounds(RectF bounds) {
        if(this.initialized && !UNIT_RECT.equals(this.imageBounds)) {
            Matrix matrix;
            // A null bounds on this branch changes nothing, but minSize is still checked against
            // the current image below.
            if(bounds != null) {
                matrix = new Matrix();
                matrix.setScale(bounds.width() / imageBounds.width(), bounds.height() / imageBounds.height());
                matrix.mapRect(cropRect);
                this.imageBounds.set(bounds);
                // Handles are rebuilt rather than updated because the crop geometry has been
                // replaced.
                this.corners = CornerHandle.create(resources, cropRect);
                this.edges = EdgeHandle.create(resources, cropRect);
            }
        } else {
            this.imageBounds.set(bounds);
            this.cropRect.set(imageBounds);
            this.corners = CornerHandle.create(resources, cropRect);
            this.edges = EdgeHandle.create(resources, cropRect);
        }
        // Lowers minSize so a minimum-size crop still fits, e.g. a 120 minimum and 100 by 300
        // bounds give 100.
        float min = Math.min(imageBounds.width(), imageBounds.height());
        if(min < this.minSize) {
            this.minSize = min;
        }
    }

    public RectF getCropRect() {
        return this.cropRect;
    }

    public void setRoundMode(boolean roundMode) {
        this.roundMode = roundMode;
    }

    public void setVisible(boolean visible) {
    }

    public void setRestorePending(boolean restorePending) {
        this.restorePending = restorePending;
    }

    public void setDragMode(int dragMode) {
        this.dragMode = dragMode;
    }


    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Copies into the existing rectangle, so the caller keeps ownership of rect; onDraw passes
     * minRect to the overlay drawing.
     */
    public void setMinRect(RectF rect) {
        if(this.minRect != null) {
            this.minRect.set(rect);
        }
    }

    /**
     * A null rect is ignored. The handles follow the new rectangle, but the size label is not
     * recomputed here.
     */
    public void setCropRect(RectF rect) {
        if(this.cropRect != null && rect != null) {
            this.cropRect.set(rect);
            CornerHandle.updateAll(this.corners, rect);
            EdgeHandle.updateAll(this.edges, rect);
        }
    }

    /**
     * Builds the largest rectangle of the chosen ratio that fits the image, centers it, and makes
     * it the crop unless a restore is pending. For Ratio43 on a 1000 by 1000 image, 1000 / 4 * 3 =
     * 750 fits the height, giving 1000 by 750 and aspect 1.333.
     */
    public void setRatio(CropRatio ratio) {
        this.ratio = ratio;
        RectF targetRect = new RectF();

        final float width = this.imageBounds.width();
        final float height = this.imageBounds.height();
        final float min = Math.min(width, height);
        final float max = Math.min(width, height);

        switch (ratio) {
            case Ratio43:
                // Each fixed ratio first tries to use the full width (or full height for tall
                // ratios) and falls back to the other side when that does not fit.
                if (width / 4 * 3 <= height) {
                    targetRect.set(0, 0, width, width / 4 * 3);
                    aspect = targetRect.width() / targetRect.height();
                } else if (height / 3 * 4 <= width) {
                    targetRect.set(0, 0, height / 3 * 4, height);
                    aspect = targetRect.width() / targetRect.height();
                }
                break;
            case Ratio34:
                if (height / 4 * 3 <= width) {
                    targetRect.set(0, 0, height / 4 * 3, height);
                    aspect = targetRect.width() / targetRect.height();
                } else if (width / 3 * 4 <= height) {
                    targetRect.set(0, 0, width, width / 3 * 4);
                    aspect = targetRect.width() / targetRect.height();
                }
                break;
            case Ratio23:
                if (height / 3 * 2 <= width) {
                    targetRect.set(0, 0, height / 3 * 2, height);
                    aspect = targetRect.width() / targetRect.height();
                } else if (width / 2 * 3 <= height) {
                    targetRect.set(0, 0, width, width / 2 * 3);
                    aspect = targetRect.width() / targetRect.height();
                }
                break;
            case Ratio32:
                if (width / 3 * 2 <= height) {
                    targetRect.set(0, 0, width, width / 3 * 2);
                    aspect = targetRect.width() / targetRect.height();
                } else if (height / 2 * 3 <= width) {
                    targetRect.set(0, 0, height / 2 * 3, height);
                    aspect = targetRect.width() / targetRect.height();
                }
                break;
            case Ratio169:
                if (width / 16 * 9 <= height) {
                    targetRect.set(0, 0, width, width / 16 * 9);
                    aspect = targetRect.width() / targetRect.height();
                } else if (height / 9 * 16 <= width) {
                    targetRect.set(0, 0, height / 9 * 16, height);
                    aspect = targetRect.width() / targetRect.height();
                }
                break;
            case Ratio916:
                if (height / 16 * 9 <= width) {
                    targetRect.set(0, 0, height / 16 * 9, height);
                    aspect = targetRect.width() / targetRect.height();
                } else if (width / 9 * 16 <= height) {
                    targetRect.set(0, 0, width, width / 9 * 16);
                    aspect = targetRect.width() / targetRect.height();
                }
                break;
            case Ratio12:
                if (height / 2 <= width) {
                    targetRect.set(0, 0, height / 2, height);
                    aspect = targetRect.width() / targetRect.height();
                } else if (width * 2 <= height) {
                    targetRect.set(0, 0, width, width * 2);
                    aspect = targetRect.width() / targetRect.height();
                }
                break;
            case Ratio21:
                // For 800 by 300, 800 / 2 = 400 exceeds 300, so the else branch gives 600 by 300
                // and aspect 2.
                if (width / 2 <= height) {
                    targetRect.set(0, 0, width, width / 2);
                } else {
                    targetRect.set(0, 0, height * 2, height);
                }
                aspect = targetRect.width() / targetRect.height();
                break;
            case Ratio11:
                aspect = 1;
                // The square uses the shorter image side: 1000 by 600 gives 600 by 600, which the
                // centering step moves to x 200 to 800.
                targetRect.set(0, 0, min, min);
                break;
            case Origin:
                aspect = width / height;
                targetRect.set(0, 0, width, height);
                break;
            case Free:
                // Free keeps the whole image as the target and does not touch aspect.
                targetRect.set(this.imageBounds);
                break;
            default:
                throw new IllegalArgumentException("Crop ratio is not supported!");
        }

        // set centered
        targetRect.offset(imageBounds.centerX() - targetRect.centerX(), imageBounds.centerY() - targetRect.centerY());


        // set min size
        if (ratio != CropRatio.Free) {
            // A fixed-ratio target narrower than minSize would leave no legal resize, so minSize
            // is lowered to the target's short side.
            final float targetMin = Math.min(targetRect.width(), targetRect.height());
            if (targetMin < this.minSize) {
                this.minSize = targetMin;
            }
        }

        // cropRect
        if (this.restorePending && this.cropRect.width() == 0) { // on restore finished
            this.restorePending = false;
        } else { // on ratio changed finished
            this.cropRect.set(targetRect);
        }

        // cornerlist
        CornerHandle.updateAll(this.corners, targetRect);
        EdgeHandle.updateAll(this.edges, targetRect);

        // text
        this.updateSizeText();

        // Recorded last so that touch events handled afterward switch to the new resize mode.
        this.lastRatio = ratio;
    }

    public void onDraw(Canvas canvas) {

        if (this.cropRect != null && this.minRect != null && this.cropRect.width() > this.minRect.width() && this.cropRect.height() > this.minRect.height()) {
            this.cropRect.set(this.imageBounds);
        }
        if (this.cropRect.left < 0) {
            this.cropRect.left = 0;
        }
        // The paint settings are reapplied each frame because the corner loop below leaves the
        // paint in FILL style with the last handle's color.
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setColor(Color.WHITE);
        this.borderPaint.setStrokeWidth(resources.getDimensionPixelOffset(Dimens.strokeWidth));
        canvas.drawRect(this.cropRect, this.borderPaint);

        CropDrawUtils.drawGuideLines(canvas, this.borderPaint, this.cropRect, resources.getDimensionPixelOffset(Dimens.strokeWidth));

        if (this.minRect == null) {
            this.minRect.set(this.imageBounds);
        }
        if (this.roundMode) {
            CropDrawUtils.drawRoundOverlay(canvas, this.borderPaint, this.cropRect, this.minRect);
        } else {
            CropDrawUtils.drawOverlay(canvas, this.borderPaint, this.cropRect, this.minRect);
        }

        // Corner handles appear only in Free ratio. A handle is shown pressed when its position
        // matches the active single-side mode: 1 with 0, 2 with 1, 4 with 2, 8 with 3.
        if (this.corners != null && this.ratio == CropRatio.Free) {
            this.borderPaint.setStyle(Paint.Style.FILL);
            // draw corners
            for (int i = 0; i < this.corners.size(); i++) {
                int key = this.corners.keyAt(i);
                CornerHandle handle = this.corners.get(key);
                if (handle == null) {
                    continue;
                }
                RectF rect = handle.getRect();
                boolean pressed = false;
                if (1 == this.dragMode && handle.getPosition() == 0) {
                    pressed = true;
                } else if (2 == this.dragMode && handle.getPosition() == 1) {
                    pressed = true;
                } else if (4 == this.dragMode && handle.getPosition() == 2) {
                    pressed = true;
                } else if (8 == this.dragMode && handle.getPosition() == 3) {
                    pressed = true;
                }
                if (pressed) {
                    this.borderPaint.setColor(0xFF00A3FF);
                } else {
                    this.borderPaint.setColor(Color.WHITE);
                }
                canvas.drawRoundRect(rect, 6, 6, this.borderPaint);
            }
        }

        // Edge handles are drawn in every ratio. The pressed pairing is 16 with position 0, 32
        // with 1, 64 with 2 and 128 with 3, the same mapping hitTest uses when a press lands on
        // them.
        if (this.edges != null) {
            // draw edges
            for (int i = 0; i < this.edges.size(); i++) {
                int key = this.edges.keyAt(i);
                EdgeHandle handle = this.edges.get(key);
                if (handle == null) {
                    continue;
                }
                boolean pressed = false;
                if (16 == this.dragMode && handle.getPosition() == 0) {
                    pressed = true;
                } else if (64 == this.dragMode && handle.getPosition() == 2) {
                    pressed = true;
                } else if (32 == this.dragMode && handle.getPosition() == 1) {
                    pressed = true;
                } else if (128 == this.dragMode && handle.getPosition() == 3) {
                    pressed = true;
                }
                if (pressed) {
                    this.borderPaint.setColor(0xFF00A3FF);
                } else {
                    this.borderPaint.setColor(Color.WHITE);
                }
                canvas.drawCircle(handle.getCenterX(), handle.getCenterY(), handle.getRadius(), this.borderPaint);
            }
        }

        // draw text
        CropDrawUtils.drawSizeText(canvas, this.cropRect, this.textPaint, this.sizeText);
    }


    /**
     * Returns true while the event belongs to an active drag, which lets the caller tell whether
     * the crop consumed it. lastX and lastY are stored after every action, so the first move
     * measures its delta from the press point.
     */
    public boolean onTouchEvent(MotionEvent event) {

        boolean resized = false;

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.pointerCount = 1;
                this.downX = event.getX();
                this.downY = event.getY();
                // The drag mode is fixed at press time and kept for the whole gesture until
                // ACTION_UP clears it.
                this.dragMode = hitTest(this.cropRect, this.corners, this.edges, this.minSize, x, y);
                if (this.dragMode != 0) {
                    resized = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                this.pointerCount = 1;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                this.pointerCount = 2;
                // The starting pinch distance is recorded only in Free ratio, matching the move
                // branch, which pinches only in Free ratio.
                if(this.lastRatio == CropRatio.Free) {
                    this.lastPinchDistance = pinchDistance(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:

                float offsetX = event.getX() - this.downX;
                float offsetY = event.getY() - this.downY;
                // Compares the total travel from the press point with the system touch slop, so
                // small jitter does not start a pinch.
                boolean hasMoved = Math.abs(offsetX) > this.touchSlop || Math.abs(offsetY) > this.touchSlop;

                // Pinch Scaling
                if (pointerCount == 2 && this.lastRatio == CropRatio.Free && hasMoved) {
                    if (this.dragMode != 0) {
                        resized = true;
                    }

                    float distance = pinchDistance(event);
                    // Incremental scale relative to the image width, since lastPinchDistance is
                    // updated on every move. With width 1000 and a distance growing from 200 to
                    // 250, scale is 0.05, so left 100 becomes 95 and right 900 becomes 945,
                    // scaling about the coordinate origin.
                    float scale = (distance - lastPinchDistance) / imageBounds.width();

                    float left = cropRect.left * (1 - scale);
                    float right = cropRect.right * (1 + scale);
                    float top = cropRect.top * (1 - scale);
                    float bottom = cropRect.bottom * (1 + scale);

                    // Keeps the pinched rectangle at least minSize wide and tall by pushing the
                    // far edge out.
                    if (right - left < minSize) {
                        right = left + minSize;
                    }
                    if (bottom - top < minSize) {
                        bottom = top + minSize;
                    }
                    // These checks look at the rectangle from before the pinch: a crop already
                    // wider than the image snaps to the image's horizontal span, and the height
                    // check does the same vertically.
                    if (cropRect.width() > imageBounds.width()) {
                        left = imageBounds.left;
                        right = imageBounds.right;
                    } else if (cropRect.width() < minSize) {
                        left = cropRect.left * (1 + scale);
                        right = cropRect.right * (1 - scale);
                    }
                    if (cropRect.height() > imageBounds.height()) {
                        top = imageBounds.top;
                        bottom = imageBounds.bottom;
                    } else if (cropRect.height() < minSize) {
                        top = cropRect.top * (1 + scale);
                        bottom = cropRect.bottom * (1 - scale);
                    }

                    // The new edges are clipped to the image bounds.
                    if (left <= imageBounds.left) {
                        left = imageBounds.left;
                    }
                    if (top <= imageBounds.top) {
                        top = imageBounds.top;
                    }
                    if (right >= imageBounds.right) {
                        right = imageBounds.right;
                    }
                    if (bottom >= imageBounds.bottom) {
                        bottom = imageBounds.bottom;
                    }

                    lastPinchDistance = distance;
                    // crop rect
                    this.cropRect.set(left, top, right, bottom);
                    // corner handle
                    CornerHandle.updateAll(this.corners, this.cropRect);
                    // edge handle
                    EdgeHandle.updateAll(this.edges, this.cropRect);
                    // text
                    this.updateSizeText();

                } else {
                    if (this.dragMode != 0) {
                        resized = true;
                    }
                    // Deltas run from the previous event, not from the press point, so each move
                    // adds only its own step to the rectangle.
                    final float deltaX = x - this.lastX;
                    final float deltaY = y - this.lastY;
                    if (this.lastRatio != CropRatio.Free) {
                        this.resizeWithRatio(deltaX, deltaY);
                    } else {
                        this.resizeFree(deltaX, deltaY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Reports whether this release ended a drag, then clears the mode so onDraw stops
                // highlighting handles.
                resized = this.dragMode != 0;
                this.dragMode = 0;
                break;
            default:
                break;
        }

        // save the x y
        this.lastX = x;
        this.lastY = y;

        return resized;
    }

    /**
     * Moves only the sides named by dragMode. Each moved side is first clamped to the image and
     * then to keep minSize from the opposite side. With left 100, right 300, minSize 50 and deltaX
     * +180, left reaches 280 and is pulled back to 250. The handles and size text are refreshed
     * afterward in every case.
     */
    private void resizeFree(float deltaX, float deltaY) {
        switch (this.dragMode) {
            case 1:
                // left
                this.cropRect.left += deltaX;
                if (cropRect.left < this.imageBounds.left) {
                    this.cropRect.left = imageBounds.left;
                }
                float maxLeft = this.cropRect.right - this.minSize;
                this.snapLimit = maxLeft;
                if (this.cropRect.left > maxLeft) {
                    this.cropRect.left = maxLeft;
                }
                break;
            case 2:
                // top
                this.cropRect.top += deltaY;
                if (cropRect.top < this.imageBounds.top) {
                    this.cropRect.top = imageBounds.top;
                }
                float maxTop = this.cropRect.bottom - this.minSize;
                this.snapLimit = maxTop;
                if (this.cropRect.top > maxTop) {
                    this.cropRect.top = maxTop;
                }
                break;
            case 4:
                // right
                this.cropRect.right += deltaX;
                if (cropRect.right > this.imageBounds.right) {
                    this.cropRect.right = this.imageBounds.right;
                }
                float minRight = this.cropRect.left + this.minSize;
                this.snapLimit = minRight;
                if (this.cropRect.right < minRight) {
                    this.cropRect.right = minRight;
                }
                break;
            case 8:
                // bottom
               this. cropRect.bottom += deltaY;
                if (cropRect.bottom > this.imageBounds.bottom) {
                    this.cropRect.bottom = this.imageBounds.bottom;
                }
                float minBottom = this.cropRect.top + this.minSize;
                this.snapLimit = minBottom;
                if (this.cropRect.bottom < minBottom) {
                    this.cropRect.bottom = minBottom;
                }
                break;
            case 16:
                // leftup
                this.cropRect.left += deltaX;
                if (cropRect.left < this.imageBounds.left) {
                    this.cropRect.left = this.imageBounds.left;
                }
                this.cropRect.top += deltaY;
                if (cropRect.top < this.imageBounds.top) {
                    this.cropRect.top = this.imageBounds.top;
                }
                maxLeft = this.cropRect.right - this.minSize;
                if (this.cropRect.left > maxLeft) {
                    this.cropRect.left = maxLeft;
                }
                this.snapLimit = maxLeft;
                maxTop = this.cropRect.bottom - this.minSize;
                if (this.cropRect.top > maxTop) {
                    this.cropRect.top = maxTop;
                }
                break;
            case 32:
                // rightup
                this.cropRect.right += deltaX;
                if (cropRect.right > this.imageBounds.right) {
                    this.cropRect.right = this.imageBounds.right;
                }
                this.cropRect.top += deltaY;
                if (cropRect.top < this.imageBounds.top) {
                    this.cropRect.top = this.imageBounds.top;
                }
                minRight = this.cropRect.left + this.minSize;
                if (this.cropRect.right < minRight) {
                    this.cropRect.right = minRight;
                }
                this.snapLimit = minRight;
                maxTop = this.cropRect.bottom - this.minSize;
                if (this.cropRect.top > maxTop) {
                    this.cropRect.top = maxTop;
                }
                break;
            case 128:
                // rightdown
                this.cropRect.right += deltaX;
                if (cropRect.right > this.imageBounds.right) {
                    this.cropRect.right = this.imageBounds.right;
                }
                this.cropRect.bottom += deltaY;
                if (cropRect.bottom > this.imageBounds.bottom) {
                    this.cropRect.bottom = this.imageBounds.bottom;
                }
                minRight = this.cropRect.left + this.minSize;
                if (this.cropRect.right < minRight) {
                    this.cropRect.right = minRight;
                }
                this.snapLimit = minRight;
                float minTop = this.cropRect.top + this.minSize;
                if (this.cropRect.bottom < minTop) {
                    this.cropRect.bottom = minTop;
                }
                break;
            case 64:
                // leftdown
                this.cropRect.left += deltaX;
                if (cropRect.left < this.imageBounds.left) {
                    this.cropRect.left = this.imageBounds.left;
                }
                this.cropRect.bottom += deltaY;
                if (cropRect.bottom > this.imageBounds.bottom) {
                    this.cropRect.bottom = this.imageBounds.bottom;
                }
                maxLeft = this.cropRect.right - this.minSize;
                if (this.cropRect.left > maxLeft) {
                    this.cropRect.left = maxLeft;
                }
                this.snapLimit = maxLeft;
                minTop = this.cropRect.top + this.minSize;
                if (this.cropRect.bottom < minTop) {
                    this.cropRect.bottom = minTop;
                }
                break;
            case 256:
                // Moving translates without resizing, then keepInside shifts the rectangle back if
                // it crossed the image edge.
                this.cropRect.offset(deltaX, deltaY);
                keepInside(this.imageBounds, this.cropRect);
                break;
            default:
                break;
        }

        CornerHandle.updateAll(this.corners, this.cropRect);
        EdgeHandle.updateAll(this.edges, this.cropRect);
        this.updateSizeText();
    }

    /**
     * Resizes a fixed-aspect crop from a corner. The step is the length of the finger's motion,
     * with a sign chosen per corner, and the vertical change is that step divided by aspect. For
     * the top-left corner with aspect 4/3 and a step of -30, left moves 30 outward and top 22.5.
     */
    private void resizeWithRatio(float deltaX, float deltaY) {
        float delta = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        switch (this.dragMode) {
            case 16:
                // For the top-left corner, motion up or left grows the crop, so the length is made
                // negative to move both sides outward.
                if (deltaX < 0 || deltaY < 0) {
                    delta = -delta;
                }
                this.cropRect.left += delta;
                if (cropRect.left <= this.imageBounds.left) {
                    this.cropRect.left = this.imageBounds.left;
                    // Once left hits the image edge the vertical step is cancelled, so top does
                    // not move alone and distort the ratio.
                    delta = 0;
                }
                this.cropRect.top += (delta / this.aspect);
                if (cropRect.top <= this.imageBounds.top) {
                    this.cropRect.top = this.imageBounds.top;
                    // If top hits the image edge, left is recomputed from the height to restore
                    // the aspect.
                    this.cropRect.left = this.cropRect.right - this.cropRect.height() * this.aspect;
                }

                // maybe < minSize
                float minSize = this.minSize;
                float maxLeft = this.cropRect.right - minSize;
                this.snapLimit = maxLeft;
                if (this.cropRect.left >= maxLeft) {
                    this.cropRect.left = maxLeft;
                    minSize = this.minSize / this.aspect;
                }
                float maxTop = this.cropRect.bottom - minSize;
                if (this.cropRect.top >= maxTop) {
                    this.cropRect.top = maxTop;
                    this.cropRect.left = this.cropRect.right - this.cropRect.height() * this.aspect;
                }
                break;
            case 32:
                // For the top-right corner, upward motion grows the crop (right out, top up) and
                // any other motion shrinks it by the same length.
                if (deltaY < 0) {
                    this.cropRect.right += delta;
                    if (cropRect.right >= this.imageBounds.right) {
                        this.cropRect.right = this.imageBounds.right;
                        delta = 0;
                    }
                    this.cropRect.top -= (delta / this.aspect);
                    if (cropRect.top <= this.imageBounds.top) {
                        this.cropRect.top = this.imageBounds.top;
                        this.cropRect.right = this.cropRect.left + this.cropRect.height() * this.aspect;
                    }
                } else {
                    this.cropRect.right -= delta;
                    if (cropRect.right >= this.imageBounds.right) {
                        this.cropRect.right = this.imageBounds.right;
                    }
                    this.cropRect.top += (delta / this.aspect);
                    if (cropRect.top <= this.imageBounds.top) {
                        this.cropRect.top = this.imageBounds.top;
                        this.cropRect.right = this.cropRect.left + this.cropRect.height() * this.aspect;
                    }
                }

                // maybe < minSize
                minSize = this.minSize;
                float minRight = this.cropRect.left + minSize;
                this.snapLimit = minRight;
                if (this.cropRect.right <= minRight) {
                    this.cropRect.right = minRight;
                    minSize = this.minSize / this.aspect;
                }
                maxTop = this.cropRect.bottom - minSize;
                if (this.cropRect.top >= maxTop) {
                    this.cropRect.top = maxTop;
                    this.cropRect.right = this.cropRect.left + this.cropRect.height() * this.aspect;
                }
                break;
            case 64:
                // For the bottom-left corner, upward or rightward motion shrinks the crop and any
                // other motion grows it.
                if (deltaY < 0 || deltaX > 0) {
                    this.cropRect.left += delta;
                    if (cropRect.left <= this.imageBounds.left) {
                        this.cropRect.left = this.imageBounds.left;
                    }
                    this.cropRect.bottom -= (delta / this.aspect);
                    if (cropRect.bottom >= this.imageBounds.bottom) {
                        this.cropRect.bottom = this.imageBounds.bottom;
                        this.cropRect.left = this.cropRect.right - this.cropRect.height() * this.aspect;
                    }
                } else {
                    this.cropRect.left -= delta;
                    if (cropRect.left <= this.imageBounds.left) {
                        this.cropRect.left = this.imageBounds.left;
                        delta = 0;
                    }
                    this.cropRect.bottom += (delta / this.aspect);
                    if (cropRect.bottom >= this.imageBounds.bottom) {
                        this.cropRect.bottom = this.imageBounds.bottom;
                        this.cropRect.left = this.cropRect.right - this.cropRect.height() * this.aspect;
                    }
                }

                // maybe < minSize
                minSize = this.minSize;
                maxLeft = this.cropRect.right - minSize;
                this.snapLimit = maxLeft;
                if (this.cropRect.left >= maxLeft) {
                    this.cropRect.left = maxLeft;
                    minSize = this.minSize / this.aspect;
                }
                float minTop = this.cropRect.top + minSize;
                if (this.cropRect.bottom <= minTop) {
                    this.cropRect.bottom = minTop;
                    this.cropRect.left = this.cropRect.right - this.cropRect.height() * this.aspect;
                }
                break;
            case 128:
                // Mirrors the top-left case: motion up or left shrinks the bottom-right corner,
                // and motion down and right grows it.
                if (deltaX < 0 || deltaY < 0) {
                    delta = -delta;
                }
                this.cropRect.right += delta;
                if (cropRect.right >= this.imageBounds.right) {
                    this.cropRect.right = this.imageBounds.right;
                    delta = 0;
                }
                this.cropRect.bottom += (delta / this.aspect);
                if (cropRect.bottom >= this.imageBounds.bottom) {
                    this.cropRect.bottom = this.imageBounds.bottom;
                    this.cropRect.right = this.cropRect.left + this.cropRect.height() * this.aspect;
                }

                // maybe < minSize
                minSize = this.minSize;
                minRight = this.cropRect.left + minSize;
                this.snapLimit = minRight;
                if (this.cropRect.right <= minRight) {
                    this.cropRect.right = minRight;
                    minSize = this.minSize / this.aspect;
                }
                minTop = this.cropRect.top + minSize;
                if (this.cropRect.bottom <= minTop) {
                    this.cropRect.bottom = minTop;
                    this.cropRect.right = this.cropRect.left + this.cropRect.height() * this.aspect;
                }
                break;
            case 256:
                this.cropRect.offset(deltaX, deltaY);
                keepInside(this.imageBounds, this.cropRect);
                break;
            default:
                break;
        }

        // In Origin ratio, a crop that reaches the full image width or height snaps to the whole
        // image.
        if (this.ratio == CropRatio.Origin) {
            if (this.cropRect.width() == imageBounds.width() || this.cropRect.height() == this.imageBounds.height()) {
                this.cropRect.set(this.imageBounds);
            }
        }

        CornerHandle.updateAll(this.corners, this.cropRect);
        EdgeHandle.updateAll(this.edges, this.cropRect);
        this.updateSizeText();
    }

    /**
     * Edge handles take priority over the rectangle's sides. Without a handle hit, a press is
     * tested against the sides with a tolerance of a third of minSize, e.g. 30 for a minSize of
     * 90.
     */
    private static int hitTest(RectF cropRect, SparseArrayCompat<CornerHandle> cornerList, SparseArrayCompat<EdgeHandle> edgeList, float minSize, float x, float y) {
        if (edgeList != null) {
            EdgeHandle handle = findEdgeHandle(edgeList, x, y);
            if (handle != null) {
                int idx = handle.getPosition();
                if (idx == 0) {
                    return 16;
                }
                if (idx == 1) {
                    return 32;
                }
                if (idx == 2) {
                    return 64;
                }
                if (idx == 3) {
                    return 128;
                }
            }
        }
        return hitTestRect(cropRect, minSize / 3f, x, y);
    }

    /**
     * Builds the mode from side bits: at most one of left or right and at most one of top or
     * bottom, so corners near the sides combine, e.g. left with top gives 3. A press inside that
     * is near no side gives 256, and a press outside gives 0. With crop 100..500 by 100..400,
     * tolerance 20 and a press at (110, 250), only the left test passes, giving 1.
     */
    private static int hitTestRect(RectF cropRect, float tolerance, float x, float y) {
        int bound = 0;
        float distLeft = Math.abs(x - cropRect.left);
        float distRight = Math.abs(x - cropRect.right);
        float distUp = Math.abs(y - cropRect.top);
        float distDown = Math.abs(y - cropRect.bottom);

        // Left needs to be strictly closer than right, so on a crop narrower than twice the
        // tolerance an equidistant press picks the right side.
        if (distLeft <= tolerance && ((y + tolerance) >= cropRect.top) && ((y - tolerance) <= cropRect.bottom) && distLeft < distRight) {
            bound = 1;
        } else if (distRight <= tolerance && ((y + tolerance) >= cropRect.top) && ((y - tolerance) <= cropRect.bottom)) {
            bound = 4;
        }

        if (distUp <= tolerance && ((x + tolerance) >= cropRect.left) && ((x - tolerance) <= cropRect.right) && distUp < distDown) {
            bound |= 2;
        } else if (distDown <= tolerance && ((x + tolerance) >= cropRect.left) && ((x - tolerance) <= cropRect.right)) {
            bound |= 8;
        }

        if (bound == 0) {
            if (cropRect.contains(x, y)) {
                bound = 256;
            }
        }
        return bound;
    }

    /**
     * Converts the crop's share of the image into source pixels. For an 800 by 400 image, maxSize
     * 4000 and a 400 by 200 crop, the fractions are 0.5 and 0.5, and the ratio 2 gives 2000x1000.
     * For a 400 by 800 image and a full crop it gives 2000x4000. When the guard fails, the
     * previous label is kept.
     */
    private void updateSizeText() {
        if (this.cropRect != null && this.imageBounds != null && this.cropRect.width() > 1 && this.maxSize > 0) {
            float ratioX = this.cropRect.width() / this.imageBounds.width();
            float ratioY = this.cropRect.height() / this.imageBounds.height();
            float originRatio = this.imageBounds.width() / this.imageBounds.height();
            int pixelX = 0;
            float pixelY = 0;
            if (originRatio > 1) {
                pixelX = (int) (this.maxSize * ratioX);
                pixelY = (this.maxSize * ratioY) / originRatio;
            } else {
                pixelX = (int) (this.maxSize * ratioX * originRatio);
                pixelY = this.maxSize * ratioY;
            }
            this.sizeText = pixelX + "x" + (int) pixelY;
        }
    }

    /**
     * Returns the first handle in key order whose area contains the point, so overlapping handles
     * resolve to the lower index.
     */
    private static EdgeHandle findEdgeHandle(SparseArrayCompat<EdgeHandle> edgeList, float x, float y) {
        for (int i = 0; i < edgeList.size(); i++) {
            int key = edgeList.keyAt(i);
            EdgeHandle handle = edgeList.get(key);
            if (handle != null && handle.contains(x, y)) {
                return handle;
            }
        }
        return null;
    }

    /**
     * Shifts inner by the smallest offset that brings it back inside rect, checking left before
     * right and top before bottom. It never resizes: with rect 0..1000 and inner 950..1150, the
     * offset is -150, giving 800..1000.
     */
    private static void keepInside(RectF rect, RectF inner) {
        float offsetX = 0;
        float offsetY = 0;
        if (inner.left < rect.left) {
            offsetX = rect.left - inner.left;
        } else if (inner.right > rect.right) {
            offsetX = rect.right - inner.right;
        }
        if (inner.top < rect.top) {
            offsetY = rect.top - inner.top;
        } else if (inner.bottom > rect.bottom) {
            offsetY = rect.bottom - inner.bottom;
        }
        inner.offset(offsetX, offsetY);
    }

    /**
     * Gives the straight-line distance between the first two pointers, or 0 when the event does
     * not carry exactly two.
     */
    private float pinchDistance(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            final float x = event.getX(0) - event.getX(1);
            final float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }
        return 0;
    }
}
