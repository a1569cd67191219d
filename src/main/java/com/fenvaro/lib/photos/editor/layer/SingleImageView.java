/*
 * Shows one photo in an editor layer, drawing its current bitmap through imageMatrix into
 * cropRect, and turns touches into edits for several tools. In ring or band focus mode
 * (operationMode 0 or 1) it moves, sizes and tilts the focus area and sends each change as a
 * preview FilterTask. In brush mode (2) it records strokes with undo and redo and punches them out
 * of a copy of the photo so the blurred bitmap shows through. The white-balance picker and the
 * operate frame, which moves, zooms, rotates and mirrors the photo with corner handles, also run
 * from handleTouch. Filter results come back through onResult, which swaps the bitmap and updates
 * imageRect and cropRectBackup; crop changes arrive through onRectChange, resetRect,
 * applyTransform and applyBounds. serialize writes the layer state as JSON and parseLayer reads it
 * back, restoring the crop as fractions of the photo.
 */
package com.fenvaro.lib.photos.editor.layer;

import com.fenvaro.lib.photos.editor.CropperBase;
import com.almeros.android.multitouch.RotateGestureDetector;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.DrawableRes;
import com.fenvaro.lib.photos.editor.EditorDimens;
import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.layout.ArrayCallback;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import com.fenvaro.lib.photos.editor.layout.RectCallback;
import com.fenvaro.lib.photos.editor.layout.WhiteBalanceCallback;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;
import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ImageFilterBlurry;
import com.fenvaro.photos.imagefilters.ImageFilterWBalance;
import com.fenvaro.photos.imagefilters.ImageFilterFocus;
import com.fenvaro.photos.imagefilters.d0.CutoutData2;
import com.fenvaro.photos.imagefilters.cutout.CutoutPath;
import com.fenvaro.photos.imagefilters.d0.FlipMode;
import com.fenvaro.photos.imagefilters.CropFilter;
import com.fenvaro.photos.imageprocs.FinalEditor;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ResultCallback;
import com.fenvaro.photos.imageprocs.TaskGroup;
import com.fenvaro.photos.imageprocs.crop.CropController;
import com.fenvaro.photos.imageprocs.util.GestureMath;
import com.fenvaro.photos.imageprocs.history.EditStack;
import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imageprocs.pipeline.Request;

