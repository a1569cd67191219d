/*
 * Recolours a bitmap in place through a colour cube read from a drawable, then blends back toward
 * the untouched pixels when the intensity is below 1. apply decodes the LUT, unpacks its tiles
 * into a flat cube array, uploads that as a 3D allocation for the LUT intrinsic, runs it over the
 * bitmap and copies the result back, while mix does the blend on the CPU. FxFactory stamps its
 * current intensity into each FxParams it creates.
 */
package com.fenvaro.photos.imagefilters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsic3DLUT;
import android.renderscript.Type;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import com.fenvaro.photos.imagefilters.params.BaseParams;

import java.io.IOException;

/**
 * Colour preset (look-up table) filter. The LUT drawable holds an n x n x n colour cube as n
 * tiles of n x n side by side, blue growing tile by tile; the result is mixed with the original by
 * the preset's intensity (0..1). It runs with RenderScript's 3D LUT intrinsic: without a
 * RenderScript context the bitmap is returned unchanged.
 */
public class ImageFilterFx extends ImageFilter<ImageFilterFx.FxParams> {
    /**
     * May be null, in which case apply leaves every bitmap untouched; apply also takes the
     * resources for decoding the LUT from its application context.
     */
    private final RenderScript renderScript;

    ImageFilterFx(RenderScript renderScript) {
        this.renderScript = renderScript;
    }

    @Override
    public Bitmap apply(Bitmap bitmap, FxParams params) {
        // A LUT id of 0 means there is no preset, so the input comes back as it is.
        if (bitmap == null || params == null || renderScript == null || params.lutResId == 0) {
            return bitmap;
        }
        Resources res = renderScript.getApplicationContext().getResources();
        Bitmap lut = BitmapFactory.decodeResource(res, params.lutResId);
        // A strip of n tiles of n x n is n*n wide and n high, so a 16-high drawable must be 256
        // wide; any other shape, or a failed decode, skips the filter.
        if (lut == null || lut.getWidth() != lut.getHeight() * lut.getHeight()) {
            return bitmap;
        }
        int n = lut.getHeight();
        int[] cube = new int[n * n * n];
        // Tile b sits at columns b*n onward and lands at offset b*n*n with stride n, so the flat
        // index is b*n*n + y*n + x, the x-fastest order of the 3D allocation. In a 16-cube, tile 3
        // starts at x 48 and fills entries 768..1023.
        for (int b = 0; b < n; b++) {
            lut.getPixels(cube, b * n * n, n, b * n, 0, n, n);
        }
        lut.recycle();
        Type.Builder tb = new Type.Builder(renderScript, Element.U8_4(renderScript)).setX(n).setY(n).setZ(n);
        Allocation cubeAllocation = Allocation.createTyped(renderScript, tb.create());
        cubeAllocation.copyFromUnchecked(cube);
        ScriptIntrinsic3DLUT script = ScriptIntrinsic3DLUT.create(renderScript, Element.U8_4(renderScript));
        script.setLUT(cubeAllocation);
        // The copy must be taken before the LUT overwrites bitmap; at full intensity no blend is
        // needed, so no copy is made.
        Bitmap original = params.intensity < 1f ? bitmap.copy(bitmap.getConfig(), false) : null;
        Allocation in = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation out = Allocation.createTyped(renderScript, in.getType());
        script.forEach(in, out);
        out.copyTo(bitmap);
        // The allocations and the script are destroyed on every call, so nothing carries over to
        // the next one.
        in.destroy();
        out.destroy();
        script.destroy();
        cubeAllocation.destroy();
        if (original != null) {
            mix(original, bitmap, params.intensity);
            original.recycle();
        }
        return bitmap;
    }

    /**
     * result = original + (result - original) * intensity, per channel, into result.
     */
    static void mix(Bitmap original, Bitmap result, float intensity) {
        int w = result.getWidth(), h = result.getHeight();
        int[] a = new int[w * h], b = new int[w * h];
        original.getPixels(a, 0, w, 0, 0, w, h);
        result.getPixels(b, 0, w, 0, 0, w, h);
        for (int i = 0; i < b.length; i++) {
            // Alpha is taken from result unchanged; only the colour channels are blended.
            int p = 0xff000000 & b[i];
            for (int shift = 0; shift <= 16; shift += 8) {
                // Shifts 0, 8 and 16 pick blue, green and red. With ca 100, cb 200 and intensity
                // 0.25, the channel becomes round(100 + 100 * 0.25) = 125.
                int ca = (a[i] >> shift) & 0xff, cb = (b[i] >> shift) & 0xff;
                p |= Math.round(ca + (cb - ca) * intensity) << shift;
            }
            b[i] = p;
        }
        result.setPixels(b, 0, w, 0, 0, w, h);
    }

    @Override
    public String getName() {
        return "FX";
    }

    public static class FxParams extends BaseParams {
        /**
         * This is set once at construction, and deSerialize changes only intensity, so the LUT
         * stays the one the factory gave.
         */
        private final int lutResId;
        private float intensity;

        FxParams(String name, int lutResId, float intensity) {
            super(name);
            this.lutResId = lutResId;
            this.intensity = intensity;
        }

        @Override
        public void deSerialize(JSONObject paramObject) {
            intensity = paramObject.getFloatValue("intensity");
        }

        @Override
        public void serialize(JsonWriter jsonWriter) throws IOException {
            // Writes "PARAMETER": {"intensity": value} into the object the caller has open.
            jsonWriter.name("PARAMETER");
            jsonWriter.beginObject();
            jsonWriter.name("intensity").value(intensity);
            jsonWriter.endObject();
        }
    }

    /**
     * One preset: its name, label, icon and LUT; setIntensity sets the intensity of the params it
     * creates next.
     */
    public static class FxFactory implements FilterInfo<FxParams> {
        private final String name;
        private final int nameResId;
        private final int iconResId;
        private final int lutResId;
        private float intensity;

        FxFactory(String name, int nameResId, int iconResId, int lutResId, float intensity) {
            this.name = name;
            this.nameResId = nameResId;
            this.iconResId = iconResId;
            this.lutResId = lutResId;
            this.intensity = intensity;
        }

        /**
         * Only params created after this call get the new value; params created earlier keep their
         * own copy.
         */
        public void setIntensity(float intensity) {
            this.intensity = intensity;
        }

        @Override
        public int getNameResId() {
            return nameResId;
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterFx.class;
        }

        @Override
        public String getKey() {
            return name;
        }

        @Override
        public int getIconResId() {
            return iconResId;
        }

        @Override
        public FxParams createParams() {
            return new FxParams(name, lutResId, intensity);
        }
    }
}
