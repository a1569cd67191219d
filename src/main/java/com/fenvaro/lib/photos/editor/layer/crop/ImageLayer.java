/*
 * Shows one photo inside a cell of a spliced layout, either as a plain rectangle that the editor
 * stacks or inside a template shape, and keeps its pan, zoom, rotation and flip. Images arrive
 * through onResult, from filter tasks that fromJson builds or from swapWith. Each arrival that
 * carries a bitmap rebuilds imageMatrix through updateMatrix, using the cell bounds and the
 * current transform. updateBounds and the shape's change callback keep originBounds and clipBounds
 * in step with the layout, and draw masks the bitmap to those bounds or to the shape path. Pinch
 * gestures and the translate, zoom and flip calls edit the transform fields, which serialize
 * writes under the same keys fromJson reads back. The restoring flag is set by fromJson and
 * cleared at the end of updateMatrix; while it is set, saved translations are rescaled and
 * onResult keeps the restored bitmap size.
 */
package com.fenvaro.lib.photos.editor.layer.crop;

import com.fenvaro.lib.photos.editor.crop.OverlayElement;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.text.TextUtils;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDimens;
import com.fenvaro.lib.photos.editor.splicing.PathOverlay;
import com.fenvaro.lib.photos.editor.splicing.PhotoElement;
import com.fenvaro.lib.photos.editor.layer.SplicingLayer;
import com.fenvaro.lib.photos.editor.layout.SizeCallback;
import com.fenvaro.lib.photos.editor.shape.ShapeType;
import com.fenvaro.lib.photos.editor.shape.Shape;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;
import com.fenvaro.photos.imagefilters.d0.FlipMode;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ResultCallback;
import com.fenvaro.photos.imageprocs.TaskGroup;
import com.fenvaro.photos.imageprocs.crop.CropController;
import com.fenvaro.photos.imageprocs.history.BitmapHolder;
import com.fenvaro.photos.imageprocs.history.EditStack;
import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imageprocs.utils.DeviceUtils;

import java.io.IOException;

/**
 * 任意形状的拼接
 * 使用imageMatrix进行最终图片的展示
 */
public final class ImageLayer implements OverlayElement<TaskGroup>, ResultCallback<EditState>, Shape.ChangeListener<Shape>, SizeCallback {
    //当前显示的图片
    private Bitmap bitmap;
    /**
     * Source of the shown image. fromJson, setImageUri and onResult set it, and serialize writes
     * it out with toString, so it must be set before any save.
     */
    private Uri imageUri;
    //当前图片结果
    private EditState currentImage;
    //原始选中的图片
    private EditState originalImage;
    private DashPathEffect dashEffect;
    private Paint bitmapPaint;
    //用户编辑状态下框的样式，选中，虚线或指示的时候
    private int state;
    private ScaleGestureDetector scaleDetector;
    private SplicingLayer editor;
    /**
     * Set by fromJson and cleared by the next updateMatrix that has a bitmap. While set,
     * translations are rescaled and onResult keeps the restored bitmap size and preview scale.
     */
    private boolean restoring = false;
    /**
     * True between onScaleBegin and onScaleEnd; onTouchEvent consumes every event while it is set.
     */
    private boolean scaling = false;
    private Xfermode xfermode;
    //图片缩放的矩阵
    private final Matrix imageMatrix = new Matrix();
    private Paint strokePaint;
    //图片的宽度和高度
    private float bitmapHeight, bitmapWidth;
    //图片自身的范围
    private RectF bitmapRect;
    //图片的裁剪区域
    private RectF clipBounds = new RectF();

    //模板时绘制边框的路径
    private Path clipPath = new Path();
    private Matrix clipMatrix = new Matrix();

    private boolean useTemplates = false;
    //模板的范围，初始为单位矩形
    private final RectF originBounds = new RectF(CropController.UNIT_RECT);

    //图片加载完毕的回调，非模板时才触发
    private ImageLoadListener listener;

    //图片适应view的区域,子View里的范围
    private RectF fitBounds = new RectF();
    //模板宽度与图片宽度的比例
    private float previewScale = 1.0f;
    //布局的宽度
    private float layoutWidth = 0.0f;
    private float topHeight = 0.0f;
    //圆角的大小
    private float fillet = 0.01f;
    private boolean regular = true;
    //按模板宽度缩放后的图片高度
    private float scaledImageHeight = 0.0f;
    //角度
    private float degree = 0.0f;
    /**
     * Pan offset. draw applies it as a canvas translation, not through imageMatrix, and translate
     * adds to it.
     */
    private float translateX = 0.0f;
    private float translateY = 0.0f;