import androidx.core.util.Pair;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SingleImageView extends BaseLayer<FilterTask, TaskGroup<FilterTask>> implements ResultCallback<EditState>, ImageListProvider,
        RectCallback, WhiteBalanceCallback {
    /**
     * Message id handled by MainThreadHandler, which marks the view idle and re-renders; ACTION_UP
     * in ring or band mode sends it again each time, after removing any pending one.
     */
    private static final int MSG_RESET_STATE = 0;
    /**
     * Delay in milliseconds before MSG_RESET_STATE is delivered.
     */
    private static final int MSG_RESET_DELAY = 1500;

    private Uri imageUri;
    /**
     * A copy of the first result bitmap, made only while this is null; when the copy runs out of
     * memory it shares sourceBitmap instead.
     */
    private Bitmap originalBitmap;
    /**
     * Crop parameter whose strength (in degrees), flip and first/second values drive
     * transformMatrix and getFilterOffsetX/Y; it is reset once a confirmed crop task is sent.
     */
    private CropFilter.Parameter filterResult;

    /**
     * Cover factor from transformScale, used by getScaleOffset, getScaledX and getScaledY.
     */
    private float baseScale;
    /**
     * The bitmap being shown; draw paints nothing and handleTouch consumes nothing while it is
     * null.
     */
    private Bitmap sourceBitmap;
    /**
     * Rebuilt each brush-mode frame as a fresh copy of sourceBitmap, with the strokes erased to
     * transparency.
     */
    private Bitmap compositeBitmap;
    /**
     * Private copy of the blur result, so recycling it cannot touch the filter's own bitmap.
     */
    private Bitmap filterBitmap;
    private Canvas pathCanvas;
    /**
     * Last entry of the editor's image stack, looked up once by showPreviewHistory and reused
     * after that.
     */
    private EditState previousSource;
    /**
     * Latest result; onResult releases it before replacing it, and getFilters returns it.
     */
    private EditState currentSource;

    private PaintFlagsDrawFilter drawFilter;
    /**
     * Shared point for every tool: the focus centre, the white-balance pick and the brush tip, in
     * view coordinates.
     */
    private float touchX;
    private float touchY;
    private int hintState;
    private Paint strokePaint;
    private Paint eraserPaint;
    private boolean needsRedraw;

    /**
     * Vignette slider value; setVignetteLevel fades the low drawable out up to 100 and fades the
     * high drawable in above 100.
     */
    private int vignetteProgress;
    private int vignetteAlpha;
    /**
     * Pixels by which the vignette drawable extends past each side of cropRect.
     */
    private int vignetteMargin;
    private boolean vignetteShow;
    private Drawable vignetteDrawable;
    private List<CutoutData2> presetList;

    /**
     * View-space rect the photo is drawn into; applyTransform gives it a 0,0 origin, while
     * applyBounds copies the given rect as it is.
     */
    private RectF cropRect;
    /**
     * Maps bitmap pixels to view pixels; rebuilt by updateImageMatrix and setParamValue, then
     * changed further by applyMatrixTransform.
     */
    private final Matrix imageMatrix;
    /**
     * Slider value: the blur radius in brush mode and the progress and focus level for the focus
     * shapes.
     */
    private int focusProgress;
    private int blurMode;
    /**
     * Operate-mode offset of the photo in view pixels, added up from drag deltas in handleMove.
     */
    private float translateX;
    private float translateY;
    /**
     * Touch point converted to bitmap pixels by computeDrawPoint, which the stroke paths are built
     * from.
     */
    private float drawX;
    private float drawY;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Operate-mode zoom, kept between 0.5 and 3 by handleMove.
     */
    private float zoomScale;
    private float rotateDegree;
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * Set when a second finger lands in a pinch-capable mode; while set, single-finger tracking
     * stops, and the next ACTION_UP clears it instead of sending a focus preview.
     */
    private boolean multiTouch;

    private ImageFilterBlurry.BlurryParams blurry;
    private ImageFilterFocus.Params shapeParams;
    private int strokeWidth;
    /**
     * Strokes now in effect; pathHistory holds every committed stroke, including undone ones, and
     * historyIndex counts how many of those are applied.
     */
    private List<CutoutData2> pathList;
    private List<CutoutData2> pathHistory;
    private int historyIndex;
    /**
     * Stroke being drawn; singlePath gets the same points for live drawing and is reset when the
     * stroke is committed.
     */
    private CutoutPath currentPath;
    private CutoutPath singlePath;
    /**
     * Flip mode passed into the focus parameters by applyCropPreview.
     */
    private FlipMode flipMode;
    private Matrix shaderMatrix;

    private int selectedIndex;
    /**
     * True when the press landed on the band's centre knob, so dragging moves the band instead of
     * tilting it.
     */
    private boolean touchInRing;
    private Paint ringPaint;
    /**
     * Focus radius in view pixels; setTransformParams sets it to a fifth of the shorter crop side,
     * and a pinch sets it from scaleFactor.
     */
    private float ringRadius;
    private float tickRadius;
    /**
     * Band tilt in degrees, held between -89.999 and 89.999 so that slopeTan, its tangent, stays
     * finite.
     */
    private float rotationAngle;
    private float slopeTan;
    private float touchRadius;
    /**
     * Finger spacing at the previous pinch step, so each move adds only the change since then.
     */
    private float pinchStartDistance;
    /**
     * Holds the last GestureMath.computeScale value while a handle is dragged, so each move adds
     * only the difference to zoomScale.
     */
    private float rotateStartAngle;
    /**
     * 0 ring, 1 band (both read from the shape type), 2 brush, and -1 while the operate frame is
     * started.
     */
    private int operationMode;
    /**
     * Operate kind; only 0 draws the frame and reacts to handles, and endOperation sets it to -1.
     */
    private int operateType;
    private Paint fillPaint;
    private Paint dashPaint;
    /**
     * When true, the touch overlays (ring, band lines, brush circle, magnifier) are hidden.
     */
    private boolean touchIdle;
    /**
     * True while the tick animation runs; animStep is its quarter, 1 to 4, or 0 before the first
     * update.
     */
    private boolean animating;
    private int animStep;

    private boolean operateActive;
    /**
     * Sent to the blur params as the reverse flag; toggleMirror flips it.
     */
    private boolean flipped;
    /**
     * Frame in view coordinates after the current transform; borderRectCopy holds it as of the
     * last finished gesture and is the rotation pivot, operateRectF keeps the copy before that,
     * and originBorderRect is the frame startOperation was given.
     */
    private RectF borderRect;
    private RectF borderRectCopy;
    private RectF operateRectF;
    private RectF originBorderRect;

    private Paint borderPaint;
    /**
     * Rotated frame corners as x,y pairs in the order top-left, top-right, bottom-left,
     * bottom-right; cornerPointsSource holds them before rotation.
     */
    private final float[] cornerPoints;
    private float[] cornerPointsSource;
    /**
     * Handle squares centred by updateCornerHandles: rotate on the top-left corner, flip on the
     * bottom-right and scale on the top-right.
     */
    private Rect rotateHandleRect;
    private Rect flipHandleRect;
    private Rect scaleHandleRect;
    private int maxWidth;
    private int maxHeight;
    /**
     * sourceBitmap rendered once through imageMatrix for the magnifier and reused on later draws.
     */
    private Bitmap cachedBitmap;
    /**
     * Operate gesture kind: 0 drag, 1 two-finger pinch and rotate, 2 handle drag, and -1 after
     * endOperation.
     */
    private int touchState;
    /**
     * Hides the blurred overlay in draw while set.
     */
    private boolean hideFilter;
    /**
     * True while showPreviewHistory shows an older result; operate transforms and brush
     * compositing are then skipped.
     */
    private boolean usePreviewMode;

    private Drawable rotateIcon;
    private Drawable flipIcon;
    private Drawable scaleIcon;
    /**
     * Mirror for the operate frame, switched between NONE and HORIZONTAL by tapping the scale
     * handle.
     */
    private FlipMode cutoutMirror;
    private MainThreadHandler uiHandler;
    private BlurCallback editorCallback;
    /**
     * Colour of the white-balance ring, set by setWbTemp and reset to white on each press.
     */
    private int strokeColor;
    private boolean cutoutEnabled;
    /**
     * Set once setParamValue runs; draw then stops rebuilding the matrix on each frame, and
     * serialize writes it as isCrop.
     */
    private boolean cropApplied;
    private boolean showCross;
    private VelocityTracker velocityTracker;
    private ImageFilterWBalance.WBalanceParams wBalance;
    private boolean isDrawing;
    /**
     * True while cropRectBackup is a crop narrower than imageRect, which makes the coordinate
     * conversions add the crop's scale and origin.
     */
    private boolean cropped;
    /**
     * Crop in the pixel space of imageRect; appliedCropRect keeps the last crop from onRectChange
     * so resetRect can bring it back.
     */
    private final RectF cropRectBackup;
    private final RectF appliedCropRect;
    /** The saved crop as fractions of the photo, which the save cuts from the photo it loads. */
    private RectF savedCrop;
    private Paint centerPaint;
    /**
     * Crop task sent by onRectChange; onResult clears it when its result arrives, and serialize
     * adds it to the saved stack until then.
     */
    private Request pendingTask;
    private boolean showTicks;
    /**
     * Tilt left at the end of the previous band drag, which the next drag's angle is added to.
     */
    private float baseAngle;
    private int ringColor;
    /**
     * Pinch factor for the ring radius, kept between 0.5 and 3.
     */
    private float scaleFactor;
    /**
     * Half the gap between the two band lines measured vertically, ringRadius / cos(tilt), so the
     * band keeps its perpendicular width when tilted.
     */
    private float rulerOffset;
    /**
     * Set by parseLayer; applyMatrixTransform then scales the restored offsets by the saved view
     * size.
     */
    private boolean isInitialized;
    private BitmapShader shader;
    private ShapeDrawable shapeDrawable;
    /**
     * Half the side of the magnifier square; the constructor replaces it with 50 dp, and
     * handleDoubleSize is the full side.
     */
    private int handleSize;
    private int handleDoubleSize;
    /**
     * When true the magnifier sits at the top-right of the canvas, otherwise at the top-left.
     */
    private boolean drawLeft;
    /**
     * Crop size saved with the layer, read back by parseLayer.
     */
    private float viewBoundWidth;
    private float viewBoundHeight;
    private ArrayCallback helper;
    /**
     * Ratio of imageRect to the old crop from the last onRectChange, used by getScaledX and
     * getScaledY.
     */
    private float scaleX;
    private float scaleY;


    /**
     * Full photo bounds in bitmap pixels; it starts as the unit rect and onResult sets it to the
     * first result's size.
     */
    private final RectF imageRect = new RectF(CropController.UNIT_RECT);
    /**
     * Maximum output size set on each restored task in parseLayer; 1920 until setSingleSize or
     * parseLayer replaces it.
     */
    private int singleWidth;
    private int singleHeight;
    private Matrix rotateMatrix;

    public SingleImageView(Context context, CropperBase editor) {
        super(context, editor);
        this.needsRedraw = true;
        this.showCross = false;
        this.touchX = 0f;
        this.touchY = 0f;
        this.strokeColor = Color.WHITE;
        this.imageMatrix = new Matrix();
        this.rotateMatrix = new Matrix();
        this.cropRectBackup = new RectF(CropController.UNIT_RECT);
        this.cropped = false;
        this.velocityTracker = null;
        this.appliedCropRect = new RectF(CropController.UNIT_RECT);
        this.vignetteMargin = 2;
        this.vignetteShow = false;
        this.vignetteAlpha = 0;
        this.vignetteProgress = 100;
        this.cutoutEnabled = false;
        this.touchIdle = true;
        this.downX = 0f;
        this.downY = 0f;
        this.ringRadius = 150.0f;
        this.operationMode = 0;
        this.multiTouch = false;
        this.scaleFactor = 1.0f;
        this.zoomScale = 1.0f;
        this.rotateStartAngle = 0f;
        this.pinchStartDistance = 1.0f;
        this.animating = false;
        this.focusProgress = 90;
        this.slopeTan = 0f;
        this.touchRadius = 20.0f;
        this.touchInRing = false;
        this.rotationAngle = 0.0f;
        this.baseAngle = 0.0f;
        this.rulerOffset = 0.0f;
        this.ringColor = Color.BLUE;
        this.showTicks = false;
        this.tickRadius = 3.0f;
        this.baseScale = 1.0f;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.cutoutMirror = FlipMode.NONE;
        this.singleWidth = 1920;
        this.singleHeight = 1920;
        this.pathList = new ArrayList<>();
        this.pathHistory = new ArrayList<>();
        this.historyIndex = 0;
        this.strokeWidth = 22;
        this.hideFilter = false;
        this.flipped = false;
        this.isInitialized = false;
        this.usePreviewMode = false;
        this.shaderMatrix = new Matrix();
        this.handleSize = 150;
        this.handleDoubleSize = this.handleSize * 2;
        this.selectedIndex = 0;
        this.drawLeft = true;
        this.operateActive = false;
        this.borderRect = new RectF();
        this.borderRectCopy = new RectF();
        this.operateRectF = new RectF();
        this.originBorderRect = new RectF();
        this.cornerPoints = new float[8];
        this.cornerPointsSource = new float[8];
        this.rotateHandleRect = new Rect();
        this.flipHandleRect = new Rect();
        this.scaleHandleRect = new Rect();
        this.rotateDegree = 0.0f;
        this.cropApplied = false;
        this.operateType = 0;
        this.touchState = 0;
        this.presetList = new ArrayList<>();
        this.isDrawing = false;
        this.blurMode = 0;
        this.animStep = 0;
        this.hintState = 0;
        this.uiHandler = new MainThreadHandler(this);
        this.cropRect = new RectF();
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Starts with alpha 0, which matches the default vignetteProgress of 100: setVignetteLevel
        // would give 255 - 255 * 100 / 100 = 0.
        this.vignetteDrawable = context.getResources().getDrawable(DrawableRes.vignetteHigh);
        this.vignetteDrawable.setAlpha(vignetteAlpha);

        Resources res = context.getResources();
        // Resource dimensions replace the literal defaults set above.
        this.ringRadius = res.getDimensionPixelOffset(EditorDimens.ringRadius);
        this.touchRadius = res.getDimensionPixelOffset(EditorDimens.touchRadius);
        this.tickRadius = res.getDimensionPixelOffset(EditorDimens.tickRadius);
        this.ringColor = context.getResources().getColor(ColorRes.ringColor);
        ViewConfiguration vc = ViewConfiguration.get(context);
        this.touchSlop = vc.getScaledTouchSlop();
        int iconSize = res.getDimensionPixelSize(EditorDimens.handleIconSize);
        this.rotateIcon = res.getDrawable(DrawableRes.operateRotate);
        this.flipIcon = res.getDrawable(DrawableRes.operateFlip);
        this.scaleIcon = res.getDrawable(DrawableRes.operateScale);
        this.rotateHandleRect.set(0, 0, iconSize, iconSize);
        this.flipHandleRect.set(0, 0, iconSize, iconSize);
        this.scaleHandleRect.set(0, 0, iconSize, iconSize);

        this.dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dashPaint.setStrokeCap(Paint.Cap.ROUND);
        this.dashPaint.setStrokeJoin(Paint.Join.ROUND);
        this.dashPaint.setStyle(Paint.Style.STROKE);
        this.dashPaint.setColor(Color.WHITE);
        this.dashPaint.setStrokeWidth(3f);
        // Dashes and gaps of 20 px each for the dashed outline paint.
        DashPathEffect effect = new DashPathEffect(new float[]{20f, 20f, 20f, 20f, 20f}, 1);
        this.dashPaint.setPathEffect(effect);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStrokeCap(Paint.Cap.ROUND);
        this.fillPaint.setStrokeJoin(Paint.Join.ROUND);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.WHITE);
        this.fillPaint.setStrokeWidth(3f);
        this.ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.ringPaint.setStrokeCap(Paint.Cap.ROUND);
        this.ringPaint.setStrokeJoin(Paint.Join.ROUND);
        this.ringPaint.setStyle(Paint.Style.FILL);
        this.ringPaint.setColor(Color.WHITE);
        this.ringPaint.setStrokeWidth(3f);

        this.eraserPaint = new Paint();
        this.eraserPaint.setAntiAlias(true);
        this.eraserPaint.setDither(true);
        this.eraserPaint.setStrokeWidth(this.strokeWidth);
        this.eraserPaint.setFilterBitmap(true);
        this.eraserPaint.setStyle(Paint.Style.STROKE);
        this.eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        this.eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        // Alpha 0 with SRC_IN means each stroke drawn with this paint makes the covered pixels of
        // the target transparent, so the bitmap drawn below shows through.
        this.eraserPaint.setAlpha(0);
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        this.eraserPaint.setXfermode(xfermode);
        this.centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.centerPaint.setColor(context.getResources().getColor(ColorRes.brushColor));
        this.centerPaint.setStrokeCap(Paint.Cap.ROUND);
        this.centerPaint.setStrokeJoin(Paint.Join.ROUND);
        this.centerPaint.setStyle(Paint.Style.FILL);
        this.centerPaint.setStrokeWidth(this.strokeWidth);
        this.centerPaint.setAlpha(100);
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(this.ringColor);
        this.borderPaint.setStrokeCap(Paint.Cap.ROUND);
        this.borderPaint.setStrokeJoin(Paint.Join.ROUND);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(5f);
        this.singlePath = new CutoutPath("single_data_path");
        // handleSize is replaced with 50 dp, so handleDoubleSize and the magnifier bounds are
        // recomputed from it.
        this.handleSize = EditorUtils.dpToPx(context, 50.0f);
        this.handleDoubleSize = this.handleSize * 2;
        this.shapeDrawable = new ShapeDrawable(new RectShape());
        int handleW = this.handleDoubleSize;
        int handleH = this.handleDoubleSize;
        this.shapeDrawable.setBounds(0, 0, handleW, handleH);
        this.shaderMatrix.setScale(1, 1);
    }

    /**
     * Delivers MSG_RESET_STATE on the main thread; the weak reference lets a pending delayed
     * message avoid keeping the view reachable.
     */
    private static class MainThreadHandler extends Handler {

        private final WeakReference<SingleImageView> viewRef;

        public MainThreadHandler(SingleImageView ref) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            SingleImageView view = viewRef.get();
            switch (msg.what) {
                case MSG_RESET_STATE:
                    if (view != null) {
                        view.touchIdle = true;
                        view.refresh();
                    }
                    break;
            }
        }
    }

    /**
     * A new animator is created on each call and is not yet running, so only the animating flag
     * stops a second animation from starting over a running one.
     */
    private void startRingAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        if (!animating && !animator.isRunning()) {
            animator.setDuration(720);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Ring and tick alpha rises from 30 to 210 over the run.
                    SingleImageView.this.ringPaint.setAlpha((int) (value * 180.0f) + 30);
                    long currentTime = animation.getCurrentPlayTime();
                    // The 720 ms run is split into four 180 ms quarters; the tick drawers drop the
                    // inner row at step 2, keep only the outer row at step 3 and draw nothing at
                    // step 4.
                    if (currentTime < 180.0f) {
                        SingleImageView.this.animStep = 1;
                    } else if (currentTime < 360.0f) {
                        SingleImageView.this.animStep = 2;
                    } else if (currentTime < 540.0f) {
                        SingleImageView.this.animStep = 3;
                    } else if (currentTime < 720.0f) {
                        SingleImageView.this.animStep = 4;
                    }
                    SingleImageView.this.refresh();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    SingleImageView.this.slopeTan = 0.0f;
                    SingleImageView.this.animStep = 0;
                    SingleImageView.this.showTicks = true;
                    SingleImageView.this.touchIdle = false;
                    SingleImageView.this.animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    SingleImageView.this.touchIdle = true;
                    SingleImageView.this.showTicks = false;
                    SingleImageView.this.animating = false;
                    // Once the ticks finish, a focus preview is sent for the current shape unless
                    // brush mode is active.
                    if (SingleImageView.this.operationMode != 2) {
                        SingleImageView.this.applyCropPreview(false);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }

    /**
     * Draws 30 columns of dots across the crop width, the first at stepX and the last at the full
     * width, in three rows above and below the band at 1.15, 1.3 and 1.45 times ringRadius.
     */
    private void drawHorizontalTicks(Canvas canvas) {
        float stepX = cropRect.width() / 30.0f;
        float innerRowOffset = ringRadius * 1.15f;
        float middleRowOffset = ringRadius * 1.3f;
        float outerRowOffset = ringRadius * 1.45f;
        float middleTickRadius = tickRadius * 0.95f;
        float outerTickRadius = tickRadius * 0.9f;
        for (int i = 1; i <= 30; i++) {
            float x = i * stepX;
            if (animStep != 1 && animStep != 0) {
                if (animStep == 2) {
                    canvas.drawCircle(x, touchY - middleRowOffset, middleTickRadius, ringPaint);
                    canvas.drawCircle(x, touchY - outerRowOffset, outerTickRadius, ringPaint);
                    canvas.drawCircle(x, touchY + middleRowOffset, middleTickRadius, ringPaint);
                    canvas.drawCircle(x, touchY + outerRowOffset, outerTickRadius, ringPaint);
                } else if (animStep == 3) {
                    canvas.drawCircle(x, touchY - outerRowOffset, outerTickRadius, ringPaint);
                    canvas.drawCircle(x, touchY + outerRowOffset, outerTickRadius, ringPaint);
                }
            } else {
                canvas.drawCircle(x, touchY - innerRowOffset, tickRadius, ringPaint);
                canvas.drawCircle(x, touchY - middleRowOffset, middleTickRadius, ringPaint);
                canvas.drawCircle(x, touchY - outerRowOffset, outerTickRadius, ringPaint);
                canvas.drawCircle(x, touchY + innerRowOffset, tickRadius, ringPaint);
                canvas.drawCircle(x, touchY + middleRowOffset, middleTickRadius, ringPaint);
                canvas.drawCircle(x, touchY + outerRowOffset, outerTickRadius, ringPaint);
            }
        }
    }

    /**
     * Angle in degrees at the touch point between the rays to the two points, by the law of
     * cosines, negative when the second point lies left of it. Example: touch (0,0), p1 (10,0), p2
     * (0,10) gives sides 10, 10 and 14.14, cos = (100 + 100 - 200) / 200 = 0, so 90.
     */
    private float angleBetween(float x1, float y1, float x2, float y2) {
        float sideA = (float) Math.hypot(touchX - x1, touchY - y1);
        float sideB = (float) Math.hypot(touchX - x2, touchY - y2);
        float sideC = (float) Math.hypot(x2 - x1, y2 - y1);
        float cosAngle = (sideA * sideA + sideB * sideB - sideC * sideC) / (2.0f * sideB * sideA);
        // Rounding can push the cosine just past 1, which would make acos return NaN.
        if (cosAngle >= 1.0f) {
            cosAngle = 1.0f;
        }
        float angle = (float) Math.toDegrees((float) Math.acos(cosAngle));
        return x2 < touchX ? -angle : angle;
    }

    /**
     * History state sent to setBlurRadius: 3 with no strokes, 2 when every stroke is applied, 1
     * when all are undone and 0 in between.
     */
    private int getFocusState() {
        int total = pathHistory.size();
        if (total == 0) {
            return 3;
        }
        if (historyIndex == total) {
            return 2;
        }
        return historyIndex == 0 ? 1 : 0;
    }

    /**
     * True when the point lies within twice touchRadius of the band centre.
     */
    private boolean isNearTouch(float x, float y) {
        float dist = (float) Math.sqrt(Math.pow(x - touchX, 2.0) + Math.pow(y - touchY, 2.0));
        return dist < touchRadius * 2.0f;
    }

    /**
     * Keeps the band centre at least touchRadius inside a rect of the crop's size with its origin
     * at 0,0.
     */
    private void clampTouchPoint() {
        if (touchX <= touchRadius) {
            touchX = touchRadius;
        }
        if (touchY <= touchRadius) {
            touchY = touchRadius;
        }
        if (touchX > cropRect.width() - touchRadius) {
            touchX = cropRect.width() - touchRadius;
        }
        if (touchY > cropRect.height() - touchRadius) {
            touchY = cropRect.height() - touchRadius;
        }
    }

    /**
     * Converts the clamped pick point to bitmap pixels by dividing by the displayed size per
     * bitmap pixel. Example: crop 1000 wide over a 2000-pixel backup crop and a 2000-pixel bitmap
     * gives rectF width 1000 and scale 0.5, so touchX 300 becomes 600.
     */
    private void applyWBalance() {
        if (this.wBalance != null) {
            if (touchX < cropRect.left) {
                touchX = cropRect.left;
            }

            if (touchX > cropRect.right) {
                touchX = cropRect.right;
            }

            if (touchY < cropRect.top) {
                touchY = cropRect.top;
            }

            if (touchY > cropRect.bottom) {
                touchY = cropRect.bottom;
            }

            // The matrix maps the backup crop to view size; rectF takes that mapped size, and its
            // width and height set the scale below.
            Matrix matrix = new Matrix();
            float[] pts = new float[]{touchX, touchY};
            matrix.postScale(cropRect.width() / cropRectBackup.width(), cropRect.height() / cropRectBackup.height());
            RectF rectF = new RectF();
            matrix.mapRect(rectF, cropRectBackup);
            matrix.postTranslate(-rectF.left, -rectF.top);
            matrix.mapPoints(pts);
            float scaleX = rectF.width() / sourceBitmap.getWidth();
            float scaleY = rectF.height() / sourceBitmap.getHeight();
            float sx = touchX / scaleX;
            float sy = touchY / scaleY;
            // The parameters then go out as a one-preset preview task whose result returns through
            // onResult.
            wBalance.setLocation(imageRect, sx, sy);
            EditorCallback callback = editor.getModel();
            if (callback != null) {
                @SuppressWarnings("unchecked")
                Pair<Class<? extends ImageFilter>, ? extends BaseParams> param =
                        (Pair<Class<? extends ImageFilter>, ? extends BaseParams>)
                                new Pair(ImageFilterWBalance.class, new ImageFilterWBalance.WBalanceParams(wBalance));
                FilterTask task = new FilterTask(ProcessType.Preview, 2);
                task.setUri(imageUri);
                task.setPresets(Collections.singletonList(param));
                task.setCallback(this);
                callback.addGesture(task);
            }
        }
    }

    /**
     * Turns the touch point into focus parameters in bitmap pixels and sends them as a preview
     * task; resetRadius first sets the radius to a fifth of the shorter crop side.
     */
    private void applyCropPreview(boolean resetRadius) {
        if (this.shapeParams != null && this.sourceBitmap != null) {
            Matrix matrix = new Matrix();
            float width = cropRect.width();
            float height = cropRect.height();
            float[] pts = new float[]{touchX, touchY};
            matrix.postScale(width / cropRectBackup.width(), height / cropRectBackup.height());
            RectF rectF = new RectF();
            matrix.mapRect(rectF, cropRectBackup);
            matrix.postTranslate(-rectF.left, -rectF.top);
            matrix.mapPoints(pts);
            if (resetRadius) {
                ringRadius = Math.min(width, height) / 5.0f;
            }

            float scaleX = rectF.width() / sourceBitmap.getWidth();
            float scaleY = rectF.height() / sourceBitmap.getHeight();
            float sx = touchX / scaleX;
            float sy = touchY / scaleY;
            // When cropped, the point is scaled by the crop-to-image ratio and offset by the crop
            // origin into full-image pixels, and the larger ratio is passed as the image scale.
            if (cropped && imageRect != null) {
                float imageScaleX = cropRectBackup.width() / imageRect.width();
                float imageScaleY = cropRectBackup.height() / imageRect.height();
                sx = sx * imageScaleX + cropRectBackup.left;
                sy = sy * imageScaleY + cropRectBackup.top;
                shapeParams.setImageScale(Math.max(imageScaleX, imageScaleY));
            }

            shapeParams.setCenter(sx, sy);
            // In band mode the radius is the vertical half-gap. Example: ringRadius 100 at 60
            // degrees gives 2 * 100 / 0.5 / 2 = 200, which is then divided by scaleX into bitmap
            // pixels.
            if (operationMode == 1) {
                if (Math.abs(rotationAngle) == 90.0f) {
                    rulerOffset = ringRadius;
                } else {
                    rulerOffset = (float) (2.0f * ringRadius / Math.cos(Math.PI * rotationAngle / 180.0));
                    rulerOffset = rulerOffset / 2.0f;
                }

                shapeParams.setRadius(rulerOffset / scaleX);
            } else {
                shapeParams.setRadius(ringRadius / scaleX);
            }

            shapeParams.setProgress(focusProgress);
            shapeParams.setFocusLevel(focusProgress);
            shapeParams.setSlope(slopeTan);
            shapeParams.setFlipMode(flipMode);
            EditorCallback callback = editor.getModel();
            if (callback != null) {
                @SuppressWarnings("unchecked")
                Pair<Class<? extends ImageFilter>, ? extends BaseParams> param =
                        (Pair<Class<? extends ImageFilter>, ? extends BaseParams>)
                                new Pair(ImageFilterFocus.class, new ImageFilterFocus.Params(shapeParams));
                FilterTask task = new FilterTask(ProcessType.Preview, 2);
                task.setUri(imageUri);
                task.setPresets(Collections.singletonList(param));
                task.setCallback(this);
                callback.addGesture(task);
            }
        }
    }

    /**
     * Pushes brush-blur parameters, including the eraser composite and stroke list, to the
     * callback: the slider's strength (focusProgress) as the blur radius, the mode the blur was
     * entered with (setBlurryMode: 0 blur brush, 1 skin brush, 3 the whole picture), and with
     * save the strokes are blurred into the picture itself.
     */
    private void updateFilterPreview(boolean save) {
        // Nothing is sent until setBlurryMode has supplied the params and a result bitmap exists.
        if (this.blurry != null && this.sourceBitmap != null) {
            // Hands over the composite from the last brush frame, with the strokes already erased.
            this.blurry.recordBitmap(this.compositeBitmap);
            this.blurry.setReverse(this.flipped);
            this.blurry.setPathData(this.pathList);
            this.blurry.setRadius(this.focusProgress);
            this.blurry.setMode(this.blurMode);
            this.blurry.setSaveOperate(save);
            if (editorCallback != null) {
                editorCallback.onBlurFilter(this.blurry);
            }
        }
    }

    /**
     * Converts the touch to bitmap pixels, then starts a new sub-path on both paths when moveTo is
     * true or extends them otherwise.
     */
    private void updatePath(boolean moveTo) {
        computeDrawPoint();
        if (moveTo) {
            currentPath.moveTo(drawX, drawY);
            singlePath.moveTo(drawX, drawY);
        } else {
            currentPath.lineTo(drawX, drawY);
            singlePath.lineTo(drawX, drawY);
        }
    }

    /**
     * With apply, scales the backup crop to cropRect and shifts it so the crop origin lands at
     * 0,0; otherwise fits the whole imageRect to cropRect. Example: cropRect 1000x750 and backup
     * crop (1000,500)-(3000,2000) give scale 0.5 and a shift of (-500,-250).
     */
    private void updateImageMatrix(boolean apply) {
        float scaleX = this.cropRect.width() / (apply ? this.cropRectBackup : this.imageRect).width();
        float scaleY = this.cropRect.height() / (apply ? this.cropRectBackup : this.imageRect).height();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        RectF rectF = new RectF();
        matrix.mapRect(rectF, this.imageRect);
        // A crop parameter that straightens, flips or narrows replaces the plain scale with
        // transformMatrix about the mapped rect.
        if (this.filterResult != null && isTransformed(this.filterResult)) {
            matrix = transformMatrix(this.imageRect, rectF);
        }

        this.imageMatrix.set(matrix);
        if (apply) {
            // imageMatrix already holds a copy, so matrix is reused here only to find the crop
            // origin in view space.
            matrix.reset();
            matrix.postScale(scaleX, scaleY);
            matrix.mapRect(rectF, this.cropRectBackup);
            this.imageMatrix.postTranslate(-rectF.left, -rectF.top);
        }

        // Operate transforms are left out while an older result is previewed.
        if (!usePreviewMode) {
            applyMatrixTransform();
        }
    }

    /**
     * Runs only for operate type 0 while the frame is active and drawn: maps the original frame
     * through the matrix before rotation, rotates its four corners about its centre, then centres
     * the rotate, flip and scale handles on the top-left, bottom-right and top-right corners.
     */
    private void updateCornerHandles(Matrix matrix) {
        if (operateType == 0 && operateActive && isDrawing) {
            matrix.mapRect(borderRect, originBorderRect);
            cornerPointsSource[0] = borderRect.left;
            cornerPointsSource[1] = borderRect.top;
            cornerPointsSource[2] = borderRect.right;
            cornerPointsSource[3] = borderRect.top;
            cornerPointsSource[4] = borderRect.left;
            cornerPointsSource[5] = borderRect.bottom;
            cornerPointsSource[6] = borderRect.right;
            cornerPointsSource[7] = borderRect.bottom;
            rotateMatrix.reset();
            rotateMatrix.postRotate(rotateDegree, borderRect.centerX(), borderRect.centerY());
            rotateMatrix.mapPoints(cornerPoints, cornerPointsSource);
            borderRect.set(cornerPoints[0], cornerPoints[1], cornerPoints[6], cornerPoints[7]);
            int rotateDx = (int) cornerPoints[0] - rotateHandleRect.centerX();
            int rotateDy = (int) cornerPoints[1] - rotateHandleRect.centerY();
            rotateHandleRect.offset(rotateDx, rotateDy);
            int flipDx = (int) cornerPoints[6] - flipHandleRect.centerX();
            int flipDy = (int) cornerPoints[7] - flipHandleRect.centerY();
            flipHandleRect.offset(flipDx, flipDy);
            int scaleDx = (int) cornerPoints[2] - scaleHandleRect.centerX();
            int scaleDy = (int) cornerPoints[3] - scaleHandleRect.centerY();
            scaleHandleRect.offset(scaleDx, scaleDy);
        }
    }

    /**
     * Same conversion to bitmap pixels as applyCropPreview, stored in drawX/drawY; sourceBitmap
     * must not be null.
     */
    private void computeDrawPoint() {
        Matrix matrix = new Matrix();
        float width = cropRect.width();
        float height = cropRect.height();
        float[] pts = new float[]{touchX, touchY};
        matrix.postScale(width / cropRectBackup.width(), height / cropRectBackup.height());
        RectF rectF = new RectF();
        matrix.mapRect(rectF, cropRectBackup);
        matrix.postTranslate(-rectF.left, -rectF.top);
        matrix.mapPoints(pts);
        float scaleX = rectF.width() / sourceBitmap.getWidth();
        float scaleY = rectF.height() / sourceBitmap.getHeight();
        drawX = touchX / scaleX;
        drawY = touchY / scaleY;
        if (cropped && imageRect != null) {
            float imageScaleX = cropRectBackup.width() / imageRect.width();
            float imageScaleY = cropRectBackup.height() / imageRect.height();
            drawX = drawX * imageScaleX + cropRectBackup.left;
            drawY = drawY * imageScaleY + cropRectBackup.top;
        }
    }

    /**
     * Adds the operate mirror, zoom, offset and rotation to imageMatrix. A restored layer divides
     * offsets and pivots by the saved-to-current view ratio; example: saved width 1080 over a
     * 540-wide crop gives 2, so a saved translateX of 100 becomes 50.
     */
    private void applyMatrixTransform() {
        if (isInitialized) {
            float dx = viewBoundWidth / cropRect.width();
            float dy = viewBoundHeight / cropRect.height();
            if (cutoutMirror == FlipMode.HORIZONTAL) {
                // With the mirror, the offset is applied before the flipped scale; without it, the
                // offset is applied after and scaled by zoomScale.
                imageMatrix.postTranslate(translateX / dx, translateY / dy);
                imageMatrix.postScale(-1.0f * zoomScale, zoomScale, borderRect.centerX() / dx, borderRect.centerY() / dy);
            } else {
                imageMatrix.postScale(zoomScale, zoomScale, borderRect.centerX() / dx, borderRect.centerY() / dy);
                imageMatrix.postTranslate(translateX * zoomScale / dx, translateY * zoomScale / dy);
            }

            imageMatrix.postRotate(rotateDegree, borderRect.centerX() / dx, borderRect.centerY() / dy);
        } else {
            // Live branch: the frame is first re-mapped through the base matrix so the zoom pivots
            // on its current centre.
            imageMatrix.mapRect(borderRect, originBorderRect);
            if (cutoutMirror == FlipMode.HORIZONTAL) {
                imageMatrix.postScale(-1.0f * zoomScale, zoomScale, borderRect.centerX(), borderRect.centerY());
            } else {
                imageMatrix.postScale(zoomScale, zoomScale, borderRect.centerX(), borderRect.centerY());
            }

            if (translateX != 0.0f || translateY != 0.0f) {
                imageMatrix.postTranslate(translateX, translateY);
            }

            // Corners are taken here, before rotation, because updateCornerHandles applies
            // rotateDegree to them itself.
            updateCornerHandles(imageMatrix);
            if (rotateDegree != 0.0f) {
                imageMatrix.postRotate(rotateDegree, borderRect.centerX(), borderRect.centerY());
            }
        }
    }

    /**
     * Tilt from the angle swept between the press point and the finger around the band centre,
     * sign-flipped when the finger is above the press, added to baseAngle and clamped. Example:
     * baseAngle 10 and a sweep of 20 give 30 degrees and slope tan 30 = 0.577.
     */
    private void updateTiltAngle(float x, float y) {
        float angle = angleBetween(downX, downY, x, y);
        if (y < downY) {
            angle = -angle;
        }
        angle += baseAngle;
        rotationAngle = angle;
        if (rotationAngle > 360.0f) {
            rotationAngle = angle - 360.0f;
        }

        if (rotationAngle < -360.0f) {
            rotationAngle = rotationAngle + 360.0f;
        }

        if (rotationAngle >= 89.999f) {
            rotationAngle = 89.999f;
        } else if (rotationAngle <= -89.999f) {
            rotationAngle = -89.999f;
        }

        slopeTan = (float) Math.tan(Math.PI * rotationAngle / 180.0);
        shapeParams.setSlope(slopeTan);
    }

    /**
     * touchState 0 adds the finger's movement since the last event to the offset; 1 zooms by twice
     * the spacing change over the crop width and rotates by the angle swept around the frame
     * centre; 2 rotates the same way and zooms by the change in computeScale.
     */
    private void handleMove(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();

        if (touchState == 0) {
            float dx = touchX - lastTouchX;
            float dy = touchY - lastTouchY;
            translateX += dx;
            translateY += dy;
            updateImageMatrix(false);
        } else {
            float currentDist;
            float scaleDelta;
            float deltaAngle;
            if (event.getPointerCount() == 2 && touchState == 1) {
                currentDist = getPointerSpacing(event);
                // Example: crop width 1000 and the fingers 50 px further apart add 2 * 50 / 1000 =
                // 0.1 to the zoom.
                scaleDelta = 2.0F * (currentDist - pinchStartDistance);
                scaleDelta /= this.cropRect.width();
                zoomScale += scaleDelta;
                if (zoomScale > 3.0f) {
                    zoomScale = 3.0f;
                }

                if (zoomScale < 0.5f) {
                    zoomScale = 0.5f;
                }

                deltaAngle = GestureMath.computeDegrees(borderRectCopy.centerX(), borderRectCopy.centerY(), lastTouchX, lastTouchY, touchX, touchY);
                rotateDegree += deltaAngle;
                updateImageMatrix(false);
                pinchStartDistance = currentDist;
            } else if (touchState == 2) {
                deltaAngle = GestureMath.computeDegrees(
                        borderRectCopy.centerX(), borderRectCopy.centerY(),
                        lastTouchX, lastTouchY,
                        touchX, touchY
                );
                rotateDegree += deltaAngle;
                float currentSpacing = GestureMath.computeScale(
                        borderRectCopy.centerX(), borderRectCopy.centerY(),
                        downX, downY,
                        touchX, touchY
                );
                scaleDelta = currentSpacing - rotateStartAngle;
                if (scaleDelta != 0f) {
                    zoomScale += scaleDelta;
                    if (zoomScale > 3f) zoomScale = 3f;
                    if (zoomScale < 0.5f) zoomScale = 0.5f;
                }
                updateImageMatrix(false);
                rotateStartAngle = currentSpacing;
            }
        }

        // Updated for every move so each delta is measured from the previous event rather than
        // from the press.
        lastTouchX = touchX;
        lastTouchY = touchY;
    }

    /**
     * Distance between the first two pointers; the event must carry at least two.
     */
    private float getPointerSpacing(MotionEvent event) {
        float deltaX = event.getX(0) - event.getX(1);
        float deltaY = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * Draws a square magnifier of side handleDoubleSize filled from a copy of the transformed
     * photo with the blur, the strokes and the brush circle drawn onto it, used as a repeating
     * shader whose offset puts the touch point at the square's centre.
     */
    private void drawMagnifier(Canvas canvas) {
        try {
            // Multiplies both the scaled copy's size and the touch offset; at 1 the magnifier
            // shows pixels at view size.
            final int maskType = 1;
            if (cachedBitmap == null) {
                cachedBitmap = Bitmap.createBitmap(this.sourceBitmap, 0, 0, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.imageMatrix, false);
            }

            if (cachedBitmap == null) {
                return;
            }

            Bitmap bitmap = cachedBitmap.copy(cachedBitmap.getConfig(), true);
            if (bitmap == null) {
                return;
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Canvas drawCanvas = new Canvas(bitmap);
            drawCanvas.drawBitmap(filterBitmap, imageMatrix, strokePaint);
            drawCanvas.drawBitmap(compositeBitmap, imageMatrix, strokePaint);
            drawCanvas.drawCircle(touchX, touchY, strokeWidth, centerPaint);
            shader = new BitmapShader(Bitmap.createScaledBitmap(bitmap,
                    width * maskType, height * maskType, true), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            shapeDrawable.getPaint().setShader(shader);
            // Inside the margins, the shader shifts by handleSize minus the touch; example:
            // handleSize 150 and touch (400,300) give (-250,-150), so point 400 lands at 150, the
            // square's centre. Near edges and corners the square is pinned to the bitmap edge
            // instead.
            if (touchX > handleSize && touchX < width - handleSize && touchY > handleSize && touchY < height - handleSize) {
                shaderMatrix.setTranslate(handleSize - maskType * touchX,
                        handleSize - maskType * touchY);
            } else if (touchX < handleSize && touchY < handleSize) {
                shaderMatrix.setTranslate(0, 0);
            } else if (touchX < handleSize && touchY > height - handleSize) {
                shaderMatrix.setTranslate(0, handleDoubleSize - height);
            } else if (touchX > width - handleSize && touchY < handleSize) {
                shaderMatrix.setTranslate(handleDoubleSize - width, 0);
            } else if (touchX > width - handleSize && touchY > height - handleSize) {
                shaderMatrix.setTranslate(handleDoubleSize - width, handleDoubleSize - height);
            } else if (touchX < handleSize) {
                shaderMatrix.setTranslate(0, handleSize - maskType * touchY);
            } else if (touchY < handleSize) {
                shaderMatrix.setTranslate(handleSize - maskType * touchX, 0);
            } else if (touchY > height - handleSize) {
                shaderMatrix.setTranslate(handleSize - maskType * touchX, handleDoubleSize - height);
            } else if (touchX > width - handleSize) {
                shaderMatrix.setTranslate(handleDoubleSize - width, handleSize - maskType * touchY);
            }

            // Move the magnifier away from the corner being touched.
            if (touchX < handleDoubleSize && touchY < handleDoubleSize) {
                drawLeft = true;
            } else if (touchX > width - handleDoubleSize && touchY < handleDoubleSize) {
                drawLeft = false;
            }

            // Width and height here are those of the copied bitmap, not of the canvas.
            if (drawLeft) {
                shapeDrawable.setBounds(width - handleDoubleSize, 0, width, handleDoubleSize);
            } else {
                shapeDrawable.setBounds(0, 0, handleDoubleSize, handleDoubleSize);
            }

            // Apply magnifier at touch point.
            shapeDrawable.getPaint().getShader().setLocalMatrix(shaderMatrix);


            shapeDrawable.draw(canvas);
            strokePaint.setColor(Color.WHITE);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(5f);
            if (drawLeft) {
                canvas.drawRect(width - handleDoubleSize,                   0,
                        width,
                        handleDoubleSize, strokePaint);
            } else {
                canvas.drawRect(0, 0, handleDoubleSize, handleDoubleSize, strokePaint);
            }

        } catch (OutOfMemoryError e) {
            // Skip the magnifier when out of memory.
        }
    }

    /**
     * Draws the photo through the current matrix, the outline through the corners top-left,
     * top-right, bottom-right, bottom-left, and the three handle icons, only for operate type 0
     * while the frame is drawn.
     */
    private void drawOperateFrame(Canvas canvas) {
        if (operateType == 0 && isDrawing) {
            canvas.drawBitmap(sourceBitmap, imageMatrix, strokePaint);
            // Draw the border lines between the four corners.
            canvas.drawLine(cornerPoints[0], cornerPoints[1], cornerPoints[2], cornerPoints[3], borderPaint);
            canvas.drawLine(cornerPoints[2], cornerPoints[3], cornerPoints[6], cornerPoints[7], borderPaint);
            canvas.drawLine(cornerPoints[6], cornerPoints[7], cornerPoints[4], cornerPoints[5], borderPaint);
            canvas.drawLine(cornerPoints[4], cornerPoints[5], cornerPoints[0], cornerPoints[1], borderPaint);
            if (rotateHandleRect != null) {
                rotateIcon.setBounds(rotateHandleRect);
                rotateIcon.draw(canvas);
            }

            if (flipHandleRect != null) {
                flipIcon.setBounds(flipHandleRect);
                flipIcon.draw(canvas);
            }

            if (scaleHandleRect != null) {
                scaleIcon.setBounds(scaleHandleRect);
                scaleIcon.draw(canvas);
            }
        }
    }

    /**
     * Draws 36 spokes of up to three dots to the right of the centre, rotating the canvas 10
     * degrees after each, so the 36 turns add up to 360 and leave the canvas as it was; animStep
     * removes rows from the inside out.
     */
    private void drawRotationDots(Canvas canvas) {
        float middleTickRadius = this.tickRadius * 0.95f;
        float outerTickRadius = this.tickRadius * 0.9f;
        for (int i = 1; i <= 36; i++) {
            if (this.animStep == 1 || this.animStep == 0) {
                canvas.drawCircle(this.touchX + (this.ringRadius * 1.15f), this.touchY, this.tickRadius, this.ringPaint);
                canvas.drawCircle(this.touchX + (this.ringRadius * 1.3f), this.touchY, middleTickRadius, this.ringPaint);
                canvas.drawCircle(this.touchX + (this.ringRadius * 1.45f), this.touchY, outerTickRadius, this.ringPaint);
            } else if (this.animStep == 2) {
                canvas.drawCircle(this.touchX + (this.ringRadius * 1.3f), this.touchY, middleTickRadius, this.ringPaint);
                canvas.drawCircle(this.touchX + (this.ringRadius * 1.45f), this.touchY, outerTickRadius, this.ringPaint);
            } else if (this.animStep == 3) {
                canvas.drawCircle(this.touchX + (this.ringRadius * 1.45f), this.touchY, outerTickRadius, this.ringPaint);
            }

            canvas.rotate(10.0f, this.touchX, this.touchY);
        }
    }

    /**
     * Flips the reverse flag and resends the blur params without saving; hideFilter is set only
     * for the length of that call.
     */
    public void toggleMirror() {
        flipped = !flipped;
        hideFilter = true;
        updateFilterPreview(false);
        hideFilter = false;
        refresh();
    }

    /**
     * The width is truncated to whole pixels and applied to both the eraser and the brush-circle
     * paints.
     */
    public void setStrokeSize(float width) {
        strokeWidth = (int) width;
        eraserPaint.setStrokeWidth(strokeWidth);
        centerPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public int getName() {
        return EditorStrings.singleImage;
    }

    /**
     * Needs setBlurryMode to have supplied the params; marking the blur changed makes the next
     * draw re-copy the result.
     */
    public void updateFocusLevel(int level) {
        focusProgress = level;
        blurry.setChangeBlur(true);
        updateFilterPreview(false);
    }

    public Matrix getImageMatrix() {
        return this.imageMatrix;
    }

    /**
     * Enabling resets the crop to the full photo and tells the crop handler with the flag off;
     * disabling changes nothing.
     */
    @Override
    public void onEnableChange(boolean enable) {
        if (enable) {
            this.cropped = false;
            if (this.editor != null) {
                FinalEditor cropHandler = this.editor.getCropHandler();
                if (cropHandler != null) {
                    this.cropRectBackup.set(this.imageRect);
                    cropHandler.onCropChanged(this.imageRect, this.cropRectBackup, false);
                }
            }
        }

    }

    @Override
    public void onStart2() {

    }

    public RectF getCropRect() {
        return this.cropRectBackup;
    }

    /**
     * Clearing needsRedraw makes applyTransform and applyBounds report false from then on.
     */
    @Override
    public FilterTask createPreviewRequest() {
        this.needsRedraw = false;
        FilterTask request = new FilterTask(ProcessType.Preview, 1);
        request.setUri(this.imageUri);
        request.setCallback(this);
        return request;
    }

    public Bitmap getBitmap() {
        return this.sourceBitmap;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public int getFocusProgress() {
        return this.focusProgress;
    }

    /**
     * Cover scale minus the fit scale. Example: crop 1000 wide over a 2000-wide image gives 0.5,
     * so a baseScale of 1.2 returns 0.7.
     */
    public float getScaleOffset() {
        float sx = this.cropRect.width() / this.imageRect.width();
        float sy = this.cropRect.height() / this.imageRect.height();
        return this.baseScale - Math.max(sx, sy);
    }

    public Uri getImageUri() {
        return this.imageUri;
    }

    @Override
    public List<EditState> getFilters() {
        return Collections.singletonList(currentSource);
    }

    public String getLayerName() {
        return "SingeImage";
    }

    @Override
    public void onWbReset() {
        showCross = false;
    }

    public int getFilterOffsetX() {
        return filterResult != null ? filterResult.getFirstValue() : 0;
    }

    /**
     * Converts newRect from the old crop's coordinate space into imageRect pixels and stores it as
     * both the backup and the applied crop. Example: image 4000 wide and oldRect 1000 wide give sx
     * 4, so a left edge of 100 becomes 400.
     */
    @Override
    public void onRectChange(RectF oldRect, RectF newRect, Request task) {
        if (editor != null) {
            FinalEditor cropHandler = this.editor.getCropHandler();
            if (cropHandler != null) {
                this.cropped = true;
                Matrix matrix = new Matrix();
                float sx = this.imageRect.width() / oldRect.width();
                float sy = this.imageRect.height() / oldRect.height();
                matrix.postScale(sx, sy);
                matrix.mapRect(this.cropRectBackup, newRect);
                this.appliedCropRect.set(this.cropRectBackup);
                cropHandler.onCropChanged(this.imageRect, this.cropRectBackup, true);
                this.pendingTask = task;
                if (task != null && this.filterResult != null) {
                    // The confirmed flip, straighten and keystone are drawn into the picture, whose
                    // result onResult applies as a step of the history; the view stops drawing
                    // them over it.
                    this.editor.getModel().addGesture(task);
                    // Resetting the parameter and applying it again rebuilds imageMatrix without
                    // the flip, rotation and cover scale.
                    this.filterResult.reset();
                    setParamValue(this.filterResult);
                }
                this.scaleX = sx;
                this.scaleY = sy;
            }
        }

    }

    public int getFilterOffsetY() {
        return filterResult != null ? filterResult.getSecondValue() : 0;
    }

    public float getScaledX() {
        return baseScale * scaleX;
    }

    /**
     * Asks the editor to re-render; does nothing without an editor.
     */
    public void refresh() {
        if (this.editor != null) {
            this.editor.requestRender();
        }
    }

    public float getScaledY() {
        return baseScale * scaleY;
    }

    /**
     * The pick starts at the centre of the editor bounds and is sent on the next touch.
     */
    @Override
    public void onWbSelect(ImageFilterWBalance.WBalanceParams param) {
        showCross = true;
        wBalance = param;
        touchX = editor.getBoundsWidth() / 2.0F;
        touchY = editor.getBoundsHeight() / 2.0F;
        refresh();
    }

    public int getVignetteProgress() {
        return this.vignetteProgress;
    }

    /**
     * Leaves the history preview and shows the current result, using the crop matrix when cropped.
     */
    public void restoreSourcePreview() {
        usePreviewMode = false;
        if (this.currentSource != null) {
            sourceBitmap = currentSource.getBitmap();
            updateImageMatrix(cropped);
            refresh();
        }
    }

    public boolean isCropApplied() {
        return this.cropped;
    }

    public boolean isCutoutEnabled() {
        return cutoutEnabled;
    }

    public boolean isShowCross() {
        return this.showCross;
    }

    /**
     * Only an uncropped layer takes the new size as a 0,0-based cropRect; the return value is
     * needsRedraw, which createPreviewRequest and parseLayer clear.
     */
    @Override
    public boolean applyTransform(boolean fixedSize, float left, float top, float right, float bottom, Matrix matrix, boolean rotated) {
        super.applyTransform(fixedSize, left, top, right, bottom, matrix, rotated);
        float width = right - left;
        float height = bottom - top;
        if (!this.cropped) {
            this.cropRect.set(0.0F, 0.0F, width, height);
            if (this.sourceBitmap != null) {
                this.updateImageMatrix(rotated);
            }
        }

        return this.needsRedraw;
    }

    public boolean isOperateActive() {
        return this.operateActive;
    }

    /**
     * True when the crop parameter straightens, flips or narrows the image.
     */
    private static boolean isTransformed(CropFilter.Parameter p) {
        return p.getStrength() != 0 || p.getFirstValue() != 0 || p.getSecondValue() != 0
                || (p.getFlip() != null && p.getFlip() != FlipMode.NONE);
    }

    /**
     * How much the straightened image is enlarged so that no empty corner shows in the rect.
     */
    private float transformScale(RectF rect) {
        if (filterResult == null || rect.width() <= 0 || rect.height() <= 0) {
            return 1.0f;
        }
        double rad = Math.toRadians(Math.abs(filterResult.getStrength()));
        float w = rect.width(), h = rect.height();
        // Bounding box of the rotated rect over its own size, per axis; example: a 1000x1000 rect
        // at 15 degrees gives (966 + 259) / 1000 = 1.225.
        return (float) Math.max((w * Math.cos(rad) + h * Math.sin(rad)) / w,
                (w * Math.sin(rad) + h * Math.cos(rad)) / h);
    }

    /**
     * Maps src onto dst, then flips, rotates and enlarges about the centre of dst as the crop
     * parameter says.
     */
    private Matrix transformMatrix(RectF src, RectF dst) {
        Matrix m = new Matrix();
        m.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
        if (filterResult != null) {
            FlipMode flip = filterResult.getFlip() == null ? FlipMode.NONE : filterResult.getFlip();
            float cx = dst.centerX(), cy = dst.centerY();
            // HORIZONTAL negates x, VERTICAL negates y and BOTH negates both, each about the
            // centre of dst, before the rotation.
            m.postScale(flip == FlipMode.HORIZONTAL || flip == FlipMode.BOTH ? -1 : 1,
                    flip == FlipMode.VERTICAL || flip == FlipMode.BOTH ? -1 : 1, cx, cy);
            m.postRotate(filterResult.getStrength(), cx, cy);
            float cover = transformScale(dst);
            m.postScale(cover, cover, cx, cy);
        }
        return m;
    }

    /**
     * Fits the whole image to cropRect with the crop transform, keeps the cover factor as
     * baseScale, marks the crop applied so draw stops rebuilding the matrix, then adds operate
     * transforms even in preview mode.
     */
    @Override
    public void setParamValue(CropFilter.Parameter filterResult) {
        this.filterResult = filterResult;
        Matrix matrix = transformMatrix(this.imageRect, this.cropRect);
        this.baseScale = transformScale(this.cropRect);
        this.imageMatrix.set(matrix);
        cropApplied = true;
        applyMatrixTransform();
        refresh();
    }

    /**
     * Centres the focus shape in the crop, takes operationMode from the shape type, clears any
     * tilt, sends a preview with the radius reset and plays the tick animation; params must not be
     * null.
     */
    public void setTransformParams(ImageFilterFocus.Params params) {
        this.shapeParams = params;
        this.operateActive = false;
        this.currentPath = null;
        if (this.cropRect != null) {
            this.touchX = this.cropRect.width() / 2.0F;
            this.touchY = this.cropRect.height() / 2.0F;
        }
        this.operationMode = this.shapeParams.getShapeType();
        this.rotationAngle = 0.0F;
        this.baseAngle = 0.0F;
        this.slopeTan = 0.0F;
        this.applyCropPreview(true);
        startRingAnimation();
    }


    /**
     * With a crop other than the unit rect, brings back the last applied crop, only when it is
     * wider than 2, and tells the crop handler; with the unit rect it only clears the cropped
     * flag.
     */
    @Override
    public void resetRect() {
        if (!CropController.UNIT_RECT.equals(cropRectBackup)) {
            if (this.editor != null) {
                FinalEditor cropHandler = this.editor.getCropHandler();
                if (cropHandler != null) {
                    this.cropped = true;
                    if (appliedCropRect.width() > 2) {
                        cropRectBackup.set(appliedCropRect);
                    }

                    cropHandler.onCropChanged(this.imageRect, this.cropRectBackup, true);
                }
            }
        } else {
            cropped = false;
        }

    }


    /**
     * Enters brush-blur mode (operationMode 2) with the blur mode the filter runs in (see
     * updateFilterPreview). resetPaths wipes the strokes and undo history only
     * when strokes exist.
     */
    public void setBlurryMode(ImageFilterBlurry.BlurryParams params, int mode, boolean resetPaths) {
        this.blurry = params;
        this.operationMode = 2;
        this.operateActive = false;
        this.blurMode = mode;
        if (this.pathList != null && this.pathList.size() > 0 && resetPaths) {
            this.historyIndex = 0;
            this.pathList.clear();
            this.singlePath.reset();
            this.pathHistory.clear();
        }

        if (this.blurry != null) {
            this.blurry.setChangeBlur(true);
        }

        if (this.editorCallback != null) {
            // Reports the stroke-history state so the undo and redo controls can update.
            this.editorCallback.setBlurRadius(getFocusState());
        }

        updateFilterPreview(false);
    }

    /**
     * Starts the operate frame at rect with a translation that moves the frame centre onto the
     * image centre in view pixels, then shrinks the zoom if the rotated frame is larger than the
     * crop.
     */
    public void startOperation(int operationType, RectF rect) {
        this.isDrawing = true;
        this.touchState = 0;
        this.originBorderRect.set(rect);
        this.borderRect.set(rect);
        this.borderRectCopy.set(rect);
        this.operationMode = -1;
        this.operateType = operationType;
        this.operateActive = true;
        float scaleX = this.cropRect.width() / this.imageRect.width();
        float scaleY = this.cropRect.height() / this.imageRect.height();
        this.translateX = (this.imageRect.centerX() - this.borderRect.centerX()) * scaleX;
        this.translateY = (this.imageRect.centerY() - this.borderRect.centerY()) * scaleY;
        this.updateImageMatrix(false);
        // cornerPoints was just filled by updateCornerHandles through updateImageMatrix, which
        // happens only for operate type 0.
        float ccw = this.cornerPoints[2] - this.cornerPoints[0];
        float cch = this.cornerPoints[7] - this.cornerPoints[1];
        // Example: a span of 1200 on a 1000-wide crop gives maxScale 1.2, so the zoom is divided
        // by 1.3 and becomes about 0.77.
        if (ccw > this.cropRect.width() || cch > this.cropRect.height()) {
            float maxScale = Math.max(ccw / this.cropRect.width(), cch / this.cropRect.height());
            this.zoomScale /= maxScale + 0.1F;
            this.updateImageMatrix(false);
        }

        this.refresh();
    }

    /**
     * Clears every operate value back to no offset, no rotation and zoom 1; with apply the matrix
     * is rebuilt using those values.
     */
    public void endOperation(boolean apply) {
        this.touchState = -1;
        this.operateType = -1;
        this.isDrawing = false;
        this.operateActive = false;
        this.translateY = 0.0F;
        this.translateX = 0.0F;
        this.rotateDegree = 0.0F;
        this.zoomScale = 1.0F;
        this.originBorderRect.setEmpty();
        this.borderRect.setEmpty();
        if (apply) {
            this.updateImageMatrix(false);
        }

        this.refresh();
    }

    /**
     * Draws inside a layer bounded to cropRect, so the erasing and the overlays stay clipped to
     * the crop.
     */
    @Override
    public void draw(Canvas canvas) {
        if (this.sourceBitmap != null) {
            int saveCount = canvas.saveLayer(this.cropRect, null, Canvas.ALL_SAVE_FLAG);
            canvas.setDrawFilter(this.drawFilter);
            // Until a crop parameter is applied, a restored layer rebuilds its matrix on each
            // frame.
            if (this.isInitialized && !this.cropApplied) {
                updateImageMatrix(this.cropped);
            }
            // Operate mode draws only the frame and returns early, restoring the saved layer
            // first.
            if (this.operateActive) {
                drawOperateFrame(canvas);
                // Closes the saveLayer from above before returning in operate mode.
                canvas.restoreToCount(saveCount);
                return;
            }
            try {
                if (this.operationMode == 2 && !this.usePreviewMode) {
                    Bitmap bitmap = this.blurry.getResultBitmap();
                    // By operator precedence this reads (result present and no copy yet) or blur
                    // changed; a missing or recycled result then drops the old copy.
                    if (bitmap != null && this.filterBitmap == null || this.blurry.isChangeBlur()) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            this.filterBitmap = bitmap.copy(bitmap.getConfig(), true);
                        } else if (this.filterBitmap != null) {
                            this.filterBitmap.recycle();
                            this.filterBitmap = null;
                        }
                        if (this.blurry.isChangeBlur()) {
                            this.blurry.setChangeBlur(false);
                        }
                    }
                    // A new copy of the photo on each frame; the committed strokes and the live
                    // stroke are erased from it, and it is drawn over the blur so the blur shows
                    // only where strokes were painted.
                    this.compositeBitmap = this.sourceBitmap.copy(this.sourceBitmap.getConfig(), true);
                    if (this.filterBitmap != null && this.singlePath != null && !this.hideFilter && this.focusProgress > 0) {
                        canvas.drawBitmap(this.filterBitmap, this.imageMatrix, this.strokePaint);
                        this.pathCanvas = new Canvas(this.compositeBitmap);
                        for (CutoutData2 stroke : this.pathList) {
                            this.eraserPaint.setStrokeWidth(stroke.getSize());
                            this.pathCanvas.drawPath(stroke.getLinePath(), this.eraserPaint);
                        }
                        this.eraserPaint.setStrokeWidth(this.strokeWidth);
                        this.pathCanvas.drawPath(this.singlePath, this.eraserPaint);
                        canvas.drawBitmap(this.compositeBitmap, this.imageMatrix, this.strokePaint);
                        if (!this.touchIdle) {
                            canvas.drawCircle(this.touchX, this.touchY, this.strokeWidth, this.centerPaint);
                            drawMagnifier(canvas);
                        }
                    } else {
                        canvas.drawBitmap(this.sourceBitmap, this.imageMatrix, this.strokePaint);
                    }
                } else {
                    canvas.drawBitmap(this.sourceBitmap, this.imageMatrix, this.strokePaint);
                }
            } catch (OutOfMemoryError e) {
                if (this.compositeBitmap != null && !this.compositeBitmap.isRecycled()) {
                    this.compositeBitmap.recycle();
                    this.compositeBitmap = null;
                }
            }
            if (this.vignetteShow) {
                this.vignetteDrawable.setBounds((int) this.cropRect.left - this.vignetteMargin,
                        (int) this.cropRect.top - this.vignetteMargin,
                        (int) this.cropRect.right + this.vignetteMargin,
                        (int) this.cropRect.bottom + this.vignetteMargin);
                this.vignetteDrawable.draw(canvas);
            }
            // Overlays show only while touching in cutout mode: the ring with its spokes in mode
            // 0, or the band in mode 1.
            if (this.cutoutEnabled && !this.touchIdle) {
                if (this.operationMode == 0) {
                    this.strokePaint.setStyle(Paint.Style.STROKE);
                    this.strokePaint.setColor(Color.WHITE);
                    this.strokePaint.setStrokeWidth(3.0f);
                    canvas.drawCircle(this.touchX, this.touchY, this.ringRadius, this.strokePaint);
                    if (this.showTicks) {
                        drawRotationDots(canvas);
                    }
                } else if (this.operationMode == 1) {
                    this.strokePaint.setStyle(Paint.Style.STROKE);
                    this.strokePaint.setColor(Color.WHITE);
                    this.strokePaint.setStrokeWidth(3.0f);
                    // The knob takes the ring colour while grabbed, as set on ACTION_DOWN.
                    this.fillPaint.setAlpha(255);
                    canvas.drawCircle(this.touchX, this.touchY, this.touchRadius, this.fillPaint);
                    // At the clamp limit the band is drawn as two red vertical lines ringRadius
                    // either side of the centre.
                    if (Math.abs(this.rotationAngle) == 89.999f) {
                        this.strokePaint.setColor(Color.RED);
                        canvas.drawLine(this.touchX - this.ringRadius, 0.0f, this.touchX - this.ringRadius, this.cropRect.height(), this.strokePaint);
                        canvas.drawLine(this.touchX + this.ringRadius, 0.0f, this.touchX + this.ringRadius, this.cropRect.height(), this.strokePaint);
                    } else {
                        this.strokePaint.setColor(Color.WHITE);
                        // Band lines follow y = touchY + slope * (x - touchX) from x 0 to twice
                        // the longer crop side, shifted up and down by rulerOffset. Example: touch
                        // (500,400) and slope 0.5 give y 150 at x 0.
                        float length = Math.max(this.cropRect.width(), this.cropRect.height()) * 2.0f;
                        float startY = this.touchY - this.slopeTan * this.touchX;
                        float endY = this.slopeTan * (length - this.touchX) + this.touchY;
                        canvas.drawLine(0.0f, startY - this.rulerOffset, length, endY - this.rulerOffset, this.strokePaint);
                        canvas.drawLine(0.0f, startY + this.rulerOffset, length, endY + this.rulerOffset, this.strokePaint);
                    }
                    if (this.showTicks) {
                        drawHorizontalTicks(canvas);
                    }
                }
            }
            // White-balance marker: a 40 px red cross and a 100 px-radius ring in the picked
            // colour.
            if (this.showCross) {
                this.strokePaint.setStyle(Paint.Style.STROKE);
                this.strokePaint.setColor(Color.RED);
                this.strokePaint.setStrokeWidth(3.0f);
                canvas.drawLine(this.touchX - 20.0f, this.touchY, this.touchX + 20.0f, this.touchY, this.strokePaint);
                canvas.drawLine(this.touchX, this.touchY - 20.0f, this.touchX, this.touchY + 20.0f, this.strokePaint);
                this.strokePaint.setColor(this.strokeColor);
                this.strokePaint.setStrokeWidth(15.0f);
                canvas.drawCircle(this.touchX, this.touchY, 100.0f, this.strokePaint);
            }
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void setWbTemp(int color) {
        this.strokeColor = color;
    }

    /**
     * Drops pending reset messages; afterwards ACTION_UP no longer schedules one.
     */
    public void releaseHandler() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    @Override
    public List<Uri> getUris() {
        return Collections.singletonList(imageUri);
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach presetList.
     */
    public void setPresets(List<CutoutData2> presets) {
        presetList.clear();
        presetList.addAll(presets);
    }

    /**
     * Wraps the given filters in one preview task for this photo; exportMode turns on cropping in
     * the task.
     */
    @Override
    public List<FilterTask> buildImageList(List<Pair<Class<? extends ImageFilter>, ? extends BaseParams>> filtersList, boolean exportMode) {
        FilterTask request = new FilterTask(ProcessType.Preview, 2);
        request.setUri(imageUri);
        request.setPresets(filtersList);
        request.setCallback(this);
        request.setCropEnabled(exportMode);
        return Collections.singletonList(request);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    @Override
    public void setWbEnabled(boolean enabled) {
        showCross = enabled;
        if (!enabled) {
            this.refresh();
        }

    }

    /**
     * Takes a new filter result: releases the previous state, cuts any saved crop out of the
     * bitmap, updates imageRect and the crop when the size changed, passes on the histogram, shows
     * the bitmap and, once the pending crop task's own result arrives, pushes the layers to the
     * editor model.
     */
    @Override
    public void onResult(EditState source) {
        if (this.currentSource != null) {
            this.currentSource.release();
        }
        this.currentSource = source;
        Bitmap bitmap = source.getBitmap();
        if (bitmap != null && this.savedCrop != null) {
            // Fractions become pixels of this bitmap. Example: savedCrop (0.25,0,0.75,1) on
            // 4000x3000 cuts from x 1000 a region 2000 wide and 3000 high.
            int left = Math.round(this.savedCrop.left * bitmap.getWidth());
            int top = Math.round(this.savedCrop.top * bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, left, top, Math.round(this.savedCrop.right * bitmap.getWidth()) - left,
                    Math.round(this.savedCrop.bottom * bitmap.getHeight()) - top);
        }
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (this.imageRect.width() != width || this.imageRect.height() != height) {
                // When a crop is set, only the backup crop is reset to the new bitmap size;
                // otherwise imageRect and the crop both take it.
                if (!this.cropRectBackup.equals(this.imageRect)) {
                    this.cropRectBackup.set(0.0F, 0.0F, width, height);
                } else {
                    this.imageRect.set(0.0F, 0.0F, width, height);
                    this.cropRectBackup.set(this.imageRect);
                }
                if (this.editor != null) {
                    FinalEditor cropHandler = this.editor.getCropHandler();
                    if (cropHandler != null) {
                        cropHandler.onCropChanged(this.imageRect, this.cropRectBackup, false);
                    }
                }
            }
            if (this.helper != null) {
                this.helper.onArrayChanged(source.getHistogram());
            }
            this.sourceBitmap = bitmap;
            try {
                if (this.originalBitmap == null) {
                    this.originalBitmap = bitmap.copy(bitmap.getConfig(), true);
                }
            } catch (OutOfMemoryError e) {
                this.originalBitmap = this.sourceBitmap;
            }
            this.refresh();
        }
        if (this.editorCallback != null) {
            this.editorCallback.onFilterChanged(source);
            // Matching by the editor of the result makes only the answer to the confirmed crop
            // update the layers.
            if (this.pendingTask != null && source.getEditor() == this.pendingTask) {
                this.pendingTask = null;
                this.editor.getModel().setLayers(getFilters());
            }
        }
    }

    public void setFocusValue(int level) {
        focusProgress = level;
    }

    public void setCutoutEnabled(boolean enabled) {
        this.cutoutEnabled = enabled;
    }

    public void setSingleSize(int width, int height) {
        this.singleWidth = width;
        this.singleHeight = height;
    }

    @Override
    public void dispatchTouch(MotionEvent e) {

    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        this.strokeColor = Color.WHITE;
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }

    @Override
    public int getType() {
        return 2;
    }

    public void setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * Consumes events only while white balance, cutout or operate mode is on and a bitmap is
     * shown; each consumed event ends with a re-render.
     */
    @Override
    public boolean handleTouch(MotionEvent motionEvent) {
        if ((this.showCross || this.cutoutEnabled || this.operateActive) && this.sourceBitmap != null) {
            float dx;
            float dy;
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // In cutout mode a press does not move the focus centre; brush mode sets it
                    // below to start the stroke.
                    if (!this.cutoutEnabled) {
                        this.touchX = motionEvent.getX();
                        this.touchY = motionEvent.getY();
                    }

                    this.downX = motionEvent.getX();
                    this.downY = motionEvent.getY();
                    if (this.operationMode == 1) {
                        this.touchInRing = this.isNearTouch(this.downX, this.downY);
                        if (this.touchInRing) {
                            this.fillPaint.setColor(ringColor);
                        } else {
                            this.fillPaint.setColor(Color.WHITE);
                        }
                    } else if (this.operationMode == 2) {
                        this.currentPath = new CutoutPath(CutoutData2.CUTOUT_PATH_DATA);
                        this.touchX = motionEvent.getX();
                        this.touchY = motionEvent.getY();
                        this.updatePath(true);
                    }

                    this.touchIdle = false;
                    this.strokeColor = Color.WHITE;
                    if (this.velocityTracker == null) {
                        this.velocityTracker = VelocityTracker.obtain();
                    } else {
                        this.velocityTracker.clear();
                    }

                    this.velocityTracker.addMovement(motionEvent);
                    if (this.showCross) {
                        this.applyWBalance();
                    }

                    if (this.operateActive) {
                        if (this.operateType == 0) {
                            // Pressing the flip handle starts a rotate-and-zoom drag, taking
                            // computeScale at the press as the baseline; pressing elsewhere, off
                            // the rotate handle, starts a plain drag.
                            if (this.flipHandleRect.contains((int) this.downX, (int) this.downY)) {
                                this.touchState = 2;
                                this.rotateStartAngle = GestureMath.computeScale(this.borderRect.centerX(), this.borderRect.centerY(), this.downX, this.downY, this.touchX, this.touchY);
                                this.lastTouchX = this.downX;
                                this.lastTouchY = this.downY;
                            } else if (!this.rotateHandleRect.contains((int) this.downX, (int) this.downY) && this.touchState == 0) {
                                this.lastTouchX = this.downX;
                                this.lastTouchY = this.downY;
                            }
                        }

                        if (this.editorCallback != null) {
                            this.editorCallback.onBlurStart();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (this.showCross) {
                        this.applyWBalance();
                    } else {
                        if (this.cutoutEnabled) {
                            if (this.operationMode == 2) {
                                CutoutData2 item = new CutoutData2();
                                if (this.currentPath != null) {
                                    this.currentPath.setTag("single_data_path");
                                    item.setLinePath(this.currentPath);
                                    item.setSize(this.strokeWidth);
                                    this.pathList.add(item);
                                    this.singlePath.reset();
                                    // Committing a new stroke after undo drops the undone strokes
                                    // from history. Any size mismatch or undone stroke makes history
                                    // a copy of the current list.
                                    if (this.historyIndex < this.pathHistory.size() || this.pathHistory.size() != this.pathList.size()) {
                                        this.pathHistory.clear();
                                        this.pathHistory.addAll(this.pathList);
                                    }

                                    this.historyIndex = this.pathHistory.size();
                                    this.hintState = 2;
                                    if (this.editorCallback != null) {
                                        this.editorCallback.setBlurRadius(2);
                                    }
                                }
                            } else {
                                this.fillPaint.setColor(Color.WHITE);
                                // The tilt is kept so the next drag continues from it; after a
                                // pinch no preview is sent for this lift.
                                this.baseAngle = this.rotationAngle;
                                if (this.multiTouch) {
                                    this.multiTouch = false;
                                } else {
                                    this.applyCropPreview(false);
                                }

                                if (this.uiHandler != null) {
                                    this.uiHandler.removeMessages(MSG_RESET_STATE);
                                    this.uiHandler.sendEmptyMessageDelayed(MSG_RESET_STATE, MSG_RESET_DELAY);
                                }
                            }
                        } else if (this.operateActive && this.operateType == 0) {
                            this.touchState = 0;
                            this.operateRectF.set(this.borderRectCopy);
                            this.borderRectCopy.set(this.borderRect);
                            dx = motionEvent.getX() - this.downX;
                            dy = motionEvent.getY() - this.downY;
                            // A lift within 5 px of the press counts as a tap: the rotate handle
                            // clears the mirror and reports the end, and the scale handle switches
                            // the mirror.
                            if (Math.abs(dx) < 5.0F && Math.abs(dy) < 5.0F && this.editorCallback != null) {
                                if (this.rotateHandleRect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                                    this.cutoutMirror = FlipMode.NONE;
                                    this.editorCallback.onBlurEnd();
                                } else if (this.scaleHandleRect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                                    if (this.cutoutMirror == FlipMode.NONE) {
                                        this.cutoutMirror = FlipMode.HORIZONTAL;
                                    } else if (this.cutoutMirror == FlipMode.HORIZONTAL) {
                                        this.cutoutMirror = FlipMode.NONE;
                                    }

                                    this.updateImageMatrix(false);
                                }
                            }
                        }
                    }

                    this.touchIdle = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    dx = motionEvent.getX() - this.downX;
                    dy = motionEvent.getY() - this.downY;
                    // Movement counts only beyond the system touch slop, measured from the press
                    // point.
                    boolean isMoving = Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
                    if (!this.multiTouch) {
                        if (this.operationMode == 1) {
                            if (this.touchInRing) {
                                this.touchX = motionEvent.getX();
                                this.touchY = motionEvent.getY();
                                this.clampTouchPoint();
                            } else if (isMoving) {
                                float x = motionEvent.getX();
                                float y = motionEvent.getY();
                                // If the finger crosses the band centre horizontally from the
                                // press side, x is held at the centre so the tilt's sign does not
                                // jump.
                                if (this.downX > this.touchX && x < this.touchX || this.downX < this.touchX && x > this.touchX) {
                                    x = this.touchX;
                                }

                                this.updateTiltAngle(x, y);
                            }
                        } else {
                            this.touchX = motionEvent.getX();
                            this.touchY = motionEvent.getY();
                        }
                    }

                    if (isMoving && this.touchIdle) {
                        this.touchIdle = false;
                    }

                    if (this.velocityTracker != null && isMoving && this.showCross) {
                        this.velocityTracker.addMovement(motionEvent);
                        this.velocityTracker.computeCurrentVelocity(1000);
                        float yVelocity = this.velocityTracker.getYVelocity();
                        float xVelocity = this.velocityTracker.getXVelocity();
                        // The pick is applied only when the tracker reports zero velocity, that is
                        // when the finger pauses.
                        if (yVelocity == 0.0F && xVelocity == 0.0F) {
                            this.applyWBalance();
                        }
                    }

                    if (isMoving && this.cutoutEnabled) {
                        float delta;
                        float spacing;
                        if (motionEvent.getPointerCount() == 2 && (this.operationMode == 1 || this.operationMode == 0)) {
                            spacing = this.getPointerSpacing(motionEvent);
                            delta = 2.0F * (spacing - this.pinchStartDistance);
                            delta /= this.cropRect.width();
                            this.scaleFactor += delta;
                            if (this.scaleFactor > 3.0F) {
                                this.scaleFactor = 3.0F;
                            }

                            if (this.scaleFactor < 0.5F) {
                                this.scaleFactor = 0.5F;
                            }

                            // Example: crop width 1000 and scaleFactor 1 give a ring radius of
                            // 200.
                            if (this.scaleFactor <= 3.0F && this.scaleFactor >= 0.5F) {
                                this.ringRadius = this.cropRect.width() * this.scaleFactor / 5.0F;
                            }

                            this.pinchStartDistance = spacing;
                            this.applyCropPreview(false);
                        } else if (motionEvent.getPointerCount() == 1 && !this.multiTouch) {
                            if (this.operationMode == 2) {
                                if (this.currentPath == null) {
                                    this.currentPath = new CutoutPath(CutoutData2.CUTOUT_PATH_DATA);
                                    this.updatePath(true);
                                } else {
                                    this.updatePath(false);
                                }
                            } else {
                                this.applyCropPreview(false);
                            }
                        }
                    }

                    if (isMoving && this.operateActive && this.operateType == 0) {
                        this.handleMove(motionEvent);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.touchIdle = true;
                    this.touchState = 0;
                    if (this.velocityTracker != null) {
                        this.velocityTracker.clear();
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger matters only in ring or band mode or in operate mode; brush
                    // strokes ignore it.
                    if ((!this.cutoutEnabled || this.operationMode == 2) && !this.operateActive) {
                        break;
                    }

                    if (motionEvent.getPointerCount() == 2) {
                        this.multiTouch = true;
                        this.pinchStartDistance = this.getPointerSpacing(motionEvent);
                        this.touchState = 1;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    this.multiTouch = false;
                    break;
                default:
                    break;
            }

            this.refresh();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the flip mode sent with the focus parameters, not the operate flag.
     */
    public void setOperateActive(FlipMode mode) {
        this.flipMode = mode;
    }

    /**
     * Unlike applyTransform, this takes newCrop whether or not the layer is cropped.
     */
    @Override
    public boolean applyBounds(RectF newCrop, RectF resultRect, RectF biasRatio, boolean rotated) {
        super.applyBounds(newCrop, resultRect, biasRatio, rotated);
        this.cropRect.set(newCrop);
        if (this.sourceBitmap != null) {
            this.updateImageMatrix(rotated);
        }

        return this.needsRedraw;
    }

    public void setHelper(ArrayCallback callback) {
        this.helper = callback;
    }

    @Override
    public boolean onRotate(RotateGestureDetector touchInfo) {
        return false;
    }

    public void setOperateActive(boolean active) {
        this.operateActive = active;
    }

    /**
     * Writes the layer as one JSON object: view size from cropRect, operate state, the crop as
     * fractions of imageRect when cropped, then the photo's edit stack with any unconfirmed crop
     * task appended; imageUri and the editor must be set.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER");
        writer.value(this.getLayerName());
        writer.name("IMAGE");
        writer.value(this.imageUri.toString());
        writer.name("vignetteShow");
        writer.value(this.vignetteShow);
        writer.name("vignetteProgress");
        writer.value(this.vignetteProgress);
        writer.name("maxWidth");
        writer.value(this.maxWidth);
        writer.name("maxHeight");
        writer.value(this.maxHeight);
        writer.name("singleWidth");
        writer.value(this.singleWidth);
        writer.name("singleHeight");
        writer.value(this.singleHeight);
        writer.name("focusProgress");
        writer.value(this.focusProgress);
        writer.name("isOperateMode");
        writer.value(this.operateActive);
        writer.name("mTranslateX");
        writer.value(this.translateX);
        writer.name("mTranslateY");
        writer.value(this.translateY);
        writer.name("operateRotate");
        writer.value(this.rotateDegree);
        writer.name("operateScale");
        writer.value(this.zoomScale);
        writer.name("viewBoundWidth");
        writer.value(this.cropRect.width());
        writer.name("viewBoundHeight");
        writer.value(this.cropRect.height());
        writer.name("isCrop");
        writer.value(this.cropApplied);
        writer.name("cutoutMirror");
        writer.value(this.cutoutMirror.value());
        writer.name("borderRectF");
        writer.beginArray();
        writer.value(this.borderRect.left);
        writer.value(this.borderRect.top);
        writer.value(this.borderRect.right);
        writer.value(this.borderRect.bottom);
        writer.endArray();
        writer.name("originBorderRectF");
        writer.beginArray();
        writer.value(this.originBorderRect.left);
        writer.value(this.originBorderRect.top);
        writer.value(this.originBorderRect.right);
        writer.value(this.originBorderRect.bottom);
        writer.endArray();
        writer.name("operateRectF");
        writer.beginArray();
        writer.value(this.operateRectF.left);
        writer.value(this.operateRectF.top);
        writer.value(this.operateRectF.right);
        writer.value(this.operateRectF.bottom);
        writer.endArray();
        if (this.cropped) {
            writer.name("cropRectF");
            writer.beginArray();
            writer.value(this.cropRectBackup.left / this.imageRect.width());
            writer.value(this.cropRectBackup.top / this.imageRect.height());
            writer.value(this.cropRectBackup.right / this.imageRect.width());
            writer.value(this.cropRectBackup.bottom / this.imageRect.height());
            writer.endArray();
        }
        EditStack stack = this.editor.getModel().createImageSource(this.imageUri);
        if (stack != null && this.pendingTask != null) {
            stack.add(stack.createItem(this.pendingTask, this.imageUri));
        }

        if (stack != null) {
            stack.serialize(writer);
        }

        writer.endObject();
    }

    @Override
    public void setLayerState(int progress) {

    }

    /**
     * Restores the fields serialize wrote, keeps the saved crop fractions for onResult to cut, and
     * turns each PRESETS entry into a task limited to the saved sizes that reports to this layer.
     */
    public TaskGroup<FilterTask> parseLayer(JSONObject json, ProcessType processType) {
        this.needsRedraw = false;
        // Marks the layer as restored so applyMatrixTransform scales the saved offsets by
        // viewBoundWidth and viewBoundHeight.
        this.isInitialized = true;
        TaskGroup<FilterTask> taskGroup;
        if (json != null) {
            this.vignetteShow = json.getBoolean("vignetteShow");
            this.vignetteProgress = json.getInteger("vignetteProgress");
            this.setVignetteLevel(this.vignetteProgress, false);
        }

        this.maxHeight = json.getInteger("maxHeight");
        this.maxWidth = json.getInteger("maxWidth");
        this.singleWidth = json.getInteger("singleWidth");
        this.singleHeight = json.getInteger("singleHeight");
        this.operateActive = json.getBoolean("isOperateMode");
        this.translateX = json.getFloatValue("mTranslateX");
        this.translateY = json.getFloatValue("mTranslateY");
        this.rotateDegree = json.getFloatValue("operateRotate");
        this.zoomScale = json.getFloatValue("operateScale");
        this.viewBoundWidth = json.getFloatValue("viewBoundWidth");
        this.viewBoundHeight = json.getFloatValue("viewBoundHeight");
        // The mirror is stored as a number and read back as a char value.
        this.cutoutMirror = FlipMode.fromValue((char) json.getIntValue("cutoutMirror"));
        JSONArray borderArray = json.getJSONArray("borderRectF");
        // Each rect is read only when its array has exactly four entries.
        if (borderArray != null && borderArray.size() == 4) {
            float[] values = new float[4];

            for (int i = 0; i < 4; ++i) {
                values[i] = borderArray.getFloatValue(i);
            }

            this.borderRect.set(values[0], values[1], values[2], values[3]);
        }

        JSONArray array = json.getJSONArray("originBorderRectF");
        if (array != null && array.size() == 4) {
            float[] values = new float[4];

            for (int i = 0; i < 4; ++i) {
                values[i] = array.getFloatValue(i);
            }

            this.originBorderRect.set(values[0], values[1], values[2], values[3]);
        }

        array = json.getJSONArray("operateRectF");
        if (array != null && array.size() == 4) {
            float[] values = new float[4];

            for (int i = 0; i < 4; ++i) {
                values[i] = array.getFloatValue(i);
            }

            this.operateRectF.set(values[0], values[1], values[2], values[3]);
        }

        array = json.getJSONArray("cropRectF");
        if (array != null && array.size() == 4) {
            this.savedCrop = new RectF(array.getFloatValue(0), array.getFloatValue(1), array.getFloatValue(2), array.getFloatValue(3));
        }

        String uriStr = json.getString("IMAGE");
        Uri uri = Uri.parse(uriStr);
        taskGroup = new TaskGroup<>(processType, uri);
        array = json.getJSONArray("PRESETS");
        int length = array == null ? 0 : array.size();

        for (int i = 0; i < length; ++i) {
            JSONObject item = array.getJSONObject(i);
            int type = item.getIntValue("ProcessType");
            FilterTask r = new FilterTask(processType, type);
            // Before Lollipop each restored task is set to prefer the GPU.
            if (!EditorUtils.isLollipopOrLater()) {
                r.setPreferGpu(true);
            }

            r.setMaxSize(this.singleWidth, this.singleHeight);
            r.onSizeChanged(this.maxWidth, this.maxHeight);
            r.setCallback(this);
            r.setUri(uri);
            r.readPresets(item, processType);
            taskGroup.addTask(r);
        }

        taskGroup.setCallback(this);
        return taskGroup;
    }

    /**
     * Hiding sends the blur params with save on, so the strokes are drawn into the picture, and
     * drops the local blur copy.
     */
    public void setRefreshing(boolean hide) {
        this.hideFilter = hide;
        if (hide) {
            this.updateFilterPreview(true);
            this.filterBitmap = null;
        }

    }

    public void setDrawing(boolean drawing) {
        this.isDrawing = drawing;
        this.refresh();
    }

    public void setEditorCallback(BlurCallback callback) {
        this.editorCallback = callback;
    }

    /**
     * Example: level 40 gives the low drawable with alpha 255 - 102 = 153; level 150 gives the
     * high drawable with alpha 127; level 100 gives alpha 0.
     */
    public void setVignetteLevel(int level, boolean reset) {
        this.vignetteProgress = level;
        if (this.context != null) {
            if (level <= 100) {
                this.vignetteDrawable = this.context.getResources().getDrawable(DrawableRes.vignetteLow);
                this.vignetteAlpha = 255 - 255 * level / 100;
            } else {
                this.vignetteDrawable = this.context.getResources().getDrawable(DrawableRes.vignetteHigh);
                this.vignetteAlpha = 255 * (level - 100) / 100;
            }

            this.vignetteDrawable.setAlpha(this.vignetteAlpha);
        }

        this.refresh();
    }

    /**
     * Steps back one stroke, not below zero, and rebuilds pathList from the first historyIndex
     * entries of the history. Example: three strokes at index 3 go to 2, leaving the first two.
     */
    public int undoPath() {
        --this.historyIndex;
        if (this.historyIndex <= 0) {
            this.historyIndex = 0;
        }

        this.pathList.clear();

        for (int i = 0; i < this.historyIndex; ++i) {
            this.pathList.add(this.pathHistory.get(i));
        }

        this.refresh();
        return this.getFocusState();
    }

    public void setVignetteShow(boolean show) {
        this.vignetteShow = show;
        this.refresh();
    }

    /**
     * Steps forward one stroke, not past the history size, and rebuilds pathList the same way.
     */
    public int redoPath() {
        ++this.historyIndex;
        if (this.historyIndex >= this.pathHistory.size()) {
            this.historyIndex = this.pathHistory.size();
        }

        this.pathList.clear();

        for (int i = 0; i < this.historyIndex; ++i) {
            this.pathList.add(this.pathHistory.get(i));
        }

        this.refresh();
        return this.getFocusState();
    }

    /**
     * The first call caches the last entry of the photo's edit stack; later calls show that same
     * cached state.
     */
    public void showPreviewHistory() {
        this.usePreviewMode = true;
        if (this.previousSource == null) {
            EditorCallback callback = this.editor.getModel();
            if (callback != null) {
                EditStack stack = callback.createImageSource(this.imageUri);
                if (stack != null) {
                    int n = stack.size();
                    if (n > 0) {
                        this.previousSource = stack.get(n - 1);
                    }
                }
            }
        }

        if (this.previousSource != null) {
            this.sourceBitmap = this.previousSource.getBitmap();
            this.updateImageMatrix(this.cropped);
            this.refresh();
        }

    }

    @Override
    public int getLayerState() {
        return 0;
    }

    /**
     * Also wipes when no strokes exist but a touch is in progress, which hides the brush overlay;
     * returns the new history state.
     */
    public int clearPaths() {
        if (this.pathList != null && this.pathList.size() > 0 || !this.touchIdle) {
            this.historyIndex = 0;
            this.pathList.clear();
            this.singlePath.reset();
            this.pathHistory.clear();
            this.touchIdle = true;
            this.refresh();
        }

        return this.getFocusState();
    }

}
