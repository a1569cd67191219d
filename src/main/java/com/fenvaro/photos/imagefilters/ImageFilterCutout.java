package com.fenvaro.photos.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.d0.CutoutData2;
import com.fenvaro.photos.imagefilters.params.BaseParams;

import java.util.List;

/**
 * Applies a cut-out made in the editor: when the params carry the cut-out bitmap (mode 1) it
 * replaces the image, scaled to the image's size; otherwise the bitmap is left as it is.
 */
public class ImageFilterCutout extends ImageFilter<ImageFilterCutout.CutoutParams> {

    ImageFilterCutout(Context context) {
    }

    @Override
    public Bitmap apply(Bitmap bitmap, CutoutParams params) {
        if (bitmap == null || params == null || params.mode != 1 || params.cutoutBitmap == null) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(params.cutoutBitmap, bitmap.getWidth(), bitmap.getHeight(), true);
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

        public CutoutParams() {
            super("CUTOUT");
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

        public void setHistory(List<CutoutData2> history) {
            this.history = history;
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