    /**
     * Snapshot taken by restoreSaved and put back by reloadBitmap. The values start at zero and
     * savedFlipMode starts at null, so reloadBitmap expects restoreSaved to have run first.
     */
    private float savedDegree = 0.0f;
    private float savedTranslateX = 0.0f;
    private float savedTranslateY = 0.0f;
    private float savedFlipX = 0.0f;
    private float savedFlipY = 0.0f;
    private float savedScaleX = 0.0f;
    private float savedScaleY = 0.0f;
    private FlipMode savedFlipMode;

    /**
     * Set by setDegree, translate and applyScale; only setChanged clears it.
     */
    private boolean changed = false;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float flipX = 1.0f;
    private float flipY = 1.0f;
    /**
     * Copy of imageMatrix taken by onTouchEvent on each event that arrives outside a pinch;
     * applyScale starts from it.
     */
    private final Matrix touchStartMatrix = new Matrix();
    /**
     * Cumulative pinch factor at the previous scale callback; resetTouchScale puts it back to 1.
     */
    private float lastScaleX = 1.0f;
    private float lastScaleY = 1.0f;
    private FlipMode flipMode = FlipMode.NONE;
    //定制模板时该裁剪Path
    private PathOverlay cropShape;
    private boolean hasBorder = false;
    /**
     * Pixel sizes that setFrameStyle converts from the style's dp values; draw uses them for the
     * border and the mask corners.
     */
    private int cornerRadius = 0;
    private int borderWidth = 0;
    //当前图片的index
    private int index;
    private float paddingTop = 0.0f;
    private int borderColor;
    private Paint borderPaint;
    //当前图片的Style
    private PhotoElement frameStyle;

    private Resources resources;

    /**
     * Leaves editor, shape, paints and resources unset. notifyChanged and drawTop skip their work
     * while editor is null.
     */
    public ImageLayer() {
    }

