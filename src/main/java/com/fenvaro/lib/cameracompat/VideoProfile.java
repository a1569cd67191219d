/*
 * Fixed width and height of a recording, set once in the constructor and only read afterwards.
 */
package com.fenvaro.lib.cameracompat;

/**
 * The size of a video being recorded.
 */
public class VideoProfile {
    private final int width;
    private final int height;

    public VideoProfile(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
