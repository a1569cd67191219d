package com.fenvaro.photos.imagefilters;

import android.renderscript.Allocation;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

/**
 * Stand-in for the Java binding that the RenderScript compiler generates for the "saturation"
 * script (per-hue-range saturation), whose .rs source and bitcode are not part of this program.
 * It has the binding's calls, but no bitcode, so a device cannot load the script.
 */
class ScriptC_saturation extends ScriptC {
    private static final int EXPORT_VAR_SATURATION = 0;
    private static final int EXPORT_FUNC_SETUP_GRAD_PARAMS = 0;
    private static final int EXPORT_FOR_EACH_SELECTIVE_ADJUST = 1;

    ScriptC_saturation(RenderScript rs) {
        super(rs, "saturation", new byte[0], new byte[0]);
    }

    void set_saturation(int[] values) {
        FieldPacker fp = new FieldPacker(4 * values.length);
        for (int v : values) {
            fp.addI32(v);
        }
        setVar(EXPORT_VAR_SATURATION, fp);
    }

    void invoke_setupGradParams() {
        invoke(EXPORT_FUNC_SETUP_GRAD_PARAMS);
    }

    void forEach_selectiveAdjust(Allocation in, Allocation out, Script.LaunchOptions options) {
        forEach(EXPORT_FOR_EACH_SELECTIVE_ADJUST, in, out, null, options);
    }
}
