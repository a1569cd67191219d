package com.fenvaro.hdcamera.model;

/**
 * One watermark on the photo preview: its name, its icon in the picker and the image drawn on the
 * photo.
 */
public class WatermarkItem {
    private final String name;
    private final int iconRes;
    private final int imageRes;

    public WatermarkItem(String name, int iconRes, int imageRes) {
        this.name = name;
        this.iconRes = iconRes;
        this.imageRes = imageRes;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getImageRes() {
        return imageRes;
    }
}
