/*
 * Interactive Android view that builds a cutout mask over a source bitmap, recording touch
 * gestures as steps in one of four operate modes: 0 a closed outline, 1 a brush stroke, 2 a
 * movable, scalable and rotatable shape, and 3 a stroke drawn with the clearing paint.
 * onTouchEvent turns raw events into view points and passes them to onPathTouch, which maps them
 * into bitmap pixels and extends the live path. When the finger lifts, onPathTouch stores the path
 * as a CutoutData in both allSteps and visibleSteps, and undo and redo rebuild visibleSteps as a
 * prefix of allSteps of length historyIndex. onDraw replays visibleSteps onto a fresh copy of the
 * source on every frame, then overlays the live path, the shape handles, the touch cursor and the
 * magnifier. applyCutout runs PreviewTask, which renders two masks from the steps, computes a
 * preview bitmap off the UI thread, optionally crops or saves it, and reports through the
 * listener.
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
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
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
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.fenvaro.cutout.model.CutoutData;
import com.fenvaro.cutout.model.CutoutHandles;
import com.fenvaro.cutout.model.CutoutParameter;

import app.cutout.file.ImageFileUtils;
import app.cutout.file.SvgPathRecorder;
import app.ui.res.ColorResources;
import app.ui.res.DimenResources;
import app.ui.res.DrawableRes;

import java.util.ArrayList;
import java.util.List;

public class CutoutView extends DetailView {
    /**
     * File name handed to ImageFileUtils.saveBitmap by PreviewTask.
     */
    private String saveName;
    /**
     * Touch position at the previous edge-scaling move; modes 5 to 8 compare against it to pick
     * grow or shrink, and ACTION_DOWN seeds it.
     */
    private float lastMoveX;
    private float lastMoveY;
    /**
     * When true, dispatchTouchEvent hands events straight to onTouchEvent, which records them;
     * reset() sets it and a successful PreviewTask clears it.
     */
    private boolean drawMode = false;

    /**
     * Uses DST_IN with alpha 0, so every pixel it covers keeps 0 of its destination alpha and
     * becomes transparent.
     */
    private Paint clearPaint;
    private Paint previewPathPaint;
    /**
     * Alpha 80 of 255, used to lay the current mask faintly over the source inside the magnifier.
     */
    private Paint alphaPaint;
    private Paint brushPaint;
    private Paint dashPaint;

    private PaintFlagsDrawFilter drawFilter;

    /**
     * Rebuilt around a fresh copy of resultBitmap by onDraw, getDrawBitmap and getEraserBitmap, so
     * it always targets whichever bitmap was rendered last.
     */
    private Canvas drawCanvas;// 画钢笔的画布
    /**
     * resultBitmap is replaced by each render; previewBitmap is produced by PreviewTask or
     * supplied through setPreviewBitmap.
     */
    private Bitmap resultBitmap, previewBitmap;
    private Paint fillPaint;
    private Context context;
    private String savePath;
    private String savePathAlt;
    /**
     * Whether a shape move recomputes the shape offset and box; handleShapeTouch clears it to hold
     * the shape on a centre line.
     */
    private boolean recenter = true;
    /**
     * Cleared when a two-finger gesture arrives outside shape mode, which hides the cursor and
     * magnifier until the next single-finger event.
     */
    private boolean showOverlay = true;
    /**
     * Starts true, so nothing live is drawn before the first ACTION_DOWN.
     */
    private boolean up = true;// 是否抬手
    /**
     * Selects the PreviewTask output: 1 saves to savePath, 3 crops and saves to savePathAlt, 4
     * only crops; onPostExecute also reports for 0.
     */
    private int saveType = 3;

    /**
     * Full step history, including steps hidden by undo until a new step discards them.
     */
    private List<CutoutData> allSteps = new ArrayList<CutoutData>();
    /**
     * The rendered steps, always the first historyIndex entries of allSteps after undo or redo.
     */
    private List<CutoutData> visibleSteps = new ArrayList<CutoutData>();

    private Bitmap outputBitmap;
    /**
     * Number of allSteps entries currently visible, kept between 0 and allSteps.size().
     */
    private int historyIndex;
    private CutoutHandles handleLayout;
    private DetailView.OnCutoutListener listener;
    private boolean shapeActive = false;
    private SvgPathRecorder eraserPath;
    private float lastTouchX;
    private float lastTouchY;

    /**
     * Square drawable whose paint shader is rebuilt from a fresh snapshot on each frame the
     * magnifier shows.
     */
    private ShapeDrawable magnifierDrawable;
    private BitmapShader magnifierShader;
    /**
     * 0 closed outline, 1 brush stroke, 2 shape editing, 3 clearing stroke; each recorded step
     * stores this value through setColor.
     */
    private int operateMode = 0;

    /**
     * View-space bounding box of touched points; initLayout and reset invert it (left = width,
     * right = 0) so the first expandBounds call replaces it.
     */
    private float cropLeft = 0;
    private float cropRight = 0;
    private float cropBottom = 0;
    private float cropTop = 0;
    /**
     * Starts in dp; initPaints converts it to view pixels and initLayout or setPaintSize multiply
     * it by the bitmap-to-view ratio, so stroke widths are in bitmap pixels.
     */
    private int paintSize = 10;
    private int paintSizeDp = 10;
    /**
     * Half the paint size in view pixels, taken before the bitmap scaling, because the cursor and
     * magnifier ring are drawn in view space.
     */
    private int cursorRadius = 25;
    private Paint outlinePaint;
    private BitmapDrawable patternDrawable;
    private boolean preview = false;
    private Paint imagePaint;
    /**
     * Translation that places the touched area inside the magnifier square.
     */
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Which top corner holds the magnifier; it only changes when the touch enters the square at
     * the other top corner, so it is sticky.
     */
    private boolean flipped = false;
    /**
     * View-sized copy of the source, built once by drawMagnifier and reused as the base for every
     * snapshot.
     */
    private Bitmap scaledBitmap;
    private Matrix scaleMatrix = new Matrix();
    /**
     * Replaced by 50 dp in initPaints; magnifierSize is always twice it after that.
     */
    private int magnifierRadius = 150;

    /**
     * Offset from the shape box centre to the grab point, in bitmap units, so a body drag keeps
     * the same spot under the finger.
     */
    private float touchOffsetY;
    private int magnifierSize = magnifierRadius * 2;
    private float touchOffsetX;
    /**
     * Bitmap-space translation applied before the scaleX and scaleY scale when the shape path is
     * drawn or committed.
     */
    private float shapeOffsetX;
    private float shapeOffsetY;
    /**
     * Pixels added on every side of the shape box so the handles sit clear of the shape.
     */
    private int handlePadding = 20;

    private int touchSlop = 0;
    private Rect startHandleRect = new Rect();  // 左上角控制点
    private Rect endHandleRect = new Rect();  // 右下角控制点
    private Rect rotateHandleRect = new Rect();  // 右上角控制点
    private Drawable startHandleDrawable;  // 左上角控制点样式图
    private Drawable endHandleDrawable;  // 右下角控制点样式图
    private Drawable rotateHandleDrawable;  // 右上角控制点样式图
    private Paint linePaint;
    private Paint rectPaint;
    private Paint circlePaint;
    /**
     * rectPath holds the live mode 3 stroke, while shapeSourcePath holds the shape before the
     * current rotation.
     */
    private SvgPathRecorder rectPath;
    private SvgPathRecorder shapeSourcePath;
    /**
     * curvePath is the live mode 0 outline; fullPath copies every gesture and becomes the stored
     * step mask.
     */
    private SvgPathRecorder curvePath;
    private SvgPathRecorder fullPath;
    /**
     * Scale control value: updateRotation adds its change since lastAngle, times ratioX and a
     * factor, to both scales.
     */
    private float angle;
    private float lastAngle;
    /**
     * View-space box around the scaled shape, padded by handlePadding, before rotation.
     */
    private RectF shapeBounds = new RectF();
    /**
     * The four box corners rotated by rotation, as x,y pairs in the order top-left, top-right,
     * bottom-left, bottom-right.
     */
    private final float[] handlePoints = new float[8];
    /**
     * The unrotated corners of shapeBounds in the same order as handlePoints.
     */
    private float[] cornerPoints = new float[8];
    /**
     * The rotated corners pulled halfway toward the box centre, from which handleLayout places the
     * guide-line anchors.
     */
    private final float[] cornerPointsScaled = new float[8];
    /**
     * Bounds of transformedPath in its own coordinates, refreshed after each edge-handle stretch.
     */
    private RectF pathBounds = new RectF();
    /**
     * Shape scale factors; updateRotation never lets them fall below 1.
     */
    private float scaleX = 1;
    private float scaleY = 1;
    /**
     * Accumulated shape rotation in degrees, kept inside the range -360 to 360 by the modulo in
     * updateRotation.
     */
    private float rotation = 0;

    /**
     * Holds the raw angle from the previous updateRotation call, not the accumulated rotation, so
     * each move adds only the change.
     */
    private float lastRotation = 0; // 上一次的旋转角度
    /**
     * Source width over view width: a 2000 px wide bitmap shown in a 1000 px wide view gives 2.
     */
    private float ratioX = 1.0f;  // 宽度缩放比率
    private float ratioY = 1.0f;  // 高度缩放比率
    private Matrix transformMatrix = new Matrix();
    private int colorAccent = Color.BLUE;
    /**
     * Added to every raw touch y before use, and subtracted again when hit-testing shape handles.
     */
    private int offsetY = 0;
    private boolean showPoint = false;
    private int pointRadius = 30;
    private int colorFinal = Color.BLUE;
    /**
     * True while an edge handle or the end handle is held; it shows the guide lines and forces the
     * shape to follow the finger.
     */
    private boolean grabbed = false;
    private SvgPathRecorder transformedPath;
    /**
     * True once a move passes the touch slop on either axis; the centre crosshair only shows while
     * it is set and nothing is grabbed.
     */
    private boolean dragged = false;
    /**
     * Set when the shape box centre is within 3 px of the vertical view centre line; alignedY does
     * the same for the horizontal line.
     */
    private boolean alignedX = false;
    private SvgPathRecorder shapePath;
    private boolean alignedY = false;
    protected float touchX;
    protected float touchY;
    /**
     * Value passed to onHistoryChanged; each recorded or committed step sets it to 2.
     */
    private int resultState = 0;
    /**
     * Result of the native preview call; applyCutout only starts a task while it is 0, and
     * onPostExecute puts it back to 0 after a result of 1.
     */
    private int state = 0;
    private boolean shouldSave = false;
    /**
     * Stays true until a mode 0 or 1 gesture starts or a shape is committed; hasEdits needs it
     * false.
     */
    private boolean untouched = true;
    /**
     * Shape gesture: 0 body drag, 1 start handle (clears shape), 2 pinch, 3 end handle, 4 rotate
     * handle (commits shape), 5 to 8 the four edge handles, 9 outside the shape.
     */
    private int shapeMode = 0;
    /**
     * Finger spacing at the previous pinch step, seeded when the second finger lands.
     */
    private float pinchDistance = 1.0f;
    private float stepSize = 0.1f;
    protected float downX;
    protected float downY;
    /**
     * Set when an edge handle was hit, so on lift the stretched path becomes the new unrotated
     * source.
     */
    private boolean handleHit = false;
    private Path previewPath = new Path();
    private float pressX;
    private float pressY;
    private int dashStroke;
    private DashPathEffect dashPathEffect;
    /**
     * Shape box centre captured on lift; scaling and rotating re-place the shape at this point,
     * shifted by leftBitmapScaled and topBitmapScaled, so it does not jump.
     */
    private float rotateCenterX;
    private float rotateCenterY;
    /**
     * View-to-bitmap mapping, rebuilt by each onPathTouch call.
     */
    private Matrix transform = new Matrix();
    /**
     * The path bounds' left and top offset converted to view units by setShapeRect.
     */
    private float leftBitmapScaled;
    private float topBitmapScaled;

    public CutoutView(Context context) {
        this(context, null);
    }

    public CutoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every paint, path and handle must exist before the first draw or touch, since onDraw and
        // onTouchEvent use them without null checks.
        initPaints(context);
    }

    /**
     * Draws two lines crossing the shape between opposite anchors, which updateHandles derives
     * from the half-scaled rotated corners.
     */
    private void drawGuideLines(Canvas canvas) {
        linePaint.setColor(Color.WHITE);
        canvas.drawLine(handleLayout.getAnchorLeft().getX(), handleLayout.getAnchorLeft().getY(),
                handleLayout.getAnchorRight().getX(), handleLayout.getAnchorRight().getY(), linePaint);
        canvas.drawLine(handleLayout.getAnchorTop().getX(), handleLayout.getAnchorTop().getY(),
                handleLayout.getAnchorBottom().getX(), handleLayout.getAnchorBottom().getY(), linePaint);
    }

    /**
     * Builds a view-sized snapshot of the source with the mask at alpha 80 and the cursor ring,
     * then shows a magnifierSize square of it around the touch point in a top corner of the view.
     */
    private void drawMagnifier(Canvas canvas) {
        // Built only once: scaleMatrix keeps its scale from here, and that same matrix draws the
        // source and mask onto each snapshot.
        if (scaledBitmap == null && sourceBitmap != null) {
            float sx = 1.0f * viewWidth / sourceBitmap.getWidth();//缩放比例
            float sy = 1.0f * viewHeight / sourceBitmap.getHeight();//缩放比例
            scaleMatrix.postScale(sx, sy);
            scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), scaleMatrix, false);
        }
        // Drawing on a copy keeps the cached base free of earlier frames' cursor rings and mask
        // layers.
        Bitmap magBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
        int bitmapWidth = magBitmap.getWidth();
        int bitmapHeight = magBitmap.getHeight();
        Canvas magCanvas = new Canvas(magBitmap);
        magCanvas.drawBitmap(sourceBitmap, scaleMatrix, null);
        magCanvas.drawBitmap(resultBitmap, scaleMatrix, alphaPaint);
        magCanvas.drawCircle(touchX, touchY, cursorRadius, circlePaint);
        magnifierShader = new BitmapShader(Bitmap.createScaledBitmap(magBitmap, bitmapWidth * 1, bitmapHeight * 1, true), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        magnifierDrawable.getPaint().setShader(magnifierShader);
        // Centred case: the shader shifts so the touch lands in the middle of the square; with
        // radius 150 and touch (400, 500) the shift is (-250, -350), moving pixel (400, 500) to
        // (150, 150).
        if (touchX > magnifierRadius && touchX < bitmapWidth - magnifierRadius && touchY > magnifierRadius && touchY < bitmapHeight - magnifierRadius) {
            shaderMatrix.setTranslate(magnifierRadius - touchX, magnifierRadius - touchY);
        } else if (touchX < magnifierRadius && touchY < magnifierRadius) {
            shaderMatrix.setTranslate(0, 0);
        } else if (touchX < magnifierRadius && touchY > bitmapHeight - magnifierRadius) {
            shaderMatrix.setTranslate(0, magnifierSize - bitmapHeight);
        } else if (touchX > bitmapWidth - magnifierRadius && touchY < magnifierRadius) {
            shaderMatrix.setTranslate(magnifierSize - bitmapWidth, 0);
        } else if (touchX > bitmapWidth - magnifierRadius && touchY > bitmapHeight - magnifierRadius) {
            shaderMatrix.setTranslate(magnifierSize - bitmapWidth, magnifierSize - bitmapHeight);
        } else if (touchX < magnifierRadius) {
            shaderMatrix.setTranslate(0, magnifierRadius - touchY * 1.0f);
        } else if (touchY < magnifierRadius) {
            shaderMatrix.setTranslate(magnifierRadius - touchX * 1.0f, 0);
        } else if (touchY > bitmapHeight - magnifierRadius) {
            shaderMatrix.setTranslate(magnifierRadius - touchX * 1.0f, magnifierSize - bitmapHeight);
        } else if (touchX > bitmapWidth - magnifierRadius) {
            shaderMatrix.setTranslate(magnifierSize - bitmapWidth, magnifierRadius - touchY * 1.0f);
        }
        // A touch inside the square at the top-left sends the magnifier to the top-right and back
        // again when the touch reaches the top-right square; elsewhere it stays put.
        if (touchX < magnifierSize && touchY < magnifierSize) {
            flipped = true;
        } else if (touchX > bitmapWidth - magnifierSize && touchY < magnifierSize) {
            flipped = false;
        }

        if (flipped) {
            magnifierDrawable.setBounds(bitmapWidth - magnifierSize, 0, bitmapWidth, magnifierSize);
        } else {
            magnifierDrawable.setBounds(0, 0, magnifierSize, magnifierSize);
        }
        magnifierDrawable.getPaint().getShader().setLocalMatrix(shaderMatrix);
        magnifierDrawable.draw(canvas);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(5);
        if (flipped) {
            canvas.drawRect(viewWidth - magnifierSize, 0, bitmapWidth, magnifierSize, outlinePaint);
        } else {
            canvas.drawRect(0, 0, magnifierSize, magnifierSize, outlinePaint);
        }

    }

    /**
     * The filled dot marks the stored touch point and the ring sits offsetY lower again; the dot
     * is skipped at offset 0, where both would coincide.
     */
    private void drawTouchPoint(Canvas canvas) {
        if (showPoint) {
            if (offsetY != 0) {
                circlePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(touchX, touchY, pointRadius, circlePaint);
            }
            circlePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(touchX, touchY + offsetY, cursorRadius, circlePaint);
        }
    }

    private void drawPatternBackground(Canvas canvas) {
        if (patternDrawable != null) {
            // The tiled pattern is made a fifth wider than the view, so a 1000 px wide view gets a
            // 1200 px wide background.
            patternDrawable.setBounds(0, 0, viewWidth + (viewWidth / 5), viewHeight);
            patternDrawable.draw(canvas);
        }
    }

    /**
     * Draws the box, corner handles, edge handles and guides only in shape mode while a non-empty
     * shape is active and the start handle is not being pressed.
     */
    private void drawShapeOverlay(Canvas canvas) {
        if (operateMode != 2 || shapeMode == 1 ||
                transformedPath.isEmpty() || !shapeActive) {
            return;
        }

        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(colorFinal);
        // Joins the rotated corners top-left, top-right, bottom-right, bottom-left in turn, so the
        // box follows the rotation.
        canvas.drawLine(handlePoints[0], handlePoints[1], handlePoints[2], handlePoints[3], rectPaint);
        canvas.drawLine(handlePoints[2], handlePoints[3], handlePoints[6], handlePoints[7], rectPaint);
        canvas.drawLine(handlePoints[6], handlePoints[7], handlePoints[4], handlePoints[5], rectPaint);
        canvas.drawLine(handlePoints[4], handlePoints[5], handlePoints[0], handlePoints[1], rectPaint);

        if (startHandleDrawable != null) {
            startHandleDrawable.setBounds(startHandleRect);
            startHandleDrawable.draw(canvas);
        }
        if (endHandleDrawable != null) {
            endHandleDrawable.setBounds(endHandleRect);
            endHandleDrawable.draw(canvas);
        }
        if (rotateHandleDrawable != null) {
            rotateHandleDrawable.setBounds(rotateHandleRect);
            rotateHandleDrawable.draw(canvas);
        }
        // Edge handles and guide lines only appear while the shape is nearly unrotated, under 5
        // degrees.
        if (Math.abs(rotation) < 5) {
            rectPaint.setStyle(Paint.Style.FILL);
            rectPaint.setColor(Color.WHITE);
            canvas.drawCircle(handleLayout.getLeftHandle().centerX(), handleLayout.getLeftHandle().centerY(), handleLayout.getHandleRadius(), rectPaint);
            canvas.drawCircle(handleLayout.getCenterHandle().centerX(), handleLayout.getCenterHandle().centerY(), handleLayout.getHandleRadius(), rectPaint);
            canvas.drawCircle(handleLayout.getRightHandle().centerX(), handleLayout.getRightHandle().centerY(), handleLayout.getHandleRadius(), rectPaint);
            canvas.drawCircle(handleLayout.getBottomHandle().centerX(), handleLayout.getBottomHandle().centerY(), handleLayout.getHandleRadius(), rectPaint);

            if (!up && grabbed) {
                drawGuideLines(canvas);
            }
        }
        // During a body drag, two centre lines show and turn accent coloured when the shape centre
        // lines up with them.
        if (dragged && !grabbed) {
            if (alignedX) {
                linePaint.setColor(colorFinal);
            } else {
                linePaint.setColor(Color.WHITE);
            }
            canvas.drawLine(viewWidth / 2, 0, viewWidth / 2, viewHeight, linePaint);

            if (alignedY) {
                linePaint.setColor(colorFinal);
            } else {
                linePaint.setColor(Color.WHITE);
            }
            canvas.drawLine(0, viewHeight / 2, viewWidth, viewHeight / 2, linePaint);
        }
    }

    private void initPaints(Context context) {
        this.context = context;
        Resources resources = context.getResources();
        handleLayout = new CutoutHandles(resources);
        colorAccent = resources.getColor(ColorResources.accent);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        // Base size of the touch dot, read from resources in pixels.
        pointRadius = resources.getDimensionPixelSize(DimenResources.pointRadius);
        // The stroke width is converted from dp to pixels here; initLayout later multiplies it
        // into bitmap pixels.
        paintSize = ImageFileUtils.dpToPx(context, paintSizeDp);
        cursorRadius = (int) (paintSize * 0.5f);

        alphaPaint = new Paint();
        alphaPaint.setAlpha(80);


        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeJoin(Join.ROUND); // 设置圆角绘制
        outlinePaint.setStrokeCap(Cap.ROUND);
        outlinePaint.setStrokeWidth(paintSize);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.BLUE);

        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
        imagePaint.setStrokeJoin(Join.ROUND); // 设置圆角绘制
        imagePaint.setStrokeCap(Cap.ROUND);
        imagePaint.setAlpha(0xfe);

        previewPathPaint = new Paint();
        previewPathPaint.setAntiAlias(true);
        previewPathPaint.setStrokeJoin(Join.ROUND); // 设置圆角绘制
        previewPathPaint.setStrokeCap(Cap.ROUND);
        previewPathPaint.setStrokeWidth(20);
        previewPathPaint.setColor(Color.RED);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeJoin(Join.ROUND); // 设置圆角绘制
        linePaint.setStrokeCap(Cap.ROUND);
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAlpha(125);
        linePaint.setColor(Color.WHITE);

        dashStroke = resources.getDimensionPixelSize(DimenResources.dashStrokeWidth);
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeJoin(Join.ROUND); // 设置圆角绘制
        dashPaint.setStrokeCap(Cap.ROUND);
        dashPaint.setStrokeWidth(dashStroke);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.RED);
        // Dashes and gaps of 20 units, starting 10 units into the pattern; initLayout replaces
        // this with intervals scaled to the bitmap.
        dashPathEffect = new DashPathEffect(new float[]{20, 20}, 10);
        dashPaint.setPathEffect(dashPathEffect);

        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        brushPaint.setAntiAlias(true);
        brushPaint.setColor(Color.RED);
        brushPaint.setStrokeCap(Cap.ROUND);
        brushPaint.setStrokeJoin(Join.ROUND);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(paintSize);

        clearPaint = new Paint();
        // Together with alpha 0, DST_IN multiplies the destination alpha by 0 wherever the paint
        // draws, which clears those pixels.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        clearPaint.setAntiAlias(true);
        clearPaint.setDither(true);
        clearPaint.setAlpha(0);
        clearPaint.setStyle(Paint.Style.STROKE);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
        clearPaint.setStrokeWidth(paintSize);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(5f);
        circlePaint.setAlpha(200);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeJoin(Join.ROUND); // 设置圆角绘制
        fillPaint.setStrokeCap(Cap.ROUND);
        fillPaint.setStrokeWidth(1);
        fillPaint.setColor(Color.RED);
        fillPaint.setStyle(Paint.Style.FILL);

        colorFinal = context.getResources().getColor(ColorResources.accent);
        int handleLinePaint = ImageFileUtils.dpToPx(context, 2);
        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStrokeJoin(Join.ROUND); // 设置圆角绘制
        rectPaint.setStrokeCap(Cap.ROUND);
        rectPaint.setStrokeWidth(handleLinePaint);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(colorFinal);

        // Tiled background shown behind the preview bitmap so its transparent parts stand out.
        Bitmap image = BitmapFactory.decodeResource(context.getResources(),
                DrawableRes.patternBackground);
        patternDrawable = new BitmapDrawable(context.getResources(), image);
        patternDrawable.setTileModeXY(Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        patternDrawable.setDither(true);

        // The magnifier radius becomes 50 dp, so on a density of 3 it is 150 px and the square is
        // 300 px wide.
        magnifierSize = (magnifierRadius = ImageFileUtils.dpToPx(context, 50)) * 2;
        magnifierDrawable = new ShapeDrawable(new RectShape());
        magnifierDrawable.setBounds(0, 0, magnifierSize, magnifierSize);

        shaderMatrix.setScale(1f, 1f);
        eraserPath = new SvgPathRecorder(null);
        rectPath = new SvgPathRecorder(null);
        shapePath = new SvgPathRecorder(null);
        shapeSourcePath = new SvgPathRecorder(null);
        curvePath = new SvgPathRecorder(null);
        transformedPath = new SvgPathRecorder(null);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop(); // 当前环境的最小滑动阈值
        startHandleDrawable = resources.getDrawable(DrawableRes.startHandle);
        endHandleDrawable = resources.getDrawable(DrawableRes.endHandle);
        rotateHandleDrawable = resources
                .getDrawable(DrawableRes.rotateHandle);
        int handleSize = resources.getDimensionPixelSize(DimenResources.handleSize);
        // The handle rects start at the origin; updateHandles later moves their centres onto the
        // box corners.
        startHandleRect.set(0, 0, handleSize, handleSize); // 初始设定左上角感应控制点区域
        endHandleRect.set(0, 0, handleSize, handleSize);
        rotateHandleRect.set(0, 0, handleSize, handleSize);
        // stepSize is turned from dp into a per-pixel value here, and initLayout scales it by ratioX
        // again.
        stepSize = stepSize / ImageFileUtils.dpToPx(context, 1);
    }

    /**
     * Rotates the shape by the change in angle around its centre since the last call, grows or
     * shrinks both scales from the change in angle, then re-places the shape at rotateCenterX and
     * rotateCenterY.
     */
    private void updateRotation(MotionEvent ev, boolean start) {
        float radio = ImageFileUtils.angleBetween(shapeBounds.centerX(), shapeBounds.centerY(), pressX, pressY, touchX, touchY) % 360;
        float rotateRadian = radio - lastRotation;
        // A change of 9 degrees or more, or none at all, is dropped, leaving rotation unchanged.
        if (rotateRadian != 0 && Math.abs(rotateRadian) < 9) {
            rotation = rotation + rotateRadian;
            rotation = rotation % 360;
            // Snaps to exactly 0 when the total is under 5 degrees and the raw angle is under 10
            // degrees.
            if (Math.abs(rotation) < 5 && Math.abs(radio) < 10) {
                rotation = 0;
            }
            // Rotation is applied to a fresh copy of the unrotated source, so repeated moves do
            // not pile up rounding errors.
            transformedPath.reset();
            transformedPath.addPath(shapeSourcePath);
            transformMatrix.reset();
            transformMatrix.setRotate(rotation, pathBounds.centerX(), pathBounds.centerY());
            transformedPath.transform(transformMatrix);
        }
        lastRotation = radio;
        // lastAngle is 0 only at the start of a gesture, because the lift resets it, so the first
        // call adds no scale change.
        if (lastAngle == 0) {
            lastAngle = angle;
        }
        // The factor is 10 for the end handle and 5 for a pinch: an angle change of 0.02 with
        // ratioX 2 adds 0.4 to each scale when dragging.
        float ratio = 0;
        if (!start) {
            ratio = ((angle - lastAngle) * ratioX * 10);
        } else {
            ratio = ((angle - lastAngle) * ratioX * 5);
        }
        scaleX += ratio;// 更新放大倍率
        scaleY += ratio;// 更新放大倍率
        if (scaleX < 1) {
            scaleX = 1;
        }
        if (scaleY < 1) {
            scaleY = 1;
        }
        lastAngle = angle;
        // Runs the usual move path so the shape box and offset follow the new scale.
        onPathTouch(ev, rotateCenterX - leftBitmapScaled, rotateCenterY - topBitmapScaled);
    }

    /**
     * Grows the crop box to include the point; the values are in view coordinates.
     */
    private void expandBounds(float x, float y) {
        cropLeft = Math.min(x, cropLeft);
        cropTop = Math.min(y, cropTop);
        cropBottom = Math.max(y, cropBottom);
        cropRight = Math.max(x, cropRight);
    }

    /**
     * Returns 3 with no history, 2 when every step is visible, 1 when none are, else 0; an empty
     * history is checked first, so 0 steps give 3 rather than 2.
     */
    private int getSate() {
        int size = allSteps.size();
        if (size == 0) {
            return 3;
        } else if (historyIndex == size) {
            return 2;
        } else if (historyIndex == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Widens the crop box to include the rectangle; a null rectangle changes nothing.
     */
    private void setBoundsLimit(RectF rect) {
        if (null != rect) {
            cropLeft = Math.min(cropLeft, rect.left);
            cropRight = Math.max(cropRight, rect.right);

            cropTop = Math.min(cropTop, rect.top);
            cropBottom = Math.max(cropBottom, rect.bottom);
        }
    }

    /**
     * Maps a view point into bitmap pixels and feeds it to the path of the current mode. A
     * 2000x1000 bitmap in a 1000x500 view with displayRect at the origin maps (300, 200) to (600,
     * 400).
     */
    private void onPathTouch(MotionEvent event, float x, float y) {
        // Without a bitmap or a measured size the ratios would be undefined, so the event is
        // ignored.
        if (sourceBitmap == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        transform.reset();
        float[] pos = {x, y};
        ratioX = 1.0f * sourceBitmap.getWidth() / viewWidth;
        ratioY = 1.0f * sourceBitmap.getHeight() / viewHeight;
        transform.postScale(ratioX, ratioY);
        RectF rectF = new RectF();
        transform.mapRect(rectF, displayRect);
        // Subtracting the scaled displayRect origin makes the mapped point relative to the
        // bitmap's own top-left corner.
        transform.postTranslate(-rectF.left, -rectF.top);
        transform.mapPoints(pos);
        float itemX = (pos[0]);
        float itemY = (pos[1]);
        // 模式 2、3 不扩展裁剪范围
        if (operateMode != 2 && operateMode != 3) {
            expandBounds(x, y);
        }
        // The action is compared unmasked, so a second finger's pointer events match no case here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture gets its own recorder, so a stored step never shares a path with
                // the next gesture.
                fullPath = new SvgPathRecorder(null);
                if (operateMode == 3) {
                    rectPath.moveTo(itemX, itemY);
                } else if (operateMode == 1) {
                    untouched = false;
                    eraserPath.moveTo(itemX, itemY);
                } else if (operateMode == 2) {
                    // lastTouchX and lastTouchY start at the down point so the first move's
                    // distance is measured from there.
                    lastTouchX = downX;
                    lastTouchY = downY;
                    handleShapeTouch(itemX, itemY, true, (int) x, (int) y);
                } else if (operateMode == 0) {
                    untouched = false;
                    curvePath.moveTo(itemX, itemY);
                }
                fullPath.moveTo(itemX, itemY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (operateMode == 3) {
                    rectPath.lineTo(itemX, itemY);
                } else if (operateMode == 1) {
                    eraserPath.lineTo(itemX, itemY);
                } else if (operateMode == 2) {
                    handleShapeTouch(itemX, itemY, false, (int) x, (int) y);
                } else if (operateMode == 0) {
                    curvePath.lineTo(itemX, itemY);
                }
                fullPath.lineTo(itemX, itemY);
                break;
            // Shape mode stores nothing on lift; a shape only becomes a step through commitShape.
            case MotionEvent.ACTION_UP:
                if (operateMode != 2) {
                    CutoutData cutoutData = new CutoutData();
                    if (operateMode == 0) {
                        // The outline is closed and stored with size 1 because renderers fill it
                        // rather than stroke it.
                        curvePath.close();
                        fullPath.close();
                        cutoutData.setSize(1);
                    } else {
                        cutoutData.setSize(paintSize);
                    }
                    cutoutData.setColor(operateMode);
                    cutoutData.setShapeMask(fullPath);
                    cutoutData.setLeft(cropLeft);
                    cutoutData.setRadius(cropRight);
                    cutoutData.setTop(cropTop);
                    cutoutData.setBottom(cropBottom);
                    visibleSteps.add(cutoutData);
                    allSteps.add(cutoutData);
                    eraserPath.reset();
                    rectPath.reset();
                    curvePath.reset();
                    // After an undo the new step leaves allSteps longer than visibleSteps, so the
                    // redo tail is dropped: 5 steps, undo twice, then a new step leaves 4 steps
                    // with historyIndex 4.
                    if (allSteps.size() != visibleSteps.size()) {
                        allSteps.clear();
                        allSteps.addAll(visibleSteps);
                    }
                    historyIndex = allSteps.size();
                    resultState = 2;
                    if (listener != null) {
                        listener.onHistoryChanged(resultState);
                    }
                }
                break;
        }

    }

    /**
     * Resets the touch point to the view centre and inverts the crop box; on the first layout it
     * also converts the stroke and dash sizes into bitmap pixels.
     */
    private void initLayout(boolean needScale) {
        transform.reset();
        float sx = 1.0f * sourceBitmap.getWidth() / viewWidth;
        float sy = 1.0f * sourceBitmap.getHeight() / viewHeight;
        transform.postScale(sx, sy);
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        RectF dstRectF = new RectF();
        matrix.mapRect(dstRectF, displayRect);
        matrix.postTranslate(-dstRectF.left, -dstRectF.top);
        // Runs once per bitmap layout: with a ratio of 2 a 30 px stroke becomes 60 px and the
        // dashes become 40 on, 40 off.
        if (needScale) {
            paintSize = (int) (paintSize * sx);
            dashStroke = (int) (dashStroke * sx);
            dashPathEffect = new DashPathEffect(new float[]{(int) (20 * sx), (int) (20 * sx)}, 0);
            dashPaint.setPathEffect(dashPathEffect);
            dashPaint.setStrokeWidth(dashStroke);
            stepSize = stepSize * ratioX;
        }
        touchX = viewWidth / 2;
        touchY = viewHeight / 2;
        cropLeft = viewWidth;
        cropTop = viewHeight;
        cropRight = 0;
        cropBottom = 0;
        invalidate();
    }

    /**
     * Rotates the box corners, derives the half-scaled anchor points, and moves the three corner
     * handle rects so each is centred on its rotated corner.
     */
    private void updateHandles() {
        transformMatrix.reset();
        transformMatrix.setRotate(rotation, shapeBounds.centerX(), shapeBounds.centerY());
        transformMatrix.mapPoints(handlePoints, cornerPoints);
        transformMatrix.setScale(0.5f, 0.5f, shapeBounds.centerX(), shapeBounds.centerY());
        transformMatrix.mapPoints(cornerPointsScaled, handlePoints);
        // The offset is the corner minus the current rect centre, so the rect moves rather than
        // being resized.
        int dubbedX = (int) handlePoints[0] - startHandleRect.centerX();
        int dubbedY = (int) handlePoints[1] - startHandleRect.centerY();
        startHandleRect.offset(dubbedX, dubbedY);

        dubbedX = (int) handlePoints[6] - endHandleRect.centerX();
        dubbedY = (int) handlePoints[7] - endHandleRect.centerY();
        endHandleRect.offset(dubbedX, dubbedY);

        dubbedX = (int) handlePoints[2] - rotateHandleRect.centerX();
        dubbedY = (int) handlePoints[3] - rotateHandleRect.centerY();
        rotateHandleRect.offset(dubbedX, dubbedY);

        // The edge handles and guide anchors are placed by handleLayout from these points.
        handleLayout.updateHandleRects(handlePoints);
        handleLayout.updateAnchors(cornerPointsScaled);
    }

    /**
     * Hit-tests the shape handles on touch down and, on moves, repositions the shape box and
     * offset. The int touchX and touchY parameters shadow the fields; the lines that use this.
     * read the fields.
     */
    private void handleShapeTouch(float x, float y, boolean action_down, int touchX, int touchY) {
        if (action_down) {
            // Edge handles are tested first and win wherever their areas overlap the corner
            // handles or the body.
            handleHit = false;
            // 未旋转时才可拖动四边的缩放点
            boolean rotateMode = Math.abs(rotation) < 3;
            boolean ret = handleLayout.getLeftHandle().contains(touchX, touchY - offsetY) && rotateMode;
            if (ret) {
                shapeMode = 5;
                grabbed = true;
                handleHit = true;
            } else if ((ret = handleLayout.getCenterHandle().contains(touchX, touchY - offsetY) && rotateMode)) {
                shapeMode = 6;
                grabbed = true;
                handleHit = true;
            } else if ((ret = handleLayout.getRightHandle().contains(touchX, touchY - offsetY) && rotateMode)) {
                shapeMode = 7;
                grabbed = true;
                handleHit = true;
            } else if ((ret = handleLayout.getBottomHandle().contains(touchX, touchY - offsetY) && rotateMode)) {
                shapeMode = 8;
                grabbed = true;
                handleHit = true;
            } else if (startHandleRect.contains(touchX, touchY - offsetY)) {
                shapeMode = 1;
                grabbed = false;

            } else if (endHandleRect.contains(touchX, touchY - offsetY)) {
                shapeMode = 3;
                grabbed = true;
            } else if (rotateHandleRect.contains(touchX, touchY - offsetY)) {
                shapeMode = 4;
                grabbed = false;
            } else if (shapeBounds.contains(touchX, touchY - offsetY)) {
                shapeMode = 0;
                grabbed = false;
                // Records the grab point in bitmap units: a touch 20 view pixels right of the
                // centre with ratioX 2 gives 40.
                touchOffsetX = (this.touchX - shapeBounds.centerX()) * ratioX;
                touchOffsetY = (this.touchY - shapeBounds.centerY()) * ratioY;
            } else {
                grabbed = false;
                shapeMode = 9;
            }
        }
        // Touching outside the shape hides its overlay.
        if (shapeMode == 9) {
            shapeActive = false;
        } else {
            shapeActive = true;
        }
        // The start handle clears the shape on every call while it stays selected.
        if (shapeMode == 1) {
            shapeSourcePath.reset();
            transformedPath.reset();
            if (listener != null) {
                listener.onShapeDeselected(-1);
            }
        } else if (shapeMode == 4) {
            commitShape();
        }
        // Moves only count after the down event and while the finger is still on the screen.
        if (!action_down && !up) {
            if (shapeMode != 9) {
                // Handles re-centre the box on the finger, so the grab offset is only kept for
                // body drags.
                if (shapeMode != 0) {
                    touchOffsetX = 0;
                    touchOffsetY = 0;
                }
                if (shapeMode == 3 || shapeMode == 2) {
                    recenter = true;
                } else {
                    // The shape holds on a centre line while it is within 3 px of it and the
                    // finger moved under 3 px since the last call; a bigger move, no alignment, or
                    // a grabbed handle releases it.
                    float dx = shapeBounds.centerX() - viewWidth / 2;
                    float dy = shapeBounds.centerY() - viewHeight / 2;
                    alignedX = Math.abs(dx) < 3;
                    alignedY = Math.abs(dy) < 3;
                    float mx = Math.abs(touchX - lastTouchX);
                    float my = Math.abs(touchY - lastTouchY);
                    if (alignedX && mx < 3) {
                        recenter = false;
                    }
                    if (alignedY && my < 3) {
                        recenter = false;
                    }
                    if (!alignedX && !alignedY || mx > 3 || my > 3 || grabbed) {
                        recenter = true;
                    }
                }
                if (recenter) {
                    // Puts the scaled path under the finger: with x 1000, a path 100 wide at left
                    // 0 and scale 9, the offset is 550, so the shape spans 550 to 1450.
                    shapeOffsetX = x - (pathBounds.width() + pathBounds.left) * scaleX / 2.0f - touchOffsetX;
                    shapeOffsetY = y - (pathBounds.height() + pathBounds.top) * scaleY / 2.0f - touchOffsetY;
                    // Divides the grab offset back into view units to place the box centre.
                    setShapeRect((int) ((touchX - touchOffsetX / ratioX)), (int) (touchY - touchOffsetY / ratioY));
                }
                lastTouchX = touchX;
                lastTouchY = touchY;
            }
        }

    }

    /**
     * Sets the padded shape box around the given view centre from the path size, scale and bitmap
     * ratio, then stores its corners.
     */
    private void setShapeRect(int centerX, int centerY) {
        // Half the displayed size in view units: path 100x50 at the origin, scales 18 and ratio 2
        // give hw 4.5, w 450 and h 225, so the box spans centreX ±470 with padding.
        float hw = scaleX / ratioX / 2;
        float hh = scaleY / ratioY / 2;
        float w = pathBounds.width() * hw;
        float h = pathBounds.height() * hh;
        leftBitmapScaled = pathBounds.left * hw;
        topBitmapScaled = pathBounds.top * hh;
        shapeBounds.set((int) (centerX - w + leftBitmapScaled - handlePadding),
                (int) (centerY - h + topBitmapScaled - handlePadding),
                (int) (centerX + w + leftBitmapScaled + handlePadding),
                (int) (centerY + h + topBitmapScaled + handlePadding));
        // Corner order top-left, top-right, bottom-left, bottom-right must match the indices
        // updateHandles and drawShapeOverlay read.
        cornerPoints[0] = shapeBounds.left;
        cornerPoints[1] = shapeBounds.top;
        cornerPoints[2] = shapeBounds.right;
        cornerPoints[3] = shapeBounds.top;
        cornerPoints[4] = shapeBounds.left;
        cornerPoints[5] = shapeBounds.bottom;
        cornerPoints[6] = shapeBounds.right;
        cornerPoints[7] = shapeBounds.bottom;
        updateHandles();
    }

    /**
     * Starts a PreviewTask only while state is 0; saving is governed by setSave and setSaveType.
     */
    public void applyCutout(boolean save) {
        if (state == 0) {
            new PreviewTask().execute();
        }
    }

    // 裁剪图片
    public Bitmap cropBitmap(Bitmap originalBitmap) {
        // Crops to the box getContentBounds finds, widened by 10 dp each way, or, when that box is
        // empty, to the crop box scaled into bitmap pixels.
        Bitmap croppedBitmap;
        int w = ImageFileUtils.dpToPx(context, 10);
        // With no bitmap, or a box with no area after clamping, the uncropped source is returned
        // instead.
        if (originalBitmap == null) {
            return sourceBitmap;
        }
        int mWidth = originalBitmap.getWidth();
        int mHeight = originalBitmap.getHeight();
        RectF rect = getContentBounds(originalBitmap, 4);
        if (rect.width() != 0 && rect.height() != 0) {
            rect.set((int) (rect.left - w), (int) (rect.top - w),
                    (int) (rect.right + w), (int) rect.bottom + w);
        } else {
            rect = new RectF();
            RectF cropRectF = getCropRectFScale();
            float sx = 1.0f * mWidth / viewWidth;
            float sy = 1.0f * mHeight / viewHeight;
            Matrix matrix = new Matrix();
            matrix.setScale(sx, sy);
            matrix.mapRect(rect, cropRectF);
        }
        // Clamps the box to the bitmap, so a left edge of -30 becomes 0 and a right edge past the
        // width becomes the width.
        if (rect.left < 0) {
            rect.left = 0;
        }
        if (rect.top < 0) {
            rect.top = 0;
        }
        if (rect.right > mWidth) {
            rect.right = mWidth;
        }
        if (rect.bottom > mHeight) {
            rect.bottom = mHeight;
        }
        if (rect.width() > 0 && rect.height() > 0) {
            Bitmap cbitmap = Bitmap.createBitmap(originalBitmap, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
            // The crop is redrawn onto a new ARGB_8888 bitmap so the result always has an alpha
            // channel.
            croppedBitmap = Bitmap.createBitmap(cbitmap.getWidth(), cbitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);// 背景透明
            Canvas croppedCanvas = new Canvas(croppedBitmap);
            croppedCanvas.drawColor(Color.TRANSPARENT);
            croppedCanvas.drawBitmap(cbitmap, 0, 0, null);

        } else {
            return sourceBitmap;
        }
        return croppedBitmap;

    }

    /**
     * Steps recorded in mode 3 alone leave untouched set, so they do not count as edits here.
     */
    public boolean hasEdits() {
        return visibleSteps != null && visibleSteps.size() > 0 && !untouched;
    }

    public boolean isPreview() {
        return preview;
    }

    public boolean isUp() {
        return up;
    }

    /**
     * Hides the last visible step, stopping at 0, and returns the history state from getSate: 3
     * steps at index 3 become 2 visible and return 0.
     */
    public int undo() {
        if (--historyIndex <= 0) {
            historyIndex = 0;
        }
        visibleSteps.clear();
        for (int i = 0; i < historyIndex; i++) {
            CutoutData cutoutInfo = allSteps.get(i);
            visibleSteps.add(cutoutInfo);
        }
        invalidate();
        return getSate();
    }

    /**
     * Shows one more step, stopping at the history size, and returns the state from getSate.
     */
    public int redo() {

        if (++historyIndex >= allSteps.size()) {
            historyIndex = allSteps.size();
        }
        visibleSteps.clear();
        for (int i = 0; i < historyIndex; i++) {
            CutoutData cutoutInfo = allSteps.get(i);
            visibleSteps.add(cutoutInfo);
        }
        invalidate();

        return getSate();
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Clears the history and live stroke paths, inverts the crop box and turns drawing on; preview
     * mode ends.
     */
    public void reset() {
        preview = false;
        historyIndex = 0;
        drawMode = true;
        eraserPath.reset();
        rectPath.reset();
        visibleSteps.clear();
        allSteps.clear();
        curvePath.reset();
        cropLeft = viewWidth;
        cropTop = viewHeight;
        cropRight = 0;
        cropBottom = 0;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (drawMode) {
            return this.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    public float getBitmapRadio() {
        return bitmapRadio;
    }

    // 获取被裁剪的框
    public RectF getCropRectFScale() {
        RectF mCacheRectF = new RectF();
        int w = ImageFileUtils.dpToPx(context, 10);
        mCacheRectF.set((int) (cropLeft - w), (int) (cropTop - w),
                (int) (cropRight + w), (int) cropBottom + w);
        return mCacheRectF;
    }

    /**
     * Renders the visible steps onto a copy of the source with the clearing paint, so covered
     * pixels become transparent; only modes 0, 1 and 2 are drawn and mode 3 steps are skipped.
     */
    public Bitmap getDrawBitmap() {
        try {
            resultBitmap = sourceBitmap.copy(
                    sourceBitmap.getConfig(), true);
            drawCanvas = new Canvas(resultBitmap);
            drawCanvas.setDrawFilter(drawFilter);
            for (CutoutData step : visibleSteps) {
                // 抠图
                if (step.getColor() == 1) {
                    // 绘制
                    clearPaint.setStyle(Paint.Style.STROKE);
                    clearPaint.setStrokeWidth(step.getSize());
                    drawCanvas.drawPath(step.getShapeMask(), clearPaint);
                } else if (step.getColor() == 2) {
                    clearPaint.setStrokeWidth(step.getSize());
                    clearPaint.setStyle(Paint.Style.FILL);
                    drawCanvas.save();
                    // Translate before scale matches onDraw, so the stored offset is in bitmap
                    // pixels and the scale applies to the path's own coordinates.
                    drawCanvas.translate(step.getOffsetX(), step.getOffsetY());
                    drawCanvas.scale(step.getScaleX(), step.getScaleY());
                    drawCanvas.drawPath(step.getShapeMask(), clearPaint);
                    drawCanvas.restore();
                } else if (step.getColor() == 0) {
                    clearPaint.setStrokeWidth(step.getSize());
                    clearPaint.setStyle(Paint.Style.FILL);
                    drawCanvas.drawPath(step.getShapeMask(), clearPaint);
                }
            }
            //恢复
            clearPaint.setStyle(Paint.Style.STROKE);
        } catch (OutOfMemoryError e) {
            // On failure the error is only logged and resultBitmap is returned as it stands,
            // possibly the previous render.
            Log.e("CutoutView", " e =" + e.getMessage());
        }

        return resultBitmap;
    }

    /**
     * Renders the visible steps onto a copy of the source: modes 1 and 2 in red, mode 0 with
     * dashPaint and any other mode with the clearing paint.
     */
    public Bitmap getEraserBitmap() {
        try {

            resultBitmap = sourceBitmap.copy(
                    sourceBitmap.getConfig(), true);
            drawCanvas = new Canvas(resultBitmap);
            drawCanvas.setDrawFilter(drawFilter);
            for (CutoutData step : visibleSteps) {
                // 抠图
                if (step.getColor() == 1) {
                    // 绘制
                    brushPaint.setColor(Color.RED);
                    brushPaint.setStrokeWidth(step.getSize());
                    drawCanvas.drawPath(step.getShapeMask(), brushPaint);
                } else if (step.getColor() == 2) {
                    fillPaint.setColor(Color.RED);
                    drawCanvas.save();
                    drawCanvas.translate(step.getOffsetX(), step.getOffsetY());
                    drawCanvas.scale(step.getScaleX(), step.getScaleY());
                    drawCanvas.drawPath(step.getShapeMask(), fillPaint);
                    drawCanvas.restore();
                } else if (step.getColor() == 0) {
                    // dashPaint is used in whatever style and colour onDraw last left on it.
                    drawCanvas.drawPath(step.getShapeMask(), dashPaint);
                } else {
                    clearPaint.setStrokeWidth(step.getSize());
                    drawCanvas.drawPath(step.getShapeMask(), clearPaint);
                }
            }
        } catch (OutOfMemoryError e) {
            Log.e("CutoutView", " e=" + e.getMessage());
        }
        return resultBitmap;
    }

    public int getOffset() {
        return offsetY;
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

    public Path getShapePath() {
        return shapePath;
    }

    /**
     * The preview branch shows the processed bitmap over the pattern; otherwise each frame
     * rebuilds the mask from the steps, adds the live path and shape, composites it and draws the
     * overlays.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 设置画布抗锯齿
        super.onDraw(canvas);
        if (sourceBitmap == null) {
            return;
        }
        canvas.setDrawFilter(drawFilter);
        if (preview) {
            drawPatternBackground(canvas);
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                canvas.drawBitmap(previewBitmap, null, displayRect,
                        imagePaint);
                canvas.drawPath(previewPath, previewPathPaint);
            }
        } else {
            try {
                // A fresh copy every frame means undo and redo take effect on the next draw
                // without extra bookkeeping.
                resultBitmap = sourceBitmap.copy(
                        sourceBitmap.getConfig(), true);
                drawCanvas = new Canvas(resultBitmap);
                drawCanvas.setDrawFilter(drawFilter);
                for (CutoutData step : visibleSteps) {
                    // 抠图
                    if (step.getColor() == 3) {
                        // 绘制
                        clearPaint.setStrokeWidth(step.getSize());
                        drawCanvas.drawPath(step.getShapeMask(), clearPaint);
                    } else if (step.getColor() == 1) {
                        // 绘制
                        brushPaint.setColor(Color.RED);
                        brushPaint.setAlpha(255);
                        brushPaint.setStrokeWidth(step.getSize());
                        drawCanvas.drawPath(step.getShapeMask(), brushPaint);
                    } else if (step.getColor() == 2) {
                        fillPaint.setColor(Color.RED);
                        fillPaint.setAlpha(255);
                        drawCanvas.save();
                        drawCanvas.translate(step.getOffsetX(), step.getOffsetY());
                        drawCanvas.scale(step.getScaleX(), step.getScaleY());
                        drawCanvas.drawPath(step.getShapeMask(), fillPaint);
                        drawCanvas.restore();
                    } else if (step.getColor() == 0) {
                        dashPaint.setColor(Color.RED);
                        dashPaint.setStyle(Paint.Style.FILL);
                        drawCanvas.drawPath(step.getShapeMask(), dashPaint);
                    }
                }
                // The live path is drawn only while the finger is down, since a lift either stores
                // it as a step or discards it.
                if (!up) {
                    clearPaint.setStrokeWidth(paintSize);
                    brushPaint.setStrokeWidth(paintSize);
                    if (operateMode == 3) {
                        drawCanvas.drawPath(rectPath, clearPaint);
                    } else if (operateMode == 1) {
                        brushPaint.setColor(colorAccent);
                        brushPaint.setAlpha(200);
                        drawCanvas.drawPath(eraserPath, brushPaint);
                    } else if (operateMode == 0) {
                        dashPaint.setColor(colorAccent);
                        dashPaint.setStyle(Paint.Style.STROKE);
                        drawCanvas.drawPath(curvePath, dashPaint);
                    }
                }
                if (operateMode == 2 && !transformedPath.isEmpty()) {
                    fillPaint.setColor(colorAccent);
                    fillPaint.setAlpha(200);

                    // drawCanvas is not restored here because it is replaced on the next frame.
                    drawCanvas.translate(shapeOffsetX, shapeOffsetY);
                    drawCanvas.scale(scaleX, scaleY);

                    shapePath.reset();
                    shapePath.addPath(transformedPath);
                    drawCanvas.drawPath(shapePath, fillPaint);
                }
                // The mask is drawn into the view through a layer at alpha 100 of 255, and only on
                // Lollipop and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int saved = canvas.saveLayerAlpha(0, 0, viewWidth, viewHeight, 100);
                    canvas.drawBitmap(resultBitmap, null, displayRect, null);
                    canvas.restoreToCount(saved);
                }
                drawShapeOverlay(canvas);
                drawTouchPoint(canvas);
                // Cursor ring and magnifier only show during stroke gestures, not shape editing.
                if (!up && operateMode != 2 && showOverlay) {
                    canvas.drawCircle(touchX, touchY, cursorRadius, circlePaint);
                    drawMagnifier(canvas);
                }
            } catch (OutOfMemoryError e) {
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        if (sourceBitmap != null) {
            // displayRect is null only before the first layout, so the stroke sizes are scaled
            // into bitmap pixels once per bitmap.
            boolean firstLayout = displayRect == null;
            displayRect = new RectF(0, 0, this.viewWidth, this.viewHeight);
            initLayout(firstLayout);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Preview mode and two-finger gestures outside shape mode are consumed without drawing.
        if (preview || (event.getPointerCount() == 2 && operateMode != 2)) {
            showOverlay = false;
            return true;
        }
        if (drawMode) {
            showOverlay = true;
            MotionEvent ev = MotionEvent.obtain(event);
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    up = false;
                    dragged = false;
                    fullPath = new SvgPathRecorder(null);
                    downX = ev.getX();
                    // offsetY is added to every touch y, so the working point sits that far from
                    // the finger.
                    downY = ev.getY() + offsetY;
                    touchX = this.downX;
                    touchY = this.downY;
                    pressX = this.downX;
                    lastMoveX = this.downX;
                    pressY = this.downY;
                    lastMoveY = this.downY;
                    onPathTouch(ev, downX, downY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchX = ev.getX();
                    touchY = ev.getY() + offsetY;
                    // Distances are truncated to ints before the comparison with the touch slop.
                    dragged = Math.abs((int) (touchX - downX)) > touchSlop
                            || Math.abs((int) (touchY - downY)) > touchSlop;
                    if (dragged) {
                        if (ev.getPointerCount() == 2 && shapeMode == 2) {
                            float pinchScale = getFingerSpacing(ev);
                            // A pinch adds spacing change × 8 / viewWidth / 2 to angle: spreading
                            // 50 px in a 1000 px view adds 0.2, which updateRotation turns into
                            // +0.2 × ratioX × 5 scale.
                            float deltePinchScale = (pinchScale - pinchDistance) * 8.0f;
                            angle = angle + (deltePinchScale / viewWidth / 2);
                            updateRotation(ev, true);
                            pinchDistance = pinchScale;
                        } else {
                            if (shapeMode == 3) {
                                angle = ImageFileUtils.distanceRatio(shapeBounds.centerX(), shapeBounds.centerY(), pressX, pressY, touchX, touchY);
                                updateRotation(ev, false);
                            } else if (shapeMode == 5 || shapeMode == 7) {
                                float dx = touchX - lastMoveX;
                                float scaleX = 1f;
                                if (shapeMode == 5 ? dx < 0 : dx >= 0) {
                                    scaleX = 1.02f;
                                } else {
                                    scaleX = 0.98f;
                                }
                                transformMatrix.reset();
                                transformMatrix.setScale(scaleX, 1f, pathBounds.centerX(), pathBounds.centerY());
                                transformedPath.transform(transformMatrix);
                                // pathBounds must be refreshed so setShapeRect sizes the box to
                                // the stretched path.
                                transformedPath.computeBounds(pathBounds, true);
                                onPathTouch(ev, rotateCenterX - leftBitmapScaled, rotateCenterY - topBitmapScaled);
                                lastMoveX = touchX;
                            } else if (shapeMode == 6 || shapeMode == 8) {
                                float dy = touchY - lastMoveY;
                                float scaleY = 1f;
                                if (shapeMode == 6 ? dy < 0 : dy >= 0) {
                                    scaleY = 1.02f;
                                } else {
                                    scaleY = 0.98f;
                                }
                                transformMatrix.reset();
                                transformMatrix.setScale(1f, scaleY, pathBounds.centerX(), pathBounds.centerY());
                                transformedPath.transform(transformMatrix);
                                transformedPath.computeBounds(pathBounds, true);
                                onPathTouch(ev, rotateCenterX - leftBitmapScaled, rotateCenterY - topBitmapScaled);
                                lastMoveY = touchY;
                            } else {
                                onPathTouch(ev, touchX, touchY);
                            }
                        }
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger switches to pinching unless an edge handle is already being
                    // dragged; seeding pinchDistance keeps the first pinch step small.
                    boolean scaleReady = shapeMode == 6 ||
                            shapeMode == 8 ||
                            shapeMode == 5 ||
                            shapeMode == 7;
                    if (ev.getPointerCount() == 2 && !scaleReady) {
                        shapeMode = 2;
                        pinchDistance = getFingerSpacing(ev);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                // A cancel also reaches onPathTouch but matches none of its cases, so no step is
                // stored.
                case MotionEvent.ACTION_CANCEL:
                    dragged = false;
                    up = true;
                    alignedX = false;
                    alignedY = false;

                    // Clearing lastAngle makes the next updateRotation call start a new scale
                    // gesture.
                    lastAngle = 0;
                    float x = ev.getX();
                    float y = ev.getY() + offsetY;
                    pressX = x;
                    pressY = y;
                    // The current box centre becomes the point the next scale or rotation
                    // re-places the shape at.
                    rotateCenterX = shapeBounds.centerX();
                    rotateCenterY = shapeBounds.centerY();
                    onPathTouch(ev, x, y);
                    if (shapeMode == 3 || shapeMode == 2) {
                        shapeActive = true;
                    }
                    // After an edge stretch the stretched path becomes the unrotated source, so
                    // later rotations start from the stretched shape.
                    if (handleHit) {
                        shapeSourcePath.reset();
                        shapeSourcePath.addPath(transformedPath);
                    }
                    shapeMode = 0;
                    invalidate();
                    break;
                default:
                    invalidate();
                    break;
            }
        } else {
            return super.onTouchEvent(event);
        }
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        // The bitmap scaling factors are derived from this bitmap, so it should be set before
        // shapes or strokes are added.
        this.sourceBitmap = bitmap;
        // A view already laid out gets no new size change, so displayRect is built here.
        if (bitmap != null && displayRect == null && viewWidth > 0 && viewHeight > 0) {
            displayRect = new RectF(0, 0, this.viewWidth, this.viewHeight);
            initLayout(true);
        }
        requestLayout();
    }

    public void setBitmapRadio(float radio) {
        this.bitmapRadio = radio;
    }

    /**
     * Restores saved history by appending to the step lists, not replacing them, and shows every
     * restored visible step.
     */
    public void setCutoutParameter(CutoutParameter cutoutParameter) {
        if (cutoutParameter != null) {
            if (cutoutParameter.getRedoCutouts() != null && cutoutParameter.getRedoCutouts().size() > 0) {
                allSteps.addAll(cutoutParameter.getRedoCutouts());
            }
            if (cutoutParameter.getCutouts() != null && cutoutParameter.getCutouts().size() > 0) {
                visibleSteps.addAll(cutoutParameter.getCutouts());
            }
            historyIndex = visibleSteps.size();
            // Crop bounds come straight from the parameter: bottom from getHeight, top from
            // getOriginY, right from getWidth, left from getOriginX.
            cropBottom = cutoutParameter.getHeight();
            cropTop = cutoutParameter.getOriginY();
            cropRight = cutoutParameter.getWidth();
            cropLeft = cutoutParameter.getOriginX();
            offsetY = cutoutParameter.getOffset();
            operateMode = cutoutParameter.getMaskType();
            resultState = cutoutParameter.getResultState();
            invalidate();
        }
    }

    public void setCutoutPreview(boolean preview) {
        this.preview = preview;
        invalidate();
    }

    public void setCutoutViewListener(DetailView.OnCutoutListener listener) {
        this.listener = listener;
    }

    public void setDrawMode(boolean mode) {
        this.drawMode = mode;
    }

    public void setOffset(int offset) {
        this.offsetY = offset;
        invalidate();
    }

    public void setOperateMode(int mode) {
        // Leaving shape mode commits a pending shape so it is kept as a step.
        if (operateMode == 2 && mode != 2) {
            commitShape();
        }
        operateMode = mode;
    }

    /**
     * Converts dp to view pixels for the cursor and to bitmap pixels for strokes: 10 dp at density
     * 3 is 30 px, a 15 px cursor radius and, on a 2000 px bitmap in a 1000 px view, a 60 px
     * stroke.
     */
    public void setPaintSize(int paintSize) {
        paintSizeDp = paintSize;
        this.paintSize = ImageFileUtils.dpToPx(context, paintSize);
        cursorRadius = (int) (this.paintSize * 0.5f);
        if (sourceBitmap != null && viewWidth != 0) {
            float sx = 1.0f * sourceBitmap.getWidth() / viewWidth;
            this.paintSize = (int) (this.paintSize * sx);
        }
        clearPaint.setStrokeWidth(this.paintSize);
        brushPaint.setStrokeWidth(this.paintSize);
        outlinePaint.setStrokeWidth(this.paintSize);
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        this.previewBitmap = bitmap;
        invalidate();
    }

    public void setSave(boolean save) {
        this.shouldSave = save;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public void setShapeMode(int shape_mode) {
        this.shapeMode = shape_mode;
    }

    /**
     * Starts editing a new shape centred in the view at 9 times the bitmap ratio; it needs a
     * source bitmap and a measured view, as it divides by the view size.
     */
    public void setShapePath(Path path) {
        shapeActive = true;
        angle = 0;
        rotation = 0;
        lastRotation = 0;
        shapeMode = 0;
        shapeSourcePath.reset();
        shapeSourcePath.addPath(path);
        shapeSourcePath.computeBounds(pathBounds, true);
        transformedPath.reset();
        transformedPath.addPath(shapeSourcePath);
        ratioX = 1.0f * sourceBitmap.getWidth() / viewWidth;
        ratioY = 1.0f * sourceBitmap.getHeight() / viewHeight;
        scaleX = ratioX * 9;
        scaleY = ratioY * 9;

        // Centres the scaled path on the bitmap: a 2000 px wide bitmap and a path 100 wide at left
        // 0 with scale 18 give 1000 - 900 = 100.
        shapeOffsetX = sourceBitmap.getWidth() / 2 - (pathBounds.width() + pathBounds.left) * scaleX / 2.0f;
        shapeOffsetY = sourceBitmap.getHeight() / 2 - (pathBounds.height() + pathBounds.top) * scaleY / 2.0f;
        int setX = viewWidth / 2;
        int setY = viewHeight / 2;
        // Press and rotate centres start at the view centre so a first scale or rotation keeps the
        // shape there.
        pressX = setX;
        pressY = setY;
        rotateCenterX = setX;
        rotateCenterY = setY;
        setShapeRect(setX, setY);
        invalidate();
    }

    public void setShowPoint(boolean show) {
        showPoint = show;
    }

    public void setUp(boolean up) {
        this.up = up;
    }

    /**
     * Runs the cutout: masks on the UI thread, the native preview and any crop or save in the
     * background, then results to the listener on the UI thread.
     */
    class PreviewTask extends AsyncTask<String, String, Integer> {
        private Bitmap drawMask, eraserMask;

        @Override
        protected void onPreExecute() {
            // The masks are drawn here, on the UI thread, which also draws and adds steps with the
            // same canvas, paints and step list.
            if (sourceBitmap != null) {
                drawMask = getDrawBitmap();
                eraserMask = getEraserBitmap();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The native call's return becomes state and the task result; only 1 counts as success
            // in onPostExecute.
            if (sourceBitmap != null) {
                previewBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                state = nativeApplyFilterPreview(previewBitmap, drawMask, eraserMask, sourceBitmap.getWidth(), sourceBitmap.getHeight(), 0);
                if (shouldSave) {
                    // With no edits the source itself is saved or returned; with edits the preview
                    // is cropped or saved.
                    if (!hasEdits()) {
                        previewBitmap = sourceBitmap;
                        if (saveType == 4) {
                            outputBitmap = sourceBitmap;
                        } else if (saveType == 1) {
                            savePath = ImageFileUtils.saveBitmap(context, sourceBitmap, saveName);
                        } else if (saveType == 3) {
                            outputBitmap = sourceBitmap;
                            savePathAlt = ImageFileUtils.saveBitmap(context, sourceBitmap, saveName);
                        }
                    } else {
                        if (saveType == 4) {
                            outputBitmap = cropBitmap(previewBitmap);
                        } else if (saveType == 1) {
                            savePath = ImageFileUtils.saveBitmap(context, previewBitmap, saveName);
                        } else if (saveType == 3) {
                            outputBitmap = cropBitmap(previewBitmap);
                            savePathAlt = ImageFileUtils.saveBitmap(context, outputBitmap, saveName);
                        }
                    }
                }
            }
            return state;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Success switches the view to preview and turns drawing off, so later touches go to
            // the parent's handling.
            if (result == 1) {
                state = 0;
                preview = true;
                drawMode = false;
                setPreviewBitmap(previewBitmap);
                if (shouldSave) {
                    if (listener != null) {
                        if (saveType == 0) {
                            listener.onSaveResult(previewBitmap, savePath);
                        } else if (saveType == 4) {
                            listener.onBothResults(previewBitmap, outputBitmap);
                        } else if (saveType == 1) {
                            listener.onSaveResult(previewBitmap, savePath);
                        } else if (saveType == 3) {
                            listener.onBackgroundResult(outputBitmap, savePathAlt);
                        }
                    }
                }
            }
            // onProcessEnd is reported whether or not the native call succeeded.
            if (listener != null) {
                listener.onProcessEnd(shouldSave);
            }
        }
    }

    /**
     * Stores the current shape as a mode 2 step carrying its offset, scale and rotation, widens
     * the crop box to the shape box, and clears the shape.
     */
    public void commitShape() {
        if (!transformedPath.isEmpty()) {
            untouched = false;
            // shapeBounds is in view space like the other crop values.
            setBoundsLimit(shapeBounds);
            CutoutData step = new CutoutData();
            step.setColor(2);
            step.setSize(1);
            fullPath = new SvgPathRecorder(null);

            fullPath.addPath(transformedPath);
            step.setOffsetX(shapeOffsetX);
            step.setOffsetY(shapeOffsetY);
            step.setScaleX(scaleX);
            step.setScaleY(scaleY);
            // The rotation is already in transformedPath; the renderers apply only the stored
            // offset and scale.
            step.setAngle(rotation);
            step.setShapeMask(fullPath);
            step.setLeft(cropLeft);
            step.setRadius(cropRight);
            step.setTop(cropTop);
            step.setBottom(cropBottom);
            step.setAngle(rotation);
            visibleSteps.add(step);
            allSteps.add(step);
            eraserPath.reset();
            rectPath.reset();
            shapeSourcePath.reset();
            transformedPath.reset();
            // The same rule as a stroke: adding a step after an undo drops the redo tail.
            if (allSteps.size() != visibleSteps.size()) {
                allSteps.clear();
                allSteps.addAll(visibleSteps);
            }
            historyIndex = allSteps.size();
            resultState = 2;
            if (listener != null) {
                listener.onHistoryChanged(resultState);
                listener.onShapeDeselected(-1);
            }
        }
    }
}
