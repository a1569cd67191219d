/*
 * Renders the editor's background across the crop area in one of three modes: a repeating tile
 * bitmap when transparent, a solid color fill when showColor is set, or a loaded image. Images are
 * requested by building a BackgroundImageTask through createFromItem, createFromUri,
 * createFromPath or restoreState, each of which registers this layer as the task's callback.
 * onResult then stores the drawable, derives its bounds and asks the editor to redraw. draw reads
 * these fields on every frame, so changing a mode through a setter that does not call
 * requestRender shows only on the next render. saveState keeps one snapshot that restoreState
 * returns to, while serialize and restoreParams write and read the settings as JSON under PARAMS.
 */
package com.fenvaro.lib.photos.editor.layer;

import com.fenvaro.lib.photos.editor.LayerTypes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.fenvaro.lib.photos.editor.CropperBase;
import com.fenvaro.lib.photos.editor.DrawableRes;
import com.fenvaro.lib.photos.editor.background.Background;
import com.fenvaro.lib.photos.editor.background.BackgroundImageTask;
import com.fenvaro.lib.photos.editor.model.HsvColor;
import com.fenvaro.photos.imageprocs.ParallelTaskGroup;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ResultCallback;

import com.almeros.android.multitouch.RotateGestureDetector;

import java.io.IOException;
import java.util.List;

public class BackgroundLayer extends BaseLayer<ParallelTaskGroup, List<BackgroundImageTask>> implements ResultCallback<Drawable> {
    /**
     * Set only by createFromUri and createFromPath and read by getUriString; it is not part of the
     * saved snapshot or the serialized JSON.
     */
    private String uri;

    /**
     * Source handed to every BackgroundImageTask; it is written and read as PATH in the JSON and
     * kept in the snapshot.
     */
    private String path;

    private String savedPath;

    private int savedColor;

    private boolean showColor;

    private boolean savedShowColor;

    private String imageType;

    /**
     * Destination rectangle for drawing a GIF's first frame; it stays null until onResult or
     * restoreParams assigns it.
     */
    private RectF bounds;

    private HsvColor source;

    private boolean savedCustomImage;

    private int color;

    /**
     * Built once in the constructor and reused by draw for the transparent mode.
     */
    private BitmapDrawable tileDrawable;

    private int prevIndex;

    private int blurRadius;

    /**
     * Last loaded background; its concrete type (BitmapDrawable, GifDrawable or anything else,
     * including null) picks the branch taken in draw.
     */
    private Drawable drawable;
    /**
     * Only stored by setLayerState and returned by getLayerState; nothing else in this class reads
     * it.
     */
    private int state = 0;
    private boolean edited = false;
    private boolean transparent = false;

    private Paint paint = new Paint();

    private boolean customImage;

    /**
     * Becomes true only in restoreParams; after that draw rescales tiled bitmaps by scale and
     * skips drawing the transparent tile.
     */
    private boolean scaled;

    private float scale;

    private int opacity;
    
    private int savedOpacity;

    /**
     * Recomputed by fitBitmapToCrop before each custom-image draw, so it always matches the
     * current crop size.
     */
    private Matrix fitMatrix;

    private int index;

    private int savedIndex;

    private int savedPrevIndex;

    /**
     * Reused on each frame to scale the bitmap in draw instead of allocating a new Matrix.
     */
    private Matrix scaleMatrix;

