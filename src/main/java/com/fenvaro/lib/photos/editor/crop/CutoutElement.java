/*
 * Lets the user mark parts of a source bitmap with lasso, brush, shape and erase gestures, then
 * shows the marks as a translucent mask over the image. onTouchEvent turns each gesture into calls
 * to handleTouch, which maps view points into bitmap pixels and grows a live path. When the finger
 * lifts, the stroke is stored as a CutoutData2 in both operations and history, and every
 * drawContent rebuilds the mask by replaying operations onto a fresh copy of the source. Shape
 * mode adds a movable frame with delete, rotate and confirm handles, driven by handleShapeTouch,
 * updateShapeFrame, updateFrameCorners and rotateAndScaleShape. Undo and redo rebuild operations
 * from a prefix of history. setViewSize must run before setSourceBitmap, and both must run before
 * any touch, because handleTouch divides by the view size and maps imageRect.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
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
import android.os.AsyncTask;
import android.os.Build;
import android.util.JsonWriter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.DrawableRes;
import com.fenvaro.lib.photos.editor.EditorDimens;
import com.fenvaro.lib.photos.editor.IconRes;
import com.fenvaro.lib.photos.editor.layer.LayerGroup;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;
import com.fenvaro.lib.photos.editor.widget.RotateGuide;
import com.fenvaro.photos.imagefilters.ImageFilterCutout;
import com.fenvaro.photos.imagefilters.d0.CutoutData2;
import com.fenvaro.photos.imagefilters.cutout.CutoutPath;
import com.fenvaro.photos.imageprocs.ResultCallback;
import com.fenvaro.photos.imageprocs.crop.CropController;
import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imageprocs.util.GestureMath;

import app.editor.listener.EditorHostListener;
import app.shop.listener.RetryListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Also receives edit-state results through onResult, which only pulls the latest cutout bitmap
 * into resultBitmap.
 */
public class CutoutElement extends TransformableLayer implements ResultCallback<EditState> {
    /**
     * Anchor of the rotate and scale gesture. Set on down and on release, and set to the view
     * centre by setShapePath, so angles and scale progress are measured against it.
     */
    private float rotateStartX;
    private float rotateStartY;
    /**
     * Left/top of shapeBounds converted to view pixels by updateShapeFrame. Subtracted from
     * shapeCenterX/Y when the frame is re-placed after a rotate, scale or stretch.
     */
    private float shapeShiftX;
    private float shapeShiftY;
    /**
     * View-sized rectangle set in setSourceBitmap. handleTouch maps it with the bitmap scale to
     * find the bitmap-space origin that gets subtracted from each touch.
     */
    private RectF imageRect;
    /**
     * Shader over a per-frame copy of magnifierBitmap. magnifierBitmap itself is the source scaled
     * to view size, built once on the first drawMagnifier call.
     */
    private BitmapShader magnifierShader;
    private Bitmap magnifierBitmap;
    /**
     * Source pixels per view pixel, refreshed by handleTouch and setShapePath. updateShapeFrame
     * divides by it to turn shape units back into view pixels.
     */
    private float bitmapScaleX;
    private float bitmapScaleY;
    /**
     * Recorded unchanged into each shape operation by applyShape.
     */
    private String shapePathString;
    private int viewWidth;
    private int viewHeight;
    /**
     * View width times touchScaleX, set in setViewSize. Used as the drawing-space width for the
     * background, magnifier and centre-snap checks.
     */
    private float scaledWidth;
    private CutoutListener listener;
    private float scaledHeight;
    private Bitmap sourceBitmap;
    /**
     * Rebuilt from a copy of sourceBitmap on every edit-mode draw. It may also be sourceBitmap
     * itself after an out-of-memory fallback, which is why drawContent checks identity before
     * recycling it.
     */
    private Bitmap maskBitmap;
    private Bitmap resultBitmap;
    private boolean hasClipRect;
    private Canvas maskCanvas;
    /**
     * Touch coordinates in scaled view units, with touchOffsetY already added to Y.
     */
    protected float downX;
    protected float downY;
    protected float touchX;
    /**
     * Last raw position seen while dragging a shape. Compared with the next one to tell a small
     * jitter from a real move near the snap lines.
     */
    private float lastShapeX;
    protected float touchY;
    private float lastShapeY;
    /**
     * Position at the previous stretch step. Its sign change against the current touch picks grow
     * or shrink.
     */
    private float lastStretchX;
    private float lastStretchY;
    /**
     * Offset from the frame centre to the finger at touch-down, in bitmap pixels (scaled by
     * clipScale). Keeps the shape from jumping under the finger while dragging.
     */
    private float grabOffsetX;
    /**
     * Frame centre captured on release. Rotate, scale and stretch steps re-place the frame around
     * this point.
     */
    private float shapeCenterX;
    private float grabOffsetY;
    private float shapeCenterY;
    /**
     * Bitmap-space copy of the stroke in progress. On release it becomes the line path of the
     * stored CutoutData2.
     */
    private CutoutPath currentPath;
    private Drawable deleteDrawable;
    private Drawable rotateDrawable;
    /**
     * Maps the mask and result bitmaps onto the canvas.
     */
    private Matrix drawMatrix = new Matrix();
    /**
     * Full view rectangle from setViewSize, or the padded drawn box from getBounds. getBounds
     * returns this same object.
     */
    private RectF drawBounds = new RectF();
    private RectF cropRect = new RectF();
    /**
     * Reciprocal of the display scale, set in setBounds. Multiplies raw event coordinates into the
     * drawing space.
     */
    private float touchScaleX = 1.0F;
    private float touchScaleY = 1.0F;
    private boolean touchEnabled = false;
    /**
     * Sticky side for the magnifier. It flips to the right only when the touch enters the top-left
     * square of magnifierSize, and to the left only in the top-right square.
     */
    private boolean magnifierOnRight = false;
    /**
     * Platform touch slop in pixels. MOVE events within it on both axes do not count as moved.
     */
    private int touchSlop = 0;
    /**
     * Stroke width in pixels. brushSize holds the same size in dp, and cursorRadius is 0.6 times
     * this width.
     */
    private int strokeWidth = 30;
    private int brushSize = 30;
    private int cursorRadius = 25;
    // 0 = down, 1 = move, 2 = up
    private int touchPhase = 0;
    private boolean eraser = false;
    /**
     * Count of history entries currently applied. operations always holds history[0, historyIndex)
     * after undo, redo or a new stroke.
     */
    private int historyIndex = 0;
    /**
     * Bounds of the shape path in its own units. Recomputed after each stretch step.
     */
    private RectF shapeBounds = new RectF();
    /**
     * Box of touched points in scaled view units. It starts inverted (min at the far edge, max at
     * 0), so the first point sets both sides. getBounds and getDrawnBounds pad it.
     */
    private float leftMin = 0.0F;
    private float rightMax = 0.0F;
    private float bottomMax = 0.0F;
    private float topMin = 0.0F;
    /**
     * Stays true until a brush or lasso touch-down or a committed shape. hasOperations reports
     * nothing while it is true.
     */
    private boolean untouched = true;
    private final Matrix magnifierMatrix = new Matrix();
    /**
     * Magnifier half-size; magnifierSize is twice this. Both are replaced in the constructor by a
     * 50dp radius.
     */
    private int magnifierRadius = 150;
    private int magnifierSize = 150 * 2;
    private Matrix scaleMatrix = new Matrix();
    /**
     * When true, drawContent shows resultBitmap over the grid and onTouchEvent ignores input.
     */
    private boolean showResult = false;
    private boolean showBackground = true;
    private boolean initialized = false;
    /**
     * True between gestures. While false, drawContent previews the live path, cursor and
     * magnifier.
     */
    private boolean touchEnded = true;
    /**
     * operations is what gets drawn. history also keeps undone entries for redo until a new stroke
     * trims them.
     */
    private List<CutoutData2> operations = new ArrayList<>();
    private List<CutoutData2> history = new ArrayList<>();
    /**
     * Starts equal to CropController.UNIT_RECT as a marker. The first setBounds stores the display
     * rect here, and later calls compare against it to get the display scale.
     */
    private RectF originalRect;
    /**
     * Scratch matrix reused for rotating the shape, stretching it and mapping frame corners. Its
     * contents are not kept between uses.
     */
    private Matrix shapeMatrix;
    /**
     * Initial shape size factor used by setShapePath before display, bitmap and clip scaling.
     */
    private float baseShapeScale;
    /**
     * Shape placement applied when drawing. The offset is in bitmap pixels, the scale is a
     * multiplier on the path, and the rotation is in degrees.
     */
    private float shapeOffsetX;
    private float shapeOffsetY;
    private float shapeScaleX;
    private float shapeScaleY;
    private float shapeRotate;
    private float lastAngle;
    /**
     * Set while dragging when the frame centre is within 3px of the view centre on that axis. The
     * guide line is then drawn in the highlight colour.
     */
    private boolean snapX;
    private boolean snapY;
    private boolean shouldMove;
    /**
     * Hit boxes for the handles, each handleSize square. updateFrameCorners centres them on frame
     * corners.
     */
    private Rect deleteRect;
    private Rect rotateRect;
    private RectF shapeFrame;
    private Rect confirmRect;
    private float lastPinchDistance;
    /**
     * Pinch or rotate-handle progress. rotateAndScaleShape turns the change since
     * lastScaleProgress into a scale step; a lastScaleProgress of 0 means unset.
     */
    private float scaleProgress;
    private float lastScaleProgress;
    private boolean shapeSelected;
    /**
     * When true on release, the transformed shapePath replaces shapeSourcePath. Cleared on every
     * shape touch-down.
     */
    private boolean commitShapePath;
    private boolean moved;
    private int highlightColor;
    /**
     * Pixels added around the shape on each side of its frame.
     */
    private int framePadding;
    /**
     * Vertical shift added to touch Y, so the drawing point sits away from the finger. Hit tests
     * subtract it again.
     */
    private int touchOffsetY;
    private boolean rotating;
    /**
     * Rotated frame corners as x,y pairs in the order top-left, top-right, bottom-left,
     * bottom-right. framePoints holds the unrotated ones, and innerPoints holds the rotated ones
     * pulled halfway to the centre.
     */
    private final float[] cornerPoints;
    private float[] framePoints;
    private final float[] innerPoints;
    private boolean showTouchPoint;
    private int touchPointRadius;
    /**
     * Net stretch per axis, moved by 0.02 per stretch step and recorded with the shape operation.
     */
    private float shapeStretchX;
    private float shapeStretchY;
    /**
     * clipRect size over cropRect size. Computed in setShapePath only when a clip is active and
     * the crop rect has area.
     */
    private float clipScaleX;
    private float clipScaleY;
    private boolean showCursor;
    // 0 = lasso, 1 = brush, 2 = shape, 3 = erase
    private int mode;
    private int undoState;
    // 0 = drag, 1 = delete, 2 = pinch, 3 = rotate, 4 = confirm, 5..8 = stretch, 9 = none
    private int shapeAction;
    private final RectF clipRect;
    private ImageFilterCutout.CutoutResult cutoutResult;
    private RotateGuide rotateGuide;
    private RetryListener callbackRef;
    private float displayScaleX = 1.0F;
    private float displayScaleY = 1.0F;
    private Paint strokePaint;
    private Paint resultPaint;
    private Paint guidePaint;
    private Paint framePaint;
    private int dashStrokeWidth;
    private Paint dashPaint;
    private DashPathEffect dashEffect;
    private Paint shapePaint;
    private Paint cursorPaint;
    private Paint cursorOutlinePaint;
    private Paint brushPaint;
    private Paint erasePaint;
    private Paint maskPaint;
    /**
     * Live previews of the current brush, erase and lasso stroke in bitmap pixels, reset after
     * each commit.
     */
    private CutoutPath brushPath;
    private CutoutPath erasePath;
    private CutoutPath shapeDrawPath;
    /**
     * Untransformed shape. shapePath is rebuilt from it with rotation and stretch, and
     * shapeDrawPath is a scratch copy for drawing.
     */
    private CutoutPath shapeSourcePath;
    private CutoutPath lassoPath;
    private CutoutPath shapePath;
    /**
     * Turns on anti-aliasing and bitmap filtering on canvases it is set on.
     */
    private PaintFlagsDrawFilter drawFilter;
    private ShapeDrawable magnifierDrawable;
    private BitmapDrawable backgroundDrawable;
    private Drawable confirmDrawable;

