/*
 * Java binding for the RenderScript script in the "blur" resource, built from its 32- and 64-bit
 * bitcode. Each setter pushes a value into a numbered script global with setVar and caches it in a
 * Java field. Getters return only that cache and never read the script back. The constructor
 * pushes nothing, so the field defaults (radius 3.0f, offset 1.0f, strength 3.0f, type 1) exist
 * only on the Java side until their setters run. forEach_dualBlur checks that both allocations
 * hold four unsigned bytes per cell and have the same shape, then launches kernel slot 1. Globals
 * therefore need to be set before that launch.
 */
package com.fenvaro.photos.imagefilters;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Type;

public class ScriptC_blur extends ScriptC {
    private Element __ALLOCATION;
    private Element __F32;
    private Element __I32;
    private Element __U8_4;
    private static final String __rs_resource_name = "blur";
    /**
     * Kernel slot that getKernelID_dualBlur and forEach_dualBlur pass as the literal 1.
     */
    private static final int mExportForEachIdx_dualBlur = 1;
    /**
     * Script global slots. Each setter passes the matching literal (set_gWidth uses 0, set_type
     * uses 9), so a constant and its literal must change together.
     */
    private static final int mExportVarIdx_circle = 7;
    private static final int mExportVarIdx_clickX = 5;
    private static final int mExportVarIdx_clickY = 6;
    private static final int mExportVarIdx_gHeight = 1;
    private static final int mExportVarIdx_gIn = 2;
    private static final int mExportVarIdx_gWidth = 0;
    private static final int mExportVarIdx_offset = 4;
    private static final int mExportVarIdx_radius = 3;
    private static final int mExportVarIdx_strength = 8;
    private static final int mExportVarIdx_type = 9;
    private float mExportVar_clickX;
    private float mExportVar_clickY;
    private int mExportVar_gHeight;
    private Allocation mExportVar_gIn;
    private int mExportVar_gWidth;
    private float mExportVar_radius =3.0f;
    private float mExportVar_offset = 1.0f;
    private float mExportVar_circle = 0.0f;
    private float mExportVar_strength = 3.0f;
    private int mExportVar_type = 1;
    private FieldPacker __rs_fp_ALLOCATION;
    private FieldPacker __rs_fp_F32;
    private FieldPacker __rs_fp_I32;

    /**
     * The Element handles are made once here, and forEach_dualBlur compares against __U8_4.
     */
    public ScriptC_blur(RenderScript rs) {
        super(rs, __rs_resource_name, BlurBitCode.getBitCode32(), BlurBitCode.getBitCode64());
        this.__I32 = Element.I32(rs);
        this.__ALLOCATION = Element.ALLOCATION(rs);
        this.__F32 = Element.F32(rs);
        this.__U8_4 = Element.U8_4(rs);
    }

    /**
     * setVar and the cache write run under the object lock. When two threads set gWidth, the
     * script and get_gWidth both end up with the last value written.
     */
    public synchronized void set_gWidth(int v) {
        setVar(0, v);
        this.mExportVar_gWidth = v;
    }

    public int get_gWidth() {
        return this.mExportVar_gWidth;
    }

    /**
     * Identifies the same slot 0 that set_gWidth writes; no element is given.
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

    public synchronized void set_type(int v) {
        setVar(9, v);
        this.mExportVar_type = v;
    }

    public int get_type() {
        return this.mExportVar_type;
    }

    public FieldID getFieldID_type() {
        return createFieldID(9, null);
    }

    public KernelID getKernelID_dualBlur() {
        return createKernelID(1, 59, null, null);
    }

    /**
     * Null launch options run the kernel over every cell.
     */
    public void forEach_dualBlur(Allocation ain, Allocation aout) {
        forEach_dualBlur(ain, aout, null);
    }

    public void forEach_dualBlur(Allocation ain, Allocation aout, LaunchOptions sc) {
        // U8_4 is four unsigned bytes per cell, the layout of an ARGB_8888 bitmap allocation. A
        // mismatch on either side throws before any work starts.
        if (!ain.getType().getElement().isCompatible(this.__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else if (!aout.getType().getElement().isCompatible(this.__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            Type t0 = ain.getType();
            Type t1 = aout.getType();
            // Every dimension must match. A 640x480 input with a 640x480 output passes, but a
            // 640x480 input with a 480x640 output throws even though the cell counts are equal.
            if (t0.getCount() != t1.getCount() || t0.getX() != t1.getX() || t0.getY() != t1.getY() || t0.getZ() != t1.getZ() || t0.hasFaces() != t1.hasFaces() || t0.hasMipmaps() != t1.hasMipmaps()) {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            }
            // The null is the usage-data argument; a non-null sc can limit the launched range.
            forEach(1, ain, aout, null, sc);
        }
    }
}
