/*
 * Draws a second picture over the editor as a movable layer, blended through a selectable
 * Porter-Duff mode at partial opacity, with a brush that erases parts of it. The picture arrives
 * through onResult, which sizes bounds to it and fits it to the view unless deserialize already
 * ran. While editing is on, onTouchEvent turns each gesture into strokePath in the picture's own
 * pixel space through addPathPoint. drawContent then stamps that path onto a fresh copy of the
 * bitmap before drawing it. Outside editing, touches go to the base class, and a second tap within
 * 220 ms refits the picture; setBaseSize must supply the view size before any of this runs.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.fenvaro.lib.photos.editor.layer.LayerGroup;
import com.fenvaro.lib.photos.editor.sticker2.EditorSticker;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ResultCallback;
import com.fenvaro.photos.imageprocs.TaskGroup;

import app.shop.listener.RetryListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Random;

public class DualExposureElement extends TransformableLayer implements ResultCallback<Drawable> {
    /**
     * The picture delivered by onResult; drawContent draws nothing while it is null.
     */
    private Drawable source;
    /**
     * Set by deserialize, so that onResult keeps the restored transform instead of refitting the
     * picture to the view.
     */
    private boolean loaded = false;
    /**
     * Layer-space rectangle the picture is drawn into, built by onResult from the drawable's
     * intrinsic size, or from the first frame's size for a GIF.
     */
    private RectF bounds;
    /**
     * View size given by setBaseSize; addPathPoint, fitToView and the double-tap refit divide by
     * or center on these, so they must be nonzero before those run.
     */
    private int mViewWidth;
    private int mViewHeight;
    protected float moveX;
    protected float moveY;
    protected float downX;
    protected float downY;
    private Paint pathPaint;
    /**
     * Factors applied to down and move coordinates; nothing in this class changes them from 1.
     */
    private float touchScaleX = 1.0f;
    private float touchScaleY = 1.0f;
    private boolean isEditing = false;
    private Paint bitmapPaint;
    /**
     * Records the gesture in view coordinates, while strokePath holds the same points mapped into
     * picture coordinates, and only strokePath is stamped by drawContent.
     */
    private NamedPath touchPath;
    private Paint strokePaint;
    private NamedPath strokePath;
    /**
     * Scaled touch slop from ViewConfiguration; a move must pass it, measured from the down point,
     * before it extends the paths.
     */
    private int touchSlop = 0;
    /**
     * Width in picture pixels, because strokePath is stamped onto a copy of the source bitmap.
     */
    private float strokeWidth = 20;
    /**
     * 0 after down, 1 after a move past the slop, 2 after up; addPathPoint uses it to choose
     * moveTo, lineTo or setLastPoint.
     */
    private int touchPhase = 0;
    /**
     * Time of the previous resetTouchState call, used to spot a second tap within 220 ms.
     */
    private long lastAction = 0;
    /**
     * Index into blendModes; 3 is DARKEN, and the last index (MULTIPLY) makes drawContent ignore
     * alpha and draw fully opaque.
     */
    private int blendModeIndex = 3;
    /**
     * Only mode 1 adds points to strokePath; with any other value gestures still update touchPath
     * and touchPhase but leave the erased area unchanged.
     */
    private int brushMode = 1;
    private final EditorSticker stickerData;
    private Xfermode currentBlend;
    /**
     * Opacity of the blended picture, 0 to 255; 204 is 80% (204 / 255).
     */
    private int alpha = 204;
    /**
     * The source bitmap seen by the latest draw, before strokes are applied, or the GIF's first
     * frame.
     */
    private Bitmap lastBitmap;
    /**
     * Indexed by blendModeIndex; entry 0 is null, which leaves the paint with plain source-over
     * drawing, and an index outside 0 to 6 throws ArrayIndexOutOfBoundsException in setBlendMode
     * and fromJson.
     */
    public Xfermode[] blendModes = new Xfermode[]{
            null,
            new PorterDuffXfermode(PorterDuff.Mode.SCREEN),
            new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN),
            new PorterDuffXfermode(PorterDuff.Mode.DARKEN),
            new PorterDuffXfermode(PorterDuff.Mode.OVERLAY),
            new PorterDuffXfermode(PorterDuff.Mode.ADD),
            new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY),
    };

    public DualExposureElement(LayerGroup layerGroup, EditorSticker stickerData) {
        super(layerGroup);
        this.stickerData = stickerData;
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Kept in step with blendModeIndex 3 (DARKEN), and the paint starts with that xfermode
        // until setBlendMode or fromJson sets another.
        currentBlend = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
        bitmapPaint.setXfermode(currentBlend);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setAlpha(alpha);
        // A 200-pixel corner radius rounds sharp bends in the brush path, so jagged finger
        // movement gives smooth strokes.
        float arc = 200f;
        CornerPathEffect cornerEffect = new CornerPathEffect(arc);

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // DST_IN keeps the destination only where the source is opaque, so a stroke drawn with
        // alpha 0 makes every pixel under it transparent: the brush erases the picture.
        strokePaint.setAlpha(0);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        strokePaint.setPathEffect(cornerEffect);

        // Set up like strokePaint; addPathPoint later sets its width to half of strokeWidth (10 at
        // the default 20) at the start of each gesture.
        pathPaint = new Paint();
        pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        pathPaint.setAntiAlias(true);
        pathPaint.setDither(true);
        pathPaint.setAlpha(0);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeWidth(strokeWidth);
        pathPaint.setPathEffect(cornerEffect);

        Random rand = new Random();
        touchSlop = ViewConfiguration.get(
                layerGroup.getContext()).getScaledTouchSlop();
        touchPath = new NamedPath("path");
        strokePath = new NamedPath("path");
        setSelectedIndex(3);
    }

    @Override
    public void drawBase(Canvas canvas) {
        // The rotate handle is hidden on every base draw, before the base class draws.
        setHideRotateHandle(true);
        super.drawBase(canvas);
    }

    // Maps a view point into the source image's coordinates and extends the stroke path with it.
    private void addPathPoint(float moveX, float moveY) {
        // Scaling by picture size over view size turns view pixels into picture pixels: a
        // 2000x1000 picture with a 1000x500 view maps (100, 50) to (200, 100). Needs source and
        // bounds from onResult.
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f * source.getIntrinsicWidth() / mViewWidth, 1.0f * source.getIntrinsicHeight() / mViewHeight);
        RectF s = new RectF();
        // The scaled bounds' top-left is subtracted so points are relative to the picture origin;
        // when bounds start at (0, 0), as the bitmap and GIF cases build them, this offset is
        // zero.
        matrix.mapRect(s, bounds);
        matrix.postTranslate(-s.left, -s.top);

        float[] points = new float[]{moveX, moveY};
        matrix.mapPoints(points);

        switch (touchPhase) {
            case 0:
                pathPaint.setStrokeWidth(strokeWidth / 2.0f);
                if (brushMode == 1) {
                    // moveTo opens a new contour, so earlier strokes stay in strokePath until
                    // reset() clears it.
                    strokePath.moveTo(points[0], points[1]);
                }
                break;
            case 1:
                if (brushMode == 1) {
                    strokePath.lineTo(points[0], points[1]);
                }
                break;
            case 2:
                if (brushMode == 1) {
                    // setLastPoint moves the final point to the up position instead of adding a
                    // segment.
                    strokePath.setLastPoint(points[0], points[1]);
                }
        }
    }

    /**
     * Rebuilds an element from JSON: sticker data from the "EditorSticker" object, then the blend
     * index from "ferModeIndex" (0, plain drawing, when the key is absent, since fastjson's
     * getIntValue then returns 0). Finally deserialize marks the element as loaded, so a later
     * onResult keeps the restored transform.
     */
    public static DualExposureElement fromJson(LayerGroup layerGroup, JSONObject jData) {
        EditorSticker data = EditorSticker.fromJson(jData.getJSONObject("EditorSticker"));
        DualExposureElement formula = new DualExposureElement(layerGroup, data);

        formula.blendModeIndex = jData.getIntValue("ferModeIndex");
        formula.currentBlend = formula.blendModes[formula.blendModeIndex];
        formula.bitmapPaint.setXfermode(formula.currentBlend);
        formula.deserialize(jData, null);
        return formula;
    }

    @Override
    public boolean isEditing() {
        return isEditing;
    }

    @Override
    public void onStart2() {
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    protected int getSizeHint() {
        return -1;
    }

    @Override
    public void onResult(Drawable result) {
        // A null result stores null and changes nothing else; a GIF without a first frame keeps
        // the previous bounds.
        source = result;
        if (result != null) {
            if (result instanceof BitmapDrawable) {
                bounds = new RectF(0, 0, source.getIntrinsicWidth(), source.getIntrinsicHeight());
            } else if (result instanceof GifDrawable) {
                GifDrawable s = (GifDrawable) result;
                Bitmap bitmap = s.getFirstFrame();
                if (bitmap != null) {
                    bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                }
            } else {
                bounds = new RectF(source.copyBounds());
            }

            // The layer redraws only when updateTransform reports a change.
            if (updateTransform()) {
                refresh();
            }

            // A new element is fitted to the view, while a deserialized one keeps the transform it
            // was saved with.
            if (!loaded) {
                fitToView();
            }
        }
    }

    public Bitmap getLastBitmap() {
        return lastBitmap;
    }

    public int getBlendModeIndex() {
        return blendModeIndex;
    }

    public EditorSticker getStickerData() {
        return stickerData;
    }

    /**
     * Applies from the next draw on, except while the last blend mode is selected, when
     * drawContent forces 255.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        bitmapPaint.setAlpha(alpha);
        refresh();
    }


    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    public void setListener(RetryListener listener) {
        new WeakReference<RetryListener>(listener);
    }

    /**
     * Takes an index from 0 to 6; index 0 clears the xfermode, so the picture is painted normally.
     */
    public void setBlendMode(int blendModeIndex) {
        this.blendModeIndex = blendModeIndex;
        currentBlend = blendModes[blendModeIndex];
        Xfermode xfermodeSrcIn = currentBlend;
        bitmapPaint.setXfermode(xfermodeSrcIn);
        refresh();
    }

    public void setBrushMode(int mode) {
        brushMode = mode;
    }

    public void setBaseSize(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (source != null) {
            // With MULTIPLY, the last entry, the picture is drawn fully opaque; every other mode
            // uses the alpha field.
            if (blendModeIndex == blendModes.length - 1) {
                bitmapPaint.setAlpha(255);
            } else {
                bitmapPaint.setAlpha(alpha);
            }

            if (source instanceof BitmapDrawable) {
                try {
                    Bitmap bitmap = ((BitmapDrawable) source).getBitmap();
                    lastBitmap = bitmap;
                    // Strokes are stamped onto a mutable copy on each draw, so the source bitmap
                    // is never changed and reset() can bring the picture back; the copy has the
                    // source's pixel size, matching strokePath's coordinates.
                    Bitmap clone = bitmap.copy(bitmap.getConfig(), true);
                    new Canvas(clone).drawPath(strokePath, strokePaint);
                    canvas.drawBitmap(clone, null, bounds, bitmapPaint);
                } catch (OutOfMemoryError e) {
                    // When the copy cannot be allocated, the error is logged and this draw leaves
                    // out the picture.
                    Log.e("DualExposureElement", "onDraw=" + e.getMessage());
                }
            } else if (source instanceof GifDrawable) {
                // Only the first frame of a GIF is drawn, and without the erased strokes.
                Bitmap bitmap = ((GifDrawable) source).getFirstFrame();
                lastBitmap = bitmap;
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
                }
            } else {
                // Other drawables draw with their own bounds and paint, so blend mode, alpha and
                // strokes do not apply to them.
                source.draw(canvas);
            }
        }

    }

    @Override
    public void setBounds(RectF view, RectF content, RectF visible, boolean shrinkToFit) {
        super.setBounds(view, content, visible, shrinkToFit);
    }

    @Override
    public boolean resetTouchState(MotionEvent ev) {
        // A second touch within 220 ms fits the image back to the view
        if ((System.currentTimeMillis() - lastAction) < 220 && !isEditing) {
            RectF displayRect = getDisplayRect();

            float rectWidth = displayRect.width();
            float rectHeight = displayRect.height();

            float imageWidth = mViewWidth;
            float imageHeight = mViewHeight;

            float scaleX = imageWidth / rectWidth;
            float scaleY = imageHeight / rectHeight;

            // Integer halving: a 1001-pixel width gives 500.
            float halfViewWidth = mViewWidth / 2;
            float halfViewHeight = mViewHeight / 2;

            float translateX = displayRect.centerX() - halfViewWidth;
            float translateY = displayRect.centerY() - halfViewHeight;

            // Taking the larger ratio makes the picture cover the view: a 500x250 display rect
            // centred at (300, 400) in a 1000x800 view gives 2 and 3.2, so 3.2, and the offset
            // (-200, 0) is passed as (200, 0).
            float scale = Math.max(scaleX, scaleY);
            scaleX = scaleY = scale;
            // Rotation and offset are passed negated: the amounts that turn the picture upright
            // and bring its centre to the view centre.
            float rotation = -getRotation();
            translateX = -translateX;
            translateY = -translateY;
            restoreTransform(scaleX, scaleY, rotation, translateX, translateY);
        }

        // Stamped on every call, so any two calls within 220 ms count as a double tap, and the
        // base handling runs either way.
        lastAction = System.currentTimeMillis();

        return super.resetTouchState(ev);
    }

    @Override
    public TaskGroup deserialize(JSONObject json, ProcessType type) {
        super.deserialize(json, type);
        // Setting this before the first result keeps onResult from calling fitToView; the null
        // return gives the caller no task group.
        loaded = true;
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // While editing, every event is consumed here and none reaches the base class.
        if (isEditing) {
            MotionEvent event = MotionEvent.obtain(e);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchPhase = 0;
                    // touchScaleX and touchScaleY are always 1, so these are raw view coordinates.
                    downX = event.getX() * touchScaleX;
                    downY = event.getY() * touchScaleY;
                    touchPath.moveTo(downX, downY);
                    addPathPoint(downX, downY);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    moveX = event.getX() * touchScaleX;
                    moveY = event.getY() * touchScaleY;
                    // Distance is measured from the down point, not the last move, and truncated
                    // to int: with a slop of 16, a point 16.9 pixels away is still ignored.
                    if ((Math.abs((int) (moveX - downX)) > (touchSlop)) || (Math.abs((int) (moveY - downY)) > (touchSlop))) {
                        touchPhase = 1;
                        touchPath.lineTo(moveX, moveY);
                        addPathPoint(moveX, moveY);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    touchPhase = 2;
                    // Unlike down and move, the up point is not multiplied by touchScaleX and Y.
                    float upX = event.getX();
                    float upY = event.getY();
                    touchPath.setLastPoint(upX, upY);
                    addPathPoint(upX, upY);
                    break;
                }
            }
            // Redrawn after every event so the erased area follows the finger.
            refresh();
            return true;
        } else {
            return super.onTouchEvent(e);
        }
    }

    /**
     * Clears both paths, which removes every stroke and shows the whole picture again on the next
     * draw.
     */
    public void reset() {
        touchPath.reset();
        strokePath.reset();
        refresh();
    }

    private void fitToView() {
        RectF displayRect = getDisplayRect();
        float w = displayRect.width();
        float h = displayRect.height();

        float scaleX = mViewWidth / w;
        float scaleY = mViewHeight / h;
        // The larger ratio makes the picture cover the view, with parts past the edges: a 400x300
        // display rect in a 1080x1920 view gives 2.7 and 6.4, so 6.4, and the picture is then
        // centred.
        float scale = Math.max(scaleX, scaleY);
        applyScale(scale, scale, true);
        moveCenterTo(mViewWidth / 2, mViewHeight / 2);
    }

    @Override
    protected void serializeExtra(JsonWriter writer) {
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Writes ferModeIndex, which fromJson reads back, then the base class's fields and the
        // sticker data, all between one beginObject and endObject.
        writer.beginObject();
        writer.name("ferModeIndex");
        writer.value(blendModeIndex);
        super.serialize(writer);
        stickerData.serialize(writer);
        writer.endObject();
    }

}
