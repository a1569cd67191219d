package com.fenvaro.hdcamera;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceDataStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The camera's own settings file. The settings screen reads and writes it as its data store;
 * lists and maps are kept as JSON strings.
 */
public class CameraPreferences extends PreferenceDataStore {
    private static final String KEY_CAMERA_MODE = "pref_camera_mode";
    private static final String KEY_COUNTDOWN = "pref_countdown";
    private static final String KEY_FLASH_MODE = "pref_flash_mode";
    private static CameraPreferences instance;
    private final SharedPreferences prefs;

    private CameraPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("camera_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized CameraPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new CameraPreferences(context);
        }
        return instance;
    }

    @Override
    public void putString(String key, @Nullable String value) {
        prefs.edit().putString(key, value).apply();
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return prefs.getString(key, defValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        putBoolean2(key, value);
    }

    /** The work of putBoolean, under the name the reward listener's call keeps. */
    public void putBoolean2(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        putBoolean2(key, value);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    @Override
    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    @Override
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /** An empty list when nothing is stored. */
    public List<String> getStringList(String key) {
        String json = prefs.getString(key, null);
        return json == null ? new ArrayList<String>() : new ArrayList<>(JSON.parseArray(json, String.class));
    }

    public void putStringList(String key, List<String> list) {
        putString(key, JSON.toJSONString(list));
    }

    /** An empty map when nothing is stored. */
    public ConcurrentHashMap<String, Boolean> getBooleanMap(String key) {
        String json = prefs.getString(key, null);
        return json == null ? new ConcurrentHashMap<String, Boolean>()
                : JSON.parseObject(json, new TypeReference<ConcurrentHashMap<String, Boolean>>() {});
    }

    public void putBooleanMap(String key, ConcurrentHashMap<String, Boolean> map) {
        putString(key, JSON.toJSONString(map));
    }

    /** Whether the app opens straight into the camera, as set on the settings screen. */
    public boolean isCameraMode() {
        return getBoolean(KEY_CAMERA_MODE, false);
    }

    /** The countdown in seconds before a shot, 0 for none. */
    public int getRadio() {
        return getInt(KEY_COUNTDOWN, 0);
    }

    public void setRadio(int seconds) {
        putInt(KEY_COUNTDOWN, seconds);
    }

    public int getFlashMode() {
        return getInt(KEY_FLASH_MODE, 0);
    }

    public void setFlashMode(int flashMode) {
        putInt(KEY_FLASH_MODE, flashMode);
    }
}
