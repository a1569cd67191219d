/*
 * Places one image inside a crop shape of a poster layout and draws it clipped to that shape.
 * Decoded image states arrive through onResult, which sets the bitmap; updateMatrix then fits the
 * bitmap to the shape's bounds and adds the user's scale and flip on top. Translation and rotation
 * are applied to the canvas at draw time. Shape changes arrive through onChanged and
 * updateCropBounds, and touch or pinch input arrives through onTouchEvent and the scale callbacks;
 * each path recomputes the matrix. serialize and deserialize keep the transform and bounds in
 * JSON, and deserialize sets isRestoring so the next updateMatrix rescales the stored translation.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDimens;
import com.fenvaro.lib.photos.editor.layer.PosterLayer2;
import com.fenvaro.lib.photos.editor.layout.EditorUtils;
import com.fenvaro.lib.photos.editor.layout.SizeCallback;
import com.fenvaro.lib.photos.editor.poster.PosterPath;
import com.fenvaro.lib.photos.editor.shape.Shape;
import com.fenvaro.lib.photos.editor.shape.ShapeType;
import com.fenvaro.photos.imagefilters.d0.FlipMode;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ResultCallback;
import com.fenvaro.photos.imageprocs.TaskGroup;
import com.fenvaro.photos.imageprocs.crop.CropController;
import com.fenvaro.photos.imageprocs.history.EditStack;
import com.fenvaro.photos.imageprocs.history.EditState;

import java.io.IOException;

/**
 * 这个类用于处理拼图排版下的当前图片
 */
public final class CropImageLayer implements OverlayElement<TaskGroup>, ResultCallback<EditState>, Shape.ChangeListener<Shape>, SizeCallback {


    /**
     * Written by serialize as the "IMAGE" value and exchanged by swapImage; serialize needs it to
     * be non-null.
     */
    private Uri imageUri;

    /**
     * The first EditState that onResult receives. onResult never releases it, and
     * saveStateAndReset draws from it.
     */
    private EditState originalImage;
    /**
     * The latest result. onResult releases the previous one before replacing it, unless it is
     * originalImage.
     */
    private EditState currentImage;

    /**
     * Maps bitmap pixels to canvas coordinates; updateMatrix rebuilds it from scratch each time.
     */
    private Matrix imageMatrix = new Matrix();

    /**
     * Stays null until a bitmap arrives, and updateMatrix returns early while it is null.
     */
    private RectF bitmapBounds;
    /**
     * The bitmap's rectangle after imageMatrix, refreshed at the end of updateMatrix. Its stored
     * value is the reference size for rescaling a restored translation.
     */
    private RectF fitBounds = new RectF();
    /**
     * Reassigned from cropShape.getBounds() by onChanged and updateCropBounds, so it follows the
     * shape's current layout.
     */
    private RectF cropBounds = new RectF();

    private Bitmap bitmap;

    /**
     * Its path is used for clipping, masking, hit tests and the frame stroke.
     */
    private PosterPath cropShape;
    private Path clipPath = new Path();
    private Matrix transformMatrix = new Matrix();
    private Paint strokePaint;

    private Resources resources;
    /**
     * Bit flags that start at 0x20, which hides the frame in drawTop. onScaleBegin and
     * onTouchEvent compare the whole value to 8, not a single bit.
     */
    private int state;
    /**
     * Set by deserialize and cleared by the next updateMatrix, so only the first recompute after a
     * restore rescales the translation.
     */
    private boolean isRestoring = false;
    /**
     * True between an accepted onScaleBegin and onScaleEnd; while set, onTouchEvent consumes every
     * event.
     */
    private boolean isScaling = false;
    private int strokeColor;
    private DashPathEffect dashEffect;
    private PaintFlagsDrawFilter pfd;
    private ScaleGestureDetector scaleDetector;
    private PosterLayer2 editor;

    // 上一次缩放倍率
    private float lastScaleX = 1f;
    /**
     * The cumulative gesture factor last passed to scaleTo. scaleTo adds only the difference from
     * this to scaleX and scaleY.
     */
    private float lastScaleY = 1f;