    /**
     * Starts in the white color-fill mode with blur radius 5, opacity 1 and index values of -1.
     * The tile bitmap is decoded once here and set to repeat on both axes, so the transparent mode
     * never decodes during draw.
     */
    public BackgroundLayer(Context context, CropperBase cropperBase) {
        super(context, cropperBase);
        color = Color.WHITE;
        showColor = true;
        imageType = "photo";
        customImage = false;
        savedColor = Color.WHITE;
        scaled = false;
        scale = 1.0f;
        blurRadius = 5;
        index = -1;
        prevIndex = -1;
        opacity = 1;
        savedPrevIndex = -1;
        savedIndex = -1;
        savedOpacity = 1;
        paint.setStrokeWidth(2.0f);

        fitMatrix = new Matrix();
        scaleMatrix = new Matrix();
        Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), DrawableRes.transparent_tile);
        tileDrawable = new BitmapDrawable(context.getResources(), decodeResource);
        tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        tileDrawable.setDither(true);
    }

    /**
     * Sets fitMatrix to a center-crop: the bitmap is scaled uniformly until it covers the whole
     * crop area, and the axis that overflows is centered. For a 200x100 bitmap in a 100x100 crop,
     * 200*100 > 100*100, so the scale is 100/100 = 1.0 and dx = (100 - 200) * 0.5 = -50, hiding 50
     * pixels on each side.
     */
    private void fitBitmapToCrop(Bitmap bitmap) {
        Matrix matrix = this.fitMatrix;
        if (matrix != null) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float cropWidth = getCropWidth();
            float cropHeight = getCropHeight();
            float fitScale = 0.0f;
            float dx = 0.0f;
            float dy = 0.0f;
            // Compares aspect ratios by cross-multiplying, which avoids a division; true when the
            // bitmap is relatively wider than the crop, so height decides the scale.
            if (width * cropHeight > cropWidth * height) {
                float heightScale = cropHeight / height;
                dx = (cropWidth - (width * heightScale)) * 0.5f;
                fitScale = heightScale;
            } else {
                // Bitmap is relatively taller or equal: width decides the scale and the vertical
                // overflow is centered.
                fitScale = cropWidth / width;
                dy = (cropHeight - (height * fitScale)) * 0.5f;
            }
            float halfWidth = cropWidth / 2.0f;
            float offsetX = halfWidth - halfWidth;
            float halfHeight = cropHeight / 2.0f;
            float left = offsetX + dx;
            float top = (halfHeight - halfHeight) + dy;
            matrix.reset();
            this.fitMatrix.setScale(fitScale, fitScale);
            // Offsets are rounded to whole pixels before the translation is applied.
            this.fitMatrix.postTranslate(Math.round(left), Math.round(top));
            RectF mapped = new RectF();
            RectF currentBounds = this.bounds;
            if (currentBounds != null) {
                this.fitMatrix.mapRect(mapped, currentBounds);
            }
        }
    }

    public void setBlurRadius(int i) {
        this.blurRadius = i;
    }

    /**
     * Clears transparent and customImage and requests a redraw, but leaves showColor alone; draw
     * fills with this color when showColor is true or when the loaded drawable is neither a bitmap
     * nor a GIF.
     */
    public void setColor(int i) {
        this.transparent = false;
        this.customImage = false;
        this.color = i;
        requestRender();
    }

    @Override
    public int getName() {
        return LayerTypes.BACKGROUND;
    }

    public void setOpacity(int i) {
        this.opacity = i;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setSource(HsvColor hsvColor) {
        this.source = hsvColor;
    }

    @Override
    public void onStart2() {
    }

    public void setCustomImage(boolean customImage) {
        this.customImage = customImage;
    }

    public void setPrevIndex(int i) {
        this.prevIndex = i;
    }

    public void setIndex(int i) {
        this.index = i;
    }

    public void setShowColor(boolean showColor) {
        this.showColor = showColor;
    }

    /**
     * Both enabling and disabling clear showColor and customImage, so turning transparency off
     * afterwards shows the loaded drawable tiled, or the color fill if none is loaded, rather than
     * an earlier color mode.
     */
    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
        this.showColor = false;
        this.customImage = false;
        requestRender();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void draw(Canvas canvas) {
        BitmapDrawable bitmapDrawable;
        if (this.transparent && (bitmapDrawable = this.tileDrawable) != null) {
            if (!this.scaled) {
                // Bounds are set on each frame because the crop size can change between frames
                // through applyBounds or applyTransform.
                bitmapDrawable.setBounds(0, 0, (int) getCropWidth(), (int) getCropHeight());
                this.tileDrawable.draw(canvas);
            }
        } else {
            this.paint.setColor(this.color);
            if (this.showColor) {
                canvas.drawRect(0.0f, 0.0f, getCropWidth(), getCropHeight(), this.paint);
                return;
            }
            Drawable current = this.drawable;
            if (current instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) current).getBitmap();
                if (this.customImage) {
                    // Refitting on every draw keeps the image covering the crop area after the
                    // crop changes.
                    fitBitmapToCrop(bitmap);
                    canvas.drawBitmap(bitmap, this.fitMatrix, this.paint);
                    return;
                }
                if (this.scaled) {
                    this.scaleMatrix.setScale(this.scale, this.scale);
                    // A scaled copy is built on every frame; a scale of 0.5 turns a 64x64 bitmap
                    // into 32x32, which doubles the repeats across the crop area.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), this.scaleMatrix, false);
                }
                // A fresh tiled drawable is needed per frame because the bitmap may be the newly
                // scaled copy.
                BitmapDrawable tiled = new BitmapDrawable(this.context.getResources(), bitmap);
                tiled.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                tiled.setDither(true);
                tiled.setBounds(0, 0, (int) getCropWidth(), (int) getCropHeight());
                tiled.draw(canvas);
                return;
            } else if (current instanceof GifDrawable) {
                Bitmap firstFrame = ((GifDrawable) current).getFirstFrame();
                if (firstFrame != null) {
                    // A null source rectangle draws the whole frame stretched into bounds, which
                    // onResult or restoreParams set when the GIF arrived.
                    canvas.drawBitmap(firstFrame, null, this.bounds, this.paint);
                }
                return;
            } else {
                canvas.drawRect(0.0f, 0.0f, getCropWidth(), getCropHeight(), this.paint);
                return;
            }
        }
    }

    /**
     * Switches to a catalog background: it takes path and type from the Background and clears the
     * transparent, custom and edited flags. It only builds the task and registers this layer as
     * its callback; the drawable itself is delivered through onResult.
     */
    public BackgroundImageTask createFromItem(Background background) {
        this.transparent = false;
        this.path = background.getImageUri();
        this.imageType = background.getType();
        this.customImage = false;
        this.edited = false;
        BackgroundImageTask backgroundImageTask = new BackgroundImageTask(getContext(), this.imageType, this.path, this.blurRadius, this.customImage);
        backgroundImageTask.setCallback(this);
        return backgroundImageTask;
    }

    /**
     * Marks the source as a user photo. customImage = true makes draw fit the image to the crop
     * area instead of tiling it, and index is reset to -1.
     */
    public BackgroundImageTask createFromUri(Uri uri) {
        this.path = String.valueOf(uri);
        this.uri = String.valueOf(uri);
        this.index = -1;
        this.transparent = false;
        this.edited = false;
        this.customImage = true;
        this.imageType = "photo";
        Context context = getContext();
        BackgroundImageTask backgroundImageTask = new BackgroundImageTask(context, this.imageType, this.path, this.blurRadius, this.customImage);
        backgroundImageTask.setCallback(this);
        return backgroundImageTask;
    }

    /**
     * Behaves like createFromUri but takes a plain path string, which is stored as both uri and
     * path.
     */
    public BackgroundImageTask createFromPath(String path) {
        this.transparent = false;
        this.uri = path;
        this.index = -1;
        this.path = path;
        this.customImage = true;
        this.edited = false;
        this.imageType = "photo";
        BackgroundImageTask backgroundImageTask = new BackgroundImageTask(getContext(), this.imageType, this.path, this.blurRadius, this.customImage);
        backgroundImageTask.setCallback(this);
        return backgroundImageTask;
    }

    /**
     * Snapshot read by restoreState. imageType, blurRadius, transparent and the loaded drawable
     * are not included, so restoreState builds its task with their current values.
     */
    public void saveState() {
        this.savedPath = this.path;
        this.savedColor = this.color;
        this.savedShowColor = this.showColor;
        this.savedCustomImage = this.customImage;
        this.savedOpacity = this.opacity;
        this.savedPrevIndex = this.prevIndex;
        this.savedIndex = this.index;
    }

    @Override
    public void onResult(Drawable result) {
        this.drawable = result;
        if (result != null) {
            if (result instanceof BitmapDrawable) {
                this.bounds = new RectF(0.0f, 0.0f, this.drawable.getIntrinsicWidth(), this.drawable.getIntrinsicHeight());
            } else if (result instanceof GifDrawable) {
                if (((GifDrawable) result).getFirstFrame() != null) {
                    this.bounds = new RectF(0.0f, 0.0f, getCropWidth(), getCropHeight());
                }
            } else {
                this.bounds = new RectF(this.drawable.copyBounds());
            }
        }
        requestRender();
    }

    /**
     * Rebuilds the layer from an object written by serialize. The image is loaded synchronously
     * with compute() instead of going through onResult, and scaled is set so draw rescales tiled
     * bitmaps by the saved scale. The SHOW_COLOR, CUSTOM_IMAGE, BLUR_RADIUS and isTransparent keys
     * are unboxed directly, so they must be present. Without PARAMS nothing changes.
     */
    public List<BackgroundImageTask> restoreParams(JSONObject jSONObject, ProcessType processType) {
        JSONObject params = jSONObject.getJSONObject("PARAMS");
        if (params != null) {
            this.scaled = true;
            this.showColor = params.getBoolean("SHOW_COLOR").booleanValue();
            this.imageType = params.getString("IMAGE_TYPE");
            this.path = params.getString("PATH");
            this.color = params.getIntValue("COLOR");
            this.customImage = params.getBoolean("CUSTOM_IMAGE").booleanValue();
            this.scale = params.getFloatValue("SCALE");
            this.blurRadius = params.getInteger("BLUR_RADIUS").intValue();
            this.transparent = params.getBoolean("isTransparent").booleanValue();
            BackgroundImageTask backgroundImageTask = new BackgroundImageTask(getContext(), this.imageType, this.path, this.blurRadius, this.customImage);
            this.drawable = backgroundImageTask.compute();
            Drawable loaded = this.drawable;
            if (loaded != null) {
                if (loaded instanceof BitmapDrawable) {
                    this.bounds = new RectF(0.0f, 0.0f, loaded.getIntrinsicWidth(), this.drawable.getIntrinsicHeight());
                } else if (loaded instanceof GifDrawable) {
                    // The saved crop size rather than the current one sets GIF bounds: a 300x200
                    // crop saved with scale 2 maps to a 600x400 rectangle.
                    float savedWidth = params.getFloatValue("WIDTH");
                    float savedHeight = params.getFloatValue("HEIGHT");
                    if (((GifDrawable) this.drawable).getFirstFrame() != null) {
                        this.bounds = new RectF();
                        Matrix matrix = new Matrix();
                        float savedScale = this.scale;
                        matrix.postScale(savedScale, savedScale);
                        matrix.mapRect(this.bounds, new RectF(0.0f, 0.0f, savedWidth, savedHeight));
                    }
                }
            }
            requestRender();
        }
        return null;
    }

    public int getBlurRadius() {
        return this.blurRadius;
    }

    public int getColor() {
        return this.color;
    }

    public int getOpacity() {
        return this.opacity;
    }

    @Override
    public void dispatchTouch(MotionEvent motionEvent) {
    }

    public HsvColor getSource() {
        return this.source;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public int getType() {
        return 1;
    }

    public String getUriString() {
        return this.uri;
    }

    @Override
    public boolean handleTouch(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public ParallelTaskGroup createPreviewRequest() {
        return null;
    }

    public int getPrevIndex() {
        return this.prevIndex;
    }

    @Override
    public boolean onRotate(RotateGestureDetector detector) {
        return false;
    }

    public int getIndex() {
        return this.index;
    }

    @Override
    public void serialize(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("LAYER");
        jsonWriter.value(getLayerType());
        jsonWriter.name("PARAMS");
        jsonWriter.beginObject();
        jsonWriter.name("PATH");
        jsonWriter.value(this.path);
        jsonWriter.name("COLOR");
        jsonWriter.value(this.color);
        jsonWriter.name("SHOW_COLOR");
        jsonWriter.value(this.showColor);
        jsonWriter.name("IMAGE_TYPE");
        jsonWriter.value(this.imageType);
        jsonWriter.name("CUSTOM_IMAGE");
        jsonWriter.value(this.customImage);
        jsonWriter.name("SCALE");
        jsonWriter.value(this.scale);
        jsonWriter.name("WIDTH");
        jsonWriter.value(getCropWidth());
        jsonWriter.name("HEIGHT");
        jsonWriter.value(getCropHeight());
        jsonWriter.name("BLUR_RADIUS");
        jsonWriter.value(this.blurRadius);
        jsonWriter.name("isTransparent");
        jsonWriter.value(this.transparent);
        jsonWriter.endObject();
        jsonWriter.endObject();
    }

    @Override
    public void setLayerState(int i) {
        this.state = i;
    }

    public String getLayerType() {
        return "BACKGROUND";
    }

    public boolean isEdited() {
        return this.edited;
    }

    public boolean isCustomImage() {
        return this.customImage;
    }

    public boolean isShowColor() {
        return this.showColor;
    }

    public boolean isTransparent() {
        return this.transparent;
    }

    /**
     * Reverts to the saveState snapshot and returns a new task for the restored path and
     * customImage flag; the displayed drawable is replaced only when that task delivers to
     * onResult. Before any saveState call, this restores a null path, showColor false, white,
     * opacity 1 and indices of -1.
     */
    public BackgroundImageTask restoreState() {
        this.path = this.savedPath;
        this.showColor = this.savedShowColor;
        this.color = this.savedColor;
        this.customImage = this.savedCustomImage;
        this.opacity = this.savedOpacity;
        this.prevIndex = this.savedPrevIndex;
        this.index = this.savedIndex;
        BackgroundImageTask backgroundImageTask = new BackgroundImageTask(getContext(), this.imageType, this.path, this.blurRadius, this.customImage);
        backgroundImageTask.setCallback(this);
        return backgroundImageTask;
    }

    @Override
    public int getLayerState() {
        return this.state;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
