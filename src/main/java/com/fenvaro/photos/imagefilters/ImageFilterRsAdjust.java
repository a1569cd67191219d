/*
 * Shifts brightness with a colour-matrix script driven by RenderScriptFilter's apply. That method
 * calls onSetup before the first applyParams, and again whenever the host takes a new bitmap.
 * onSetup creates the script once, and applyParams runs it from the host's bitmap allocation into
 * its typed allocation, which the base class copies back into the bitmap.
 */
package com.fenvaro.photos.imagefilters;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Matrix4f;
import android.renderscript.ScriptIntrinsicColorMatrix;

import com.fenvaro.photos.imagefilters.params.NamedParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;
import com.fenvaro.photos.imagefilters.render.Host;

/**
 * Brightness, the last of the primary adjustments: adds value/100 of full scale to every channel
 * with RenderScript's colour-matrix intrinsic.
 */
public class ImageFilterRsAdjust extends RenderScriptFilter<SharpenParams> {
    private ScriptIntrinsicColorMatrix script;

    ImageFilterRsAdjust(Context context, Host host) {
        super(host);
    }

    @Override
    protected void onAllocationReady(Allocation outputAllocation) {
    }

    @Override
    protected void onSetup(float width, int height) {
        // The script does not depend on the size, so later setups reuse it. onRelease leaves it in
        // place, so it also outlives reset.
        if (script == null) {
            script = ScriptIntrinsicColorMatrix.create(host.getRenderScript(), Element.U8_4(host.getRenderScript()));
        }
    }

    @Override
    protected void onRelease() {
    }

    @Override
    protected void applyParams(SharpenParams params) {
        float offset = params.getValue() / 100f;
        // A new Matrix4f is the identity, so only the added offset changes the colours.
        script.setColorMatrix(new Matrix4f());
        // Alpha gets no offset.
        script.setAdd(offset, offset, offset, 0f);
        script.forEach(host.getBitmapAllocation(), host.getTypedAllocation());
    }

    @Override
    public String getName() {
        return "BRIGHTNESS";
    }

    static class RsAdjustFactory implements FilterInfo<SharpenParams> {

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterRsAdjust.class;
        }

        @Override
        public String getKey() {
            return "BRIGHTNESS";
        }

        @Override
        public int getNameResId() {
            return ResIdsSecondary.brightness;
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.brightness;
        }

        @Override
        public SharpenParams createParams() {
            return new NamedParams("BRIGHTNESS", 0, -100, 100);
        }
    }
}
