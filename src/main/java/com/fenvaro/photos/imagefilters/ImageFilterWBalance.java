/*
 * Corrects a bitmap's white balance in place with one of two native routines: one is given a
 * reference RGB colour, the other a pixel location. A location is stored in the coordinates of a
 * bounds rectangle, so it is mapped onto the bitmap and clamped before use. WBalanceParams uses -1
 * to mark the location and colour as unset, and persists both together with the bounds.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imagefilters.params.BaseParams;

import java.io.IOException;

public class ImageFilterWBalance extends ImageFilter {

    ImageFilterWBalance() {
    }

    @Override
    public Bitmap apply(Bitmap bitmap, BaseParams param) {
        applyWBalance(bitmap, (WBalanceParams) param);
        return bitmap;
    }

    public Bitmap applyWBalance(Bitmap bitmap, final WBalanceParams params) {
        int imageW = bitmap.getWidth();
        int imageH = bitmap.getHeight();
        // The RGB path runs when no location is set (locX is -1 or lower) and a red value exists;
        // otherwise the location path runs.
        if (!(params.locX > -1f) && params.whiteR != -1) {
            nativeApplyFilterRGB(bitmap, imageW, imageH, params.whiteR, params.whiteG, params.whiteB);
        } else {
            float locX = params.locX;
            float locY = params.locY;

            // With no location and no colour, the -1 values are passed through unmapped as (-1,
            // -1).
            if (params.locX > -1f) {

                RectF viewRect = new RectF(0, 0, imageW, imageH);

                // The larger ratio is used: bounds of 500x250 on a 1000x1000 bitmap give max(2, 4)
                // = 4.
                float scale = Math.max(viewRect.width() / params.bounds.width(),
                        viewRect.height() / params.bounds.height());

                Matrix m = new Matrix();
                // Scaling is about the bounds centre, then the translation moves that centre onto
                // the bitmap centre.
                m.setScale(scale, scale, params.bounds.centerX(), params.bounds.centerY());
                m.postTranslate(viewRect.centerX() - params.bounds.centerX(), viewRect.centerY() - params.bounds.centerY());

                float[] dst = new float[2];
                // The first array is the destination and the second the source, so dst receives
                // the mapped point.
                m.mapPoints(dst, new float[]{locX, locY});

                locX = dst[0];
                locY = dst[1];


                if (locX > viewRect.right) {
                    locX = viewRect.right;
                }
                if (locX < viewRect.left) {
                    locX = viewRect.left;
                }
                if (locY > viewRect.bottom) {
                    locY = viewRect.bottom;
                }
                // The top edge is clamped 10 pixels inside the bitmap, while the other edges are
                // clamped to the bitmap itself.
                if (locY < viewRect.top + 10) {
                    locY = viewRect.top + 10;
                }
            }

            // Coordinates are truncated toward zero when cast to int.
            nativeApplyFilterLoc(bitmap, imageW, imageH, (int) locX, (int) locY);
        }
        return bitmap;
    }

    protected native void nativeApplyFilterLoc(Bitmap bitmap, int w, int h,
                                               int locX, int locY);

    protected native void nativeApplyFilterRGB(Bitmap bitmap, int w, int h,
                                               int r, int g, int b);


    public static class WBalanceParams extends BaseParams {

        /**
         * Each params object owns its own RectF; values are copied in with set, never shared.
         */
        private RectF bounds = new RectF();
        /**
         * -1 marks no location chosen.
         */
        private float locX = -1;
        private float locY = -1;

        /**
         * -1 in whiteR marks no reference colour and turns off the RGB path.
         */
        private int whiteR = -1;
        private int whiteG = -1;
        private int whiteB = -1;

        public WBalanceParams() {
            super("WBALANCE");
        }

        public WBalanceParams(WBalanceParams params) {
            super(params.getName());
            this.bounds.set(params.bounds);
            this.locX = params.locX;
            this.locY = params.locY;
            this.whiteR = params.whiteR;
            this.whiteG = params.whiteG;
            this.whiteB = params.whiteB;
        }

        /**
         * Clears the location and colour but leaves the bounds as they are.
         */
        public void reset() {
            locX = -1f;
            locY = -1;
            whiteR = -1;
            whiteG = -1;
            whiteB = -1;
        }

        /**
         * Replacing the location does not clear a stored colour; with a location set, the location
         * path wins.
         */
        public void setLocation(RectF bounds, float locX, float locY) {
            this.bounds.set(bounds);
            this.locX = locX;
            this.locY = locY;
        }

        @Override
        public void deSerialize(JSONObject root) {
            locX = root.getFloatValue("locX");
            locY = root.getFloatValue("locY");
            whiteR = root.getIntValue("wr");
            whiteG = root.getIntValue("wg");
            whiteB = root.getIntValue("wb");

            // Bounds are only replaced when the array has exactly four entries; otherwise the
            // earlier bounds remain.
            JSONArray jArr = root.getJSONArray("Bounds");
            if (jArr != null && jArr.size() == 4) {
                float l = jArr.getFloatValue(0);
                float t = jArr.getFloatValue(1);
                float r = jArr.getFloatValue(2);
                float b = jArr.getFloatValue(3);
                bounds.set(l, t, r, b);
            }
        }

        @Override
        public void serialize(JsonWriter jw) throws IOException {
            jw.name("PARAMETER");
            jw.beginObject();
            jw.name("locX");
            jw.value(locX);
            jw.name("locY");
            jw.value(locY);
            jw.name("wr");
            jw.value(whiteR);
            jw.name("wg");
            jw.value(whiteG);
            jw.name("wb");
            jw.value(whiteB);

            jw.name("Bounds");
            // Written as left, top, right, bottom, the same order deSerialize reads.
            jw.beginArray();
            jw.value(bounds.left);
            jw.value(bounds.top);
            jw.value(bounds.right);
            jw.value(bounds.bottom);
            jw.endArray();

            jw.endObject();
        }
    }

    static class WBalanceFactory implements FilterInfo<WBalanceParams> {


        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterWBalance.class;
        }

        @Override
        public String getKey() {
            return "WBALANCE";
        }

        @Override
        public int getNameResId() {
            // This factory returns 0 for its name and icon resource ids.
            return 0;
        }

        @Override
        public int getIconResId() {
            return 0;
        }

        @Override
        public WBalanceParams createParams() {
            return new WBalanceParams();
        }
    }

    @Override
    public String getName() {
        return "WBALANCE";
    }
}