    /**
     * Registers as the shape's change listener and as the scale detector's callback, and uses the
     * editor as the image-load listener.
     */
    public ImageLayer(SplicingLayer editor, PathOverlay shape) {
        this.editor = editor;
        this.resources = editor.getContext().getResources();
        cropShape = shape;
        shape.setListener(this);
        resources.getDimensionPixelSize(EditorDimens.layerDimen);
        listener = editor;
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStyle(Paint.Style.STROKE);
        PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);//抗锯齿和位图过滤
        // Stroke pattern of 5 px drawn and 15 px skipped, used for the dashed outline.
        dashEffect = new DashPathEffect(new float[]{5, 15}, 0);
        bitmapPaint = new Paint();
        bitmapPaint.setStrokeWidth(1);
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        bitmapPaint.setAntiAlias(true);
        // Bit 32 is set, so drawTop draws no outline until setState changes the value.
        state = 32;
        scaleDetector = new ScaleGestureDetector(editor.getContext(), this);
        this.borderColor = resources.getColor(ColorRes.borderNormal);
        // SRC_IN keeps source pixels only where the destination already has content; draw paints a
        // mask first and then the bitmap with this mode.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void drawBase(Canvas canvas) {
        if (editor != null) {
            editor.getLayerState();
        }
    }

    @Override
    public RectF getBounds() {
        // Returns the field itself, so a caller that changes the returned rect changes this
        // layer's clip.
        return clipBounds;
    }

    @Override
    public void drawTop(Canvas canvas) {
        // An outline is drawn only while the editor reports layer state 8 and bit 32 of state is
        // clear. Bit 8 takes priority over bit 16.
        if (editor != null && editor.getLayerState() == 8 && (state & 32) != 32) {
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(10);
            strokePaint.setColor(borderColor);
            if ((state & 8) == 8) {
                strokePaint.setPathEffect(null);
            } else if ((state & 16) == 16) {
                strokePaint.setPathEffect(dashEffect);
            } else {
                strokePaint.setPathEffect(null);
            }

            if (useTemplates) {//模板时
                clipPath.set(cropShape.getPath());
                clipMatrix.reset();
                // Scales the path about its center so it is 5 px narrower and 5 px shorter than
                // the bounds. For example, a 100 by 80 clip gives factors 0.95 and 0.9375.
                clipMatrix.setScale((clipBounds.width() - 5) / clipBounds.width(),
                        ((clipBounds.height() - 5) / clipBounds.height()), clipBounds.centerX(),
                        clipBounds.centerY());

                clipPath.transform(clipMatrix);
                canvas.drawPath(clipPath, strokePaint);
            } else {
                canvas.drawRect(clipBounds, strokePaint);
            }

        }
    }

    public float getScaledImageHeight() {
        return scaledImageHeight;
    }

    public PhotoElement getFrameStyle() {
        return frameStyle;
    }

    @Override
    public void onStart2() {

    }

    /**
     * Hit-tests against the template shape when templates are in use, and against the rectangle
     * otherwise.
     */
    public boolean containsPoint(float x, float y) {
        if (useTemplates) {
            return cropShape.contains(x, y);
        }
        return clipBounds.contains(x, y);
    }

    @Override
    public void setMinSize(int size) {

    }

    @Override
    public void onSizeChanged(int size) {
        // Stores the size as the fillet value, which serialize writes, and asks for a redraw.
        fillet = size;
        notifyChanged();
    }

    @Override
    public void onSizeUnit(int angle) {

    }

    /**
     * Shows currentImage again and puts back the transform that restoreSaved stored. The redraw
     * happens even when the bitmap is missing.
     */
    public void reloadBitmap() {
        if (currentImage != null) {
            bitmap = currentImage.getBitmap();
            if (bitmap != null) {
                bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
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
            notifyChanged();
        }
    }

    //通知编辑层重绘
    public void notifyChanged() {
        if (editor != null) {
            editor.requestRender();
        }
    }

    public boolean isChanged() {
        return changed;
    }


    public float getTopHeight() {
        return topHeight;
    }

    public float getViewBoundsWidth() {
        return viewBoundsWidth;
    }

    public void onLayoutChange(boolean changed, float translateY, float height, float width,
                               float scaledImageHeight, Matrix displayMatrix, boolean resetBounds) {

    }

    //还原值
    public void resetState() {
        // Zeroes the transform fields without rebuilding imageMatrix or redrawing; resetTransform
        // does both.
        scaleX = 1.0f;
        scaleY = 1.0f;
        degree = 0;
        flipY = flipX = 1.0f;
        translateY = 0;
        translateX = 0;
        flipMode = FlipMode.NONE;
    }


    public void setDegree(float degree) {
        changed = true;
        this.degree = degree;
        // Java's remainder keeps the sign, so 370 becomes 10 and -370 becomes -10. Nothing is
        // redrawn here, and draw applies the angle as a canvas rotation.
        this.degree = this.degree % 360;
    }

    @Override
    public void draw(Canvas canvas) {
        //当前有移动或缩放
        boolean needCache = !(translateX == 0 && translateY == 0) || !(scaleX == 1.0f && scaleY == 1.0f);
        // With no pan, zoom or rotation, the bitmap is composited in an offscreen layer so it can
        // be masked to rounded corners or the shape.
        if (!needCache && degree == 0) {
            if (bitmap != null && !bitmap.isRecycled()) {
                // The layer is bounded by clipBounds, so nothing drawn in this branch reaches
                // outside it.
                final int count = canvas.saveLayer(clipBounds, null, Canvas.ALL_SAVE_FLAG);
                //Draw the mask
                if (!useTemplates) {
                    // The mask corners use 1.4 times the border radius, so they round a little
                    // more than the border drawn later.
                    canvas.drawRoundRect(clipBounds, cornerRadius * 1.4f, cornerRadius * 1.4f, bitmapPaint);
                } else {
                    canvas.translate(translateX, translateY);
                    canvas.rotate(degree, clipBounds.centerX(), clipBounds.centerY());
                    canvas.drawPath(cropShape.getPath(), bitmapPaint);
                }
                // The bitmap is drawn with SRC_IN, so it survives only where the mask was painted.
                bitmapPaint.setXfermode(xfermode);
                canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
                bitmapPaint.setXfermode(null);//去掉效果
                if (hasBorder) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        // The border is inset by half its width so the stroke lies inside the
                        // clip. A width of 8 insets by 4; integer division makes a width of 5
                        // inset by 2.
                        canvas.drawRoundRect(clipBounds.left + (borderWidth / 2), clipBounds.top + (borderWidth / 2),
                                clipBounds.right - (borderWidth / 2), clipBounds.bottom - (borderWidth / 2),
                                cornerRadius, cornerRadius, borderPaint);

                    } else {
                        canvas.drawRoundRect(clipBounds, cornerRadius, cornerRadius, borderPaint);
                    }
                }
                // Restoring the saved count composites the masked layer back onto the canvas.
                canvas.restoreToCount(count);
            }
            return;
        }
        // With a pan, zoom or rotation present, the bitmap is drawn directly under the canvas
        // transform, without the offscreen mask or border.
        if (bitmap != null && !bitmap.isRecycled()) {
            if (useTemplates) {//模板
                int save = canvas.save();
                // The clip is set before the translation and rotation, so the shape stays in place
                // while the image moves inside it.
                canvas.clipPath(cropShape.getPath());
                canvas.translate(translateX, translateY);
                canvas.rotate(degree, clipBounds.centerX(), clipBounds.centerY());
                canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
                canvas.restoreToCount(save);
            } else {
                // Outside templates this path transforms the canvas inside a save and restore, so
                // the translation and rotation do not affect whatever is drawn after it.
                int save = canvas.save();
                canvas.translate(translateX, translateY);
                canvas.rotate(degree, clipBounds.centerX(), clipBounds.centerY());
                canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
                canvas.restoreToCount(save);
            }
        }
    }

    /**
     * Builds a task group that reloads the image with its saved filter presets. Each task reports
     * back to onResult, and the saved layout and transform values are put back into the fields.
     */
    public TaskGroup fromJson(JSONObject json, ProcessType type) {
        // Stays set until the next updateMatrix with a bitmap, which rescales the restored
        // translations.
        restoring = true;

        String uri = json.getString("IMAGE");
        imageUri = Uri.parse(uri);
        TaskGroup group = new TaskGroup(type, imageUri);
        JSONArray array = json.getJSONArray("PRESETS");
        // A missing PRESETS array gives a group with no tasks.
        int size = array == null ? 0 : array.size();
        for (int i = 0; i < size; i++) {
            JSONObject object = array.getJSONObject(i);
            int processType = object.getIntValue("ProcessType");
            FilterTask task = new FilterTask(type, processType);
            task.setCallback(this);
            task.setPreferGpu(true);
            if (editor != null && editor.getContext() != null) {
                // Devices reporting level 1 or higher process at scale 2, and others at 1. Without
                // an editor context, the task's scale is left unchanged.
                int memoryLevel = DeviceUtils.getDeviceLevel(editor.getContext());
                if (memoryLevel >= 1) {
                    task.setScale(2.0f);
                } else {
                    task.setScale(1.0f);
                }
            }
            task.setUri(imageUri);
            task.readPresets(object, type);
            group.addTask(task);
        }
        // fastjson's getFloatValue and getIntValue return 0 for missing keys, so absent params
        // read as zero.
        JSONObject obj = json.getJSONObject("Params");
        if (obj != null) {
            translateX = obj.getFloatValue("TranslateX");
            translateY = obj.getFloatValue("TranslateY");
            scaleX = obj.getFloatValue("ScaleX");
            scaleY = obj.getFloatValue("ScaleY");
            flipX = obj.getFloatValue("FlipX");
            flipY = obj.getFloatValue("FlipY");
            degree = obj.getFloatValue("Degree");
            fillet = obj.getFloatValue("Fillet");
            regular = obj.getBoolean("isRegular");
            scaledImageHeight = obj.getFloatValue("ScaleImageHeight");
            index = obj.getIntValue("Index");
            paddingTop = obj.getFloatValue("PaddingTop");
            useTemplates = obj.getBooleanValue("IsUseTemplates");
            viewBoundsWidth = obj.getFloatValue("ViewBoundsWidth");
            previewScale = obj.getFloatValue("PreviewScale");
            bitmapWidth = obj.getFloatValue("BitmapWidth");
            bitmapHeight = obj.getFloatValue("BitmapHeight");
            topHeight = obj.getFloatValue("TopHeight");
            layoutWidth = obj.getFloatValue("LayoutWidth");

            // An image recorded inside Params overrides the top-level one; an empty value keeps
            // the earlier uri.
            uri = obj.getString("IMAGE");
            if (!TextUtils.isEmpty(uri)) {
                imageUri = Uri.parse(uri);
            }

            JSONArray edges = obj.getJSONArray("OriginMapViewBounds");
            // A bounds array is applied only when it has exactly four entries (left, top, right,
            // bottom); otherwise the current rectangle is kept.
            if (edges != null && edges.size() == 4) {
                float left = edges.getFloatValue(0);
                float top = edges.getFloatValue(1);
                float right = edges.getFloatValue(2);
                float bottom = edges.getFloatValue(3);
                originBounds.set(left, top, right, bottom);
            }

            edges = obj.getJSONArray("FitBounds");
            if (edges != null && edges.size() == 4) {
                float left = edges.getFloatValue(0);
                float top = edges.getFloatValue(1);
                float right = edges.getFloatValue(2);
                float bottom = edges.getFloatValue(3);
                fitBounds.set(left, top, right, bottom);
            }

            edges = obj.getJSONArray("ClipBounds");
            if (edges != null && edges.size() == 4) {
                float left = edges.getFloatValue(0);
                float top = edges.getFloatValue(1);
                float right = edges.getFloatValue(2);
                float bottom = edges.getFloatValue(3);
                clipBounds.set(left, top, right, bottom);
            }
        }

        group.setCallback(this);
        return group;
    }

    @Override
    public void onResult(EditState state) {
        // The previous result is released unless it is the original, which restoreSaved still
        // needs.
        if (currentImage != null && currentImage != originalImage) {
            currentImage.release();
        }
        if (originalImage == null) {
            originalImage = state;
        }
        currentImage = state;
        bitmap = state != null ? state.getBitmap() : null;
        if (state != null) {
            imageUri = state.getUri();
        }
        if (bitmap != null) {
            // Example: an origin width of 1080 and a 2160 by 1440 bitmap give previewScale 0.5 and
            // scaledImageHeight 720.
            if (!useTemplates && !restoring) {//非模板且不在还原过程中
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
                previewScale = originBounds.width() / bitmapWidth;
                scaledImageHeight = bitmap.getHeight() * previewScale;
            }
            // Rebuilt on every result, because the new bitmap's size can differ from the old one.
            bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());//原始图片的范围
            updateMatrix(true);
        }
        notifyChanged();
        // Only non-template layers report loads, with their index and the origin width.
        if (listener != null && state != null && !useTemplates) {
            listener.onImageLoaded(state.getUri(), index, originBounds.width());
        }
    }


    /**
     * Clears pan, zoom, rotation and flip, then refits the bitmap to the clip and redraws.
     */
    public void resetTransform() {
        if (imageMatrix == null) return;
        scaleX = 1.0f;
        scaleY = 1.0f;
        degree = 0;
        flipX = 1.0f;
        flipY = 1.0f;
        translateX = 0;
        translateY = 0;
        flipMode = FlipMode.NONE;
        //根据ClipBounds调整imageMatrix的区域
        updateMatrix(true);
        notifyChanged();
    }

    //根据ClipBounds调整imageMatrix的区域
    public void updateMatrix(boolean needsFill) {
        // Nothing happens until both a bitmap and a clip exist.
        if (bitmapRect != null && clipBounds != null) {
            float bw = bitmapRect.width();
            float bh = bitmapRect.height();
            float vw = clipBounds.width();
            float vh = clipBounds.height();

            float maxScale;
            float deltaX;
            float deltaY;
            //比较图片和裁剪区域的宽高比例
            if (bw * vh > vw * bh) {//(bw/bh> vw/vh)
                maxScale = vh / bh;//按高度填满裁剪区域，宽度居中
                deltaX = (vw - bw * maxScale) * 0.5f;
                deltaY = 0;
            } else {
                maxScale = vw / bw;//按宽度填满裁剪区域，高度居中
                deltaY = (vh - bh * maxScale) * 0.5f;
                deltaX = 0;
            }

            float currentX = clipBounds.centerX();
            float currentY = clipBounds.centerY();
            float centerX = vw / 2f;
            float centerY = vh / 2f;
            //相应的结果
            deltaX += currentX - centerX;
            deltaY += currentY - centerY;

            imageMatrix.reset();

            if (useTemplates) {
                imageMatrix.setScale(maxScale, maxScale);
                imageMatrix.postTranslate(Math.round(deltaX), Math.round(deltaY));
            } else {
                float topHeight;
                if (restoring) {
                    // The editor supplies this cell's vertical offset, using the origin width and
                    // index while restoring and the index alone otherwise.
                    topHeight = editor.computeOffset(originBounds.width(), index, false);
                } else {
                    topHeight = editor.computeHeight(index, false);
                }

                // Example: an origin 1080 wide and a bitmap 2160 wide give scale 0.5, and the
                // result is then moved down by the rounded offset.
                float scale = originBounds.width() / bitmapRect.width();//原始的图片的宽度，缩放到模板的宽度
                imageMatrix.setScale(scale, scale);
                imageMatrix.postTranslate(0, Math.round(topHeight));
            }
            RectF bounds = new RectF();
            imageMatrix.mapRect(bounds, bitmapRect);

            if (!useTemplates) {
                if (frameStyle != null && frameStyle.isShowTop()) {
                    if (layoutWidth != 0) {
                        float scrollViewScale = originBounds.width() / layoutWidth;
                        // Paddings are converted from layout width to origin width. An origin of
                        // 1080 over a layout of 360 is a factor of 3, so a padding of 10 becomes
                        // 30 on each side.
                        bounds.set(frameStyle.getPaddingLeft() * scrollViewScale, bounds.top, bounds.right - frameStyle.getPaddingRight() * scrollViewScale, bounds.bottom);
                    }
                }
                // Outside templates the clip follows the fitted image, so its height comes from
                // the bitmap's aspect ratio.
                clipBounds.set(bounds);
            }

            // While restoring, saved translations were measured against the old fitBounds, so
            // they are rescaled by the ratio of new to old bounds and by the saved scale. Example:
            // bounds 200 wide over an old fit of 100 with scaleX 1.5 turns translateX 10 into 30.
            // An empty fitBounds here gives an infinite or NaN ratio.
            if (restoring) {//还原时，参数有变化的考虑进去
                if (Math.abs(translateX) > 0 || Math.abs(translateY) > 0) {
                    float scaleX = bounds.width() / fitBounds.width();
                    float scaleY = bounds.height() / fitBounds.height();
                    translateX = translateX * scaleX * this.scaleX;
                    translateY = translateY * scaleY * this.scaleY;
                }
            } else {
                // Outside a restore, the user's zoom is applied about the fitted image's center.
                float dx = bounds.centerX();
                float dy = bounds.centerY();
                imageMatrix.postScale(scaleX, scaleY, dx, dy);
            }

            float dx = bounds.centerX();
            float dy = bounds.centerY();
            // Both branches end with zoom times flip about the same center. The restore branch
            // folds them into one call and clears the flag, so later calls take the normal branch.
            if (restoring) {//再次确认，这里是还原图片
                restoring = false;
                imageMatrix.postScale(scaleX * flipX, scaleY * flipY, dx, dy);
            } else {//这里只设置Flip信息，其中scaleX为1.0f
                imageMatrix.postScale(flipX, flipY, dx, dy);
            }
            // fitBounds records where the bitmap finally lands; applyScale and the restore
            // rescaling above both depend on it, so this must stay the last step.
            imageMatrix.mapRect(fitBounds, bitmapRect);
        }
    }

    public void updateBounds(RectF scaledBounds, RectF unScaledBounds, RectF bounds,
                             boolean updateShape) {
        Matrix matrix = null;
        // A matrix is built when the origin is no longer the unit rect or a restore is running.
        // For example, growing from 540 to 1080 wide gives a ratio of 2, so a scaledImageHeight of
        // 400 becomes 800.
        if (restoring || (!CropController.UNIT_RECT.equals(originBounds))) {//还原时，经过缩放
            float scaleX = scaledBounds.width() / originBounds.width();
            float scaleY = scaledBounds.height() / originBounds.height();
            matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            // the image's height at the layout's width follows the width (the save lays the
            // photos out again at its own width)
            scaledImageHeight *= scaleX;
        }
        // The new bounds become the reference for the next resize ratio and for the width the
        // bitmap is fitted to.
        originBounds.set(scaledBounds);//缩放后的大小
        cropShape.layout(scaledBounds.left, scaledBounds.top, scaledBounds.right,
                scaledBounds.bottom, matrix);
        // The clip is taken from the re-laid shape, so the shape has to be laid out first.
        clipBounds = cropShape.getBounds();
        if (bitmap != null) {
            updateMatrix(true);//根據ClipBounds調整imageMatrix
        }
        // During a restore, the width read from JSON is kept.
        if (!restoring) {
            viewBoundsWidth = scaledBounds.width();
        }
    }

    @Override
    public void onChanged(Shape shape) {
        // The shape reports a change, so the clip and the fitted matrix are taken again; no redraw
        // is requested here.
        clipBounds = cropShape.getBounds();
        if (bitmap != null) {
            updateMatrix(true);
        }
    }

    @Override
    public int getState() {
        return state;
    }


    @Override
    public void setState(int state) {
        this.state = state;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        notifyChanged();
    }


    /**
     * Switches between the selected and the normal color resource and redraws.
     */
    public void setHighlighted(boolean highlighted) {
        if (highlighted) {
            this.borderColor = resources.getColor(ColorRes.borderSelected);
        } else {
            this.borderColor = resources.getColor(ColorRes.borderNormal);
        }
        notifyChanged();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setFitBounds(RectF bounds) {

    }

    @Override
    public ShapeType getSize() {
        return com.fenvaro.lib.photos.editor.layout.EditorUtils.toOverlay(this);
    }

    public float getBitmapHeight() {
        return bitmapHeight;
    }

    public float getBitmapWidth() {
        return bitmapWidth;
    }

    public void setLayoutWidth(float layoutWidth) {
        this.layoutWidth = layoutWidth;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void scale(float scaleX, float scaleY) {
        applyScale(scaleX, scaleY);
    }

    /**
     * scaleX and scaleY are cumulative factors since the gesture began, so only the change since
     * the last callback is added to scaleX and scaleY. resetTouchScale must set the last values
     * back to 1 at each gesture start.
     */
    public void applyScale(float scaleX, float scaleY) {
        float deltaScaleX = scaleX - lastScaleX;
        float deltaScaleY = scaleY - lastScaleY;
        this.scaleX += deltaScaleX;
        this.scaleY += deltaScaleY;

        imageMatrix.set(touchStartMatrix);
        imageMatrix.mapRect(fitBounds, bitmapRect);
        imageMatrix.postScale(scaleX, scaleY, fitBounds.centerX(), fitBounds.centerY());
        imageMatrix.mapRect(fitBounds, bitmapRect);
        this.lastScaleX = scaleX;
        this.lastScaleY = scaleY;
        changed = true;

        // Only scaleX is checked, and reaching either limit sets both axes to it; for example, 3.2
        // becomes 3.0 on both.
        if (this.scaleX < 0.5f) {
            this.scaleX = 0.5f;
            this.scaleY = 0.5f;
        }
        if (this.scaleX > 3.0f) {
            this.scaleX = 3.0f;
            this.scaleY = 3.0f;
        }
        updateMatrix(true);
    }

    //双指控制过程中的值
    public void resetTouchScale(MotionEvent event) {
        lastScaleX = 1.0f;
        lastScaleY = 1.0f;
    }

    public void setCropShape(PathOverlay shape) {
        PathOverlay current = cropShape;
        // The shape is replaced only when its id differs. shape must be non-null, since its
        // listener is set.
        if (current == null || current.getId() != shape.getId()) {
            cropShape = shape;
            shape.setListener(this);
            // When the editor is dirty, the new shape is laid out at the current origin bounds and
            // the fit is redone.
            if (editor != null && editor.isDirty()) {
                cropShape.layout(originBounds.left, originBounds.top, originBounds.right,
                        originBounds.bottom, null);
                clipBounds.set(cropShape.getBounds());
                if (bitmap != null) {
                    updateMatrix(true);
                }
            }
        }
    }

    public void translate(float tx, float ty) {
        changed = true;
        translateX += tx;
        translateY += ty;
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public FlipMode getFlipMode() {
        return flipMode;
    }

    public void setFlipMode(FlipMode flipMode) {
        this.flipMode = flipMode;
        // Each mode maps to axis signs that updateMatrix applies as a scale of -1; an unlisted
        // mode keeps the old signs.
        switch (flipMode) {
            case NONE:
                flipX = 1.0f;
                flipY = 1.0f;
                break;
            case HORIZONTAL:
                flipX = -1.0f;
                flipY = 1.0f;
                break;
            case VERTICAL:
                flipX = 1.0f;
                flipY = -1.0f;
                break;
            case BOTH:
                flipX = -1.0f;
                flipY = -1.0f;
                break;
            default:
                break;
        }
        // The matrix is rebuilt but no redraw is requested.
        updateMatrix(true);
    }

    public EditState getCurrentImage() {
        return currentImage;
    }

    public float getDegree() {
        return degree;
    }

    public float zoomIn() {
        scaleX += 0.05f;
        scaleY += 0.05f;
        // The step is 0.05 per call. If either axis is still under 0.5 after the step, the value
        // is returned without rebuilding or redrawing.
        if (scaleX < 0.5f || scaleY < 0.5f) {
            return scaleX;
        }

        // Each axis is capped at 3.0 on its own.
        if (scaleX >= 3.0f) {
            scaleX = 3.0f;
        }
        if (scaleY >= 3.0f) {
            scaleY = 3.0f;
        }
        updateMatrix(true);
        notifyChanged();
        return scaleX;
    }

    public float zoomOut() {
        scaleX -= 0.05f;
        scaleY -= 0.05f;
        // If either axis is still over 3.0 after the step, the value is returned without
        // rebuilding or redrawing.
        if (scaleX > 3.0f || scaleY > 3.0f) {
            return scaleX;
        }

        if (scaleX <= 0.5f) {
            scaleX = 0.5f;
        }
        if (scaleY <= 0.5f) {
            scaleY = 0.5f;
        }
        updateMatrix(true);
        notifyChanged();
        return scaleX;
    }

    /**
     * Each layer's image goes through onResult on the other. The receiver's currentImage is
     * cleared first, so onResult does not release the state just handed to the other layer.
     */
    public boolean swapWith(ImageLayer layer) {
        Uri uri = layer.getImageUri();
        EditState state = layer.currentImage;
        EditState mine = currentImage;

        // The uri is set before onResult because onResult replaces it only when the handed state
        // is non-null. Each layer keeps its own originalImage.
        layer.setImageUri(imageUri);
        layer.currentImage = null;
        layer.onResult(mine);

        this.setImageUri(uri);
        this.currentImage = null;
        this.onResult(state);
        return true;
    }

    public void setTopHeight(float topHeight) {
        this.topHeight = topHeight;
    }

    public void setFrameStyle(PhotoElement frameStyle) {
        this.frameStyle = frameStyle;
        // Without a style, paint or editor, the border is turned off and the corners become
        // square.
        if (borderPaint == null || frameStyle == null || editor == null) {
            hasBorder = false;
            cornerRadius = 0;
            return;
        }
        this.hasBorder = frameStyle.isShowBorder();
        if (hasBorder) {
            String color = frameStyle.getImageBorderColor();
            // Both sizes come in dp and are converted to pixels with the editor's context.
            borderWidth = EditorUtils.dpToPx(editor.getContext(), frameStyle.getImageBorderSize());
            cornerRadius = EditorUtils.dpToPx(editor.getContext(), frameStyle.getImageBorderRoundSize());

            borderPaint.setStrokeWidth(borderWidth);
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            borderPaint.setColor(Color.parseColor(color));
        } else {
            cornerRadius = 0;
        }
    }

    public boolean isUseTemplates() {
        return useTemplates;
    }

    public void setUseTemplates(boolean useTemplates) {
        this.useTemplates = useTemplates;
    }

    @Override
    public void serialize(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();

        jsonWriter.name("IMAGE");
        // Key names here match the ones fromJson reads, so a change to one side needs the same
        // change on the other.
        jsonWriter.value(imageUri.toString());
        // The editor's edit stack for this uri writes its own content into this object, when it
        // exists.
        EditStack stack = editor.releaseModel().getModel().createImageSource(imageUri);
        if (stack != null) {
            stack.serialize(jsonWriter);
        }

        // The transform, the layout values and three rectangles, the last written as left, top,
        // right, bottom arrays.
        jsonWriter.name("Params");
        jsonWriter.beginObject();
        jsonWriter.name("TranslateX");
        jsonWriter.value(translateX);

        jsonWriter.name("TranslateY");
        jsonWriter.value(translateY);

        jsonWriter.name("ScaleX");
        jsonWriter.value(scaleX);

        jsonWriter.name("ScaleY");
        jsonWriter.value(scaleY);

        jsonWriter.name("FlipX");
        jsonWriter.value(flipX);

        jsonWriter.name("FlipY");
        jsonWriter.value(flipY);

        jsonWriter.name("Fillet");
        jsonWriter.value(fillet);

        jsonWriter.name("Degree");
        jsonWriter.value(degree);

        jsonWriter.name("isRegular");
        jsonWriter.value(regular);

        jsonWriter.name("ScaleImageHeight");
        jsonWriter.value(scaledImageHeight);

        jsonWriter.name("Index");
        jsonWriter.value(index);

        jsonWriter.name("PaddingTop");
        jsonWriter.value(paddingTop);

        jsonWriter.name("IsUseTemplates");
        jsonWriter.value(useTemplates);

        jsonWriter.name("ViewBoundsWidth");
        jsonWriter.value(viewBoundsWidth);

        jsonWriter.name("PreviewScale");
        jsonWriter.value(previewScale);

        jsonWriter.name("BitmapWidth");
        jsonWriter.value(bitmapWidth);

        jsonWriter.name("BitmapHeight");
        jsonWriter.value(bitmapHeight);

        jsonWriter.name("TopHeight");
        jsonWriter.value(topHeight);

        jsonWriter.name("LayoutWidth");
        jsonWriter.value(layoutWidth);

        jsonWriter.name("OriginMapViewBounds");
        jsonWriter.beginArray();
        jsonWriter.value(originBounds.left);
        jsonWriter.value(originBounds.top);
        jsonWriter.value(originBounds.right);
        jsonWriter.value(originBounds.bottom);
        jsonWriter.endArray();

        jsonWriter.name("FitBounds");
        jsonWriter.beginArray();
        jsonWriter.value(fitBounds.left);
        jsonWriter.value(fitBounds.top);
        jsonWriter.value(fitBounds.right);
        jsonWriter.value(fitBounds.bottom);
        jsonWriter.endArray();

        jsonWriter.name("ClipBounds");
        jsonWriter.beginArray();
        jsonWriter.value(clipBounds.left);
        jsonWriter.value(clipBounds.top);
        jsonWriter.value(clipBounds.right);
        jsonWriter.value(clipBounds.bottom);
        jsonWriter.endArray();

        jsonWriter.endObject();

        jsonWriter.endObject();
    }

    /**
     * Shows the original bitmap with a cleared transform after storing the current one, so that
     * reloadBitmap can bring it back.
     */
    public void restoreSaved() {
        BitmapHolder holder = originalImage;
        if (holder != null) {
            bitmap = holder.getBitmap();
            if (bitmap != null) {
                bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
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
            notifyChanged();
        }
    }

    /**
     * Cell width recorded by updateBounds outside a restore, and carried through serialize and
     * fromJson.
     */
    private float viewBoundsWidth = 0;

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // getScaleFactor is the ratio since the previous event, so multiplying by the last value
        // gives the factor since the gesture began. For example, 1.1 times 1.05 gives 1.155, which
        // adds 0.055.
        float scaleFactor = detector.getScaleFactor();
        scale(lastScaleX * scaleFactor, lastScaleY * scaleFactor);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // A pinch starts only when state equals 8 exactly.
        if (state == 8) {
            scaling = true;
            return true;
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        scaling = false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a pinch in progress takes priority over the
        // cases below.
        scaleDetector.onTouchEvent(event);
        if (scaling) {
            return true;
        }
        // Records the matrix a later pinch will start from.
        touchStartMatrix.set(imageMatrix);


        final int action = event.getAction();
        int px = (int) event.getX();
        int py = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                boolean contains = containsPoint(px, py);
                // With state 8 the down event is claimed even outside the cell; otherwise only a
                // hit inside claims it.
                if (state == 8) {
                    return true;
                }
                return contains;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                float pointX = event.getX(1);
                float pointY = event.getY(1);
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                int pointerCount = event.getPointerCount();
                // A one-finger move is consumed; with more pointers it falls into default and
                // returns false.
                if (pointerCount == 1) {
                    return true;
                }
            }
            default:
                return false;

        }
    }

    /**
     * Implemented by the editor given to the constructor, and called from onResult outside
     * templates with the origin width as baseWidth.
     */
    public interface ImageLoadListener {
        void onImageLoaded(Uri imageUri, int index, float baseWidth);
    }


}
