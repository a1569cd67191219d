/*
 * Holds two fixed integer identifier constants, inlined wherever they are referenced.
 */
package com.fenvaro.simplevideoplayer;

public final class ResourceIds {

    public static final int firstId = 2131558822;
    public static final int secondId = 2131558824;
}
