/*
 * An immutable value: a type number, a title and an icon resource id, set once by the constructor
 * and only read back afterwards.
 */
package com.fenvaro.hdcamera.model;

/**
 * One entry of the home screen's rotating feature card.
 */
public class FeatureItem {
    private final int type;
    private final String title;
    private final int iconRes;

    public FeatureItem(int type, String title, int iconRes) {
        this.type = type;
        this.title = title;
        this.iconRes = iconRes;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
