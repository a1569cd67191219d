/*
 * Holds the slideshow options in one shared instance, filled from the default SharedPreferences
 * the first time getInstance receives a non-null Context. Later calls return the same object. The
 * setters change only this in-memory copy and write nothing back.
 */
package com.fenvaro.photos.gallery.common.widget.slider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SlideShowSettings {
    /**
     * Created lazily by getInstance and never reset.
     */
    private static SlideShowSettings instance;
    /**
     * 时间间隔
     */
    private int intervalTime = 3;
    /**
     * 包含图片
     */
    private boolean containImage = true;
    /**
     * 包含视频
     */
    private boolean containVideo = true;
    /**
     * 是否随机播放
     */
    private boolean random = false;
    /**
     * 方向反转
     */
    private boolean reversePlayback = false;
    /**
     * 是否循环
     */
    private boolean loop = false;

    public static SlideShowSettings getInstance(Context context) {
        // Only the first call builds the instance. If that call passes null, the field defaults
        // stay, and later calls never read preferences.
        if (instance == null) {
            instance = new SlideShowSettings();
            if (context != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Each fallback equals the matching field default, so a missing key leaves the
                // value unchanged.
                instance.setIntervalTime(prefs.getInt("key-interval-time", 3));
                instance.setContainImage(prefs.getBoolean("key-contain-image", true));
                instance.setContainVideo(prefs.getBoolean("key-contain-video", true));
                instance.setLoop(prefs.getBoolean("key_loop", false));
                instance.setRandom(prefs.getBoolean("key-random-order", false));
                instance.setReversePlayback(prefs.getBoolean("key-reverse-playback", false));
            }
        }
        return instance;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public boolean isContainImage() {
        return containImage;
    }

    public boolean isContainVideo() {
        return containVideo;
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isRandom() {
        return random;
    }

    public boolean isReversePlayback() {
        return reversePlayback;
    }

    public void setContainImage(boolean containImage) {
        this.containImage = containImage;
    }

    public void setContainVideo(boolean containVideo) {
        this.containVideo = containVideo;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setRandom(boolean random) {
        this.random = random;
    }

    public void setReversePlayback(boolean reversePlayback) {
        this.reversePlayback = reversePlayback;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }
}
