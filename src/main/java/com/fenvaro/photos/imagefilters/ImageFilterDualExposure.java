/*
 * Composites a second picture onto the photo. apply picks the overlay, using the in-memory bitmap
 * first and otherwise a decoded file. It builds one matrix that scales the overlay to cover the
 * photo, centres it, and optionally mirrors and rotates it, then draws it with a paint whose alpha
 * and transfer mode come from Params. Params hold both these drawing inputs and layout values the
 * editor sets; only the path, intensity, blend index, rotation and mirror go into an edit history
 * and come back out of it.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imagefilters.params.BaseParams;

import java.io.IOException;

/**
 * Double exposure: a second image (the params' bitmap, or the file at imagePath) is drawn over the
 * photo, scaled to cover it, mirrored and rotated as set, with the chosen blend mode and an
 * opacity of intensity (0..255); multiply, whose row hides the intensity bar, draws at full opacity
 * as the editor shows it.
 */
public class ImageFilterDualExposure extends ImageFilter<ImageFilterDualExposure.Params> {
    /**
     * The blend modes by index, as the blend screen lists them; index 0 draws normally.
     */
    static final PorterDuff.Mode[] BLEND_MODES = {null, PorterDuff.Mode.SCREEN, PorterDuff.Mode.LIGHTEN,
            PorterDuff.Mode.DARKEN, PorterDuff.Mode.OVERLAY, PorterDuff.Mode.ADD, PorterDuff.Mode.MULTIPLY};

    @Override
    public Bitmap apply(Bitmap bitmap, Params p) {
        if (bitmap == null || p == null) {
            return bitmap;
        }
        // A set bitmap wins over the path; if neither is set or the file cannot be decoded, the
        // photo comes back untouched.
        Bitmap overlay = p.bitmap != null ? p.bitmap : p.imagePath != null ? BitmapFactory.decodeFile(p.imagePath) : null;
        if (overlay == null) {
            return bitmap;
        }
        // A mutable input is drawn on directly and returned, so the caller's bitmap changes; only
        // an immutable one is copied first.
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        float w = out.getWidth(), h = out.getHeight();
        // This is the cover scale: the larger ratio fills both sides. A 1000x500 photo with a
        // 500x500 overlay gives max(2, 1) = 2, a 1000x1000 overlay that overhangs by 250 at the
        // top and bottom.
        float scale = Math.max(w / overlay.getWidth(), h / overlay.getHeight());
        Matrix m = new Matrix();
        // Mirroring negates the x scale about the origin, which puts the overlay at negative x;
        // the next translate by its scaled width brings it back to 0..width before centring.
        m.postScale(p.mirror ? -scale : scale, scale, 0, 0);
        m.postTranslate(p.mirror ? overlay.getWidth() * scale : 0, 0);
        // Centres the scaled overlay; in the example above this is (0, -250).
        m.postTranslate((w - overlay.getWidth() * scale) / 2, (h - overlay.getHeight() * scale) / 2);
        // Rotation turns about the photo's centre after the cover scale and does not enlarge it,
        // so a rotated overlay can leave corners of the photo uncovered.
        m.postRotate(p.rotation, w / 2, h / 2);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The last index (multiply) ignores intensity and draws opaque; every other mode uses
        // intensity as the paint alpha.
        paint.setAlpha(p.blendModeIndex == BLEND_MODES.length - 1 ? 255 : p.intensity);
        // An index of 0, a negative index or one past the table leaves no transfer mode, so the
        // overlay is drawn over the photo normally.
        PorterDuff.Mode mode = p.blendModeIndex > 0 && p.blendModeIndex < BLEND_MODES.length ? BLEND_MODES[p.blendModeIndex] : null;
        if (mode != null) {
            paint.setXfermode(new PorterDuffXfermode(mode));
        }
        new Canvas(out).drawBitmap(overlay, m, paint);
        return out;
    }

    @Override
    public String getName() {
        return "DUAL_EXPOSURE";
    }

    public static class Params extends BaseParams {
        private Bitmap bitmap;
        private String imagePath;
        /**
         * Full opacity until set; a history entry without the key reads back as 0.
         */
        private int intensity = 255;
        private int blendModeIndex;
        private float rotation;
        private boolean mirror;
        private RectF displayBounds;
        private int viewWidth;
        private int viewHeight;
        private int bitmapWidth;
        private int bitmapHeight;
        private float cropLeft;
        private float cropTop;
        private float strength;
        private float minScale;
        private float scaledX;
        private float scaledY;
        private int offsetX;
        private int offsetY;
        private Matrix imageMatrix;