    /**
     * The rectangle the shape was last laid out in, starting as the unit rect. updateCropBounds
     * scales the shape by the ratio of the new rectangle to this one.
     */
    private final RectF originalBounds = new RectF(CropController.UNIT_RECT);
    /**
     * A copy of imageMatrix taken on every touch event that pinch scaling does not consume.
     */
    private final Matrix touchStartMatrix;

    /**
     * Translation and rotation are applied to the canvas in draw, outside imageMatrix. Scale and
     * flip are folded into imageMatrix by updateMatrix.
     */
    private float translateX = 0f;
    private float translateY = 0f;
    private float degree = 0f;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private FlipMode flipMode = FlipMode.NONE;
    private float flipX = 1f;
    private float flipY = 1f;
    /**
     * Set by onSizeChanged and deserialize; it is only written out by serialize.
     */
    private float fillet = 0.01f;
    private Path path = new Path();
    private boolean isRegular = true;
    private Paint fillPaint;
    private Xfermode srcInMode;

    /**
     * Filled by saveStateAndReset and read back by restoreSavedState. The scales start at 0 and
     * the flip mode at null until the first save.
     */
    private float savedDegree = 0f;
    private float savedTranslateX = 0f;
    private float savedTranslateY = 0f;
    private float savedFlipX = 0f;
    private float savedFlipY = 0f;
    private float savedScaleX = 0f;
    private float savedScaleY = 0f;
    private FlipMode savedFlipMode;

    //是否改变了目标图像
    private boolean changed = false;

    /**
     * Registers itself as the shape's listener so that layout changes reach onChanged, and as the
     * detector's listener so pinches reach onScale.
     */
    public CropImageLayer(PosterLayer2 editor, PosterPath cropShape) {
        this.touchStartMatrix = new Matrix();
        this.editor = editor;
        this.resources = editor.getContext().getResources();
        this.cropShape = cropShape;
        cropShape.setListener(this);
        int bw = resources.getDimensionPixelSize(EditorDimens.shape_border_width);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The dash pattern draws 5 px and skips 15 px, used by drawTop when the state asks for a
        // dashed frame.
        dashEffect = new DashPathEffect(new float[]{5, 15}, 0);

        fillPaint = new Paint();
        fillPaint.setStrokeWidth(1.0f);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setAntiAlias(true);

        // Starts with the frame-hidden bit set, and not equal to 8, so pinch scaling is refused
        // until setState changes it.
        state = 32;
        scaleDetector = new ScaleGestureDetector(this.editor.getContext(), this);

        strokeColor = resources.getColor(ColorRes.shape_frame_normal);
        srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    // This does the core matrix transformation that fits the bitmap to the
    // current crop shape.
    private void updateMatrix(boolean restore) {
        // Nothing can be fitted before a bitmap has arrived, so the matrix is left as it is.
        if (bitmapBounds == null || cropBounds == null) {
            return;
        }
        final float bw = bitmapBounds.width();
        final float bh = bitmapBounds.height();
        float cw = cropBounds.width();
        float ch = cropBounds.height();


        float scale;
        float offsetx = 0;
        float offsety = 0;
        // Compares aspect ratios by cross-multiplying and picks the larger scale, so the bitmap
        // covers the crop area and its overflow is centred. Example: a 400x200 bitmap in a 100x100
        // crop gives 40000 > 20000, so scale = 0.5, the scaled width is 200 and offsetx = (100 -
        // 200) / 2 = -50.
        if (bw * ch > cw * bh) {
            scale = ch / bh;
            offsetx = (cw - bw * scale) * 0.5f;
        } else {
            scale = cw / bw;
            offsety = (ch - bh * scale) * 0.5f;
        }

        // cropBounds.centerX() - cw/2 equals cropBounds.left, so these lines shift the fitted
        // image to the crop's position. Example: with left = 20, offsetx goes from -50 to -30.
        float targetCenterX = cw / 2;
        float targetCenterY = ch / 2;
        offsetx += cropBounds.centerX() - targetCenterX;
        offsety += cropBounds.centerY() - targetCenterY;

        imageMatrix.reset();
        imageMatrix.setScale(scale, scale);
        // Rounds the offset to whole pixels.
        imageMatrix.postTranslate(Math.round(offsetx), Math.round(offsety));

        // mapRect is the fitted rectangle before any user scale; its centre is the pivot for scale
        // and flip.
        RectF mapRect = new RectF();
        imageMatrix.mapRect(mapRect, bitmapBounds);
        // A restored translation is multiplied by the ratio of the new fitted size to the stored
        // fitBounds and by the user scale, to match the new layout. The scale itself is applied
        // once, in the combined step below.
        if (isRestoring) {
            // restored translation was stored against the previous fit bounds
            if (Math.abs(translateX) > 0.0f || Math.abs(translateY) > 0.0f) {
                float ratioW = mapRect.width() / fitBounds.width();
                float ratioH = mapRect.height() / fitBounds.height();
                translateX = translateX * ratioW * scaleX;
                translateY = translateY * ratioH * scaleY;
            }
        } else {
            imageMatrix.postScale(scaleX, scaleY, mapRect.centerX(), mapRect.centerY());
        }

        // The restore branch applies scale and flip in one postScale. The other branch applies
        // them separately; both use the same pivot, so the result is the same. A negative flip
        // mirrors the image about the fitted centre.
        if (isRestoring) {
            isRestoring = false;
            imageMatrix.postScale(scaleX * flipX, scaleY * flipY, mapRect.centerX(), mapRect.centerY());
        } else {
            imageMatrix.postScale(flipX, flipY, mapRect.centerX(), mapRect.centerY());
        }
        // fitBounds now holds the final mapped rectangle, which serialize stores and the next
        // restore uses as its reference.
        imageMatrix.mapRect(fitBounds, bitmapBounds);
    }

    /**
     * Shows the original image with no transform and stores the current transform for
     * restoreSavedState. If the original has no bitmap, nothing is saved, but a redraw is still
     * requested.
     */
    public void saveStateAndReset() {
        if (originalImage != null) {
            bitmap = originalImage.getBitmap();
            if (bitmap != null) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                this.bitmapBounds = new RectF(0, 0, w, h);
                savedDegree = degree;
                savedTranslateX = translateX;
                savedTranslateY = translateY;
                savedFlipX = flipX;
                savedFlipY = flipY;
                savedScaleX = scaleX;
                savedScaleY = scaleY;
                savedFlipMode = flipMode;
                resetTransform();
            }
            refreshEditor();
        }
    }


