/*
 * Blurs a bitmap in native code. In save mode it then erases recorded stroke paths from a copy of
 * the blurred image, and a final native pass in mode 2 takes the blur, that copy and the source.
 * BlurryDescriptor creates BlurryParams, apply casts them, and applyBlurryFilter chooses between a
 * one-shot mode 3 pass, reusing a cached blurred copy, or blurring afresh. The cache is shared
 * across calls: preview calls keep it, while each save pass recycles it. BlurryParams serializes
 * its settings and path list to JSON, and params read back from JSON use their recorded size to
 * place the paths.
 */
package com.fenvaro.photos.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.d0.CutoutData2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageFilterBlurry extends ImageFilter {
    /**
     * Blurred copy of an earlier bitmap; later calls reuse it unless the params ask for a new
     * blur, and each save pass recycles and clears it.
     */
    private Bitmap cachedBitmap;
    /**
     * Re-entry guard: 0 while a call runs; after a native call it may hold that call's return
     * value, and 0 makes later calls return at once.
     */
    private int running;
    private Paint paint;

    ImageFilterBlurry(Context context) {
        this.running = 1;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStrokeWidth(50.0f);
        this.paint.setFilterBitmap(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        // Alpha 0 with SRC_IN gives each drawn pixel an alpha of 0 times the destination alpha, so
        // strokes erase what they cover; the stroke width is reset for each path before drawing.
        this.paint.setAlpha(0);
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public static class BlurryParams extends BaseParams {
        private boolean reverse;
        private float radius;
        private int mode;
        private int height;
        private int width;
        private boolean saveOperate;
        private List<CutoutData2> pathData;
        private boolean changeBlur;
        /**
         * Set only by deSerialize; it marks params loaded from JSON, which forces a fresh blur and
         * makes the paths be drawn at the recorded width and height.
         */
        private boolean initialized;
        /**
         * Output handed back to callers; serialize does not write it.
         */
        private Bitmap resultBitmap;

        public BlurryParams() {
            super("FILTER_BLURRY");
            this.radius = 1.0f;
            this.saveOperate = false;
            this.pathData = new ArrayList();
            this.changeBlur = false;
            this.initialized = false;
        }

        public BlurryParams(String format, float radius) {
            super("FILTER_BLURRY");
            this.radius = 1.0f;
            this.saveOperate = false;
            this.pathData = new ArrayList();
            this.changeBlur = false;
            this.initialized = false;
            this.radius = radius;
        }

        public void setRunning(int running) {
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public void recordBitmap(Bitmap bitmap) {
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setReverse(boolean reverse) {
            this.reverse = reverse;
        }

        public void setSaveOperate(boolean saveOperate) {
            this.saveOperate = saveOperate;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setChangeBlur(boolean changeBlur) {
            this.changeBlur = changeBlur;
        }

        public void setResultBitmap(Bitmap bitmap) {
            this.resultBitmap = bitmap;
        }

        /**
         * A null or empty list leaves the current paths unchanged; otherwise the list's items
         * replace them.
         */
        public void setPathData(List<CutoutData2> list) {
            if (list != null && list.size() > 0) {
                this.pathData.clear();
                this.pathData.addAll(list);
            }
        }

        @Override
        public void deSerialize(JSONObject paramObject) {
            this.initialized = true;
            this.radius = paramObject.getFloatValue("blurryRadius");
            this.saveOperate = paramObject.getBooleanValue("blurrySaveOperate");
            this.reverse = paramObject.getBooleanValue("blurryReverse");
            this.changeBlur = paramObject.getBooleanValue("blurryIsChangeBlur");
            this.width = paramObject.getIntValue("blurryWidth");
            this.height = paramObject.getIntValue("blurryHeight");
            this.mode = paramObject.getIntValue("blurryMode");
            // Paths are built into a separate list first; when SinglePathData is absent or empty,
            // the stored paths end up empty.
            List jsonPathData = new ArrayList();
            JSONArray jsonArray = paramObject.getJSONArray("SinglePathData");
            if (jsonArray != null && jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CutoutData2 pathData = new CutoutData2();
                    pathData.deSerialize(jsonObject);
                    jsonPathData.add(pathData);
                }
            }
            if (this.pathData == null) {
                this.pathData = new ArrayList();
            } else {
                this.pathData.clear();
            }
            this.pathData.addAll(jsonPathData);
        }

        @Override
        public void serialize(JsonWriter jsonWriter) throws IOException {
            jsonWriter.name("PARAMETER");
            jsonWriter.beginObject();
            jsonWriter.name("blurryRadius");
            jsonWriter.value(this.radius);
            jsonWriter.name("blurrySaveOperate");
            jsonWriter.value(this.saveOperate);
            jsonWriter.name("blurryReverse");
            jsonWriter.value(this.reverse);
            jsonWriter.name("blurryIsChangeBlur");
            jsonWriter.value(this.changeBlur);
            jsonWriter.name("blurryWidth");
            jsonWriter.value(this.width);
            jsonWriter.name("blurryHeight");
            jsonWriter.value(this.height);
            jsonWriter.name("blurryMode");
            jsonWriter.value(this.mode);
            // SinglePathData is written only for a non-empty list, and deSerialize reads its
            // absence back as no paths.
            if (!(this.pathData == null || this.pathData.size() <= 0)) {
                jsonWriter.name("SinglePathData");
                jsonWriter.beginArray();
                for (CutoutData2 pathData : this.pathData) {
                    pathData.serialize(jsonWriter);
                }
                jsonWriter.endArray();
            }
            jsonWriter.endObject();
        }

        public float getRadius() {
            return this.radius;
        }

        public boolean isSaveOperate() {
            return this.saveOperate;
        }

        /**
         * Returns the field itself, so changes made by the caller alter these params.
         */
        public List<CutoutData2> getPathData() {
            return this.pathData;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        public int getMode() {
            return this.mode;
        }

        public boolean isChangeBlur() {
            return this.changeBlur;
        }

        public boolean isInitialized() {
            return this.initialized;
        }

        public Bitmap getResultBitmap() {
            return this.resultBitmap;
        }
    }

    public static class BlurryDescriptor implements FilterInfo<BlurryParams> {
        private String filterName;
        private float radius = 1.0f;

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterBlurry.class;
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.blurryIcon;
        }

        @Override
        public int getNameResId() {
            return ResIdsSecondary.blurryName;
        }

        @Override
        public String getKey() {
            return "FILTER_BLURRY";
        }

        @Override
        public BlurryParams createParams() {
            // Each call builds new params with the default radius of 1.0.
            return new BlurryParams(this.filterName, this.radius);
        }
    }

    @Override
    public Bitmap apply(Bitmap src, BaseParams params) {
        return applyBlurryFilter(src, (BlurryParams) params);
    }

    public Bitmap applyBlurryFilter(Bitmap bitmap, BlurryParams blurryParams) {
        // Null params or a guard of 0 return the bitmap unchanged.
        if (!(blurryParams == null || this.running == 0)) {
            this.running = 0;
            // Radius is truncated, so 0.8 becomes 0, and the call leaves the bitmap as it is with
            // the guard restored.
            int radius = (int) blurryParams.getRadius();
            if (radius == 0) {
                this.running = 1;
                blurryParams.setRunning(1);
            } else {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Mode 3 passes the bitmap as all three native buffers, records it as the result
                // and returns before size recording and path handling, leaving the guard at the
                // native return value.
                if (blurryParams.getMode() == 3) {
                    this.running = nativeApplyFilter(bitmap, bitmap, bitmap, width, height, radius, blurryParams.getMode());
                    blurryParams.setResultBitmap(bitmap);
                    blurryParams.setRunning(1);
                    return bitmap;
                }
                // Only params not loaded from JSON take the current bitmap size; loaded ones keep
                // the size they were saved with.
                if (!blurryParams.isInitialized()) {
                    blurryParams.setWidth(width);
                    blurryParams.setHeight(height);
                }
                // A blur is reused when a cache exists or a save is requested, unless changeBlur
                // is set or the params came from JSON; for example, a second preview call with
                // changeBlur false skips the native blur and keeps the earlier cachedBitmap.
                if ((this.cachedBitmap != null || blurryParams.isSaveOperate()) && !blurryParams.isChangeBlur() && !blurryParams.isInitialized()) {
                    this.running = 1;
                } else {
                    // The blur goes into a mutable copy with no mask, and that copy becomes both
                    // the cache and the params' result bitmap.
                    this.cachedBitmap = bitmap.copy(bitmap.getConfig(), true);
                    this.running = nativeApplyFilter(this.cachedBitmap, null, bitmap, width, height, radius, blurryParams.getMode());
                    blurryParams.setResultBitmap(this.cachedBitmap);
                }
                if (blurryParams.isSaveOperate()) {
                    List pathData = blurryParams.getPathData();
                    if (pathData != null && pathData.size() > 0 && this.cachedBitmap != null) {
                        // Paths are drawn on a second copy so the cache keeps the full blur for
                        // the final pass.
                        Bitmap cachedBitmap = this.cachedBitmap.copy(this.cachedBitmap.getConfig(), true);
                        if (blurryParams.isInitialized()) {
                            // Scale to the recorded size, draw the paths there, then scale back
                            int paramWidth = blurryParams.getWidth();
                            int paramHeight = blurryParams.getHeight();
                            // For example, a recorded width of 2000 on a 1000-wide bitmap gives w
                            // = 2.0.
                            float w = (float) paramWidth / width;
                            float h = (float) paramHeight / height;
                            Matrix matrix = new Matrix();
                            // Scaling is about the centre, but createBitmap sizes its output from
                            // the transformed bounds, so the scaled bitmap comes out at about
                            // paramWidth by paramHeight.
                            matrix.postScale(w, h, (float) (cachedBitmap.getWidth() / 2), (float) (cachedBitmap.getHeight() / 2));
                            Bitmap scaledBitmap = Bitmap.createBitmap(cachedBitmap, 0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight(), matrix, false);
                            Canvas canvas = new Canvas(scaledBitmap);
                            for (int i = 0; i < pathData.size(); i++) {
                                CutoutData2 pathItem = (CutoutData2) pathData.get(i);
                                // Each path item supplies its own stroke width before it is drawn
                                // with the erasing paint.
                                this.paint.setStrokeWidth(pathItem.getSize());
                                canvas.drawPath(pathItem.getLinePath(), this.paint);
                            }
                            // The inverse scale comes from the scaled bitmap's actual size: with
                            // width 1000 and a 2000-wide scaled bitmap, scaledW is 2.0, and
                            // scaling by 0.5 brings it back to 1000.
                            float scaledW = (float) scaledBitmap.getWidth() / width;
                            float scaledH = (float) scaledBitmap.getHeight() / height;
                            matrix.reset();
                            matrix.postScale(1.0f / scaledW, 1.0f / scaledH, (float) (scaledBitmap.getWidth() / 2), (float) (scaledBitmap.getHeight() / 2));
                            cachedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, false);
                        } else {
                            // Params made in this session recorded the current bitmap size, so
                            // paths are drawn straight onto the copy.
                            Canvas canvas = new Canvas(cachedBitmap);
                            for (int i = 0; i < pathData.size(); i++) {
                                CutoutData2 pathItem = (CutoutData2) pathData.get(i);
                                this.paint.setStrokeWidth(pathItem.getSize());
                                canvas.drawPath(pathItem.getLinePath(), this.paint);
                            }
                        }
                        // Final pass in mode 2 with the blurred cache, the erased copy as mask and
                        // the original bitmap; its result becomes the guard value.
                        this.running = nativeApplyFilter(this.cachedBitmap, cachedBitmap, bitmap, width, height, radius, 2);
                    }
                    // Each save pass recycles and drops the cache, so no later call can reuse it.
                    if (this.cachedBitmap != null) {
                        this.cachedBitmap.recycle();
                        this.cachedBitmap = null;
                    }
                } else {
                    // Outside save mode the guard is set to 1 whatever the blur returned, and the
                    // cache is kept for the next preview.
                    this.running = 1;
                }
                blurryParams.setRunning(1);
            }
        }
        return bitmap;
    }

    protected native int nativeApplyFilter(Bitmap blurBitmap, Bitmap maskBitmap, Bitmap sourceBitmap, int width, int height, int value, int mode);

    @Override
    public String getName() {
        return "FILTER_BLURRY";
    }
}
