/*
 * Holds four fixed integer identifier constants, which javac inlines at compile time wherever they
 * are referenced.
 */
package com.fenvaro.simplevideoplayer;

public final class StringIds {

    public static final int firstStringId = 2131886824;
    public static final int secondStringId = 2131887374;
    public static final int thirdStringId = 2131887375;
    public static final int fourthStringId = 2131887376;
}
