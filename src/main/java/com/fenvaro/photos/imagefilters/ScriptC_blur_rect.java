/*
 * Java binding for the RenderScript script in the "blur_rect" resource, loaded from its 32- and
 * 64-bit bitcode. It has twelve globals in slots 0 through 11. Slots 9 to 11 are slope, rect_width
 * and gradient_width, with Java defaults 1.0f, 100.0f and 60.0f, and there is no type global.
 * Every setter sends its value with setVar and caches it, and getters return only the cache. The
 * constructor sends none of the defaults, so the script sees a value only after its setter runs.
 * forEach_dualBlurRect checks that both allocations are U8_4 with identical shapes and then
 * launches kernel slot 1, so globals should be set first.
 */
package com.fenvaro.photos.imagefilters;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Type;

public class ScriptC_blur_rect extends ScriptC {
    private Element __ALLOCATION;
    private Element __F32;
    private Element __I32;
    private Element __U8_4;
    private static final String __rs_resource_name = "blur_rect";
    /**
     * Kernel slot that getKernelID_dualBlurRect and forEach_dualBlurRect pass as the literal 1.
     */
    private static final int mExportForEachIdx_dualBlurRect = 1;
    /**
     * Global slot numbers. Each setter repeats its slot as a literal (set_slope 9, set_rect_width
     * 10, set_gradient_width 11), so renumbering needs both places changed.
     */
    private static final int mExportVarIdx_circle = 7;
    private static final int mExportVarIdx_clickX = 5;
    private static final int mExportVarIdx_clickY = 6;
    private static final int mExportVarIdx_gHeight = 1;
    private static final int mExportVarIdx_gIn = 2;
    private static final int mExportVarIdx_gWidth = 0;
    private static final int mExportVarIdx_gradient_width = 11;
    private static final int mExportVarIdx_offset = 4;
    private static final int mExportVarIdx_radius = 3;
    private static final int mExportVarIdx_rect_width = 10;
    private static final int mExportVarIdx_slope = 9;
    private static final int mExportVarIdx_strength = 8;
    private float mExportVar_clickX;
    private float mExportVar_clickY;
    private int mExportVar_gHeight;
    private Allocation mExportVar_gIn;
    private int mExportVar_gWidth;
    private float mExportVar_radius =3.0f;
    private float mExportVar_offset = 1.0f;
    private float mExportVar_circle = 0.0f;
    private float mExportVar_strength = 3.0f;
    private float mExportVar_slope = 1.0f;
    /**
     * Before set_rect_width runs, get_rect_width reports 100.0f even though this value has never
     * been sent to the script.
     */
    private float mExportVar_rect_width = 100.0f;
    private float mExportVar_gradient_width = 60.0f;
    private FieldPacker __rs_fp_ALLOCATION;
    private FieldPacker __rs_fp_F32;
    private FieldPacker __rs_fp_I32;

    /**
     * __U8_4 is the Element that forEach_dualBlurRect checks its allocations against.
     */
    public ScriptC_blur_rect(RenderScript rs) {
        super(rs, __rs_resource_name, BlurRectBitCode.getBitCode32(), BlurRectBitCode.getBitCode64());
        this.__I32 = Element.I32(rs);
        this.__ALLOCATION = Element.ALLOCATION(rs);
        this.__F32 = Element.F32(rs);
        this.__U8_4 = Element.U8_4(rs);
    }

    /**
     * The lock keeps setVar and the cache write together, so after racing calls the script and
     * get_gWidth hold the same last value.
     */
    public synchronized void set_gWidth(int v) {
        setVar(0, v);
        this.mExportVar_gWidth = v;
    }

    public int get_gWidth() {
        return this.mExportVar_gWidth;
    }

    /**
     * Returns a handle to slot 0, the global that set_gWidth writes.
     */
    public FieldID getFieldID_gWidth() {
        return createFieldID(0, null);
    }

    public synchronized void set_gHeight(int v) {
        setVar(1, v);
        this.mExportVar_gHeight = v;
    }

    public int get_gHeight() {
        return this.mExportVar_gHeight;
    }

    public FieldID getFieldID_gHeight() {
        return createFieldID(1, null);
    }

