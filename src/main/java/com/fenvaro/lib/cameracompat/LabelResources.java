/*
 * A constant holder exposing three fixed integer identifiers for other code to reference.
 */
package com.fenvaro.lib.cameracompat;

public final class LabelResources {
    public static final int LABEL_1 = 2131820545;

    public static final int LABEL_2 = 2131820549;

    public static final int LABEL_3 = 2131820550;
}