    public CutoutElement(LayerGroup controller) {
        super(controller);
        RectF defaultRect;
        // originalRect starts as the unit-rect marker so the first setBounds call is recognised.
        originalRect = new RectF(defaultRect = CropController.UNIT_RECT);
        shapeMatrix = new Matrix();
        baseShapeScale = 7.0F;
        shapeOffsetX = 0.0F;
        shapeOffsetY = 0.0F;
        shapeScaleX = 1.0F;
        shapeScaleY = 1.0F;
        shapeRotate = 0.0F;
        lastAngle = 0.0F;
        snapX = false;
        snapY = false;
        shouldMove = true;
        deleteRect = new Rect();
        rotateRect = new Rect();
        shapeFrame = new RectF();
        confirmRect = new Rect();
        lastPinchDistance = 1.0F;
        scaleProgress = 0.0F;
        lastScaleProgress = 0.0F;
        shapeSelected = false;
        commitShapePath = false;
        moved = false;
        highlightColor = Color.BLUE;
        framePadding = 20;
        touchOffsetY = 0;
        rotating = false;
        cornerPoints = new float[8];
        framePoints = new float[8];
        innerPoints = new float[8];
        showTouchPoint = false;
        touchPointRadius = 30;
        shapeStretchX = 1.0F;
        shapeStretchY = 1.0F;
        clipScaleX = 1.0F;
        clipScaleY = 1.0F;
        showCursor = true;
        mode = 0;
        undoState = 0;
        shapeAction = 0;
        clipRect = new RectF(defaultRect);
        cutoutResult = new ImageFilterCutout.CutoutResult();
        Context context = controller.getContext();
        rotateGuide = new RotateGuide(resources);
        highlightColor = resources.getColor(ColorRes.editor_accent);
        touchPointRadius = resources.getDimensionPixelSize(EditorDimens.editor_touch_point_radius);
        brushSize = 30;
        // Stroke is 30dp in pixels, and the cursor radius is 60% of it. For example, at a density
        // of 2 the stroke is 60px and cursorRadius is 36.
        cursorRadius = (int) ((strokeWidth = EditorUtils.dpToPx(context, 30)) * 0.6F);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLUE);
        resultPaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        resultPaint.setAlpha(254);
        guidePaint = new Paint();
        guidePaint.setAntiAlias(true);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);
        guidePaint.setStrokeWidth(2.0F);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setAlpha(125);
        guidePaint.setColor(Color.WHITE);
        int frameColor = resources.getColor(ColorRes.editor_shape_frame);
        int frameStrokeWidth = EditorUtils.dpToPx(context, 2.0F);
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setStrokeJoin(Paint.Join.ROUND);
        framePaint.setStrokeCap(Paint.Cap.ROUND);
        framePaint.setStrokeWidth(frameStrokeWidth);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(frameColor);
        dashStrokeWidth = resources.getDimensionPixelSize(EditorDimens.editor_dash_stroke_width);
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeJoin(Paint.Join.ROUND);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setStrokeWidth(dashStrokeWidth);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.RED);
        // 20px dashes with 20px gaps, starting 10px into the pattern. Used for the live lasso
        // outline.
        dashEffect = new DashPathEffect(new float[]{20.0F, 20.0F}, 10.0F);
        dashPaint.setPathEffect(dashEffect);
        shapePaint = new Paint();
        shapePaint.setAntiAlias(true);
        shapePaint.setStrokeJoin(Paint.Join.ROUND);
        shapePaint.setStrokeCap(Paint.Cap.ROUND);
        shapePaint.setStrokeWidth(1.0F);
        shapePaint.setColor(Color.RED);
        shapePaint.setStyle(Paint.Style.FILL);
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setStrokeCap(Paint.Cap.ROUND);
        cursorPaint.setStrokeJoin(Paint.Join.ROUND);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(5.0F);
        cursorPaint.setAlpha(200);
        cursorOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorOutlinePaint.setColor(Color.BLACK);
        cursorOutlinePaint.setStrokeCap(Paint.Cap.ROUND);
        cursorOutlinePaint.setStrokeJoin(Paint.Join.ROUND);
        cursorOutlinePaint.setStyle(Paint.Style.STROKE);
        cursorOutlinePaint.setStrokeWidth(1.0F);
        cursorOutlinePaint.setAlpha(100);
        new CornerPathEffect(200.0F);
        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        brushPaint.setAntiAlias(true);
        brushPaint.setColor(Color.RED);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(strokeWidth);
        erasePaint = new Paint();
        // DST_IN keeps the destination scaled by the paint's alpha. With alpha 0, every pixel the
        // stroke covers becomes fully transparent, which is how erase strokes clear the mask copy.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        erasePaint.setAntiAlias(true);
        erasePaint.setDither(true);
        erasePaint.setAlpha(0);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeWidth(strokeWidth);
        maskPaint = new Paint();
        maskPaint.setAlpha(80);
        // Scaled for the device, so the moved threshold in onTouchEvent is in pixels.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        brushPath = new CutoutPath("CutoutPathData");
        erasePath = new CutoutPath("CutoutPathData");
        shapeDrawPath = new CutoutPath("CutoutPathData");
        shapeSourcePath = new CutoutPath("CutoutPathData");
        lassoPath = new CutoutPath("CutoutPathData");
        shapePath = new CutoutPath("CutoutPathData");
        layerId = 5;
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Magnifier radius of 50dp, with the square drawable twice that on each side.
        magnifierSize = (magnifierRadius = EditorUtils.dpToPx(context, 50.0F)) * 2;
        magnifierDrawable = new ShapeDrawable(new RectShape());
        magnifierDrawable.setBounds(0, 0, magnifierSize, magnifierSize);
        magnifierMatrix.setScale(1.0F, 1.0F);
        // Transparency grid tiled in both directions behind the result view.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), IconRes.editor_transparent_grid);
        backgroundDrawable = new BitmapDrawable(context.getResources(), bitmap);
        Shader.TileMode tileMode = Shader.TileMode.REPEAT;
        backgroundDrawable.setTileModeXY(tileMode, tileMode);
        backgroundDrawable.setDither(true);
        confirmDrawable = resources.getDrawable(DrawableRes.editor_ic_shape_confirm);
        // Handles start at the origin. updateFrameCorners later shifts them so their centres sit
        // on the rotated corners.
        confirmRect.set(0, 0, handleSize, handleSize);
        deleteRect.set(0, 0, handleSize, handleSize);
        rotateRect.set(0, 0, handleSize, handleSize);
    }

    /**
     * Routes one touch through the current mode. The view point is scaled by source/view size and
     * shifted by the mapped imageRect origin. For example, a 1000x800 view over a 2000x1600 bitmap
     * gives scale 2, so (100,50) becomes (200,100). With a clip, the point is further scaled into
     * clipRect and offset by its left/top. touchPhase decides start, extend or commit.
     */
    private void handleTouch(float x, float y) {
        Matrix matrix = new Matrix();
        float[] points = {x, y};
        float scaleX = sourceBitmap.getWidth() * 1.0F / viewWidth;
        float scaleY = sourceBitmap.getHeight() * 1.0F / viewHeight;
        bitmapScaleX = scaleX;
        bitmapScaleY = scaleY;
        matrix.postScale(scaleX, scaleY);
        RectF mapped = new RectF();
        matrix.mapRect(mapped, imageRect);
        matrix.postTranslate(-mapped.left, -mapped.top);
        matrix.mapPoints(points);
        float pointX = points[0];
        float pointY = points[1];
        // Clip mapping compresses bitmap coordinates into clipRect. With a clip 1000 wide on a
        // 2000 px source, x=200 becomes 100 plus clipRect.left.
        if (hasClipRect && drawBounds != null) {
            float ratioX = this.clipRect.width() / sourceBitmap.getWidth();
            float ratioY = this.clipRect.height() / sourceBitmap.getHeight();
            pointX = pointX * ratioX + clipRect.left;
            pointY = pointY * ratioY + clipRect.top;
        }
        int currentMode = mode;
        // Shape and erase gestures, and releases, do not widen the drawn box. Only lasso and brush
        // points reach updateBounds, in view units.
        if (currentMode != 2 && currentMode != 3 && this.touchPhase != 2) {
            updateBounds(x, y);
        }
        int touchPhase = this.touchPhase;
        if (touchPhase != 0) {
            if (touchPhase != 1) {
                // Release commits a stroke in every mode except shape, which is committed by
                // applyShape instead.
                if (touchPhase == 2 && mode != 2) {
                    CutoutData2 data = new CutoutData2();
                    if (mode == 0) {
                        CutoutPath lasso = lassoPath;
                        if (lasso != null) {
                            lasso.close();
                        }
                        if (currentPath != null) {
                            currentPath.close();
                        }
                        // A lasso is stored with size 1 because it is filled, not stroked. Brush
                        // and erase keep the current stroke width.
                        data.setSize(1);
                    } else {
                        data.setSize(strokeWidth);
                    }
                    this.currentPath.setName("CutoutPathData");
                    data.setOperateMode(mode);
                    data.setEraser(eraser);
                    data.setLinePath(this.currentPath);
                    data.setLeftMin(leftMin);
                    data.setRightMax(rightMax);
                    data.setTopMin(topMin);
                    data.setBottomMax(bottomMax);
                    operations.add(data);
                    history.add(data);
                    brushPath.reset();
                    erasePath.reset();
                    lassoPath.reset();
                    // After an undo, history is longer than operations, so the just-added entry
                    // makes them differ. For example, history 5, undo twice → operations 3. The
                    // new stroke makes operations 4 and history 6, so history is replaced by the 4
                    // operations and the redo tail is dropped.
                    if (history.size() != operations.size()) {
                        history.clear();
                        history.addAll(operations);
                    }
                    // State 2 matches getUndoRedoState for being at the end of history.
                    historyIndex = history.size();
                    undoState = 2;
                    if (listener != null) {
                        listener.onUndoRedoStateChanged(2);
                    }
                }
            } else {
                int moveMode = mode;
                if (moveMode == 3) {
                    erasePath.lineTo(pointX, pointY);
                } else if (moveMode == 1) {
                    brushPath.lineTo(pointX, pointY);
                } else if (moveMode == 2) {
                    handleShapeTouch(pointX, pointY, false, (int) x, (int) y, scaleX, scaleY);
                } else if (moveMode == 0) {
                    lassoPath.lineTo(pointX, pointY);
                }
                // A move without a preceding down still gets a path, starting at this point.
                if (this.currentPath == null) {
                    (this.currentPath = new CutoutPath(null)).moveTo(pointX, pointY);
                }
                this.currentPath.lineTo(pointX, pointY);
            }
        } else {
            // Every touch-down starts a fresh bitmap-space path, even in shape mode, where it is
            // not committed on release.
            this.currentPath = new CutoutPath(null);
            int downMode = mode;
            if (downMode == 3) {
                erasePath.moveTo(pointX, pointY);
            } else if (downMode == 1) {
                untouched = false;
                brushPath.moveTo(pointX, pointY);
            } else if (downMode == 2) {
                // Seeds the jitter comparison with the down position, so the first shape move is
                // measured from there.
                lastShapeX = downX;
                lastShapeY = downY;
                handleShapeTouch(pointX, pointY, true, (int) x, (int) y, scaleX, scaleY);
            } else if (downMode == 0) {
                untouched = false;
                lassoPath.moveTo(pointX, pointY);
            }
            this.currentPath.moveTo(pointX, pointY);
        }
    }

    /**
     * Rotates the four frame corners about the frame centre, then pulls copies halfway to the
     * centre for the rotate guide. Each setRotate or setScale replaces the matrix, so the two
     * steps do not compound. Delete sits on the top-left corner, confirm on the top-right and
     * rotate on the bottom-right.
     */
    private void updateFrameCorners() {
        shapeMatrix.reset();
        shapeMatrix.setRotate(shapeRotate, shapeFrame.centerX(), shapeFrame.centerY());
        shapeMatrix.mapPoints(cornerPoints, framePoints);
        shapeMatrix.setScale(0.5F, 0.5F, shapeFrame.centerX(), shapeFrame.centerY());
        shapeMatrix.mapPoints(innerPoints, cornerPoints);
        int deleteDx = (int) cornerPoints[0] - deleteRect.centerX();
        int deleteDy = (int) cornerPoints[1] - deleteRect.centerY();
        deleteRect.offset(deleteDx, deleteDy);
        int rotateDx = (int) cornerPoints[6] - rotateRect.centerX();
        int rotateDy = (int) cornerPoints[7] - rotateRect.centerY();
        rotateRect.offset(rotateDx, rotateDy);
        int confirmDx = (int) cornerPoints[2] - confirmRect.centerX();
        int confirmDy = (int) cornerPoints[3] - confirmRect.centerY();
        confirmRect.offset(confirmDx, confirmDy);
        rotateGuide.setCorners(cornerPoints);
        rotateGuide.setInnerCorners(innerPoints);
    }

    /**
     * Shape-mode gesture handler. On down it hit-tests in priority order: delete, rotate, confirm,
     * frame body, then empty space (action 9). touchOffsetY is removed so the test uses the finger
     * position. On later calls during a touch, the shape is dragged with centre snapping, and the
     * offsets and frame are updated together.
     */
    private void handleShapeTouch(float x, float y, boolean down, int rawX, int rawY, float scaleX, float scaleY) {
        if (down) {
            commitShapePath = false;
            if (deleteRect.contains(rawX, rawY - touchOffsetY)) {
                shapeAction = 1;
                rotating = false;
            } else if (rotateRect.contains(rawX, rawY - touchOffsetY)) {
                shapeAction = 3;
                rotating = true;
            } else if (confirmRect.contains(rawX, rawY - touchOffsetY)) {
                shapeAction = 4;
                rotating = false;
            } else if (shapeFrame.contains(rawX, rawY - touchOffsetY)) {
                shapeAction = 0;
                rotating = false;
                // The grab offset is stored in bitmap pixels (view distance times bitmap scale
                // times clip scale), matching the units of shapeOffsetX/Y.
                grabOffsetX = (this.touchX - shapeFrame.centerX()) * scaleX * clipScaleX;
                grabOffsetY = (touchY - shapeFrame.centerY()) * scaleY * clipScaleY;
            } else {
                rotating = false;
                shapeAction = 9;
            }
        }
        int action = shapeAction;
        if (action == 9) {
            shapeSelected = false;
        } else {
            shapeSelected = true;
        }
        // Delete empties both shape paths. The listener gets -1 as the selection.
        if (action == 1) {
            shapeSourcePath.reset();
            shapePath.reset();
            if (listener != null) {
                listener.onShapeSelected(-1);
            }
        } else if (action == 4) {
            applyShape();
        }
        // Runs only for non-down calls while a touch is active, and not when the touch started
        // outside the frame.
        if (!down && !touchEnded) {
            int currentAction = shapeAction;
            if (currentAction != 9) {
                if (currentAction != 0) {
                    grabOffsetX = 0.0F;
                    grabOffsetY = 0.0F;
                }
                // Snapping applies only to drags; rotate and pinch always move. Snapped with a
                // move under 3px holds the shape. For example, centre 1.5px off and a 2px move
                // holds it, while a 4px move releases it. Rotating also releases it.
                if (currentAction != 3 && currentAction != 2) {
                    float centerDx = shapeFrame.centerX() - scaledWidth / 2.0F;
                    float centerDy = shapeFrame.centerY() - scaledHeight / 2.0F;
                    this.snapX = Math.abs(centerDx) < 3.0F;
                    this.snapY = Math.abs(centerDy) < 3.0F;
                    float moveX = Math.abs(rawX - this.lastShapeX);
                    float moveY = Math.abs(rawY - lastShapeY);
                    if (snapX && moveX < 3.0F) {
                        shouldMove = false;
                    }
                    if (snapY && moveY < 3.0F) {
                        shouldMove = false;
                    }
                    if (!snapX && !snapY || moveX > 3.0F || moveY > 3.0F || rotating) {
                        shouldMove = true;
                    }
                } else {
                    shouldMove = true;
                }
                if (shouldMove) {
                    if (hasClipRect) {
                        float width = this.shapeBounds.width();
                        // Offsets are in bitmap pixels: the touch minus half of (bounds width +
                        // left) times the shape scale, minus the grab offset. For example, x=500,
                        // width 20, left 0, scale 10 and no grab gives 400. With a clip, the grab
                        // offset is scaled once more.
                        shapeOffsetX = x - (width + shapeBounds.left) * shapeScaleX / 2.0F - grabOffsetX * clipScaleX;
                        shapeOffsetY = y - (shapeBounds.height() + this.shapeBounds.top) * shapeScaleY / 2.0F - grabOffsetY * clipScaleY;
                    } else {
                        float width = this.shapeBounds.width();
                        shapeOffsetX = x - (width + shapeBounds.left) * shapeScaleX / 2.0F - grabOffsetX;
                        shapeOffsetY = y - (shapeBounds.height() + this.shapeBounds.top) * shapeScaleY / 2.0F - grabOffsetY;
                    }
                    // Dividing the grab offset by the bitmap scale turns it back into view pixels,
                    // so the frame centre follows the finger by the same offset.
                    updateShapeFrame((int) (rawX - grabOffsetX / scaleX), (int) (rawY - grabOffsetY / scaleY));
                }
                this.lastShapeX = rawX;
                lastShapeY = rawY;
            }
        }
    }

    /**
     * Rebuilds the frame around a view-space centre. shapeScale/bitmapScale/2 turns shape units
     * into half view pixels. For example, bounds 20 wide, shapeScale 14, bitmapScale 2 and
     * clipScale 1 give halfWidth 70, so the frame is 180 wide with 20px padding. Corners are then
     * refreshed so handles follow.
     */
    private void updateShapeFrame(int centerX, int centerY) {
        float halfScaleX = shapeScaleX / bitmapScaleX / 2.0F;
        float halfScaleY = shapeScaleY / bitmapScaleY / 2.0F;
        float halfWidth = this.shapeBounds.width() * halfScaleX / clipScaleX;
        float halfHeight = this.shapeBounds.height() * halfScaleY / clipScaleY;
        float shiftX = shapeBounds.left * halfScaleX;
        shapeShiftX = shiftX;
        float shiftY = shapeBounds.top * halfScaleY;
        shapeShiftY = shiftY;
        float cx = centerX;
        int padding = framePadding;
        float cy = centerY;
        float left = (int) (cx - halfWidth + shiftX - padding);
        float top = (int) (cy - halfHeight + shiftY - padding);
        float right = (int) (cx + halfWidth + shiftX + padding);
        float bottom = (int) (cy + halfHeight + shiftY + padding);
        shapeFrame.set(left, top, right, bottom);
        float[] points = framePoints;
        points[0] = left;
        points[1] = top;
        points[2] = right;
        points[3] = top;
        points[4] = left;
        points[5] = bottom;
        points[6] = right;
        points[7] = bottom;
        updateFrameCorners();
    }

    /**
     * Distance between the first two pointers in drawing-space units, so the event must carry at
     * least two.
     */
    private float spacing(MotionEvent event) {
        float dx = (event.getX(0) - event.getX(1)) * touchScaleX;
        float dy = (event.getY(0) - event.getY(1)) * touchScaleY;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Draws the horizontal and vertical guide lines that RotateGuide keeps for the current
     * corners.
     */
    private void drawRotateGuides(Canvas canvas) {
        guidePaint.setColor(Color.WHITE);
        canvas.drawLine(rotateGuide.getHorizontalStart().getX(), rotateGuide.getHorizontalStart().getY(),
                rotateGuide.getHorizontalEnd().getX(), rotateGuide.getHorizontalEnd().getY(), guidePaint);
        canvas.drawLine(rotateGuide.getVerticalStart().getX(), rotateGuide.getVerticalStart().getY(),
                rotateGuide.getVerticalEnd().getX(), rotateGuide.getVerticalEnd().getY(), guidePaint);
    }

    /**
     * The magnifier is rebuilt every call from a copy of the view-scaled source. The source and
     * the translucent mask are drawn on it along with the cursor rings, and it is shown through a
     * repeating shader at 1:1. magnifierMatrix shifts the shader so the touch point lands at the
     * magnifier centre. Near an edge the shift is clamped instead.
     */
    private void drawMagnifier(Canvas canvas) {
        if (magnifierBitmap == null) {
            float ratioX = scaledWidth / sourceBitmap.getWidth();
            float ratioY = scaledHeight / sourceBitmap.getHeight();
            scaleMatrix.postScale(ratioX, ratioY);
            magnifierBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), scaleMatrix, false);
        }
        Bitmap bitmap = magnifierBitmap;
        Bitmap magnified = bitmap.copy(bitmap.getConfig(), true);
        int width = magnified.getWidth();
        int height = magnified.getHeight();
        Canvas magnifierCanvas = new Canvas(magnified);
        magnifierCanvas.drawBitmap(sourceBitmap, scaleMatrix, null);
        magnifierCanvas.drawBitmap(maskBitmap, scaleMatrix, maskPaint);
        magnifierCanvas.drawCircle(this.touchX, this.touchY, cursorRadius - 5, cursorOutlinePaint);
        magnifierCanvas.drawCircle(this.touchX, this.touchY, cursorRadius, cursorPaint);
        magnifierCanvas.drawCircle(this.touchX, this.touchY, cursorRadius + 5, cursorOutlinePaint);
        Shader.TileMode tileMode;
        magnifierShader = new BitmapShader(Bitmap.createScaledBitmap(magnified, width, height, true),
                tileMode = Shader.TileMode.REPEAT, tileMode);
        magnifierDrawable.getPaint().setShader(magnifierShader);
        float touchX = this.touchX;
        int radius = magnifierRadius;
        float touchY;
        // Interior case: for a radius of 100 and a touch at (400,300), the shift is (-300,-200),
        // so the touched point appears at (100,100), the centre of the 200px square.
        if (touchX > radius && touchX < width - radius && (touchY = this.touchY) > radius && touchY < height - radius) {
            magnifierMatrix.setTranslate(radius - touchX, radius - touchY);
        } else if (touchX < radius && this.touchY < radius) {
            magnifierMatrix.setTranslate(0.0F, 0.0F);
        } else if (touchX < radius && this.touchY > height - radius) {
            magnifierMatrix.setTranslate(0.0F, magnifierSize - height);
        } else if (touchX > width - radius && this.touchY < radius) {
            magnifierMatrix.setTranslate(magnifierSize - width, 0.0F);
        } else if (touchX > width - radius && this.touchY > height - radius) {
            magnifierMatrix.setTranslate(magnifierSize - width, magnifierSize - height);
        } else if (touchX < radius) {
            magnifierMatrix.setTranslate(0.0F, radius - this.touchY);
        } else {
            float currentY = this.touchY;
            if (currentY < radius) {
                magnifierMatrix.setTranslate(radius - touchX, 0.0F);
            } else if (currentY > height - radius) {
                magnifierMatrix.setTranslate(radius - touchX, magnifierSize - height);
            } else if (touchX > width - radius) {
                magnifierMatrix.setTranslate(magnifierSize - width, radius - currentY);
            }
        }
        float currentX = this.touchX;
        int size = magnifierSize;
        // The side only changes when the touch enters the top square on the side where the
        // magnifier is drawn, so it moves out of the finger's way.
        if (currentX < size && this.touchY < size) {
            this.magnifierOnRight = true;
        } else if (currentX > width - size && this.touchY < size) {
            this.magnifierOnRight = false;
        }
        if (this.magnifierOnRight) {
            magnifierDrawable.setBounds(width - size, 0, width, size);
        } else {
            magnifierDrawable.setBounds(0, 0, size, size);
        }
        magnifierDrawable.getPaint().getShader().setLocalMatrix(magnifierMatrix);
        magnifierDrawable.draw(canvas);
        canvas.restore();
        // strokePaint is left white and 5px after this, so later users of it see these settings.
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5.0F);
        if (this.magnifierOnRight) {
            int borderSize = magnifierSize;
            canvas.drawRect(viewWidth - borderSize, 0.0F, width, borderSize, strokePaint);
        } else {
            int borderSize = magnifierSize;
            canvas.drawRect(0.0F, 0.0F, borderSize, borderSize, strokePaint);
        }
    }

    /**
     * With an offset, a filled dot marks the finger and the rings mark the shifted drawing point.
     * Without an offset, only the rings are drawn.
     */
    private void drawTouchPoint(Canvas canvas) {
        if (showTouchPoint) {
            if (touchOffsetY != 0) {
                cursorPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(touchX, touchY, touchPointRadius, cursorPaint);
            }
            cursorPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(touchX, touchY + touchOffsetY, cursorRadius - 5, cursorOutlinePaint);
            canvas.drawCircle(touchX, touchY + touchOffsetY, cursorRadius, cursorPaint);
            canvas.drawCircle(touchX, touchY + touchOffsetY, cursorRadius + 5, cursorOutlinePaint);
        }
    }

    /**
     * The grid covers only the scaled view area, not the whole canvas.
     */
    private void drawBackground(Canvas canvas) {
        backgroundDrawable.setBounds(0, 0, (int) scaledWidth, (int) scaledHeight);
        backgroundDrawable.draw(canvas);
    }

    /**
     * The frame shows only in shape mode for a selected, non-empty shape that is not being
     * deleted. Edges run top-left → top-right → bottom-right → bottom-left using the rotated
     * corners.
     */
    private void drawShapeFrame(Canvas canvas) {
        if (mode == 2 && shapeAction != 1 && !shapePath.isEmpty() && shapeSelected) {
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(highlightColor);
            float[] points = cornerPoints;
            canvas.drawLine(points[0], points[1], points[2], points[3], framePaint);
            canvas.drawLine(points[2], points[3], points[6], points[7], framePaint);
            canvas.drawLine(points[6], points[7], points[4], points[5], framePaint);
            canvas.drawLine(points[4], points[5], points[0], points[1], framePaint);
            if (deleteDrawable != null) {
                deleteDrawable.setBounds(deleteRect);
                this.deleteDrawable.draw(canvas);
            }
            if (rotateDrawable != null) {
                rotateDrawable.setBounds(rotateRect);
                this.rotateDrawable.draw(canvas);
            }
            if (confirmDrawable != null) {
                confirmDrawable.setBounds(confirmRect);
                this.confirmDrawable.draw(canvas);
            }
            // Level guides appear only during a live rotate within 5 degrees of upright, matching
            // the range rotateAndScaleShape snaps to 0.
            if (Math.abs(shapeRotate) < 5.0F && !touchEnded && rotating) {
                drawRotateGuides(canvas);
            }
            // While dragging, centre cross-lines show. Each line turns the highlight colour when
            // its axis is snapped.
            if (moved && !rotating) {
                if (snapX) {
                    guidePaint.setColor(highlightColor);
                } else {
                    guidePaint.setColor(Color.WHITE);
                }
                int width = viewWidth;
                canvas.drawLine(width / 2, 0.0F, width / 2, viewHeight, guidePaint);
                if (snapY) {
                    guidePaint.setColor(highlightColor);
                } else {
                    guidePaint.setColor(Color.WHITE);
                }
                int height = viewHeight;
                canvas.drawLine(0.0F, height / 2, viewWidth, height / 2, guidePaint);
            }
        }
    }

    // Scans the bitmap in 4px steps for the bounds of its non-transparent content.
    private RectF findContentBounds(Bitmap bitmap) {
        RectF bounds = new RectF();
        if (bitmap != null) {
            int left = bitmap.getWidth();
            int top = bitmap.getHeight();
            int right = 0;
            int bottom = 0;
            // Samples start at 4 so the neighbours 4px above and to the left always exist. A
            // bitmap smaller than 5px on either side gets no samples.
            for (int x = 4; x < bitmap.getWidth(); x += 4) {
                for (int y = 4; y < bitmap.getHeight(); y += 4) {
                    int pixel = bitmap.getPixel(x, y);
                    int pixelAbove = bitmap.getPixel(x, y - 4);
                    int pixelLeft = bitmap.getPixel(x - 4, y);
                    int alpha = Color.alpha(pixel);
                    int leftTransparent = 1;
                    int transparent;
                    if (alpha == 0) {
                        transparent = 1;
                    } else {
                        transparent = 0;
                    }
                    int aboveTransparent;
                    if (Color.alpha(pixelAbove) == 0) {
                        aboveTransparent = 1;
                    } else {
                        aboveTransparent = 0;
                    }
                    if (Color.alpha(pixelLeft) != 0) {
                        leftTransparent = 0;
                    }
                    // Each sample is compared with its upper and left neighbours:
                    // transparent-to-opaque downward is a top edge, opaque-to-transparent downward
                    // is a bottom edge, and likewise left/right across. The else-if chain records
                    // at most one edge per sample.
                    if (aboveTransparent != 0 && transparent == 0 && y < top) {
                        top = y;
                    } else if (aboveTransparent == 0 && transparent != 0 && y > bottom) {
                        bottom = y;
                    } else if (transparent == 0 && leftTransparent != 0 && x < left) {
                        left = x;
                    } else if (transparent != 0 && leftTransparent == 0 && x > right) {
                        right = x;
                    }
                }
            }
            // If no bottom or right edge was found, the empty rect is returned, and onPostExecute
            // then falls back to getDrawnBounds.
            if (right != 0 && bottom != 0) {
                bounds.set(left, top, right, bottom);
            }
        }
        return bounds;
    }

    /**
     * Codes: 3 for no history, 2 at the end (nothing to redo), 1 at the start (nothing to undo), 0
     * when both ways are open. For example, history 4 gives index 4 → 2, 0 → 1 and 2 → 0. An empty
     * history wins over the index checks.
     */
    private int getUndoRedoState() {
        int size = history.size();
        if (size == 0) {
            return 3;
        }
        if (historyIndex == size) {
            return 2;
        }
        if (historyIndex == 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Applies one rotate/scale step. Rotation comes from the change in angle around the frame
     * centre. Scale comes from the change in scaleProgress: 10x for the handle and 5x for a pinch,
     * times displayScaleX. For example, a progress change of 0.02 with the handle at display scale
     * 1 adds 0.2. The frame is then re-placed through handleTouch around the centre stored on
     * release.
     */
    private void rotateAndScaleShape(boolean fast) {
        float angle = GestureMath.computeDegrees(shapeFrame.centerX(), shapeFrame.centerY(), rotateStartX, rotateStartY, touchX, touchY) % 360.0F;
        float delta = angle - this.lastAngle;
        // Angle jumps of 9 degrees or more are ignored, so wrapping from 359 to 0 (delta -359)
        // does not spin the shape.
        if (delta != 0.0F && Math.abs(delta) < 9.0F) {
            // The accumulated rotation snaps to 0 when it is within 5 degrees and the raw gesture
            // angle is under 10.
            if (Math.abs(shapeRotate = (shapeRotate += delta) % 360.0F) < 5.0F && Math.abs(angle) < 10.0F) {
                shapeRotate = 0.0F;
            }
            // shapePath is rebuilt from the untransformed source each step, so rotations are
            // applied once and do not compound.
            shapePath.reset();
            shapePath.addPath(shapeSourcePath);
            shapeMatrix.reset();
            shapeMatrix.setRotate(shapeRotate, shapeBounds.centerX(), shapeBounds.centerY());
            shapePath.transform(shapeMatrix);
        }
        this.lastAngle = angle;
        // A zero lastScaleProgress means it is unset, so the first step of a gesture adds no
        // scale.
        if (lastScaleProgress == 0.0F) {
            lastScaleProgress = scaleProgress;
        }
        float step;
        if (fast) {
            step = (scaleProgress - lastScaleProgress) * displayScaleX * 10.0F;
        } else {
            step = (scaleProgress - lastScaleProgress) * displayScaleX * 5.0F;
        }
        float newScaleX = shapeScaleX += step;
        float newScaleY = shapeScaleY += step;
        // The shape never shrinks below scale 1 on either axis.
        if (newScaleX < 1.0F) {
            shapeScaleX = 1.0F;
        }
        if (newScaleY < 1.0F) {
            shapeScaleY = 1.0F;
        }
        lastScaleProgress = scaleProgress;
        // Reuses the move path of handleTouch so offsets and frame follow the new size. It relies
        // on touchPhase still being 1.
        handleTouch(shapeCenterX - shapeShiftX, shapeCenterY - shapeShiftY);
    }

    /**
     * Widens the drawn box to include the point. The fields start inverted, so the first call sets
     * all four sides.
     */
    private void updateBounds(float x, float y) {
        leftMin = Math.min(x, leftMin);
        topMin = Math.min(y, topMin);
        bottomMax = Math.max(y, bottomMax);
        rightMax = Math.max(x, rightMax);
    }

    public void setTouchOffsetY(int offsetY) {
        touchOffsetY = offsetY;
        refresh();
    }

    @Override
    public void drawTop(Canvas canvas) {
        super.drawTop(canvas);
    }

    /**
     * Leaving shape mode commits any pending shape first. applyShape does nothing when shapePath
     * is empty.
     */
    public void setMode(int mode) {
        int currentMode = this.mode;
        if (currentMode == 2 && mode != currentMode) {
            applyShape();
        }
        this.mode = mode;
    }

    /**
     * Size arrives in dp. The stroke becomes the pixel value for every stroke paint, and the
     * cursor radius becomes 60% of it.
     */
    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
        int width = EditorUtils.dpToPx(editor.getContext(), brushSize);
        strokeWidth = width;
        cursorRadius = (int) (width * 0.6F);
        erasePaint.setStrokeWidth(width);
        brushPaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Loads a new shape at the view centre with no rotation. Scale is baseShapeScale over display
     * scale, times bitmap scale and clip scale. For example, 7 / 1 × 2 × 1 = 14; with bounds 20
     * wide at left 0 on a 2000 px source, offsetX = 1000 − 140 = 860. Needs sourceBitmap and the
     * view size set.
     */
    public void setShapePath(Path path) {
        scaleProgress = 0.0F;
        shapeRotate = 0.0F;
        this.lastAngle = 0.0F;
        shapeSelected = true;
        shapeAction = 0;
        mode = 2;
        shapeSourcePath.reset();
        shapeMatrix.reset();
        // Clip scale is updated only with an active clip and a crop rect that has area. Otherwise
        // the previous values stay.
        if (cropRect.width() != 0.0F && cropRect.height() != 0.0F && hasClipRect) {
            clipScaleX = clipRect.width() / cropRect.width();
            clipScaleY = clipRect.height() / cropRect.height();
        }
        float scaleX = sourceBitmap.getWidth() * 1.0F / viewWidth;
        float scaleY = sourceBitmap.getHeight() * 1.0F / viewHeight;
        bitmapScaleX = scaleX;
        bitmapScaleY = scaleY;
        shapeSourcePath.addPath(path);
        shapeSourcePath.computeBounds(shapeBounds, true);
        shapePath.reset();
        shapePath.addPath(shapeSourcePath);
        float baseScale = baseShapeScale;
        shapeScaleX = baseScale / displayScaleX * scaleX * clipScaleX;
        shapeScaleY = baseScale / displayScaleY * scaleY * clipScaleY;
        shapeOffsetX = sourceBitmap.getWidth() / 2 - (shapeBounds.width() + shapeBounds.left) * shapeScaleX / 2.0F;
        shapeOffsetY = sourceBitmap.getHeight() / 2 - (shapeBounds.height() + shapeBounds.top) * shapeScaleY / 2.0F;
        float centerX = scaledWidth / 2.0F;
        touchX = centerX;
        float centerY = scaledHeight / 2.0F;
        touchY = centerY;
        rotateStartX = centerX;
        shapeCenterX = centerX;
        rotateStartY = centerY;
        shapeCenterY = centerY;
        // Both icons are fetched once, keyed on the delete icon being absent.
        if (deleteDrawable == null) {
            deleteDrawable = getDeleteIcon();
            rotateDrawable = getResizeIcon();
        }
        updateShapeFrame((int) touchX, (int) touchY);
        refresh();
    }

    public void setShapePathString(String pathString) {
        shapePathString = pathString;
    }

    @Override
    public void onStart2() {}

    public void setShowBackground(boolean show) {
        showBackground = show;
    }

    public void setShowTouchPoint(boolean show) {
        showTouchPoint = show;
    }

    /**
     * The drawn box is reset inverted to the scaled size, and the cursor moves to the centre.
     */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        float scaledWidth = width * touchScaleX;
        this.scaledWidth = scaledWidth;
        float scaledHeight = height * touchScaleY;
        this.scaledHeight = scaledHeight;
        leftMin = scaledWidth;
        topMin = scaledHeight;
        drawBounds.set(0.0F, 0.0F, scaledWidth, scaledHeight);
        rightMax = 0.0F;
        bottomMax = 0.0F;
        this.touchX = this.scaledWidth / 2.0F;
        touchY = this.scaledHeight / 2.0F;
    }

    /**
     * Commits a shape still being placed, but only while in shape mode.
     */
    public void applyPendingShape() {
        if (!shapeSourcePath.isEmpty() && mode == 2) {
            applyShape();
        }
    }

    /**
     * Takes the bitmap from the current cutout result, when there is one.
     */
    public void updateResultBitmap() {
        ImageFilterCutout.CutoutResult cutoutResult = this.cutoutResult;
        if (cutoutResult != null && cutoutResult.getBitmap() != null) {
            resultBitmap = this.cutoutResult.getBitmap();
            refresh();
        }
    }

    /**
     * Pads the drawn box by 70% of the stroke. For example, a 60px stroke pads by 42. If either
     * max is still 0, nothing has been drawn and drawBounds is returned as it is.
     */
    @Override
    public RectF getBounds() {
        float bottom = bottomMax;
        if (bottom != 0.0F) {
            float right = rightMax;
            if (right != 0.0F) {
                int padding = (int) (strokeWidth * 0.7F);
                RectF bounds = drawBounds;
                float left = leftMin;
                float pad = padding;
                bounds.set(left - pad, topMin - pad, right + pad, bottom + pad);
            }
        }
        return drawBounds;
    }

    @Override
    protected int getSizeHint() {
        return -1;
    }

    /**
     * Records the placed shape as an operation. Its path already carries rotation and stretch,
     * while offset and scale are stored separately and applied at draw time. History is trimmed as
     * in handleTouch. The shape paths are cleared afterwards, so a second call does nothing.
     */
    public void applyShape() {
        if (!shapePath.isEmpty()) {
            untouched = false;
            CutoutData2 data = new CutoutData2();
            data.setOperateMode(mode);
            data.setEraser(false);
            data.setSize(1);
            (currentPath = new CutoutPath(null)).setName("CutoutPathData");
            currentPath.addPath(shapePath);
            data.setShapePathString(shapePathString);
            data.setShapeTranScaleX(shapeStretchX);
            data.setShapeTranScaleY(shapeStretchY);
            data.setShapeOffsetX(shapeOffsetX);
            data.setShapeOffsetY(shapeOffsetY);
            data.setShapeScaleX(shapeScaleX);
            data.setShapeScaleY(shapeScaleY);
            data.setShapeRotate(shapeRotate);
            data.setLinePath(currentPath);
            data.setLeftMin(leftMin);
            data.setRightMax(rightMax);
            data.setTopMin(topMin);
            data.setBottomMax(bottomMax);
            operations.add(data);
            history.add(data);
            if (history.size() != operations.size()) {
                history.clear();
                history.addAll(operations);
            }
            historyIndex = history.size();
            undoState = 2;
            if (listener != null) {
                listener.onUndoRedoStateChanged(2);
                this.listener.onShapeSelected(-1);
            }
            shapeSourcePath.reset();
            shapePath.reset();
            refresh();
        }
    }

    @Override
    public void onResult(EditState state) {
        updateResultBitmap();
    }

    /**
     * Pads the drawn box by half the stroke, scales it about its centre by the clip scale, then
     * maps it into bitmap pixels. For example, a box 100..300 with a 60px stroke becomes 70..330,
     * and at bitmap scale 2 it becomes 140..660.
     */
    public RectF getDrawnBounds() {
        RectF bounds = new RectF();
        int padding = strokeWidth / 2;
        float left = leftMin;
        float pad = padding;
        bounds.set((int) (left - pad), (int) (topMin - pad), (int) (rightMax + pad), (int) bottomMax + padding);
        Matrix matrix = new Matrix();
        matrix.postScale(clipScaleX, clipScaleY, bounds.centerX(), bounds.centerY());
        matrix.mapRect(bounds, bounds);
        matrix.reset();
        matrix.postScale(sourceBitmap.getWidth() * 1.0F / viewWidth, sourceBitmap.getHeight() * 1.0F / viewHeight);
        RectF mapped = new RectF();
        matrix.mapRect(mapped, bounds);
        matrix.postTranslate(-mapped.left, -mapped.top);
        return mapped;
    }

    /**
     * Runs the content-bounds scan on a background task. The result reaches the listener through
     * onCrop.
     */
    public void computeCropBounds(Bitmap bitmap) {
        new CropBoundsTask().execute(new Bitmap[]{bitmap});
    }

    public ImageFilterCutout.CutoutResult getCutoutResult() {
        return cutoutResult;
    }

    /**
     * Replays operations with the clearing paint on a copy of the source, so marked areas turn
     * transparent. Brush strokes are stroked, while shapes and lassos are filled; erase operations
     * are skipped. On out-of-memory the source itself is returned.
     */
    public Bitmap createCutoutBitmap() {
        try {
            Bitmap bitmap = sourceBitmap;
            maskBitmap = bitmap.copy(bitmap.getConfig(), true);
            (maskCanvas = new Canvas(maskBitmap)).setDrawFilter(drawFilter);
            for (CutoutData2 data : operations) {
                int operateMode = data.getOperateMode();
                if (operateMode == 1) {
                    erasePaint.setStyle(Paint.Style.STROKE);
                    erasePaint.setStrokeWidth(data.getSize());
                    maskCanvas.drawPath(data.getLinePath(), erasePaint);
                    continue;
                }
                if (operateMode == 2) {
                    erasePaint.setStrokeWidth(data.getSize());
                    erasePaint.setStyle(Paint.Style.FILL);
                    maskCanvas.save();
                    maskCanvas.translate(data.getShapeOffsetX(), data.getShapeOffsetY());
                    maskCanvas.scale(data.getShapeScaleX(), data.getShapeScaleY());
                    maskCanvas.drawPath(data.getLinePath(), erasePaint);
                    maskCanvas.restore();
                    continue;
                }
                if (operateMode == 0) {
                    erasePaint.setStrokeWidth(data.getSize());
                    erasePaint.setStyle(Paint.Style.FILL);
                    maskCanvas.drawPath(data.getLinePath(), erasePaint);
                }
            }
            erasePaint.setStyle(Paint.Style.STROKE);
        } catch (OutOfMemoryError e) {
            maskBitmap = sourceBitmap;
            Log.e("CutoutElement", "\u5185\u5b58\u4e0d\u8db3");
        }
        return maskBitmap;
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (sourceBitmap != null) {
            canvas.setDrawFilter(drawFilter);
            // Result view: optional grid, then the cutout bitmap if it is still usable.
            if (showResult) {
                if (showBackground) {
                    drawBackground(canvas);
                }
                if (this.resultBitmap != null && !this.resultBitmap.isRecycled()) {
                    canvas.drawBitmap(this.resultBitmap, drawMatrix, resultPaint);
                }
            } else {
                // Edit view: the previous mask is recycled unless it is the source itself, and a
                // fresh copy is made each frame. This keeps erases exact, because the clearing
                // paint only works against untouched source pixels.
                try {
                    Bitmap bitmap = maskBitmap;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        if (bitmap != sourceBitmap) {
                            maskBitmap.recycle();
                        }
                        maskBitmap = null;
                    }
                    Bitmap source = sourceBitmap;
                    maskBitmap = source.copy(source.getConfig(), true);
                    (maskCanvas = new Canvas(maskBitmap)).setDrawFilter(drawFilter);
                    // Replay order matters: an erase clears only what came before it, so a later
                    // brush stroke paints over an earlier erase.
                    for (CutoutData2 data : operations) {
                        int operateMode = data.getOperateMode();
                        if (operateMode == 3) {
                            erasePaint.setStrokeWidth(data.getSize());
                            maskCanvas.drawPath(data.getLinePath(), erasePaint);
                            continue;
                        }
                        if (operateMode == 1) {
                            brushPaint.setColor(Color.RED);
                            brushPaint.setAlpha(255);
                            brushPaint.setStrokeWidth(data.getSize());
                            maskCanvas.drawPath(data.getLinePath(), brushPaint);
                            continue;
                        }
                        if (operateMode == 2) {
                            shapePaint.setColor(Color.RED);
                            shapePaint.setAlpha(255);
                            maskCanvas.save();
                            maskCanvas.translate(data.getShapeOffsetX(), data.getShapeOffsetY());
                            maskCanvas.scale(data.getShapeScaleX(), data.getShapeScaleY());
                            maskCanvas.drawPath(data.getLinePath(), shapePaint);
                            maskCanvas.restore();
                            continue;
                        }
                        // Lassos are filled red through dashPaint, whose style is then switched
                        // back to stroke for the live outline below.
                        if (operateMode == 0) {
                            dashPaint.setColor(Color.RED);
                            dashPaint.setStyle(Paint.Style.FILL);
                            maskCanvas.drawPath(data.getLinePath(), dashPaint);
                        }
                    }
                    // While a touch is active, the live path is drawn in the highlight colour.
                    // Erase strokes clear pixels straight away.
                    if (!touchEnded) {
                        erasePaint.setStrokeWidth(strokeWidth);
                        brushPaint.setStrokeWidth(strokeWidth);
                        int currentMode = mode;
                        if (currentMode == 3) {
                            maskCanvas.drawPath(erasePath, erasePaint);
                        } else if (currentMode == 1) {
                            brushPaint.setColor(highlightColor);
                            brushPaint.setAlpha(200);
                            maskCanvas.drawPath(brushPath, brushPaint);
                        } else if (currentMode == 0) {
                            dashPaint.setColor(highlightColor);
                            dashPaint.setStyle(Paint.Style.STROKE);
                            maskCanvas.drawPath(lassoPath, dashPaint);
                        }
                    }
                    canvas.save();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Layer alpha 100 of 255 shows the whole mask at about 39% opacity over
                        // whatever is below.
                        canvas.saveLayerAlpha(0.0F, 0.0F, scaledWidth, scaledHeight, 100);
                    }
                    if (mode == 2 && !shapePath.isEmpty()) {
                        shapePaint.setColor(highlightColor);
                        shapePaint.setAlpha(200);
                        // The live shape is drawn onto maskCanvas before maskBitmap goes to the
                        // screen, so it shows in this frame. The translate and
                        // scale are not restored, but the canvas is recreated each frame.
                        maskCanvas.translate(shapeOffsetX, shapeOffsetY);
                        maskCanvas.scale(shapeScaleX, shapeScaleY);
                        shapeDrawPath.reset();
                        shapeDrawPath.addPath(shapePath);
                        maskCanvas.drawPath(shapeDrawPath, shapePaint);
                    }
                    canvas.drawBitmap(maskBitmap, drawMatrix, null);
                    canvas.restore();
                    drawShapeFrame(canvas);
                    drawTouchPoint(canvas);
                    // Cursor rings and magnifier show only during a non-shape touch.
                    if (!touchEnded && mode != 2 && showCursor) {
                        canvas.drawCircle(touchX, touchY, cursorRadius - 5, cursorOutlinePaint);
                        canvas.drawCircle(touchX, touchY, cursorRadius, cursorPaint);
                        canvas.drawCircle(touchX, touchY, cursorRadius + 5, cursorOutlinePaint);
                        drawMagnifier(canvas);
                    }
                } catch (OutOfMemoryError e) {
                    Log.e("CutoutElement", "onDraw e=" + e.getMessage());
                    Bitmap bitmap = maskBitmap;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        maskBitmap.recycle();
                        maskBitmap = null;
                    }
                }
            }
        }
    }

    /**
     * Same replay as drawContent, without live previews. Any mode other than lasso, brush or shape
     * falls through to erase, and on out-of-memory the source itself is returned.
     */
    public Bitmap createMaskBitmap() {
        try {
            Bitmap bitmap = sourceBitmap;
            maskBitmap = bitmap.copy(bitmap.getConfig(), true);
            (maskCanvas = new Canvas(maskBitmap)).setDrawFilter(drawFilter);
            for (CutoutData2 data : operations) {
                int operateMode = data.getOperateMode();
                if (operateMode == 1) {
                    brushPaint.setStrokeWidth(data.getSize());
                    maskCanvas.drawPath(data.getLinePath(), brushPaint);
                    continue;
                }
                if (operateMode == 2) {
                    shapePaint.setColor(Color.RED);
                    maskCanvas.save();
                    maskCanvas.translate(data.getShapeOffsetX(), data.getShapeOffsetY());
                    maskCanvas.scale(data.getShapeScaleX(), data.getShapeScaleY());
                    maskCanvas.drawPath(data.getLinePath(), shapePaint);
                    maskCanvas.restore();
                    continue;
                }
                if (operateMode == 0) {
                    maskCanvas.drawPath(data.getLinePath(), dashPaint);
                    continue;
                }
                erasePaint.setStrokeWidth(data.getSize());
                maskCanvas.drawPath(data.getLinePath(), erasePaint);
            }
        } catch (OutOfMemoryError e) {
            maskBitmap = sourceBitmap;
            Log.e("CutoutElement", "\u5185\u5b58\u4e0d\u8db3");
        }
        return maskBitmap;
    }

    @Override
    public void setBounds(RectF bounds, RectF crop, RectF frame, boolean hasClipRect) {
        super.setBounds(bounds, crop, frame, hasClipRect);
        this.hasClipRect = hasClipRect;
        // The first call records the display rect. Later calls derive the display scale from it
        // and invert it for touch mapping. For example, original width 1000 and now 500 give
        // displayScale 0.5 and touchScale 2.
        if (CropController.UNIT_RECT.equals(originalRect)) {
            originalRect.set(getDisplayRect());
        } else {
            RectF display = getDisplayRect();
            displayScaleX = display.width() / originalRect.width();
            float scaleY = displayScaleY = display.height() / originalRect.height();
            touchScaleX = 1.0F / displayScaleX;
            touchScaleY = 1.0F / scaleY;
        }
        // Only the first call seeds the drawn box, inverted to originalRect's far edges, and
        // centres the cursor.
        if (!initialized) {
            initialized = true;
            RectF original = originalRect;
            topMin = original.bottom;
            leftMin = original.right;
            touchX = bounds.centerX();
            touchY = bounds.centerY();
        }
        cropRect.set(crop);
    }

    public int getBrushSize() {
        return brushSize;
    }

    public List<CutoutData2> getOperations() {
        return operations;
    }

    @Override
    public boolean resetTouchState(MotionEvent event) {
        return super.resetTouchState(event);
    }

    /**
     * True only after at least one operation and a real brush, lasso or shape commit.
     */
    public boolean hasOperations() {
        List<CutoutData2> list = operations;
        return list != null && list.size() > 0 && !untouched;
    }

    /**
     * Steps back one entry, clamped at 0, and rebuilds operations from the history prefix. For
     * example, history 3 at index 3 gives operations of 2 and state 0. The listener is not called;
     * the state is returned.
     */
    public int undo() {
        int index = --historyIndex;
        int i = 0;
        if (index <= 0) {
            historyIndex = 0;
        }
        operations.clear();
        for (; i < historyIndex; i++) {
            operations.add(history.get(i));
        }
        refresh();
        return getUndoRedoState();
    }

    /**
     * Steps forward one entry, clamped at the history size, and rebuilds the prefix the same way
     * as undo.
     */
    public int redo() {
        if (++historyIndex >= history.size()) {
            historyIndex = history.size();
        }
        operations.clear();
        for (int i = 0; i < historyIndex; i++) {
            operations.add(history.get(i));
        }
        refresh();
        return getUndoRedoState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside shape mode, two-finger input and result view are ignored and the cursor is
        // hidden. Shape mode accepts two fingers for pinch.
        if (!showResult && (event.getPointerCount() != 2 || mode == 2)) {
            if (touchEnabled) {
                showCursor = true;
                // Works on a copy of the event and recycles it on each handled path.
                MotionEvent copy = MotionEvent.obtain(event);
                int action = copy.getAction() & MotionEvent.ACTION_MASK;
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action == MotionEvent.ACTION_MOVE) {
                            touchPhase = 1;
                            this.touchX = copy.getX() * touchScaleX;
                            float y = touchY = copy.getY() * touchScaleY + touchOffsetY;
                            // Movement within the slop on both axes is not a move. moved drives
                            // the centre guides.
                            int dx = (int) (this.touchX - this.downX);
                            int dy = (int) (y - downY);
                            boolean isMoving;
                            if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                                isMoving = false;
                            } else {
                                isMoving = true;
                            }
                            moved = isMoving;
                            if (isMoving) {
                                // Pinch: each pixel of spread change, times 8 and divided by
                                // scaled width, is added to scaleProgress.
                                if (copy.getPointerCount() == 2 && shapeAction == 2) {
                                    float distance = spacing(copy);
                                    float delta = (distance - lastPinchDistance) * 8.0F;
                                    scaleProgress += delta / scaledWidth;
                                    rotateAndScaleShape(false);
                                    lastPinchDistance = distance;
                                } else {
                                    int currentAction = shapeAction;
                                    // Rotate handle: progress comes from the distance ratio to the
                                    // anchor, applied with the faster step.
                                    if (currentAction == 3) {
                                        scaleProgress = GestureMath.computeScale(shapeFrame.centerX(), shapeFrame.centerY(), rotateStartX, rotateStartY,
                                                this.touchX, touchY);
                                        rotateAndScaleShape(true);
                                    } else {
                                        float factor = 0.98F;
                                        // Actions 5 and 7 stretch horizontally, 6 and 8
                                        // vertically. Anything else is a plain move routed through
                                        // handleTouch.
                                        if (currentAction != 5 && currentAction != 7) {
                                            if (currentAction != 6 && currentAction != 8) {
                                                touchPhase = 1;
                                                handleTouch(this.touchX, touchY);
                                            } else {
                                                float stretch = touchY - lastStretchY;
                                                // Action 6 grows when moving up and 8 when moving
                                                // down. Each step scales by 1.02 or 0.98 about the
                                                // bounds centre and re-places the frame.
                                                if (currentAction == 6 ? stretch < 0.0F : !(stretch < 0.0F)) {
                                                    factor = 1.02F;
                                                }
                                                if (factor > 1.0F) {
                                                    shapeStretchY += 0.02F;
                                                } else {
                                                    shapeStretchY -= 0.02F;
                                                }
                                                shapeMatrix.reset();
                                                shapeMatrix.setScale(1.0F, factor, shapeBounds.centerX(), shapeBounds.centerY());
                                                shapePath.transform(shapeMatrix);
                                                shapePath.computeBounds(shapeBounds, true);
                                                handleTouch(shapeCenterX - shapeShiftX, shapeCenterY - shapeShiftY);
                                                lastStretchY = touchY;
                                            }
                                        } else {
                                            float stretch = this.touchX - lastStretchX;
                                            // Action 5 grows when moving left and 7 when moving
                                            // right, in the same way as the vertical case.
                                            if (currentAction == 5 ? stretch < 0.0F : !(stretch < 0.0F)) {
                                                factor = 1.02F;
                                            }
                                            if (factor > 1.0F) {
                                                shapeStretchX += 0.02F;
                                            } else {
                                                shapeStretchX -= 0.02F;
                                            }
                                            shapeMatrix.reset();
                                            shapeMatrix.setScale(factor, 1.0F, shapeBounds.centerX(), shapeBounds.centerY());
                                            shapePath.transform(shapeMatrix);
                                            shapePath.computeBounds(shapeBounds, true);
                                            handleTouch(shapeCenterX - shapeShiftX, shapeCenterY - shapeShiftY);
                                            lastStretchX = this.touchX;
                                        }
                                    }
                                }
                            }
                            copy.recycle();
                            refresh();
                            return true;
                        }
                        if (action != MotionEvent.ACTION_CANCEL) {
                            // A second finger going down switches to pinch and records the
                            // starting spread. Other pointer events only redraw.
                            if (action != MotionEvent.ACTION_POINTER_DOWN || copy.getPointerCount() != 2) {
                                copy.recycle();
                                refresh();
                                return true;
                            }
                            shapeAction = 2;
                            lastPinchDistance = spacing(copy);
                            copy.recycle();
                            refresh();
                            return true;
                        }
                    }
                    // Release or cancel: clears gesture state, commits through handleTouch, and
                    // saves the frame centre for the next rotate or stretch.
                    lastScaleProgress = 0.0F;
                    moved = false;
                    touchEnded = true;
                    snapX = false;
                    snapY = false;
                    touchPhase = 2;
                    float x = copy.getX();
                    float y = copy.getY() + touchOffsetY;
                    rotateStartX = x;
                    rotateStartY = y;
                    shapeCenterX = shapeFrame.centerX();
                    shapeCenterY = shapeFrame.centerY();
                    handleTouch(x, y);
                    int endAction = shapeAction;
                    // After a pinch or rotate, the shape stays selected even if the release point
                    // fell outside the frame.
                    if (endAction == 3 || endAction == 2) {
                        shapeSelected = true;
                    }
                    if (commitShapePath) {
                        shapeSourcePath.reset();
                        shapeSourcePath.addPath(shapePath);
                    }
                    shapeAction = 0;
                } else {
                    // Down: stores the start point in drawing-space units as the anchor for
                    // rotation and stretch, then starts the stroke.
                    touchEnded = false;
                    touchPhase = 0;
                    this.downX = copy.getX() * touchScaleX;
                    float y = copy.getY() * touchScaleY + touchOffsetY;
                    downY = y;
                    float x = this.downX;
                    this.touchX = x;
                    touchY = y;
                    rotateStartX = x;
                    lastStretchX = x;
                    rotateStartY = y;
                    lastStretchY = y;
                    handleTouch(x, y);
                }
                copy.recycle();
                refresh();
                return true;
            }
            return super.onTouchEvent(event);
        }
        showCursor = false;
        return true;
    }

    public void setListener(CutoutListener listener) {
        this.listener = listener;
    }

    public void setHasClipRect(boolean hasClipRect) {
        this.hasClipRect = hasClipRect;
    }

    /**
     * imageRect uses the view size at call time, so setViewSize has to come first.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        if (bitmap != null) {
            imageRect = new RectF(0.0F, 0.0F, viewWidth, viewHeight);
        }
    }

    /**
     * Drops all operations and history and re-inverts the drawn box to originalRect's far edges.
     * Mode and any shape still being placed are kept.
     */
    public void reset() {
        showResult = false;
        historyIndex = 0;
        brushPath.reset();
        erasePath.reset();
        lassoPath.reset();
        operations.clear();
        history.clear();
        RectF original = originalRect;
        topMin = original.bottom;
        leftMin = original.right;
        bottomMax = 0.0F;
        rightMax = 0.0F;
        refresh();
    }

    @Override
    protected void serializeExtra(JsonWriter writer) {}

    public void setClipRect(RectF rect) {
        clipRect.set(rect);
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        super.serialize(writer);
        writer.endObject();
    }

    public void setHostListener(EditorHostListener hostListener) {
        new WeakReference<>(hostListener);
    }

    public void setCutoutResult(ImageFilterCutout.CutoutResult cutoutResult) {
        this.cutoutResult = cutoutResult;
    }

    /**
     * Redraws only when switching back to edit view.
     */
    public void setShowResult(boolean show) {
        showResult = show;
        if (!show) {
            refresh();
        }
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setPreviewEnabled(boolean enabled) {}

    /** The listener told to fetch the element's image again. */
    public void setCallbackRef(RetryListener callbackRef) {
        this.callbackRef = callbackRef;
    }

    public void setDrawMatrix(Matrix matrix) {
        drawMatrix.set(matrix);
        refresh();
    }

    /**
     * Finds the padded bounds of a bitmap's visible content off the UI thread.
     */
    class CropBoundsTask extends AsyncTask<Bitmap, String, RectF> {
        @Override
        protected RectF doInBackground(Bitmap... bitmaps) {
            int padding = EditorUtils.dpToPx(CutoutElement.this.editor.getContext(), 10.0F);
            RectF bounds = CutoutElement.this.findContentBounds(bitmaps[0]);
            // Non-empty bounds grow by 10dp on each side.
            if (bounds != null && !bounds.isEmpty()) {
                float left = bounds.left;
                float pad = padding;
                bounds.set((int) (left - pad), (int) (bounds.top - pad), (int) (bounds.right + pad), (int) bounds.bottom + padding);
            }
            return bounds;
        }

        @Override
        protected void onPostExecute(RectF bounds) {
            super.onPostExecute(bounds);
            if (CutoutElement.this.listener != null) {
                // An empty scan result falls back to the padded box of drawn strokes.
                RectF result = bounds.isEmpty() ? CutoutElement.this.getDrawnBounds() : bounds;
                CutoutElement.this.listener.onCrop(result);
            }
        }
    }

    /**
     * Callbacks for history state (same codes as getUndoRedoState), crop bounds, and shape
     * selection, where -1 follows a commit or delete.
     */
    public interface CutoutListener {
        void onUndoRedoStateChanged(int state);

        void onCrop(RectF rect);

        void onShapeSelected(int index);
    }
}
