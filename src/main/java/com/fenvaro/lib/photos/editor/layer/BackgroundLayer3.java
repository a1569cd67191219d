/*
 * Paints the splicing background. In draw it picks one of four fills: plain white when templates
 * are on, a solid color, an asset bitmap tiled across the area, or a drawable delivered by a
 * SyncDrawableLoader. parseParams restores the settings from the PARAMS object that serialize
 * writes, and returns loaders that report to onResult. onResult stores the drawable and its bounds
 * and asks for a redraw. saveState and restoreState keep one snapshot of color, color visibility
 * and URI. Sizes come from the base class's crop width and height, and the touch and gesture
 * handlers only return false where a result is due.
 */
package com.fenvaro.lib.photos.editor.layer;

import com.fenvaro.lib.photos.editor.LayerTypes;

import com.almeros.android.multitouch.RotateGestureDetector;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.fenvaro.lib.photos.editor.CropperBase;
import com.fenvaro.lib.photos.editor.splicing.SyncDrawableLoader;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;
import com.fenvaro.photos.imageprocs.ParallelTaskGroup;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ResultCallback;
import com.fenvaro.photos.imageprocs.crop.CropController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the background with a color, a tiled asset bitmap or a loaded drawable.
 */
public class BackgroundLayer3
        extends BaseLayer<ParallelTaskGroup, List<SyncDrawableLoader>>
        implements ResultCallback<Drawable> {

    /**
     * Returned by getLayerState; nothing in this class assigns it after this initializer, and
     * setLayerState ignores its argument.
     */
    private int type = 0;
    private int color = Color.WHITE;
    /**
     * When true and templates are off, draw fills with color and ignores any bitmap or drawable.
     */
    private boolean showColor = true;
    /**
     * Chooses which string parseParams loads: PATH when true, URI when false; setColor and
     * setColorFromString clear it.
     */
    private boolean customImage = false;

    /**
     * Set once parseParams finds a PARAMS object; from then on applyBounds trims paddingTop off
     * the bottom of cropBounds.
     */
    private boolean paramsLoaded = false;
    /**
     * Read from and written back to the saved parameters; draw does not use it.
     */
    private float scale = 1.0f;
    private String imagePath;
    private String imageUri;
    /**
     * Written by saveState and read back by restoreState, together with the two fields below.
     */
    private int savedColor = Color.WHITE;
    private boolean savedShowColor = true;
    private String savedUri;
    private String backgroundPath = "";
    /**
     * When true, draw paints plain white and ignores color, bitmap and drawable.
     */
    private boolean useTemplates = false;
    /**
     * Only stored and serialized in this class.
     */
    private int imageSize = 3;

    /**
     * Starts as CropController.UNIT_RECT and is set again on each applyBounds call.
     */
    private final RectF cropBounds = new RectF(CropController.UNIT_RECT);


    private Context appContext;
    /**
     * Asset bitmap loaded by setBackgroundPath; when present it takes precedence over
     * backgroundDrawable in draw.
     */
    private Bitmap backgroundBitmap;
    /**
     * paddingTop shortens the tiled area and cropBounds, while bottomHeight extends the color fill
     * and the tiled area downward.
     */
    private float paddingTop = 0;
    private float bottomHeight = 0;

    private Paint paint;
    /**
     * Shared by fitBitmapToLayer and draw, and rebuilt for each frame that draws a BitmapDrawable.
     */
    private Matrix matrix;
    private AssetManager assets;

    public BackgroundLayer3(Context context, CropperBase cropView) {
        super(context, cropView);
        appContext = context;
        paint = new Paint();
        paint.setStrokeWidth(2.0f);
        matrix = new Matrix();
        new Matrix();
        assets = context.getAssets();
    }
    /**
     * Last drawable passed to onResult; null until then or after a null result.
     */
    private Drawable backgroundDrawable;
    /**
     * Set in onResult: the intrinsic size for a bitmap, the crop size for a GIF, and the
     * drawable's own bounds otherwise.
     */
    private RectF imageBounds;

    /**
     * Builds a center-crop matrix: the bitmap is scaled uniformly until it covers the whole crop
     * area, and the overflow on one axis is split evenly between both sides. The cross-multiplied
     * test compares aspect ratios without dividing. Example: a 200x100 bitmap on a 100x100 crop
     * gives 200*100 > 100*100, so scale = 100/100 = 1 and transx = (100 - 200) * 0.5 = -50, which
     * clips 50 px on each side.
     */
    private void fitBitmapToLayer(Bitmap bm) {
        if (matrix != null) {
            final float bitmapWidth = (float) bm.getWidth();
            final float bitmapHeight = (float) bm.getHeight();

            final float cropWidth = getCropWidth();
            final float cropHeight = getCropHeight();

            float scale = 1.0f;
            float transx = 0.0f;
            float transy = 0.0f;

            if (bitmapWidth * cropHeight > cropWidth * bitmapHeight) {
                scale = cropHeight / bitmapHeight;
                transx = (cropWidth - (bitmapWidth * scale)) * 0.5f;
            } else {
                scale = cropWidth / bitmapWidth;
                transy = (cropHeight - (bitmapHeight * scale)) * 0.5f;
            }

            final float centerX = cropWidth / 2.0f;
            final float centerY = cropHeight / 2.0f;
            transx = transx + (centerX - centerX);
            transy = transy + (centerY - centerY);

            matrix.reset();
            matrix.setScale(scale, scale);
            // The translation is rounded to whole pixels and applied after the scale, so it is in
            // crop coordinates.
            matrix.postTranslate(Math.round(transx), Math.round(transy));

            RectF displayRect = new RectF();
            if (imageBounds != null) {
                matrix.mapRect(displayRect, imageBounds);
            }
        }
    }

    @Override
    public int getName() {
        return LayerTypes.SPLICING_BACKGROUND;
    }

    @Override
    public void onStart2() {

    }


    @Override
    public void draw(Canvas canvas) {
        if (!useTemplates) {
            // The color is set before branching, so the last fallback fill below also uses it.
            paint.setColor(color);
            if (showColor) {
                // The color fill reaches bottomHeight below the crop height.
                canvas.drawRect(
                        0, 0, getCropWidth(), getCropHeight() + bottomHeight, paint);
            } else {
                if (backgroundBitmap != null) {
                    BitmapDrawable drawable = new BitmapDrawable(appContext.getResources(), backgroundBitmap);
                    // REPEAT on both axes tiles the asset bitmap at its own size instead of
                    // stretching it; the height drops paddingTop and adds bottomHeight.
                    drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    drawable.setDither(true);
                    drawable.setBounds(
                            0,
                            0,
                            (int) getCropWidth(),
                            (int) (getCropHeight() - this.paddingTop + this.bottomHeight));
                    drawable.draw(canvas);
                } else if (backgroundDrawable instanceof BitmapDrawable) {
                    Bitmap backgroundBitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
                    // The matrix is rebuilt on every draw, so it follows changes in crop size.
                    fitBitmapToLayer(backgroundBitmap);
                    canvas.drawBitmap(backgroundBitmap, matrix, this.paint);
                } else if (backgroundDrawable instanceof GifDrawable){
                    Bitmap backgroundBitmap = ((GifDrawable)backgroundDrawable).getFirstFrame();
                    if (backgroundBitmap != null) {
                        // A null source rect draws the whole first frame scaled into imageBounds,
                        // which onResult set to the crop size.
                        canvas.drawBitmap(backgroundBitmap, null, imageBounds, this.paint);
                    }
                } else {
                    // Reached when there is no bitmap and no drawable, for example before a loader
                    // reports or after it delivers null; this fill does not add bottomHeight.
                    canvas.drawRect(
                            0,0,getCropWidth(),getCropHeight(),paint
                    );
                }
            }
        } else {
            paint.setColor(Color.WHITE);
            canvas.drawRect(
                    0,
                    0,
                    this.getCropWidth(),
                    this.getCropHeight(),
                    this.paint);
        }

    }

    /**
     * Snapshot for restoreState: the color, whether it shows and the picture's URI.
     */
    public void saveState() {
        savedColor = color;
        savedShowColor = showColor;
        savedUri = imageUri;
    }

    /**
     * Goes back to the snapshot; returns the loader of its picture, or null when it had none.
     */
    public SyncDrawableLoader restoreState() {
        color = savedColor;
        showColor = savedShowColor;
        imageUri = savedUri;
        // Redraws at once with the restored color; the picture changes only when the returned
        // loader reports to onResult.
        requestRender();
        // createElement sets imageUri to the same value again and links the loader to this layer.
        return imageUri == null ? null : createElement(imageUri);
    }

    /**
     * Returns a loader whose callback is this layer, so its drawable arrives in onResult.
     */
    public SyncDrawableLoader createElement(String path) {
        // kept as the URI that serialize writes, so the save loads the same picture
        imageUri = path;
        SyncDrawableLoader loader = new SyncDrawableLoader(getContext(), path);
        loader.setCallback(this);
        return loader;
    }

    @Override
    public void onResult(Drawable result) {
        // A null result clears the drawable but leaves imageBounds unchanged; draw then falls back
        // to the color fill.
        backgroundDrawable = result;
        if (backgroundDrawable != null) {
            if (backgroundDrawable instanceof BitmapDrawable) {
                imageBounds = new RectF(0, 0, backgroundDrawable.getIntrinsicWidth(),
                        backgroundDrawable.getIntrinsicHeight());
            } else if (backgroundDrawable instanceof GifDrawable) {
                // A GIF's first frame is stretched over the crop area, so its bounds use the crop
                // size rather than the frame size.
                if (((GifDrawable)backgroundDrawable).getFirstFrame() != null) {
                    imageBounds = new RectF(0, 0, getCropWidth(), getCropHeight());
                }
            } else {
                // copyBounds copies whatever bounds were set on the drawable, which are empty if
                // none were set.
                imageBounds = new RectF(backgroundDrawable.copyBounds());
            }
        }
        requestRender();
    }

    /**
     * Returns null when json or its PARAMS object is missing, and otherwise a list of zero or one
     * loaders. fastjson's getXxxValue calls give false, 0 or 0f for absent keys, so a save without
     * COLOR yields color 0 (fully transparent) and one without SCALE yields 0.
     */
    public List<SyncDrawableLoader> parseParams(JSONObject json, ProcessType type) {
        if (json != null) {
            JSONObject paramsObject = json.getJSONObject("PARAMS");
            if (paramsObject != null) {
                paramsLoaded = true;
                showColor = paramsObject.getBooleanValue("SHOW_COLOR");
                imagePath = paramsObject.getString("PATH");
                color = paramsObject.getIntValue("COLOR");
                customImage = paramsObject.getBooleanValue("CUSTOM_IMAGE");
                scale = paramsObject.getFloatValue("SCALE");
                imageUri = paramsObject.getString("URI");
                useTemplates = paramsObject.getBooleanValue("IsUseTemplates");
                imageSize = paramsObject.getIntValue("ImageSize");
                bottomHeight = paramsObject.getFloatValue("BottomHeight");
                backgroundPath = paramsObject.getString("BackgroundPath");
                // Loads the asset bitmap at once when BackgroundPath is non-empty; an empty or
                // absent value keeps any bitmap loaded earlier.
                setBackgroundPath(backgroundPath);
                // A custom image comes from PATH, otherwise from URI. createElement then stores
                // the chosen string as imageUri, so a custom path is later saved as URI as well.
                String loc = customImage ? imagePath : imageUri;
                paddingTop = paramsObject.getFloatValue("PaddingTop");
                List<SyncDrawableLoader> viewTasks = new ArrayList<>();
                // When there is no location the result is an empty list, not null, so callers can
                // tell a plain color background from missing PARAMS.
                if (loc != null) {
                    viewTasks.add(createElement(loc));
                }
                return viewTasks;
            }
        }
        return null;
    }

    @Override
    public ParallelTaskGroup createPreviewRequest() {
        return null;
    }

    public String getLayerName() {
        return "SPLICING_BACKGROUND";
    }

    /**
     * 设置背景
     */
    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
        // A null or empty path skips loading and keeps the earlier bitmap; loadAssetBitmap runs on
        // the calling thread.
        if (!TextUtils.isEmpty(backgroundPath)) {
            backgroundBitmap =
                    EditorUtils.loadAssetBitmap(assets, backgroundPath);
        }
        requestRender();
    }

    /**
     * 设置添加的高度
     */
    public void setBottomHeight(float bottomHeight) {
        // Requests no redraw; the new height appears on the next render.
        this.bottomHeight = bottomHeight;
    }

    public void setColor(int c) {
        // Clearing customImage makes a later parse load URI rather than PATH. showColor is left
        // unchanged, so the color shows only if it is already on.
        customImage = false;
        color = c;
        requestRender();
    }

    public void setColorFromString(String hex) {
        customImage = false;
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException otherwise; by then customImage has already been cleared.
        color = Color.parseColor(hex);
        requestRender();
    }

    @Override
    public void dispatchTouch(MotionEvent event) {

    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * Returning false marks the event as not consumed by this layer, as the other gesture
     * callbacks here do.
     */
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

    @Override
    public int getType() {
        return 1;
    }

    public void setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    public void setShowColor(boolean showColor) {
        // Requests no redraw, unlike setColor.
        this.showColor = showColor;
    }

    @Override
    public boolean applyBounds(RectF cropRect, RectF orientedRect, RectF imageRect, boolean milestone) {
        super.applyBounds(cropRect, orientedRect, imageRect, milestone);

        // Example: with parameters loaded, a 0,0,1000,800 crop and paddingTop 50 give cropBounds
        // 0,0,1000,750.
        if (paramsLoaded) {
            cropBounds.set(cropRect.left, cropRect.top,
                    cropRect.right, cropRect.bottom - paddingTop);
        } else {
            cropBounds.set(cropRect);
        }

        return false;
    }

    public void setUseTemplates(boolean useTemplates) {
        // Requests no redraw; draw reads the flag on its next call.
        this.useTemplates = useTemplates;
    }

    @Override
    public boolean onRotate(RotateGestureDetector operation) {
        return false;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Writes a LAYER name and a PARAMS object whose keys match those parseParams reads, plus
        // WIDTH and HEIGHT, which parseParams does not read.
        writer.beginObject();
        {
            writer.name("LAYER");
            writer.value(getLayerName());
            writer.name("PARAMS");
            writer.beginObject();
            {
                // URI and PATH are omitted when null, and parseParams reads absent keys back as
                // null.
                if (imageUri != null) {
                    writer.name("URI");
                    writer.value(imageUri);
                }

                if (imagePath != null) {
                    writer.name("PATH");
                    writer.value(imagePath.toString());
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

                writer.name("IsUseTemplates");
                writer.value(useTemplates);

                writer.name("ImageSize");
                writer.value(imageSize);

                writer.name("PaddingTop");
                writer.value(paddingTop);

                writer.name("BackgroundPath");
                // JsonWriter writes a JSON null when backgroundPath is null.
                writer.value(backgroundPath);

                writer.name("BottomHeight");
                writer.value(bottomHeight);
            }
            writer.endObject();
        }
        writer.endObject();
    }

    @Override
    public void setLayerState(int progress) {

    }

    @Override
    public int getLayerState() {
        return type;
    }
}
