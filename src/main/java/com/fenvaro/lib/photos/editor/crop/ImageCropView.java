/*
 * Shows one image inside a crop shape that belongs to a collage layer, and lets the user pan,
 * pinch-zoom, step-zoom, flip and rotate it, and drag the shape's edge handles. Decoded bitmaps
 * arrive through onResult, and updateTransform then fits each one to cover displayRect, the
 * shape's bounds, and builds imageMatrix from that fit plus the user scale and flip. draw clips or
 * masks that matrix-mapped bitmap to a rounded rectangle or the shape path, while translation and
 * rotation are applied as canvas operations. Handle drags and image loads are reported to an
 * EditListener, which the constructor sets to the owning layer. Transform values are written by
 * serialize and read back by fromJson, which sets resetting so that the next updateTransform
 * rescales the restored offsets.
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
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.collection.SparseArrayCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.DrawableRes;
import com.fenvaro.lib.photos.editor.DrawableResLollipop;
import com.fenvaro.lib.photos.editor.EditorDimens;
import com.fenvaro.lib.photos.editor.layer.CollageLayer;
import com.fenvaro.lib.photos.editor.layout.EditorUtils;
import com.fenvaro.lib.photos.editor.layout.SizeCallback;
import com.fenvaro.lib.photos.editor.shape.Line;
import com.fenvaro.lib.photos.editor.shape.QuadrangleShape;
import com.fenvaro.lib.photos.editor.shape.Shape;
import com.fenvaro.lib.photos.editor.shape.ShapeType;

import com.fenvaro.lib.photos.editor.utils.Pair;
import com.fenvaro.photos.imagefilters.d0.FlipMode;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ResultCallback;
import com.fenvaro.photos.imageprocs.TaskGroup;
import com.fenvaro.photos.imageprocs.crop.CropController;
import com.fenvaro.photos.imageprocs.history.EditStack;
import com.fenvaro.photos.imageprocs.history.EditState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImageCropView implements OverlayElement<TaskGroup>,
        ResultCallback<EditState>,
        Shape.ChangeListener<Shape>,
        SizeCallback {
    /**
     * Key for the image Uri, written by serialize and read by fromJson.
     */
    private static final String IMAGE = "IMAGE";
    /**
     * Key for the integer process type inside each PRESETS entry read by fromJson.
     */
    private static final String PROCESS_TYPE = "ProcessType";
    /**
     * Maps bitmap pixels into view coordinates. updateTransform rebuilds it from scratch, zoom
     * post-scales it, and draw uses it for every bitmap draw.
     */
    private final Matrix imageMatrix = new Matrix();
    private final DashPathEffect dashEffect;
    /**
     * Last bounds passed to applyBounds, starting as the unit rect. The ratio of new bounds to
     * these gives the relayout scale, and setShape reuses them to lay out a replacement shape.
     */
    private final RectF originBounds = new RectF(CropController.UNIT_RECT);
    private final CollageLayer owner;
    /**
     * Snapshot of imageMatrix that each zoom step starts from. onTouchEvent refreshes it on every
     * event not taken by a pinch, and zoom refreshes it after every step.
     */
    private final Matrix savedMatrix = new Matrix();
    /**
     * first holds the grabbed edge index, or -1 when no handle is held. second holds that edge's
     * line.
     */
    private final Pair<Integer, Line> touchedHandle;
    private EditListener listener;
    /**
     * currentResult is the result now shown. pendingResult is the first result ever received,
     * which saveState shows again.
     */
    private EditState currentResult, pendingResult;
    private Bitmap bitmap;
    /**
     * displayRect is the shape's bounds. fitBounds is imageRect mapped through imageMatrix.
     * imageRect is the bitmap's size at the origin.
     */
    private RectF displayRect, fitBounds = new RectF(), imageRect;
    /**
     * Captured once, by updateTransform, while it is still zero. zoom multiplies fitBounds width
     * by it to recover the current user scale.
     */
    private float baseScale = 0f;
    private Matrix tempMatrix = new Matrix();
    private Path clipPath = new Path();
    private float translateX = 0f;
    private float translateY = 0f;
    private float degree = 0f;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private FlipMode flip = FlipMode.NONE;
    /**
     * Flip multipliers of +1 or -1 that updateTransform feeds into a postScale around the fitted
     * image centre.
     */
    private float flipX = 1f;
    private float flipY = 1f;
    /**
     * Corner radius for the rounded clip and border. It is set by onSizeChanged or fromJson.
     */
    private float fillet = 0f;
    private Path roundPath = new Path();
    private FlipMode savedFlip;
    private Uri imageUri;

    private Shape shape;
    /**
     * Set by fromJson and cleared inside the next updateTransform that gets past its null checks,
     * so only one rebuild takes the restore path.
     */
    private boolean resetting = false;
    private boolean isScaling = false;
    // handle
    private Resources resources;
    private List<Pair<Line, Drawable>> handleDrawables;
    private int iconSize;
    /**
     * Bit flags checked by the draw methods, plus exact values (8) checked for handle hit tests
     * and pinch start.
     */
    private int state;
    private ScaleGestureDetector scaleDetector;
    private Paint strokePaint;
    private int strokeColor;
    /**
     * Values copied by saveState and copied back by restoreState.
     */
    private float savedDegree=0f;
    private float savedTranslateX=0f;
    private float savedTranslateY=0f;
    private float savedFlipX=0f;
    private float savedFlipY=0f;
    private float savedScaleX=0f;
    private float savedScaleY=0f;
    /**
     * True clips to a rounded rectangle of displayRect. False clips to the shape's own path.
     */
    private boolean isRegular = true;
    private boolean needsRedraw = true;
    private Paint fillPaint;
    private Xfermode xfermode;
    /**
     * Coordinates of the previous touch event, used to turn moves into deltas.
     */
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Set by rotate, zoom, translate and handle drags, and cleared only through setModified.
     */
    private boolean isModified = false;

    /**
     * Registers as the shape's change listener and builds drag handles only for quadrangle shapes.
     * The owning layer serves both as the edit listener and as the source of resources.
     */
    public ImageCropView(CollageLayer model, Shape shape) {
        owner = model;
        resources = model.getContext().getResources();
        this.shape = shape;
        this.shape.setListener(this);
        iconSize = resources.getDimensionPixelSize(EditorDimens.handleIconSize);
        listener = model;
        model.getContext().getResources().getDimension(EditorDimens.lineWidth);
        handleDrawables = new ArrayList<>();
        if (this.shape instanceof QuadrangleShape) {
            buildHandles(handleDrawables, (QuadrangleShape) this.shape, resources, iconSize);
        }
        touchedHandle = new Pair<>(-1, null);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        dashEffect = new DashPathEffect(new float[]{5f, 15f}, 0);

        fillPaint = new Paint();
        fillPaint.setStrokeWidth(10);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setAntiAlias(true);
        // With bit 32 set, drawTop skips the border, and onScaleBegin refuses pinches until state
        // is set to exactly 8.
        state = 0x20;
        scaleDetector = new ScaleGestureDetector(model.getContext(), this);
        strokeColor = resources.getColor(ColorRes.borderNormal);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);//取两层绘制交集部。显示上层
    }

    /**
     * Nothing happens until both imageRect and displayRect exist, so a bitmap that arrives before
     * layout is fitted on the next applyBounds or onChanged.
     */
    private void updateTransform() {
        if (null == imageRect || null == displayRect) {
            return;
        }

        float dw = imageRect.width();
        float dh = imageRect.height();
        float vw = displayRect.width();
        float vh = displayRect.height();

        if ((dw < 0 || vw == dw) && !(dh < 0) && vh > dh) {

        }

        float scale;
        float dx = 0, dy = 0;

        // Picks a scale so the image covers the view and centres the overflowing axis. For
        // example, with a 200x100 image and a 100x100 view, 20000 > 10000 gives scale = 100/100 =
        // 1 and dx = (100 - 200)/2 = -50.
        if (dw * vh > vw * dh) {
            scale = vh / dh;
            dx = (vw - scale * dw) * 0.5f;
        } else {
            scale = vw / dw;
            dy = (vh - scale * dh) * 0.5f;
        }

        float vCenterX = vw/2;
        float vCenterY = vh/2;
        // displayRect.centerX() minus half its width equals displayRect.left, so this moves the
        // centred image into the rect's position.
        dx += displayRect.centerX() - vCenterX;
        dy += displayRect.centerY() - vCenterY;

        imageMatrix.reset();
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(Math.round(dx), Math.round(dy));


        // tempRectF holds the fitted image before any user scale or flip, and its centre is the
        // pivot for both.
        RectF tempRectF = new RectF();
        imageMatrix.mapRect(tempRectF, imageRect);

        // After fromJson, offsets saved against the old fitBounds are rescaled to the new fit. For
        // example, a fitted width of 400 against a restored width of 200, with scaleX 1, turns
        // translateX 10 into 20.
        if (resetting) {
            if (Math.abs(translateX) > 0 || Math.abs(translateY) > 0) {
                //尽量重新确定translateX， translateY
                float currentFitWidth = tempRectF.width();
                float currentFitHeight = tempRectF.height();

                float ratioX = currentFitWidth / fitBounds.width();
                float ratioY = currentFitHeight / fitBounds.height();

                translateX = translateX * ratioX * scaleX;
                translateY = translateY * ratioY * scaleY;
            }
        } else {
            float centerX = tempRectF.centerX();
            float centerY = tempRectF.centerY();
            imageMatrix.postScale(scaleX, scaleY, centerX, centerY);
        }

        float centerX = tempRectF.centerX();
        float centerY = tempRectF.centerY();

        // Both branches apply the user scale once: the restore path folds it into the flip
        // postScale, while the normal path applied it just above.
        if (resetting) {
            resetting = false;
            imageMatrix.postScale(scaleX * flipX, scaleY * flipY, centerX, centerY);
        } else {
            imageMatrix.postScale(1f * flipX, 1f * flipY, centerX, centerY);
        }

        // fitBounds now holds the final mapped image. mapRect returns a sorted rect, so a flip
        // never makes its width negative.
        imageMatrix.mapRect(fitBounds, imageRect);

        // Example: a 1000 px wide bitmap first fitted 500 px wide gives baseScale 2. Later, zoom
        // turns a 750 px fitBounds into 750 * 2 / 1000 = 1.5.
        if (fitBounds.width() > 0
                && imageRect.width() > 0
                && 0 == baseScale) {
            baseScale = imageRect.width() / fitBounds.width();
        }

    }

    /**
     * Moves each handle icon so its centre sits on its line's getCenter point, keeping the icon's
     * size.
     */
    private void updateHandles() {
        if (handleDrawables != null) {
            for (Pair<Line, Drawable> handle : handleDrawables) {
                Line line = handle.first;
                Drawable drawable = handle.second;
                if (line == null || drawable == null) {
                    continue;
                }
                PointF center = line.getCenter();
                Rect bounds = drawable.getBounds();
                bounds.offset((int) center.x - bounds.centerX(),
                        (int) center.y - bounds.centerY());
                drawable.setBounds(bounds);
            }
        }
    }

    /**
     * Refills the list with one icon per edge that has a relation. Keys 1 and 3 get the horizontal
     * icon and keys 0 and 2 the vertical icon, matching the ACTION_MOVE switch in onTouchEvent.
     * Any other key gets no icon and is left out.
     */
    private static void buildHandles(List<Pair<Line, Drawable>> handles,
                                     QuadrangleShape shape,
                                     Resources res, int size) {
        handles.clear();

        SparseArrayCompat<Line> edges = shape.getEdges();
        for (int i = 0; i < edges.size(); i++) {
            Line line = edges.valueAt(i);

            if (line.getRelation() == null) {
                continue;
            }

            Drawable icon = null;

            int key = edges.keyAt(i);
            switch (key) {
                // edges dragged horizontally
                case 1:
                case 3:
                    if (com.fenvaro.lib.photos.editor.utils.EditorUtils.isLollipopOrLater()) {
                        icon = res.getDrawable(DrawableResLollipop.handleHorizontal);
                    } else {
                        icon = res.getDrawable(DrawableRes.handleHorizontal);
                    }
                    break;

                // edges dragged vertically
                case 0:
                case 2:
                    if (com.fenvaro.lib.photos.editor.utils.EditorUtils.isLollipopOrLater()) {
                        icon = res.getDrawable(DrawableResLollipop.handleVertical);
                    } else {
                        icon = res.getDrawable(DrawableRes.handleVertical);
                    }
                    break;
            }

            if (icon != null) {
                // Icons start at the origin with a square size, and updateHandles later centres
                // them on their lines.
                icon.setBounds(0, 0, size, size);
                handles.add(new Pair<>(line, icon));
            }
        }
    }

    /**
     * Handle icons are drawn only when the owning layer's state is 8 and bit 8 of this view's
     * state is set.
     */
    @Override
    public void drawBase(Canvas canvas) {
        int s = this.state;
        CollageLayer layer = owner;
        if (layer != null
                && layer.getLayerState() == 8) {
            if ((s & 8) == 8) {
                for (Pair<Line, Drawable> handle : handleDrawables) {
                    Line line = handle.first;
                    Drawable icon = handle.second;
                    if (line == null || icon == null) {
                        continue;
                    }
                    // Rotates each icon to its edge's angle, for example a slope of 1 gives
                    // atan(1) = 45 degrees.
                    float degree = (float) Math.toDegrees(Math.atan(line.getSlope()));
                    Rect iconBounds = icon.getBounds();
                    int t = canvas.save();
                    canvas.rotate(degree, iconBounds.centerX(), iconBounds.centerY());
                    // Before Lollipop, each icon must be a BitmapDrawable, or this cast throws.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        canvas.drawBitmap(((BitmapDrawable) icon).getBitmap(), null, iconBounds, strokePaint);
                    } else {
                        icon.draw(canvas);
                    }
                    canvas.restoreToCount(t);
                }
            }
        }
    }

    public boolean isModified() {
        return isModified;
    }

    /**
     * Lays the shape out in new bounds. Once originBounds differs from the unit rect, or while
     * restoring, the shape also gets a scale matrix of new size over old size: for example,
     * 100x100 to 200x150 gives 2 and 1.5. The first layout passes null.
     */
    public void applyBounds(RectF bounds, RectF realBounds, RectF unit, boolean changed) {
        Matrix offsetMatrix = null;
        if (resetting || !CropController.UNIT_RECT.equals(originBounds)) {
            float ox = bounds.width() / originBounds.width();
            float oy = bounds.height() / originBounds.height();
            offsetMatrix = new Matrix();
            offsetMatrix.postScale(ox, oy);
        }
        originBounds.set(bounds);
        shape.layout(bounds.left, bounds.top, bounds.right, bounds.bottom, offsetMatrix);
        displayRect = shape.getBounds();
        // The transform is rebuilt only once a bitmap exists. Handles are always repositioned.
        if (bitmap != null) {
            updateTransform();
        }
        updateHandles();
    }

    @Override
    public void onStart2() {

    }

    public boolean containsPoint(float x, float y) {
        return shape.contains(x, y);
    }

    @Override
    public void onSizeChanged(int i) {
        // The given value becomes the corner radius for both the clip and the border.
        fillet = i;
        invalidateOwner();
    }

    /**
     * The border is drawn only when the owning layer's state is 8 and bit 32 of this view's state
     * is clear. Bit 8 gives a solid line, bit 16 without bit 8 gives a dashed line, and otherwise
     * the line is solid.
     */
    @Override
    public void drawTop(Canvas canvas) {
        int s = this.state;
        CollageLayer layer = owner;
        if (layer != null
                && layer.getLayerState() == 8) {

            if ((s & 32) != 32) {
                // border
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(5);
                strokePaint.setColor(strokeColor);
                if ((s & 8) == 8) {
                    strokePaint.setPathEffect(null);
                } else if ((s & 16) == 16) {
                    strokePaint.setPathEffect(dashEffect);
                } else {
                    strokePaint.setPathEffect(null);
                }
                if (isRegular) {
                    roundPath.reset();
                    roundPath.addRoundRect(displayRect, fillet, fillet, Path.Direction.CW);
                    clipPath.set(roundPath);
                } else {
                    clipPath.set(shape.getPath());
                }
                tempMatrix.reset();
                // Shrinks the outline by 5 px per axis about its centre, half the stroke width on
                // each side, so the stroke's outer edge lands on the shape edge. A width of 200
                // gives a scale of 195/200 = 0.975.
                float insetScaleX = (displayRect.width() - 5) / displayRect.width();
                float insetScaleY = (displayRect.height() - 5) / displayRect.height();
                tempMatrix.setScale(insetScaleX, insetScaleY, displayRect.centerX(), displayRect.centerY());
                clipPath.transform(tempMatrix);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Before Lollipop, a regular shape's border is drawn as the plain bounding
                    // rect of the path, without rounded corners.
                    if (isRegular) {
                        RectF rect = new RectF();
                        clipPath.computeBounds(rect, false);
                        canvas.drawRect(rect, strokePaint);
                    } else {
                        canvas.drawPath(clipPath, strokePaint);
                    }
                } else {
                    canvas.drawPath(clipPath, strokePaint);
                }
            }
        }
    }

    @Override
    public RectF getBounds() {
        return displayRect;
    }

    public void onMatrixChange(boolean animate, float scale, float rotate, float tx, float ty, Matrix matrix, boolean keepSourceScale) {
        //nothing to do
    }

    /**
     * Returns scale, rotation, flip and offsets to identity, then rebuilds the matrix and requests
     * a render.
     */
    public void resetTransform() {
        if (null != imageMatrix) {
            scaleX = 1.0f;
            scaleY = 1.0f;
            degree = 0f;
            flipX = 1f;
            flipY = 1f;
            translateX = 0f;
            translateY = 0f;
            flip = FlipMode.NONE;
            updateTransform();
            invalidateOwner();
        }
    }

    /**
     * Java's % keeps the sign, so -450 becomes -90. This does not request a render, and draw
     * applies the angle about displayRect's centre.
     */
    public void rotate(float degree) {
        isModified = true;
        this.degree = degree;
        this.degree = degree % 360f;
    }

    /**
     * Only x scales the matrix, because zoom uses y just in its range check.
     */
    public void scale(float x, float y) {
        zoom(x, y);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidateOwner();
    }

    @Override
    public void onSizeUnit(int size) {
        if (shape != null) {
            shape.setOffset(size);
        }
    }

    /**
     * Switches the border colour between the highlight and normal resources and requests a render.
     */
    public void setHighlight(boolean highlight) {
        if (highlight) {
            strokeColor = resources.getColor(ColorRes.borderHighlight);
        } else {
            strokeColor = resources.getColor(ColorRes.borderNormal);
        }
        invalidateOwner();
    }

    public void setImageUri(Uri uri) {
        imageUri = uri;
    }

    /**
     * Shape change callback that refreshes bounds, transform and handles without laying the shape
     * out again.
     */
    @Override
    public void onChanged(Shape changedShape) {
        displayRect = shape.getBounds();
        if (bitmap != null) {
            updateTransform();
        }
        updateHandles();
    }

    /**
     * Turns the mode into sign multipliers and rebuilds the matrix but does not request a render.
     */
    public void setFlip(FlipMode flip) {
        this.flip = flip;
        switch (flip) {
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
        updateTransform();
    }

    /**
     * Releases the previous result before replacing it, unless it is the first result kept in
     * pendingResult. pendingResult keeps only the first result received; saveState later restores
     * from it.
     */
    @Override
    public void onResult(EditState editState) {
        if (null != currentResult && currentResult != pendingResult) {
            currentResult.release();
        }
        if (null == pendingResult) {
            pendingResult = editState;
        }
        currentResult = editState;
        bitmap = editState.getBitmap();
        if (bitmap != null) {
            // A result without a bitmap keeps the previous imageRect and matrix, although the
            // listener is still told the image loaded.
            imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            updateTransform();
        }
        invalidateOwner();
        if (listener != null) {
            listener.onImageLoaded(editState.getUri());
        }
    }

    /**
     * Scale factors are accepted only strictly between 0.5 and 3. The factor is applied to
     * savedMatrix, which is updated after each step, so successive steps of a gesture accumulate.
     */
    public void zoom(float x, float y) {
        if (null != fitBounds
                && null != imageRect) {


            if (x < 3f && x > 0.5f && y < 3f && y > 0.5f) {
                imageMatrix.set(savedMatrix);

                // fitBounds is recomputed from the snapshot so the new scale pivots about the
                // image's current centre.
                imageMatrix.mapRect(fitBounds, imageRect);
                imageMatrix.postScale(x, x, fitBounds.centerX(), fitBounds.centerY());
                imageMatrix.mapRect(fitBounds, imageRect);
                isModified = true;
            }

            // Recovers the overall user scale from the mapped width, using baseScale. Even when
            // the factor is rejected, the scale is re-read from fitBounds here.
            float currentScaleX = fitBounds.width() * baseScale / imageRect.width();
            scaleX = currentScaleX;
            scaleY = currentScaleX;

            // A clamp rebuilds the matrix from the fit at exactly 0.5 or 3, replacing the zoomed
            // matrix.
            if (scaleX < 0.5f) {
                scaleX = 0.5f;
                scaleY = 0.5f;
                updateTransform();
            }

            if (scaleX > 3) {
                scaleX = 3f;
                scaleY = 3f;
                updateTransform();
            }
            savedMatrix.set(imageMatrix);

        }
    }


    /**
     * isRegular is updated even when the shape has the same id and nothing else changes.
     */
    public void setShape(Shape shape, boolean regular) {
        isRegular = regular;
        if (null != this.shape && this.shape.getId() == shape.getId()) {
            return;
        }
        this.shape = shape;

        // Shapes other than quadrangles get no handles, so the list is emptied.
        if (shape instanceof QuadrangleShape) {
            buildHandles(handleDrawables, (QuadrangleShape) shape, resources, iconSize);
        } else {
            handleDrawables.clear();
        }
        this.shape.setListener(this);
        // A new shape is laid out in the stored originBounds, with no scale matrix, only while the
        // owning layer is dirty.
        if (null != owner && owner.isDirty()) {
            this.shape.layout(originBounds.left, originBounds.top, originBounds.right, originBounds.bottom, null);
            displayRect = shape.getBounds();
            if (bitmap != null) {
                updateTransform();
            }
            updateHandles();
        }
    }

    public void setModified(boolean modified) {
        isModified = modified;
    }

    /**
     * With any offset, non-unit scale or rotation, the canvas is clipped to the shape and the
     * bitmap is drawn moved and rotated inside that fixed clip. Otherwise, an offscreen layer is
     * filled with the shape and the bitmap is drawn with SRC_IN, so only pixels over the
     * anti-aliased fill remain.
     */
    @Override
    public void draw(Canvas canvas) {
        boolean hasOffset = (translateX != 0)
                || (translateY != 0);
        boolean hasFlip = (scaleX != 1.0f)
                || (scaleY != 1.0f);
        int currentPx;
        if (hasOffset
                || hasFlip
                || degree != 0) {
            currentPx = canvas.save();
            if (isRegular) {
                roundPath.reset();
                roundPath.addRoundRect(displayRect, fillet, fillet, Path.Direction.CW);
                // The clip is set before translate and rotate, so the frame stays put while the
                // image moves under it.
                canvas.clipPath(roundPath);
            } else {
                canvas.clipPath(shape.getPath());
            }
            if (bitmap != null) {
                canvas.translate(translateX, translateY);
                canvas.rotate(degree, displayRect.centerX(), displayRect.centerY());
                canvas.drawBitmap(bitmap, imageMatrix, fillPaint);
            }
            canvas.restoreToCount(currentPx);
        } else {
            if (bitmap != null) {
                currentPx = canvas.saveLayer(displayRect, null, Canvas.ALL_SAVE_FLAG);
                canvas.translate(translateX, translateY);
                canvas.rotate(degree, displayRect.centerX(), displayRect.centerY());
                if (isRegular) {
                    roundPath.reset();
                    roundPath.addRoundRect(displayRect, fillet, fillet, Path.Direction.CW);
                    canvas.drawPath(roundPath, fillPaint);
                } else {
                    canvas.drawPath(shape.getPath(), fillPaint);
                }

                fillPaint.setXfermode(xfermode);
                canvas.drawBitmap(bitmap, imageMatrix, fillPaint);
                // The transfer mode is cleared so the shared fill paint draws normally on the next
                // call.
                fillPaint.setXfermode(null);
                canvas.restoreToCount(currentPx);
            }
        }
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * Shows the first result again and stashes the current transform for restoreState, then resets
     * to identity. Nothing is stashed if that result has no bitmap.
     */
    public void saveState() {
        if (null != pendingResult) {
            bitmap = pendingResult.getBitmap();
            if (bitmap != null) {
                imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                savedDegree = degree;
                savedTranslateX = translateX;
                savedTranslateY = translateY;
                savedFlipX = flipX;
                savedFlipY = flipY;
                savedScaleX = scaleX;
                savedScaleY = scaleY;
                savedFlip = flip;
                resetTransform();
            }
            invalidateOwner();
        }
    }

    /**
     * Steps the scale by 0.05 and caps it at 3, for example 2.98 becomes 3.03 and then 3. Below
     * 0.5 the value still grows, but nothing is rebuilt.
     */
    public float zoomIn() {
        scaleX += 0.05f;
        scaleY += 0.05f;
        if (scaleX >= 0.5f
                && scaleY >= 0.5f) {
            if (scaleX >= 3) {
                scaleX = 3f;
            }
            if (scaleY >= 3) {
                scaleY = 3f;
            }
            updateTransform();
            invalidateOwner();
        }
        return scaleX;
    }

    @Override
    public void setMinSize(int size) {
        if (null != shape) {
            shape.setScale(size);
        }
    }

    /**
     * Both views must hold a result, because onResult calls getBitmap on it. Clearing
     * currentResult first stops onResult from releasing the result being handed over.
     * pendingResult is not exchanged, since onResult only fills it when it is empty.
     */
    public boolean swapWith(ImageCropView another) {
        Uri uri = another.getImageUri();
        EditState result = another.getResult();
        EditState mine = currentResult;
        another.currentResult = null;
        currentResult = null;
        another.setImageUri(imageUri);
        another.onResult(mine);
        setImageUri(uri);
        onResult(result);
        return true;
    }

    public float getRotation() {
        return degree;
    }

    /**
     * Steps the scale down by 0.05 with a floor of 0.5, for example 0.52 becomes 0.47 and then
     * 0.5.
     */
    public float zoomOut() {
        scaleX -= 0.05f;
        scaleY -= 0.05f;
        if (scaleX <= 3f
                && scaleY <= 3f) {
            if (scaleX <= 0.5f) {
                scaleX = 0.5f;
            }
            if (scaleY <= 0.5f) {
                scaleY = 0.5f;
            }
            updateTransform();
            invalidateOwner();
        }
        return scaleX;
    }

    @Override
    public ShapeType getSize() {
        return EditorUtils.toOverlay(this);
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * imageUri must be set before this is called. The Params keys and the two four-value arrays
     * (left, top, right, bottom) are the ones fromJson reads back.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name(IMAGE);
        writer.value(imageUri.toString());
        EditStack stack = owner.releaseModel().getModel().createImageSource(imageUri);
        if (stack != null) {
            stack.serialize(writer);
        }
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
        writer.name("FlipX");
        writer.value(flipX);
        writer.name("FlipY");
        writer.value(flipY);
        writer.name("Fillet");
        writer.value(fillet);
        writer.name("Degree");
        writer.value(degree);
        writer.name("isRegular");
        writer.value(isRegular);
        writer.name("OriginMapViewBounds");
        writer.beginArray();
        writer.value(originBounds.left);
        writer.value(originBounds.top);
        writer.value(originBounds.right);
        writer.value(originBounds.bottom);
        writer.endArray();
        writer.name("FitBounds");
        writer.beginArray();
        writer.value(fitBounds.left);
        writer.value(fitBounds.top);
        writer.value(fitBounds.right);
        writer.value(fitBounds.bottom);
        writer.endArray();
        writer.endObject();
        writer.endObject();
    }

    public EditState getResult() {
        return currentResult;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    public FlipMode getFlip() {
        return flip;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The detector's factor is relative to the previous event, and zoom composes it onto
        // savedMatrix, so a pinch accumulates step by step.
        float scale = detector.getScaleFactor();
        scale(scale, scale);
        invalidateOwner();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        int s = state;
        // Pinches start only when state is exactly 8, not merely when bit 8 is set.
        if (s == 8) {
            isScaling = true;
            return true;
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        isScaling = false;
    }

    /**
     * The scale detector sees every event first. While a pinch is in progress the event is
     * consumed here, so the last touch point stays as it was before the pinch.
     */
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        if (isScaling) {
            return true;
        }

        // Refreshes the zoom base, so a later pinch starts from the current matrix.
        savedMatrix.set(imageMatrix);

        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boolean touched = false;

                // A press inside the shape counts as a touch, and a press on a handle icon counts
                // too, even outside the shape.
                touched = containsPoint(x, y);

                // shape features
                touchedHandle.first = -1;
                touchedHandle.second = null;

                // Handles are hit-tested only when state is exactly 8, and the first icon
                // containing the point wins.
                if (state == 8) {
                    if (shape instanceof QuadrangleShape) {
                        // edges
                        if (handleDrawables != null) {
                            for (Pair<Line, Drawable> handle : handleDrawables) {
                                if (handle.first == null
                                        || handle.second == null) {
                                    continue;
                                }
                                Rect rect = handle.second.getBounds();
                                if (rect.contains(x, y)) {
                                    touchedHandle.first = ((QuadrangleShape) shape).getEdgeIndex(handle.first);
                                    touchedHandle.second = handle.first;
                                    touched = true;
                                    break;
                                }
                            }
                        }
                        if (touchedHandle.second != null) {
                            if (listener != null) {
                                listener.onEditStart(this);
                            }
                        }
                    }
                }
                result = touched;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing ends any active handle drag, tells the listener and clears the grabbed
                // handle.
                result = containsPoint(x, y);
                if (touchedHandle != null
                        && touchedHandle.first != null
                        && -1 != touchedHandle.first) {
                    // edit end callback
                    if (listener != null) {
                        listener.onEditEnd(this);
                    }

                    touchedHandle.first = -1;
                    touchedHandle.second = null;

                    invalidateOwner();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    // Edge index 0 or 2 drags by the vertical delta, and 1 or 3 by the horizontal
                    // one. A value of -1 pans the image: for example, a last point of (100,100)
                    // and a new one of (110,95) give translate(10, -5).
                    switch (touchedHandle.first) {
                        // edges dragged vertically
                        case 0:
                        case 2:
                            int dy = y - lastTouchY;
                            Line lineY = touchedHandle.second;
                            if (listener != null) {
                                isModified = true;
                                listener.onHandleDragY(lineY, dy);
                                needsRedraw = listener.onHandleMoved(false);
                            }
                            break;

                        // edges dragged horizontally
                        case 1:
                        case 3:
                            int dx = x - lastTouchX;
                            Line lineX = touchedHandle.second;
                            if (listener != null) {
                                isModified = true;
                                listener.onHandleDragX(lineX, dx);
                                needsRedraw = listener.onHandleMoved(true);
                            }
                            break;

                        default:
                            translate(x - lastTouchX, y - lastTouchY);
                            needsRedraw = true;
                            break;
                    }
                    // A handle drag redraws only if the listener reports that something moved; a
                    // pan always redraws.
                    if (needsRedraw) {
                        invalidateOwner();
                    }
                    result = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // After a pointer lifts, the second pointer's coordinates become the last touch
                // point for the next delta.
                x = (int) event.getX(1);
                y = (int) event.getY(1);
                break;
        }
        // Every event that is not swallowed by a pinch updates the last touch point.
        lastTouchX = x;
        lastTouchY = y;
        return result;
    }

    /**
     * Puts back the current result and the transform stashed by saveState, then rebuilds the
     * matrix.
     */
    public void restoreState() {
        if (null != currentResult) {
            bitmap = currentResult.getBitmap();
            if (bitmap != null) {
                imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                degree = savedDegree;
                translateX = savedTranslateX;
                translateY = savedTranslateY;
                flipX = savedFlipX;
                flipY = savedFlipY;
                scaleX = savedScaleX;
                scaleY = savedScaleY;
                flip = savedFlip;
                updateTransform();
            }
            invalidateOwner();
        }
    }

    public void invalidateOwner() {
        if (owner != null) {
            owner.requestRender();
        }
    }

    /**
     * Offsets build up and are applied as a canvas translation in draw, so they never touch
     * imageMatrix or fitBounds.
     */
    public void translate(float x, float y) {
        isModified = true;
        translateX += x;
        translateY += y;
    }

    /**
     * Builds a task group with one filter task per PRESETS entry. Each task reports to onResult,
     * and so does the group. Setting resetting first makes the first matrix rebuild after a result
     * arrives rescale the restored offsets and apply the restored scale.
     */
    public TaskGroup fromJson(JSONObject json, ProcessType processType) {
        resetting = true;
        Uri srcUri = Uri.parse(json.getString(IMAGE));
        TaskGroup ret = new TaskGroup(processType, srcUri);
        JSONArray array = json.getJSONArray("PRESETS");
        for (int i = 0, n = array == null ? 0 : array.size(); i < n; i++) {
            JSONObject object = array.getJSONObject(i);
            int type = object.getIntValue(PROCESS_TYPE);
            FilterTask task = new FilterTask(processType, type);
            task.setCallback(this);
            task.setPreferGpu(true);
            task.setUri(srcUri);
            task.readPresets(object, processType);
            ret.addTask(task);
        }

        JSONObject paramObject = json.getJSONObject("Params");
        // Without Params, the current transform values are kept.
        if (paramObject != null) {
            translateX = paramObject.getFloatValue("TranslateX");
            translateY = paramObject.getFloatValue("TranslateY");
            scaleX = paramObject.getFloatValue("ScaleX");
            scaleY = paramObject.getFloatValue("ScaleY");
            flipX = paramObject.getFloatValue("FlipX");
            flipY = paramObject.getFloatValue("FlipY");
            degree = paramObject.getFloatValue("Degree");
            fillet = paramObject.getFloatValue("Fillet");
            isRegular = paramObject.getBoolean("isRegular");
            JSONArray originBoundsArray = paramObject.getJSONArray("OriginMapViewBounds");
            // Bounds arrays are applied only when they hold exactly four values, and otherwise the
            // current bounds are kept.
            if (null != originBoundsArray && originBoundsArray.size() == 4) {
                float left = originBoundsArray.getFloatValue(0);
                float top = originBoundsArray.getFloatValue(1);
                float right = originBoundsArray.getFloatValue(2);
                float bottom = originBoundsArray.getFloatValue(3);
                originBounds.set(left, top, right, bottom);
            }

            JSONArray fitBoundsArray = paramObject.getJSONArray("FitBounds");
            if (null != fitBoundsArray && fitBoundsArray.size() == 4) {
                float left = fitBoundsArray.getFloatValue(0);
                float top = fitBoundsArray.getFloatValue(1);
                float right = fitBoundsArray.getFloatValue(2);
                float bottom = fitBoundsArray.getFloatValue(3);
                fitBounds.set(left, top, right, bottom);
            }
        }
        ret.setCallback(this);
        return ret;
    }

    /**
     * Receives handle drags and image loads. The constructor installs the owning layer as this
     * listener.
     */
    public interface EditListener {

        /**
         * The delta is in whole pixels since the previous move event.
         */
        void onHandleDragX(Line line, float deltaX);

        void onHandleDragY(Line line, float deltaY);

        /**
         * Its result decides whether a handle drag requests a render.
         */
        boolean onHandleMoved(boolean horizontal);

        void onEditStart(ImageCropView view);

        void onEditEnd(ImageCropView view);

        void onImageLoaded(Uri uri);
    }
}
