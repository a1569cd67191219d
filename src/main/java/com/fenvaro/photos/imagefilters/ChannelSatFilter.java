/*
 * Adjusts saturation per colour range by passing seven values, each from -100 to 100, to the
 * saturation kernel. Its selectiveAdjust pass then runs from the host's bitmap allocation into its
 * typed allocation. onSetup builds the kernel script, and applyParams copies the values in
 * ChannelSatParams order and lets the script prepare its parameters. The pass then runs in
 * horizontal strips of 64 rows. applyChannelSat skips all of this and returns the bitmap untouched
 * when the params' mode is 0.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.util.JsonWriter;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.Type;

import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.render.Host;
import com.fenvaro.photos.imagefilters.params.NamedParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;
import com.fenvaro.photos.imagefilters.params.TypedParams;

import com.alibaba.fastjson.JSONObject;

/**
 * Adjusts saturation per colour range (master, red, yellow, green, cyan, blue and magenta)
 * with the saturation RenderScript kernel.
 */
public class ChannelSatFilter extends RenderScriptFilter {

    /**
     * A new script object replaces this one on every onSetup call; applyParams dereferences it, so
     * onSetup has to have run first.
     */
    private ScriptC_saturation saturationScript;

    ChannelSatFilter(Host host) {
        super(host);
    }

    @Override
    public Bitmap apply(Bitmap bitmap, BaseParams params) {
        return applyChannelSat(bitmap, (TypedParams) params);
    }

    @Override
    public String getName() {
        return "ChannelSat";
    }

    @Override
    protected void onAllocationReady(Allocation outputAllocation) {
    }

    @Override
    protected void onSetup(float imageWidth, int imageHeight) {
        initScript(imageWidth, imageHeight, host.getBitmapAllocation());
    }

    @Override
    protected void onRelease() {
    }

    @Override
    protected void applyParams(BaseParams params) {
        applyParams((TypedParams<SharpenParams>) params);
    }

    public static class ChannelSatParams extends TypedParams<SharpenParams> {
        private static int minValue = -100;
        private static int maxValue = 100;
        private NamedParams modeMaster = new NamedParams(
                "MODE_MASTER", 0, minValue, maxValue);
        private NamedParams modeRed = new NamedParams(
                "MODE_RED", 0, minValue, maxValue);
        private NamedParams modeYellow = new NamedParams(
                "MODE_YELLOW", 0, minValue, maxValue);
        private NamedParams modeGreen = new NamedParams(
                "MODE_GREEN", 0, minValue, maxValue);
        private NamedParams modeCyan = new NamedParams(
                "MODE_CYAN", 0, minValue, maxValue);
        private NamedParams modeBlue = new NamedParams(
                "MODE_BLUE", 0, minValue, maxValue);
        private NamedParams modeMagenta = new NamedParams(
                "MODE_MAGENTA", 0, minValue, maxValue);
        /**
         * The index order here, 0 for master through 6 for magenta, is the order getModeValue
         * reads and the order the values reach the kernel.
         */
        private NamedParams[] modes = {modeMaster, modeRed, modeYellow, modeGreen,
                modeCyan, modeBlue, modeMagenta};

        public ChannelSatParams() {
            super("CHANSAT");
        }

        @Override
        public void deSerialize(JSONObject e) {

        }

        @Override
        public void serialize(JsonWriter writer) {

        }

        /**
         * Valid modes are 0 to 6; any other index throws ArrayIndexOutOfBoundsException.
         */
        public int getModeValue(int mode) {
            return modes[mode].getValue();
        }
    }

    // Waits for queued RenderScript work; never requests a stop.
    private boolean shouldStop() {
        RenderScript rs = host.getRenderScript();
        rs.finish();
        return false;
    }

    // Runs the kernel over the full width in strips of 64 rows.
    private void runTiled(Allocation in, Allocation out) {
        int amountY = 0;
        int w = in.getType().getX();
        int h = in.getType().getY();
        int tile = 64;
        Script.LaunchOptions opt = new Script.LaunchOptions();
        // Every strip spans the full width; only the Y range changes per launch.
        opt.setX(0, w);

        while (amountY < h) {
            // The last strip is clamped to the height, so for h = 150 the launches cover rows
            // 0..64, 64..128 and 128..150.
            int yEnd = amountY + tile > h ? h : amountY + tile;
            opt.setY(amountY, yEnd);
            saturationScript.forEach_selectiveAdjust(in, out, opt);
            amountY = yEnd;
            // shouldStop blocks until the strip just launched has finished, so the strips run one
            // after another.
            if (shouldStop()) {
                return;
            }
        }
    }

    public Bitmap applyChannelSat(Bitmap bitmap, TypedParams params) {
        // With mode 0 the parent's apply is never called, so no setup or kernel pass happens.
        if (params.mode == 0) {
            return bitmap;
        }
        super.apply(bitmap, params);
        // Returns the same bitmap reference that was passed in.
        return bitmap;
    }


    protected void initScript(float width, int height, Allocation inputBitmapAllocation) {
        RenderScript rs = host.getRenderScript();
        final Type.Builder typeBuilder = new Type.Builder(rs, Element.F32_4(rs));
        typeBuilder.setX(inputBitmapAllocation.getType().getX());
        typeBuilder.setY(inputBitmapAllocation.getType().getY());
        saturationScript = new ScriptC_saturation(rs);
    }

    protected void applyParams(TypedParams<SharpenParams> params) {
        // Throws ClassCastException for any TypedParams that is not a ChannelSatParams.
        ChannelSatParams chanSatParams = (ChannelSatParams) params;

        // Per-mode saturation values, in the order of ChannelSatParams.modes
        ScriptC_saturation script = saturationScript;
        int[] values = new int[7];
        // The 7 matches the seven entries of ChannelSatParams.modes.
        for (int i = 0; i < 7; i++) {
            values[i] = chanSatParams.getModeValue(i);
        }
        final Allocation input = host.getBitmapAllocation();
        final Allocation output = host.getTypedAllocation();
        int w = input.getType().getX();
        int h = input.getType().getY();
        script.set_saturation(values);
        // Called after set_saturation, so the script's setup runs once the new values are bound.
        script.invoke_setupGradParams();
        runTiled(host.getBitmapAllocation(), host.getTypedAllocation());
    }
}
