/*
 * Draws a sketch effect on a bitmap in place: it optionally counts faces, loads a mask and a
 * texture from resources, scales both to the bitmap, and passes everything to a native routine
 * with a strength factor. The mask, texture and face count live in fields and are prepared on the
 * first call or whenever the params came from deSerialize; later calls reuse them. processState
 * works as a busy flag that the native return value replaces, and SketchParams persists strength,
 * colour mode and face count. A Context is needed to load the resources.
 */
package com.fenvaro.photos.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.FaceDetector;
import android.util.JsonWriter;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imagefilters.params.BaseParams;

import java.io.IOException;

public class ImageFilterSketch extends ImageFilter {
    /**
     * Copied from params on every call, then possibly replaced by face detection.
     */
    private int faceCount;
    private FaceDetector faceDetector;
    /**
     * Stays true after the first setup, so later calls skip reloading unless params were
     * deserialized.
     */
    private boolean detected = false;
    private Context context;
    /**
     * Kept between calls and scaled to the size of the bitmap it was first prepared for.
     */
    private Bitmap maskBitmap;
    private Bitmap secondaryBitmap;
    // 0 while a native pass is running
    private int processState;

    /**
     * A null Context is stored as given and makes every applySketch call return early.
     */
    ImageFilterSketch(Context content) {
        detected = false;
        this.context = content;
        processState = 1;
    }

    @Override
    public Bitmap apply(Bitmap bitmap, BaseParams param) {
        applySketch(bitmap, (SketchParams) param);
        return bitmap;
    }

    public Bitmap applySketch(Bitmap bitmap, final SketchParams params) {
        if (params == null) {
            return bitmap;
        }
        // A state of 0 means a pass is running or the last native pass returned 0, so nothing is
        // drawn.
        if (processState == 0) {
            return bitmap;
        }

        if (context == null) {
            return bitmap;
        }

        processState = 0;
        params.setProcessState(0);
        // The setting is divided by 40 and offset by 1, so 20 gives 1.5, 0 gives 1 and -40 gives
        // 0.
        float strength = params.getSketchValue() / 40f;
        strength += 1f;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        faceCount = params.getFaceSize();
        // Setup runs on the first call and again on every call whose params were loaded from JSON,
        // reusing the stored face count.
        if (!detected || params.isLoaded()) {
            detected = true;
            // Detection only runs once per filter instance, because the detector field stays set
            // afterwards.
            if (faceDetector == null && !params.isLoaded()) {
                // The detector is sized to this bitmap and looks for at most one face.
                faceDetector = new FaceDetector(w, h, 1);
                FaceDetector.Face[] fullResults = new FaceDetector.Face[1];
                // android.media.FaceDetector needs an RGB_565 bitmap, so a mutable RGB_565 copy is
                // searched and the original is left alone.
                faceCount = faceDetector.findFaces(bitmap.copy(Bitmap.Config.RGB_565, true), fullResults);

                // Saving the count on the params lets serialize persist it and loaded params skip
                // detection.
                params.setFaceSize(faceCount);
            }

            if (faceCount != 0) {
                maskBitmap = BitmapFactory.decodeResource(context.getResources(), ResIdsPrimary.sketchMask);
            } else {
                maskBitmap = BitmapFactory.decodeResource(context.getResources(), ResIdsPrimary.sketchMask);
            }
            if (maskBitmap != null) {
                int maskWidth = maskBitmap.getWidth();
                int maskHeight = maskBitmap.getHeight();

                Matrix matrix = new Matrix();
                // The scale stretches the mask to the bitmap's size, for example a 1000-pixel-wide
                // bitmap and a 500-pixel-wide mask give 2.0.
                float scaleWidth = w * 1.f / maskWidth;
                float scaleHeight = h * 1.f / maskHeight;
                matrix.postScale(scaleWidth, scaleHeight);

                maskBitmap = Bitmap.createBitmap(maskBitmap, 0, 0, maskWidth, maskHeight, matrix, false);

                secondaryBitmap = BitmapFactory.decodeResource(context.getResources(), ResIdsPrimary.sketchTexture);
                if (secondaryBitmap != null) {
                    // The texture is cropped to the mask's width and height before scaling, so it
                    // must be at least that large or createBitmap throws.
                    secondaryBitmap = Bitmap.createBitmap(secondaryBitmap, 0, 0, maskWidth, maskHeight, matrix, false);
                }
            }
        }
        long startTime = System.currentTimeMillis();
        if (secondaryBitmap != null && maskBitmap != null) {
            // facePrior is true when at least one face was found or stored.
            processState = nativeApplyFilter(bitmap, secondaryBitmap, maskBitmap, bitmap.getWidth(), bitmap.getHeight(), strength,
                    params.isShowColor(), faceCount != 0);
        }
        params.setProcessState(processState);
        // Logs the native time, the size and the face count at error level on every call.
        Log.e("ImageFilterSketch", "apply =" + (System.currentTimeMillis() - startTime) + " w=" + w + " h=" + h + " hasFace=" + faceCount);
        return bitmap;
    }

    protected native int nativeApplyFilter(Bitmap bitmap, Bitmap secondBitmap, Bitmap maskBitmap, int w, int h, float strength, boolean isShowColor, boolean facePrior);

    public static class SketchParams extends BaseParams {
        private float sketchValue = 1;
        private boolean showColor = true;
        private int faceSize;
        /**
         * Set only by deSerialize, and it forces setup to run again in applySketch.
         */
        private boolean loaded = false;

        public SketchParams() {
            super("SKETCH");
        }

        /**
         * The name argument is not used; the params name is always SKETCH.
         */
        public SketchParams(String name, final float v, final boolean showColor, final int faceSize) {
            super("SKETCH");
            this.sketchValue = v;
            this.showColor = showColor;
            this.faceSize = faceSize;
        }

        public float getSketchValue() {
            return sketchValue;
        }

        public void setSketchValue(float v) {
            this.sketchValue = v;
        }

        public boolean isShowColor() {
            return showColor;
        }

        public void setShowColor(boolean showColor) {
            this.showColor = showColor;
        }

        public int getFaceSize() {
            return faceSize;
        }

        public void setFaceSize(int faceSize) {
            this.faceSize = faceSize;
        }

        public void setProcessState(int processState) {

        }

        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void deSerialize(JSONObject root) {
            loaded = true;
            this.sketchValue = root.getFloat("sketchValue");
            this.showColor = root.getBooleanValue("isShowColor");
            // The stored face count lets a reloaded edit skip face detection.
            this.faceSize = root.getIntValue("faceSize");
        }

        @Override
        public void serialize(JsonWriter jw) throws IOException {
            jw.name("PARAMETER");
            jw.beginObject();
            jw.name("sketchValue");
            jw.value(sketchValue);
            jw.name("isShowColor");
            jw.value(showColor);
            jw.name("faceSize");
            jw.value(faceSize);
            jw.endObject();
        }
    }

    /**
     * Its fields are never assigned here, so createParams yields strength 0, showColor false and
     * face count 0.
     */
    public static class SketchFactory implements FilterInfo<SketchParams> {


        private float sketchValue;
        private boolean showColor;
        private int faceSize;

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterSketch.class;
        }

        @Override
        public String getKey() {
            return "SKETCH";
        }

        @Override
        public int getNameResId() {
            return ResIdsSecondary.sketch;
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.sketch;
        }

        @Override
        public SketchParams createParams() {
            return new SketchParams("SKETCH", sketchValue, showColor, faceSize);
        }
    }

    @Override
    public String getName() {
        return "SKETCH";
    }
}