        public Params() {
            super("DUAL_EXPOSURE");
        }

        /**
         * Shallow copy: the bitmap, bounds and matrix objects are shared with the source params,
         * not duplicated.
         */
        public Params(Params o) {
            this();
            bitmap = o.bitmap;
            imagePath = o.imagePath;
            intensity = o.intensity;
            blendModeIndex = o.blendModeIndex;
            rotation = o.rotation;
            mirror = o.mirror;
            displayBounds = o.displayBounds;
            viewWidth = o.viewWidth;
            viewHeight = o.viewHeight;
            bitmapWidth = o.bitmapWidth;
            bitmapHeight = o.bitmapHeight;
            cropLeft = o.cropLeft;
            cropTop = o.cropTop;
            strength = o.strength;
            minScale = o.minScale;
            scaledX = o.scaledX;
            scaledY = o.scaledY;
            offsetX = o.offsetX;
            offsetY = o.offsetY;
            imageMatrix = o.imageMatrix;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setIntensity(int intensity) {
            this.intensity = intensity;
        }

        public void setBlendModeIndex(int blendModeIndex) {
            this.blendModeIndex = blendModeIndex;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public void setMirror(boolean mirror) {
            this.mirror = mirror;
        }

        public void setDisplayBounds(RectF displayBounds) {
            this.displayBounds = displayBounds;
        }

        public void setViewWidth(int viewWidth) {
            this.viewWidth = viewWidth;
        }

        public void setViewHeight(int viewHeight) {
            this.viewHeight = viewHeight;
        }

        public void setBitmapWidth(int bitmapWidth) {
            this.bitmapWidth = bitmapWidth;
        }

        public void setBitmapHeight(int bitmapHeight) {
            this.bitmapHeight = bitmapHeight;
        }

        public void setCropLeft(float cropLeft) {
            this.cropLeft = cropLeft;
        }

        public void setCropTop(float cropTop) {
            this.cropTop = cropTop;
        }

        public void setStrength(float strength) {
            this.strength = strength;
        }

        public void setMinScale(float minScale) {
            this.minScale = minScale;
        }

        public void setScaledX(float scaledX) {
            this.scaledX = scaledX;
        }

        public void setScaledY(float scaledY) {
            this.scaledY = scaledY;
        }

        public void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
        }

        public void setOffsetY(int offsetY) {
            this.offsetY = offsetY;
        }

        public void setImageMatrix(Matrix imageMatrix) {
            this.imageMatrix = imageMatrix;
        }

        /**
         * The second image is read back from its file; the bitmap the editor held is not kept.
         */
        @Override
        public void deSerialize(JSONObject paramObject) {
            // fastjson returns null, 0 or false for a missing key, so absent fields do not keep
            // the constructor defaults.
            imagePath = paramObject.getString("imagePath");
            intensity = paramObject.getIntValue("intensity");
            blendModeIndex = paramObject.getIntValue("blendModeIndex");
            rotation = paramObject.getFloatValue("rotation");
            mirror = paramObject.getBooleanValue("mirror");
        }

        @Override
        public void serialize(JsonWriter writer) throws IOException {
            writer.name("PARAMETER");
            writer.beginObject();
            // A null path is written as JSON null and reads back as a null path, so such an entry
            // draws nothing once restored.
            writer.name("imagePath").value(imagePath);
            writer.name("intensity").value(intensity);
            writer.name("blendModeIndex").value(blendModeIndex);
            writer.name("rotation").value(rotation);
            writer.name("mirror").value(mirror);
            writer.endObject();
        }
    }

    /**
     * Finds the filter by the name its parameters carry, so a saved edit history can be read
     * back; it is not listed in a panel, so it has no label or icon.
     */
    public static class DualExposureFactory implements FilterInfo<Params> {
        @Override
        public int getNameResId() {
            return 0;
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterDualExposure.class;
        }

        @Override
        public String getKey() {
            // Kept equal to getName and to the name Params passes to BaseParams.
            return "DUAL_EXPOSURE";
        }

        @Override
        public int getIconResId() {
            return 0;
        }

        @Override
        public Params createParams() {
            return new Params();
        }
    }
}