    public synchronized void set_gIn(Allocation v) {
        setVar(2, v);
        this.mExportVar_gIn = v;
    }

    public Allocation get_gIn() {
        return this.mExportVar_gIn;
    }

    public FieldID getFieldID_gIn() {
        return createFieldID(2, null);
    }

    public synchronized void set_radius(float v) {
        setVar(3, v);
        this.mExportVar_radius = v;
    }

    public float get_radius() {
        return this.mExportVar_radius;
    }

    public FieldID getFieldID_radius() {
        return createFieldID(3, null);
    }

    public synchronized void set_offset(float v) {
        setVar(4, v);
        this.mExportVar_offset = v;
    }

    public float get_offset() {
        return this.mExportVar_offset;
    }

    public FieldID getFieldID_offset() {
        return createFieldID(4, null);
    }

    public synchronized void set_clickX(float v) {
        setVar(5, v);
        this.mExportVar_clickX = v;
    }

    public float get_clickX() {
        return this.mExportVar_clickX;
    }

    public FieldID getFieldID_clickX() {
        return createFieldID(5, null);
    }

    public synchronized void set_clickY(float v) {
        setVar(6, v);
        this.mExportVar_clickY = v;
    }

    public float get_clickY() {
        return this.mExportVar_clickY;
    }

    public FieldID getFieldID_clickY() {
        return createFieldID(6, null);
    }

    public synchronized void set_circle(float v) {
        setVar(7, v);
        this.mExportVar_circle = v;
    }

    public float get_circle() {
        return this.mExportVar_circle;
    }

    public FieldID getFieldID_circle() {
        return createFieldID(7, null);
    }

    public synchronized void set_strength(float v) {
        setVar(8, v);
        this.mExportVar_strength = v;
    }

    public float get_strength() {
        return this.mExportVar_strength;
    }

    public FieldID getFieldID_strength() {
        return createFieldID(8, null);
    }

    /**
     * Writes script slot 9. In this script the slot belongs to slope, not to a type global.
     */
    public synchronized void set_slope(float v) {
        setVar(9, v);
        this.mExportVar_slope = v;
    }

    public float get_slope() {
        return this.mExportVar_slope;
    }

    public FieldID getFieldID_slope() {
        return createFieldID(9, null);
    }

    public synchronized void set_rect_width(float v) {
        setVar(10, v);
        this.mExportVar_rect_width = v;
    }

    public float get_rect_width() {
        return this.mExportVar_rect_width;
    }

    public FieldID getFieldID_rect_width() {
        return createFieldID(10, null);
    }

    /**
     * Slot 11 is the highest global slot this binding writes.
     */
    public synchronized void set_gradient_width(float v) {
        setVar(11, v);
        this.mExportVar_gradient_width = v;
    }

    public float get_gradient_width() {
        return this.mExportVar_gradient_width;
    }

    public FieldID getFieldID_gradient_width() {
        return createFieldID(11, null);
    }

    public KernelID getKernelID_dualBlurRect() {
        return createKernelID(1, 59, null, null);
    }

    /**
     * Null options make the kernel cover every cell.
     */
    public void forEach_dualBlurRect(Allocation ain, Allocation aout) {
        forEach_dualBlurRect(ain, aout, null);
    }

    public void forEach_dualBlurRect(Allocation ain, Allocation aout, LaunchOptions sc) {
        // Both sides must be four unsigned bytes per cell, the layout of an ARGB_8888 bitmap
        // allocation. The input is tested first.
        if (!ain.getType().getElement().isCompatible(this.__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else if (!aout.getType().getElement().isCompatible(this.__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            Type t0 = ain.getType();
            Type t1 = aout.getType();
            // All shape properties must be equal. A 640x480 input with a 640x480 output passes,
            // while a 640x480 input with a 480x640 output throws despite equal counts.
            if (t0.getCount() != t1.getCount() || t0.getX() != t1.getX() || t0.getY() != t1.getY() || t0.getZ() != t1.getZ() || t0.hasFaces() != t1.hasFaces() || t0.hasMipmaps() != t1.hasMipmaps()) {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            }
            // The null is the usage-data argument; sc may restrict the launched range.
            forEach(1, ain, aout, null, sc);
        }
    }
}
