/*
 * A constant holder exposing one fixed integer identifier, ICON, for other code to reference.
 */
package com.fenvaro.lib.cameracompat;

public final class CameraIconResources {
    public static final int ICON = 2131165292;
}
