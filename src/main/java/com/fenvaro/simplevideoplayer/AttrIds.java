package com.fenvaro.simplevideoplayer;

public final class AttrIds {

    /**
     * Index of the value attribute within valueRadioButtonAttrs, as read from the TypedArray.
     */
    public static final int valueAttrIndex = 0x0;
    public static final int[] valueRadioButtonAttrs = new int[] {
            // was 0x7f040547: an attr id, which aapt v1 can't pin, so the attr declared for it is read
            R.attr.value
    };
}
