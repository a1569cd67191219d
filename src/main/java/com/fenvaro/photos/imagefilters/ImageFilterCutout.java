package com.fenvaro.photos.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.fenvaro.photos.imagefilters.d0.CutoutData2;
import com.fenvaro.photos.imagefilters.params.BaseParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Applies a cut-out made in the editor (mode 1): the cut-out bitmap the params carry replaces the
 * image, scaled to the image's size; params read back from an edit history carry the strokes
 * instead, and those are cut out of the image again, scaled from the size they were drawn at.
 * Otherwise the bitmap is left as it is.
 */
public class ImageFilterCutout extends ImageFilter<ImageFilterCutout.CutoutParams> {

    ImageFilterCutout(Context context) {
    }

    @Override
    public Bitmap apply(Bitmap bitmap, CutoutParams params) {
        if (bitmap == null || params == null || params.mode != 1) {
            return bitmap;
        }
        if (params.cutoutBitmap != null) {
            return Bitmap.createScaledBitmap(params.cutoutBitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        }
        if (params.history == null || params.width <= 0 || params.height <= 0) {
            return bitmap;
        }
        // The strokes clear what they cover, the way the editor's cut-out element draws them.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.scale(bitmap.getWidth() * 1f / params.width, bitmap.getHeight() * 1f / params.height);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setAlpha(0);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (CutoutData2 data : params.history) {
            paint.setStrokeWidth(data.getSize());
            paint.setStyle(data.getOperateMode() == 1 ? Paint.Style.STROKE : Paint.Style.FILL);
            canvas.save();
            if (data.getOperateMode() == 2) {
                canvas.translate(data.getShapeOffsetX(), data.getShapeOffsetY());
                canvas.scale(data.getShapeScaleX(), data.getShapeScaleY());
            }
            canvas.drawPath(data.getLinePath(), paint);
            canvas.restore();
        }
        return result;
    }

    @Override
    public String getName() {
        return "CUTOUT";
    }

    /**
     * How the cut-out mask is drawn.
     */
    public enum CutoutType {
        BRUSH, LASSO, SHAPE
    }

    /**
     * The bitmap a finished cut-out produced.
     */
    public static class CutoutResult {
        private Bitmap bitmap;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    public static class CutoutParams extends BaseParams {
        private boolean canUndo;
        private int mode;
        private List<CutoutData2> history;
        private Bitmap cutoutBitmap;
        private Bitmap previewBitmap;
        // the size the strokes were drawn at, read back from an edit history
        private int width;
        private int height;

        public CutoutParams() {
            super("CUTOUT");
        }

        /**
         * Writes the mode, the size the strokes were drawn at (the cut-out bitmap's) and the
         * strokes, so that a saved edit history cuts the image again.
         */
        @Override
        public void serialize(JsonWriter writer) throws IOException {
            writer.name("PARAMETER").beginObject();
            writer.name("mode").value(mode);
            writer.name("width").value(cutoutBitmap != null ? cutoutBitmap.getWidth() : width);
            writer.name("height").value(cutoutBitmap != null ? cutoutBitmap.getHeight() : height);
            writer.name("history").beginArray();
            if (history != null) {
                for (CutoutData2 data : history) {
                    data.serialize(writer);
                }
            }
            writer.endArray();
            writer.endObject();
        }

        @Override
        public void deSerialize(JSONObject json) {
            mode = json.getIntValue("mode");
            width = json.getIntValue("width");
            height = json.getIntValue("height");
            history = new ArrayList<>();
            JSONArray array = json.getJSONArray("history");
            for (int i = 0; array != null && i < array.size(); i++) {
                CutoutData2 data = new CutoutData2();
                data.deSerialize(array.getJSONObject(i));
                history.add(data);
            }
        }

        /**
         * True when the cut-out has strokes to undo; the cut-out panel opens its edit mode only
         * then.
         */
        public boolean isCanUndo() {
            return canUndo;
        }

        public void setCanUndo(boolean canUndo) {
            this.canUndo = canUndo;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        /**
         * Keeps a copy: the cut-out element clears its own list when the panel closes.
         */
        public void setHistory(List<CutoutData2> history) {
            this.history = new ArrayList<>(history);
        }

        public void setCutoutBitmap(Bitmap cutoutBitmap) {
            this.cutoutBitmap = cutoutBitmap;
        }

        public void setPreviewBitmap(Bitmap previewBitmap) {
            this.previewBitmap = previewBitmap;
        }
    }

    static class CutoutFactory implements FilterInfo<CutoutParams> {
        @Override
        public int getNameResId() {
            return ResIdsSecondary.cutout;
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterCutout.class;
        }

        @Override
        public String getKey() {
            return "CUTOUT";
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.cutout;
        }

        @Override
        public CutoutParams createParams() {
            return new CutoutParams();
        }
    }
}
