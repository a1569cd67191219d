/*
 * Draws a background across the crop area, either as a solid colour or as an image that loads
 * asynchronously. createUriLayer, createPathLayer and parseParams build FreeBackgroundItem loaders
 * and register this layer as their callback. The loader then hands its drawable to onResult, which
 * stores it, works out the bounds to draw into and requests a render. draw uses showColor to
 * choose between the colour fill and the stored image. serialize writes the same PARAMS keys that
 * parseParams reads, plus WIDTH and HEIGHT, which parseParams does not read back.
 */
package com.fenvaro.lib.photos.editor.layer;

import com.fenvaro.lib.photos.editor.LayerTypes;

import com.almeros.android.multitouch.RotateGestureDetector;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.fenvaro.lib.photos.editor.CropperBase;
import com.fenvaro.lib.photos.editor.layout2.FreeBackgroundItem;
import com.fenvaro.lib.photos.editor.model.HsvColor;
import com.fenvaro.photos.imageprocs.ParallelTaskGroup;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ResultCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackgroundLayer2 extends BaseLayer<ParallelTaskGroup, List<FreeBackgroundItem>> implements ResultCallback<Drawable> {
    /**
     * Cleared whenever a loader is created; otherwise changed only through setUsingImage, and draw
     * does not read it.
     */
    private boolean usingImage;
    /**
     * Used as the paint colour for the colour fill. Because the same paint draws the bitmaps, its
     * alpha also applies to image draws.
     */
    private int color = Color.WHITE;
    private Drawable imageDrawable;
    /**
     * Set in onResult and used as the destination rectangle for GIF frames; stays null until a
     * usable result arrives.
     */
    private RectF imageBounds;
    /**
     * Rebuilt by fitBitmap on every draw of a BitmapDrawable, so it never carries state between
     * frames.
     */
    private Matrix imageMatrix;
    /**
     * Returned by getLayerState; nothing in this class changes it, and setLayerState ignores its
     * argument.
     */
    private int zOrder = 0;
    /**
     * When true, draw fills the crop with color and returns before the image is considered.
     */
    private boolean showColor = true;
    private String filePath;
    /**
     * Decides whether parseParams loads from PATH (true) or from URI (false); setColor clears it.
     */
    private boolean customImage = false;
    private String uriString;
    private float scale = 1F;
    /**
     * Set to -1 by setFilePath and to 0 by setShowColor.
     */
    private int drawOrder = -1;
    private int blendMode = 1;
    /**
     * A new Paint's default style is FILL, so drawRect fills the area; the stroke width does not
     * affect filled shapes.
     */
    private Paint strokePaint = new Paint();
    private int radius = 5;
    private HsvColor maskHolder;

    public BackgroundLayer2(Context context, CropperBase cropper) {
        super(context, cropper);
        strokePaint.setStrokeWidth(2F);
        imageMatrix = new Matrix();
        new Matrix();
    }

    // Scales the bitmap to cover the crop area and centres it
    private void fitBitmap(Bitmap bitmap) {
        // With no matrix the method does nothing; the constructor always creates one.
        if (imageMatrix != null) {
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            float cropWidth = getCropWidth();
            float cropHeight = getCropHeight();
            float scale;
            float dx = 0;
            float dy = 0;
            // Compares aspect ratios by cross-multiplying, which avoids division. For a 200x100
            // bitmap and a 100x100 crop, 20000 > 10000, so scale = 100/100 = 1 and dx = (100 -
            // 200) * 0.5 = -50. The wide image is centred and overflows by 50 on each side, so it
            // still covers the crop.
            if (bitmapWidth * cropHeight > cropWidth * bitmapHeight) {
                scale = (float) cropHeight / (float) bitmapHeight;
                dx = (cropWidth - bitmapWidth * scale) * 0.5f;
            } else {
                // Taller-or-equal case. For a 100x200 bitmap and a 100x100 crop, scale = 1 and dy
                // = -50, so the overflow is split between top and bottom.
                scale = (float) cropWidth / (float) bitmapWidth;
                dy = (cropHeight - bitmapHeight * scale) * 0.5f;
            }
            // The bracketed term cancels to zero, so the destination equals dx (and dy on the next
            // line).
            float destinationX = dx + (cropWidth / 2f - cropWidth / 2f);
            float destinationY = dy + (cropHeight / 2f - cropHeight / 2f);

            imageMatrix.reset();
            imageMatrix.setScale(scale, scale);
            // Scale is applied first and the translation after it, so the offset is in crop
            // pixels; rounding snaps the offset to whole pixels.
            imageMatrix.postTranslate(Math.round(destinationX), Math.round(destinationY));
            RectF mirrorBitmap = new RectF();
            if (imageBounds != null) {
                imageMatrix.mapRect(mirrorBitmap, imageBounds);
            }
        }
    }

    public void setDrawOrder(int order) {
        drawOrder = order;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public int getName() {
        return LayerTypes.FREE_BACKGROUND;
    }

    /**
     * Stores the path and resets drawOrder to -1 and blendMode to 1. It neither loads the image
     * nor requests a render.
     */
    public void setFilePath(String path) {
        drawOrder = -1;
        blendMode = 1;
        filePath = path;
    }

    /**
     * Also sets drawOrder to 0; the change shows on the next render, which this method does not
     * request.
     */
    public void setShowColor(boolean b) {
        drawOrder = 0;
        showColor = b;
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void draw(Canvas canvas) {
        // Sets the colour once for every branch below, including the bitmap draws.
        strokePaint.setColor(color);
        if (showColor) {
            canvas.drawRect(0f, 0f, getCropWidth(), getCropHeight(), strokePaint);
            return;
        }
        // If no drawable has arrived yet, or its type is neither bitmap nor GIF, the final branch
        // fills with the colour instead.
        Drawable m = imageDrawable;
        Bitmap bitmap;
        if (m instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) m).getBitmap();
            // Refitted on each draw, so a change in crop size takes effect on the next frame.
            fitBitmap(bitmap);
            canvas.drawBitmap(bitmap, imageMatrix, strokePaint);
        } else if (m instanceof GifDrawable) {
            // Only the first frame of a GIF is shown, stretched into imageBounds, which onResult
            // sets to the crop size.
            bitmap = ((GifDrawable) m).getFirstFrame();
            if (bitmap != null)
                canvas.drawBitmap(bitmap, null, imageBounds, strokePaint);
        } else
            canvas.drawRect(0f, 0f, getCropWidth(), getCropHeight(), strokePaint);
    }

    /**
     * The returned item is not kept here; the caller must run it. Its result comes back through
     * onResult because this layer is set as its callback.
     */
    public FreeBackgroundItem createUriLayer(Uri uri) {
        usingImage = false;
        FreeBackgroundItem layer = new FreeBackgroundItem(getContext(), uri, radius, customImage);
        layer.setCallback(this);
        return layer;
    }

    public FreeBackgroundItem createPathLayer(String path) {
        usingImage = false;
        FreeBackgroundItem layer = new FreeBackgroundItem(getContext(), path, radius, customImage);
        layer.setCallback(this);
        return layer;
    }

    /**
     * Called with the loaded drawable. It picks bounds by type and requests a render even when the
     * result is null; if showColor is false, draw then falls back to the colour fill.
     */
    @Override
    public void onResult(Drawable result) {
        imageDrawable = result;
        if (imageDrawable != null) {
            if (imageDrawable instanceof BitmapDrawable) {
                // Intrinsic size in pixels; fitBitmap maps it, but draw places bitmaps only
                // through imageMatrix.
                imageBounds = new RectF(0, 0, imageDrawable.getIntrinsicWidth(), imageDrawable.getIntrinsicHeight());
            } else if (imageDrawable instanceof GifDrawable) {
                // If the GIF has no first frame, imageBounds keeps its previous value.
                Bitmap bitmap = ((GifDrawable) imageDrawable).getFirstFrame();
                if (bitmap != null) {
                    imageBounds = new RectF(0, 0, getCropWidth(), getCropHeight());
                }
            } else {
                // copyBounds returns a new Rect with the drawable's current bounds.
                imageBounds = new RectF(imageDrawable.copyBounds());
            }
        }
        requestRender();
    }

    /**
     * Reads the same keys serialize writes. Returns null when PARAMS is absent, and an empty list
     * when the selected source string is null. SHOW_COLOR, CUSTOM_IMAGE and RADIUS are unboxed
     * into primitives, so they must be present; COLOR and SCALE default to 0 when missing.
     */
    public List<FreeBackgroundItem> parseParams(JSONObject json, ProcessType design) {
        JSONObject params = json.getJSONObject("PARAMS");
        if (params != null) {
            showColor = params.getBoolean("SHOW_COLOR");
            filePath = params.getString("PATH");
            color = params.getIntValue("COLOR");
            customImage = params.getBoolean("CUSTOM_IMAGE");
            scale = params.getFloatValue("SCALE");
            uriString = params.getString("URI");
            radius = params.getInteger("RADIUS");
            String dataStr;
            // A custom image reloads from PATH; otherwise URI is used. Either string goes to
            // createPathLayer.
            if (customImage)
                dataStr = filePath;
            else
                dataStr = uriString;
            List<FreeBackgroundItem> layers = new ArrayList<>();
            if (dataStr != null) {
                layers.add(createPathLayer(dataStr));
            }
            return layers;
        }
        return null;
    }

    public int getBlendMode() {
        return blendMode;
    }

    public HsvColor getMaskHolder() {
        return maskHolder;
    }

    public String getUri() {
        return uriString;
    }

    @Override
    public ParallelTaskGroup createPreviewRequest() {
        return null;
    }

    public int getDrawOrder() {
        return drawOrder;
    }

    @Override
    public void dispatchTouch(MotionEvent event) {

    }

    public int getRadius() {
        return radius;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Fixed type code for this layer.
     */
    @Override
    public int getType() {
        return 1;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    public String getLayerName() {
        return "FREE_BACKGROUND";
    }

    public boolean isUsingImage() {
        return usingImage;
    }

    @Override
    public boolean onRotate(RotateGestureDetector filter) {
        return false;
    }

    public boolean isCustomImage() {
        return customImage;
    }

    /**
     * Writes {"LAYER": "FREE_BACKGROUND", "PARAMS": {...}}. URI and PATH are left out when null,
     * and WIDTH and HEIGHT record the crop size at the time of writing.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER").value(getLayerName());
        writer.name("PARAMS");
        writer.beginObject();
        if (uriString != null) {
            writer.name("URI");
            writer.value(uriString);
        }
        if (filePath != null) {
            writer.name("PATH");
            writer.value(filePath.toString());
        }
        writer.name("COLOR");
        writer.value(color);
        writer.name("SHOW_COLOR");
        writer.value(showColor);
        writer.name("CUSTOM_IMAGE");
        writer.value(customImage);
        writer.name("SCALE");
        writer.value(scale);
        writer.name("WIDTH");
        writer.value(getCropWidth());
        writer.name("HEIGHT");
        writer.value(getCropHeight());
        writer.name("RADIUS");
        writer.value(radius);
        writer.endObject();
        writer.endObject();
    }

    @Override
    public void setLayerState(int alpha) {

    }

    public boolean isShowColor() {
        return showColor;
    }

    /**
     * Clears customImage, so a later serialize and parse reloads from URI rather than PATH.
     * showColor is not changed.
     */
    public void setColor(int color) {
        customImage = false;
        this.color = color;
        requestRender();
    }

    public void setBlendMode(int mode) {
        blendMode = mode;
    }

    public void setUsingImage(boolean usingImage) {
        this.usingImage = usingImage;
    }

    public void setMaskHolder(HsvColor maskHolder) {
        this.maskHolder = maskHolder;
    }

    public void setCustomImage(boolean custom) {
        customImage = custom;
    }

    /**
     * Always 0 here, because nothing assigns zOrder.
     */
    @Override
    public int getLayerState() {
        return zOrder;
    }

    public void setUri(String uri) {
        uriString = uri;
    }
}
