/*
 * Runs a native art effect on a bitmap. ArtDescriptor makes ArtParams, and apply casts the params
 * and hands the bitmap, its size, the truncated strength and the mode to native code, then returns
 * the same bitmap. ArtParams round-trips strength and mode through a PARAMETER JSON object. A
 * running flag blocks re-entry while the native call is in progress, and afterwards it holds the
 * native return value.
 */
package com.fenvaro.photos.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imagefilters.params.BaseParams;

import java.io.IOException;

public class ImageFilterArt extends ImageFilter {
    /**
     * Starts at 1; zero means either a call is in progress or the last native call returned 0, and
     * in both cases applyArtFilter does nothing.
     */
    private int running;

    ImageFilterArt(Context context) {
        this.running = 1;
    }

    public static class ArtParams extends BaseParams {
        private int mode;
        private float strength;

        public ArtParams() {
            super("ART");
            this.strength = 1.0f;
            this.mode = 1;
        }

        public ArtParams(String format, float strength, int mode) {
            super("ART");
            this.strength = 1.0f;
            this.mode = 1;
            this.strength = strength;
            this.mode = mode;
        }

        @Override
        public void deSerialize(JSONObject paramObject) {
            // Reads the same artValue and artMode keys that serialize writes inside its PARAMETER
            // object.
            this.strength = paramObject.getFloatValue("artValue");
            this.mode = paramObject.getInteger("artMode");
        }

        @Override
        public void serialize(JsonWriter jsonWriter) throws IOException {
            jsonWriter.name("PARAMETER");
            jsonWriter.beginObject();
            jsonWriter.name("artValue");
            jsonWriter.value(this.strength);
            jsonWriter.name("artMode");
            jsonWriter.value(this.mode);
            jsonWriter.endObject();
        }

        public int getMode() {
            return this.mode;
        }

        public float getStrength() {
            return this.strength;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setRunning(int running) {
        }

        public void setStrength(float strength) {
            this.strength = strength;
        }
    }

    public static class ArtDescriptor implements FilterInfo<ArtParams> {
        private String filterName;
        private float strength = 1.0f;
        private int mode = 1;

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterArt.class;
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.artIcon;
        }

        @Override
        public int getNameResId() {
            return ResIdsSecondary.artName;
        }

        @Override
        public String getKey() {
            return "ART";
        }

        @Override
        public ArtParams createParams() {
            // Each call makes a new ArtParams from the descriptor defaults, strength 1.0 and mode
            // 1.
            return new ArtParams(filterName, strength, mode);
        }
    }

    @Override
    public Bitmap apply(Bitmap src, BaseParams params) {
        return applyArtFilter(src, (ArtParams) params);
    }

    public Bitmap applyArtFilter(Bitmap bitmap, ArtParams artParams) {
        // Null params, or a guard of 0, return the bitmap untouched.
        if (!(artParams == null || this.running == 0)) {
            this.running = 0;
            artParams.setRunning(0);
            // Strength is truncated, so 2.7 reaches native code as 2; the native result becomes
            // the new guard value.
            this.running = nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), (int) artParams.getStrength(), artParams.getMode());
            artParams.setRunning(1);
        }
        return bitmap;
    }

    protected native int nativeApplyFilter(Bitmap bitmap, int width, int height, int value, int mode);

    @Override
    public String getName() {
        return "ART";
    }
}
