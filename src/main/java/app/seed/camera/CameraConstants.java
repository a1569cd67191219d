package app.seed.camera;

import android.os.Environment;

/**
 * Where the camera saves what it takes: the public DCIM/Camera folder.
 */
public final class CameraConstants {
    public static final String DEFAULT_SAVE_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera";
    public static final String SAVE_DIR = DEFAULT_SAVE_PATH;
    public static final String SAVE_PATH = DEFAULT_SAVE_PATH;
    public static final String VIDEO_DIR = DEFAULT_SAVE_PATH;

    private CameraConstants() {
    }
}
