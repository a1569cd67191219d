/*
 * Gives the app's generated R.styleable arrays and attribute indices fixed names in this package.
 * IconListPreference and ListPreference point at the CameraIconListPreference and
 * CameraListPreference styleables.
 */
package com.fenvaro.lib.cameracompat;

import sweet.selfie.beauty.camera.R;

/**
 * The attribute arrays and indices the camera preferences read; the attrs are declared in
 * res/values/start.xml (key, title, persistent, defaultValue, entries and entryValues are the
 * preference library's own).
 */
public final class PreferenceStyleable {
    /**
     * An array is passed to obtainStyledAttributes, and the index constants under it pick
     * attributes out of the returned TypedArray; they hold only for that same array.
     */
    public static final int[] CameraPreference = R.styleable.CameraPreference;
    public static final int CameraPreference_defaultValue = R.styleable.CameraPreference_defaultValue;
    public static final int CameraPreference_enable = R.styleable.CameraPreference_enable;
    public static final int CameraPreference_key = R.styleable.CameraPreference_key;
    public static final int CameraPreference_persistent = R.styleable.CameraPreference_persistent;
    public static final int CameraPreference_singleIcon = R.styleable.CameraPreference_singleIcon;
    public static final int CameraPreference_title = R.styleable.CameraPreference_title;

    /**
     * These indices belong to this array alone: IconListPreference_icons must not be used on a
     * TypedArray obtained with ListPreference, for example.
     */
    public static final int[] IconListPreference = R.styleable.CameraIconListPreference;
    public static final int IconListPreference_icons = R.styleable.CameraIconListPreference_icons;
    public static final int IconListPreference_images = R.styleable.CameraIconListPreference_images;
    public static final int IconListPreference_largeIcons = R.styleable.CameraIconListPreference_largeIcons;
    public static final int IconListPreference_smallIcons = R.styleable.CameraIconListPreference_smallIcons;

    public static final int[] ListPreference = R.styleable.CameraListPreference;
    public static final int ListPreference_defaultValue = R.styleable.CameraListPreference_defaultValue;
    public static final int ListPreference_entries = R.styleable.CameraListPreference_entries;
    public static final int ListPreference_entryDescriptions = R.styleable.CameraListPreference_entryDescriptions;
    public static final int ListPreference_entryValues = R.styleable.CameraListPreference_entryValues;
    public static final int ListPreference_summaries = R.styleable.CameraListPreference_summaries;

    /**
     * Holds only constants and can't be instantiated.
     */
    private PreferenceStyleable() {
    }
}