    /**
     * Expects an earlier saveStateAndReset. Before one, the saved scales are 0 and the saved flip
     * mode is null.
     */
    public void restoreSavedState() {
        if (currentImage != null) {
            bitmap = currentImage.getBitmap();
            if (bitmap != null) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                this.bitmapBounds = new RectF(0, 0, w, h);
                degree = savedDegree;
                translateX = savedTranslateX;
                translateY = savedTranslateY;
                flipX = savedFlipX;
                flipY = savedFlipY;
                scaleX = savedScaleX;
                scaleY = savedScaleY;
                flipMode = savedFlipMode;
                updateMatrix(true);
            }
            refreshEditor();
        }
    }


    /**
     * A shape with the same id is kept as it is. A new shape is registered and, if the editor is
     * dirty, laid out again in originalBounds with no scaling matrix before the image is refitted.
     */
    public void setCropShape(PosterPath cropShape) {
        //判断另外的图形是否跟原始图形id相同，不相同则设置图形，相同说明已经是同一个图形布局
        if (this.cropShape == null || this.cropShape.getId() != cropShape.getId()) {
            this.cropShape = cropShape;
            cropShape.setListener(this);
            //如果原始的图形是一个编辑脏数据需要重新转换布局
            if (editor != null && editor.isDirty()) {
                this.cropShape.layout(originalBounds.left, originalBounds.top,
                        originalBounds.right, originalBounds.bottom, null);
                cropBounds.set(this.cropShape.getBounds());
                if (bitmap != null) {
                    updateMatrix(true);
                }
            }
        }
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Returns every transform value to identity, then refits and redraws.
     */
    public void resetTransform() {
        if (imageMatrix != null) {
            flipX = flipY = 1f;
            translateX = 0f;
            translateY = 0f;
            scaleY = 1f;
            scaleX = 1f;
            degree = 0f;
            flipMode = FlipMode.NONE;
            updateMatrix(true);
            refreshEditor();
        }
    }

    /**
     * Only clears the fields. imageMatrix keeps its old value until something calls updateMatrix,
     * and no redraw is requested.
     */
    public void clearTransform() {
        scaleX = 1f;
        scaleY = 1f;
        degree = 0f;
        flipX = 1f;
        flipY = 1f;
        translateX = 0f;
        translateY = 0f;
        flipMode = FlipMode.NONE;
    }

    public void applyTransform(boolean reset, float left, float top, float right, float bottom,
                               Matrix matrix, boolean refresh) {
    }

    @Override
    public void onStart2() {

    }


    /**
     * Only adds to the canvas translation used by draw. No redraw is requested and imageMatrix
     * does not change.
     */
    public void translateBy(float dx, float dy) {
        changed = true;
        translateX += dx;
        translateY += dy;
    }

    /**
     * The arguments are a cumulative gesture factor, not a per-event delta, because scaleTo
     * subtracts the previous factor.
     */
    public void scaleBy(float sx, float sy) {
        scaleTo(sx, sy);
    }


    public void setStrokeColor(int color) {
        strokeColor = color;
        refreshEditor();
    }

    /**
     * Swaps the frame colour between the two resource colours and redraws.
     */
    public void setHighlighted(boolean highlighted) {
        if (highlighted) {
            strokeColor = resources.getColor(ColorRes.shape_frame_highlight);
        } else {
            strokeColor = resources.getColor(ColorRes.shape_frame_normal);
        }
        refreshEditor();
    }

    @Override
    public void onSizeChanged(int size) {
        fillet = size;
        refreshEditor();
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    public void refreshEditor() {
        if (editor != null) {
            editor.requestRender();
        }
    }

    /**
     * Adds 0.05 to each axis and clamps it at 3.0; it refits only while both axes are at least
     * 0.5. Example: 2.98 becomes 3.03, which is clamped to 3.0. Returns the new scaleX.
     */
    public float zoomIn() {
        scaleX += 0.05f;
        scaleY += 0.05f;
        if (scaleX >= 0.5f && scaleY >= 0.5f) {
            if (scaleX >= 3.0f) {
                scaleX = 3.0f;
            }
            if (scaleY >= 3.0f) {
                scaleY = 3.0f;
            }
            updateMatrix(true);
            refreshEditor();
        }
        return scaleX;
    }

    /**
     * Mirror of zoomIn: subtracts 0.05 and clamps at 0.5, refitting only while both axes are at
     * most 3.0.
     */
    public float zoomOut() {
        scaleX -= 0.05f;
        scaleY -= 0.05f;
        if (scaleX <= 3.0f && scaleY <= 3.0f) {
            if (scaleX <= 0.5f) {
                scaleX = 0.5f;
            }
            if (scaleY <= 0.5f) {
                scaleY = 0.5f;
            }
            updateMatrix(true);
            refreshEditor();
        }
        return scaleX;
    }

    /**
     * Turns the cumulative factor into a delta against lastScaleX and lastScaleY. Example: factors
     * of 1.1 and then 1.2 each add 0.1. After clamping, updateMatrix rebuilds imageMatrix from
     * scaleX and scaleY.
     */
    public void scaleTo(float sx, float sy) {
        if (imageMatrix == null) {
            imageMatrix = new Matrix();
        }
        float dx = sx - lastScaleX;
        float dy = sy - lastScaleY;

        // 缩放倍率
        scaleX += dx;
        scaleY += dy;

        lastScaleX = sx;
        lastScaleY = sy;

        imageMatrix.set(touchStartMatrix);
        imageMatrix.mapRect(fitBounds, bitmapBounds);
        imageMatrix.postScale(sx, sy, fitBounds.centerX(), fitBounds.centerY());
        imageMatrix.mapRect(fitBounds, bitmapBounds);

        changed = true;
        // The clamp keeps scale within 0.5 to 3.0, tests only the x axis and sets both axes to the
        // bound together.
        if (scaleX < 0.5f) {
            scaleX = 0.5f;
            scaleY = 0.5f;
        }
        if (scaleX > 3.0f) {
            scaleX = 3.0f;
            scaleY = 3.0f;
        }
        updateMatrix(true);
    }

    /**
     * The remainder keeps the value between -360 and 360 exclusive and keeps its sign; for
     * example, 370 becomes 10 and -370 becomes -10. draw rotates the canvas by it about the crop
     * centre.
     */
    public void setDegree(float degree) {
        changed = true;
        this.degree = degree;
        this.degree = degree % 360;
    }

    public float getDegree() {
        return this.degree;
    }

    public FlipMode getFlipMode() {
        return flipMode;
    }

    /**
     * Maps each mode to a sign per axis, and updateMatrix turns a negative sign into a mirror
     * about the fitted centre.
     */
    public void setFlipMode(FlipMode flipMode) {
        this.flipMode = flipMode;
        switch (flipMode) {
            case NONE:
                flipX = 1f;
                flipY = 1f;
                break;
            case HORIZONTAL:
                flipX = -1f;
                flipY = 1f;
                break;
            case VERTICAL:
                flipX = 1f;
                flipY = -1f;
                break;
            case BOTH:
                flipX = -1f;
                flipY = -1f;
                break;
        }
        updateMatrix(true);
    }

    @Override
    public void onSizeUnit(int unit) {
    }

    @Override
    public void setMinSize(int minPoint) {
    }

    /**
     * Fires when the shape changes. The image is refitted only once a bitmap exists.
     */
    @Override
    public void onChanged(Shape base) {
        cropBounds = this.cropShape.getBounds();
        if (this.bitmap != null) {
            updateMatrix(true);
        }
    }

    @Override
    public RectF getBounds() {
        return cropBounds;
    }

    /**
     * Hit test in canvas coordinates, delegated to the shape's path.
     */
    public boolean containsPoint(float x, float y) {
        return cropShape.contains(x, y);
    }

    @Override
    public void drawBase(Canvas canvas) {
        if (this.editor != null) {
            editor.getLayerState();
        }
    }

    /**
     * The frame is stroked only when the editor's layer state is 8 and the hidden bit is clear. If
     * both style bits are set, the solid style wins.
     */
    @Override
    public void drawTop(Canvas canvas) {
        int s = state;
        // state bit 0x20 hides the frame, 0x08 draws it solid, 0x10 draws it dashed
        if (this.editor != null && editor.getLayerState() == 8 && (s & 0x20) != 32) {
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(10);
            strokePaint.setColor(strokeColor);
            if ((s & 8) == 8) {
                strokePaint.setPathEffect(null);
            } else if ((s & 0x10) == 16) {
                strokePaint.setPathEffect(dashEffect);
            } else {
                strokePaint.setPathEffect(null);
            }

            clipPath.set(cropShape.getPath());
            // Shrinks the path by 5 px per axis about its centre before stroking. Example: for a
            // width of 200 the scale is 195/200 = 0.975.
            transformMatrix.reset();
            transformMatrix.setScale((cropBounds.width() - 5f) / cropBounds.width(),
                    (cropBounds.height() - 5f) / cropBounds.height(), cropBounds.centerX(), cropBounds.centerY());
            clipPath.transform(transformMatrix);
            canvas.drawPath(clipPath, strokePaint);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        boolean translated = !(translateX == 0f && translateY == 0f);
        boolean scaled = scaleX != 1f || scaleY != 1f;
        // With no transform the shape is filled on an offscreen layer and the bitmap is drawn
        // SRC_IN, so only pixels inside the filled shape remain. The translate and rotate calls in
        // this branch are zero here.
        if (!translated && !scaled && degree == 0f) {
            // untransformed image: mask it with the shape through SRC_IN
            if (bitmap != null) {
                int saveLayer = canvas.saveLayer(cropBounds, null, 31);
                canvas.translate(translateX, translateY);
                canvas.rotate(degree, cropBounds.centerX(), cropBounds.centerY());
                canvas.drawPath(cropShape.getPath(), fillPaint);
                fillPaint.setXfermode(srcInMode);
                canvas.drawBitmap(bitmap, imageMatrix, fillPaint);
                // Resets the paint's transfer mode, because the same paint is reused for the
                // clipped path below.
                fillPaint.setXfermode(null);
                canvas.restoreToCount(saveLayer);
            }
        } else {
            int save = canvas.save();
            // The clip is set before translating and rotating, so the shape stays in place while
            // the image moves and turns under it.
            canvas.clipPath(cropShape.getPath());
            if (bitmap != null) {
                canvas.translate(translateX, translateY);
                canvas.rotate(degree, cropBounds.centerX(), cropBounds.centerY());
                canvas.drawBitmap(bitmap, imageMatrix, fillPaint);
            }
            canvas.restoreToCount(save);
        }
    }

    @Override
    public ShapeType getSize() {
        return EditorUtils.toOverlay(this);
    }

    /**
     * Writes the IMAGE URI, any edit-stack data the model returns for it, and a Params object. The
     * Params keys must match those that deserialize reads.
     */
    @Override
    public void serialize(JsonWriter w) throws IOException {
        w.beginObject();
        w.name("IMAGE");
        w.value(imageUri.toString());
        EditStack es = editor.releaseModel().getModel().createImageSource(imageUri);
        if (es != null) {
            es.serialize(w);
        }
        w.name("Params");
        w.beginObject();
        w.name("TranslateX");
        w.value(translateX);
        w.name("TranslateY");
        w.value(translateY);
        w.name("ScaleX");
        w.value(scaleX);
        w.name("ScaleY");
        w.value(scaleY);
        w.name("FlipX");
        w.value(flipX);
        w.name("FlipY");
        w.value(flipY);
        w.name("Fillet");
        w.value(fillet);
        w.name("Degree");
        w.value(degree);
        w.name("isRegular");
        w.value(isRegular);
        w.name("OriginMapViewBounds");
        w.beginArray();
        w.value(originalBounds.left);
        w.value(originalBounds.top);
        w.value(originalBounds.right);
        w.value(originalBounds.bottom);
        w.endArray();
        w.name("FitBounds");
        w.beginArray();
        w.value(fitBounds.left);
        w.value(fitBounds.top);
        w.value(fitBounds.right);
        w.value(fitBounds.bottom);
        w.endArray();
        w.endObject();
        w.endObject();
    }

    public TaskGroup deserialize(JSONObject o, ProcessType callback) {
        // Set first, so that the next updateMatrix rescales the restored translation and
        // updateCropBounds scales the shape against the restored originalBounds.
        isRestoring = true;
        Uri imageUri = Uri.parse(o.getString("IMAGE"));
        TaskGroup taskGroup = new TaskGroup(callback, imageUri);
        // A missing "PRESETS" array restores no presets. Every preset becomes a restored FilterTask
        // that reports back to this layer.
        JSONArray presetArray = o.getJSONArray("PRESETS");
        int size = presetArray == null ? 0 : presetArray.size();
        for (int i = 0; i < size; i++) {
            JSONObject pre = presetArray.getJSONObject(i);
            int typeCode = pre.getIntValue("ProcessType");
            FilterTask task = new FilterTask(callback, typeCode);
            // Each task reports to this layer, so its image arrives through onResult.
            task.setCallback(this);
            task.setPreferGpu(true);
            task.setUri(imageUri);
            task.readPresets(pre, callback);
            taskGroup.addTask(task);
        }
        JSONObject params = o.getJSONObject("Params");
        // Without a Params object the current transform is kept. Each bounds array is applied only
        // when it has exactly four entries.
        if (params != null) {
            translateX = params.getFloatValue("TranslateX");
            translateY = params.getFloatValue("TranslateY");
            scaleX = params.getFloatValue("ScaleX");
            scaleY = params.getFloatValue("ScaleY");
            flipX = params.getFloatValue("FlipX");
            flipY = params.getFloatValue("FlipY");
            degree = params.getFloatValue("Degree");
            fillet = params.getFloatValue("Fillet");
            // flipMode is not read here. It is derived from the restored flipX and flipY.
            flipMode = flipX < 0f ? (flipY < 0f ? FlipMode.BOTH : FlipMode.HORIZONTAL)
                    : (flipY < 0f ? FlipMode.VERTICAL : FlipMode.NONE);
            isRegular = params.getBoolean("isRegular");

            JSONArray mapArray = params.getJSONArray("OriginMapViewBounds");
            if (mapArray != null && mapArray.size() == 4) {
                float left = mapArray.getFloatValue(0);
                float top = mapArray.getFloatValue(1);
                float right = mapArray.getFloatValue(2);
                float bottom = mapArray.getFloatValue(3);
                originalBounds.set(left, top, right, bottom);
            }

            JSONArray fitArray = params.getJSONArray("FitBounds");
            if (fitArray != null && fitArray.size() == 4) {
                float left = fitArray.getFloatValue(0);
                float top = fitArray.getFloatValue(1);
                float right = fitArray.getFloatValue(2);
                float bottom = fitArray.getFloatValue(3);
                fitBounds.set(left, top, right, bottom);
            }
        }
        // The group also reports to this layer.
        taskGroup.setCallback(this);
        return taskGroup;
    }

    /**
     * Swaps the URI and current image with the other layer. The images are handed across
     * without being released.
     */
    public boolean swapImage(CropImageLayer other) {
        Uri otherUri = other.getImageUri();
        EditState otherImage = other.currentImage;
        EditState thisImage = this.currentImage;
        // Both current images are cleared before onResult is called, so onResult does not release
        // the image being handed to the other layer.
        other.currentImage = null;
        this.currentImage = null;
        other.setImageUri(imageUri);
        other.onResult(thisImage);
        setImageUri(otherUri);
        onResult(otherImage);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float sf = scaleGestureDetector.getScaleFactor();
        // getScaleFactor is the change since the previous event, so multiplying by lastScaleX
        // gives the cumulative factor that scaleTo expects. Example: 1.0 × 1.05 = 1.05, then 1.05
        // × 1.05 = 1.1025, which adds 0.0525.
        scaleBy(lastScaleX * sf, lastScaleY * sf);
        return true;
    }

    /**
     * Call this when a gesture starts, so the first delta of the next pinch is measured from 1.
     */
    public void resetScaleAnchor(MotionEvent ev) {
        lastScaleX = 1f;
        lastScaleY = 1f;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Pinch scaling starts only when state is exactly 8.
        if (state == 8) {
            isScaling = true;
            return true;
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        isScaling = false;
    }

    @Override
    public void onResult(EditState es) {
        // The original state is kept for saveStateAndReset, so only other intermediate results are
        // released.
        if (currentImage != null && currentImage != originalImage) {
            currentImage.release();
        }

        if (originalImage == null) {
            originalImage = es;
        }

        currentImage = es;
        bitmap = es.getBitmap();
        // If the bitmap is null, the old bounds and matrix stay in place, but a redraw is still
        // requested.
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            bitmapBounds = new RectF(0, 0, w, h);
            updateMatrix(true);
        }

        refreshEditor();
    }

    public EditState getCurrentImage() {
        return currentImage;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event first, and an active pinch consumes it.
        scaleDetector.onTouchEvent(ev);
        if (isScaling) {
            return true;
        }
        boolean inBound = false;
        // Snapshotted on each remaining event; scaleTo starts from this matrix.
        touchStartMatrix.set(imageMatrix);
        int ev_act = ev.getAction();
        int ev_x = (int) ev.getX();
        int ev_y = (int) ev.getY();
        switch (ev_act) {
            // ACTION_DOWN is consumed whenever state is 8; otherwise the result is whether the
            // touch hit the shape.
            case MotionEvent.ACTION_DOWN: {
                inBound = containsPoint(ev_x, ev_y);
                if (state == 8) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                float mx = ev.getX(1);
                float my = ev.getY(1);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // A one-finger move is consumed. Every other case returns false.
                if (ev.getPointerCount() == 1) {
                    return true;
                }
        }
        return inBound;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public boolean isChanged() {
        return changed;
    }


    /**
     * 按照给定矩形重新布局图形，并按之前保存的矩形比例缩放图形
     */
    public void updateCropBounds(RectF initialBounds, RectF viewBounds,
                                 RectF displayRect, boolean applyInitialSet) {
        Matrix m = null;
        // Scaling applies when restoring or after an earlier layout, and uses the new size divided
        // by the old. Example: going from 100x100 to 200x150 gives rw = 2 and rh = 1.5. The first
        // layout from the unit rect uses no matrix.
        if (isRestoring || !CropController.UNIT_RECT.equals(originalBounds)) {
            float rw = initialBounds.width() / originalBounds.width();
            float rh = initialBounds.height() / originalBounds.height();
            m = new Matrix();
            m.postScale(rw, rh);
        }
        // Recorded before the layout, so the next call measures its ratio against this rectangle.
        originalBounds.set(initialBounds);

        cropShape.layout(initialBounds.left, initialBounds.top,
                initialBounds.right, initialBounds.bottom, m);
        cropBounds = cropShape.getBounds();
        if (bitmap != null) {
            updateMatrix(true);
        }
    }

}
