/*
 * Base for a camera settings holder that owns a PreferenceDataStore and a Context, names the store
 * keys the settings use, and builds PreferenceGroup trees from XML. getPreferenceGroup inflates a
 * resource into a group bound to the store. Then, only when a plugin is given, it lets the
 * subclass's initPreference adjust that group for a camera id. getCameraId reads the current
 * camera from the same store.
 */
package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;

import androidx.preference.PreferenceDataStore;

import com.fenvaro.lib.cameracompat.CameraPlugin;

public abstract class CameraSettings {

    private final PreferenceDataStore mPreferenceStore;
    private final Context mContext;

    public static final int NOT_FOUND = -1;

    /**
     * Each constant is a key in the shared store; changing a string leaves values saved under the
     * old key unread.
     */
    public static final String KEY_CAMERA_FIRST_USE_HINT_SHOWN = "pref_camera_first_use_hint_shown_key";
    public static final String KEY_VIDEO_FIRST_USE_HINT_SHOWN = "pref_video_first_use_hint_shown_key";
    public static final String KEY_CAMERA_SAVE_PATH = "pref_camera_save_path_key";
    public static final String KEY_VERSION = "pref_version_key";
    public static final String KEY_LOCATION = "pref_camera_location_key";
    public static final String KEY_CAMERA_ID = "pref_camera_id_key";
    public static final String KEY_TIMER = "pref_camera_timer_key";
    public static final String KEY_WHITE_BALANCE = "pref_camera_white_balance_key";
    public static final String KEY_SCENE_MODE = "pref_camera_scene_mode_key";
    public static final String KEY_FLASH_MODE = "pref_camera_flash_mode_key";
    public static final String KEY_FOCUS_TIME = "pref_camera_focustime_key";
    public static final String KEY_FOCUS_MODE = "pref_camera_focus_mode_key";
    public static final String KEY_PICTURE_SIZE = "pref_camera_picture_ratio_key";
    public static final String KEY_PICTURE_FORMAT = "pref_camera_pictureformat_key";
    public static final String KEY_JPEG_QUALITY = "pref_camera_jpeg_quality_key";
    public static final String KEY_EXPOSURE = "pref_camera_exposure_key";
    public static final String KEY_HARD_KEY_SHUTTER = "pref_hard_key_shutter";
    public static final String KEY_SHUTTER_SOUND = "pref_camera_shuttersound_key";
    public static final String KEY_FILTER_MODE = "pref_camera_filter_mode_key";
    public static final String KEY_CONTRAST = "pref_camera_contrast_key";
    public static final String KEY_SATURATION = "pref_camera_saturation_key";
    public static final String KEY_ISO = "pref_camera_iso_key";
    public static final String KEY_EXPOSURE_TIME = "pref_camera_exposure_time_key";
    public static final String KEY_SHARPNESS = "pref_camera_sharpness_key";
    public static final String KEY_FOCUS_DISTANCE = "pref_camera_focus_distance_key";
    public static final String KEY_AUTOEXPOSURE = "pref_camera_autoexposure_key";
    public static final String KEY_ANTIBANDING = "pref_camera_antibanding_key";
    public static final String KEY_VIDEO_SIZE = "pref_camera_video_ratio_key";
    public static final String KEY_VIDEO_QUALITY = "pref_video_quality_key";
    public static final String KEY_VIDEO_FLASH_MODE = "pref_camera_video_flash_mode_key";
    public static final String KEY_VIDEO_FOCUS_MODE = "pref_camera_video_focus_mode_key";
    public static final String KEY_VIDEO_FOCUS_TIME = "pref_camera_video_focus_time_key";
    public static final String KEY_VIDEO_TIME_LAPSE_FRAME_INTERVAL = "pref_video_time_lapse_frame_interval_key";
    public static final String KEY_TIME_LAPSE_VIDEO_DURATION = "time_lapse_video_duration";
    public static final String KEY_TIME_LAPSE_VIDEO_RATE = "time_lapse_video_rate";

    public CameraSettings(PreferenceDataStore preferenceStore, Context context) {
        mPreferenceStore = preferenceStore;
        mContext = context;
    }

    /**
     * Called by getPreferenceGroup after inflation, and only when the plugin is non-null.
     */
    public abstract void initPreference(PreferenceGroup group, int cameraId, CameraPlugin plugin);

    public int getCameraId() {
        // Returns 0 when no camera id has been stored.
        return mPreferenceStore.getInt(CameraSettings.KEY_CAMERA_ID, 0);
    }

    protected final Context getContext() {
        return mContext;
    }

    public PreferenceGroup getPreferenceGroup(int xmlId, int cameraId, CameraPlugin plugin) {
        // The root of the XML must inflate to a PreferenceGroup or the cast throws
        // ClassCastException; the store is handed to the inflater along with the resource id.
        PreferenceGroup group = (PreferenceGroup) new PreferenceInflater(mContext)
                .inflate(xmlId, mPreferenceStore);
        // With a null plugin, the group is returned exactly as inflated, without subclass
        // adjustment.
        if (plugin != null) {
            initPreference(group, cameraId, plugin);
        }
        return group;
    }

    /**
     * Returns the store given to the constructor, the same one used for the camera id and for
     * inflation.
     */
    public final PreferenceDataStore getSharedPreferences() {
        return mPreferenceStore;
    }

}
