package com.fenvaro.hdcamera.ui.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps as JPEG files, and makes the camera folder once storage may be written.
 */
public final class BitmapSaver {
    /** The camera folder, relative to the shared storage root (MediaStore's RELATIVE_PATH). */
    public static final String SAVE_DIR = Environment.DIRECTORY_DCIM + "/Camera";

    private BitmapSaver() {
    }

    public static void init() {
        new File(Environment.getExternalStorageDirectory(), SAVE_DIR).mkdirs();
    }

    /** Saves to dir/name.jpg and returns the file's path, or null when it can't be written. */
    public static String saveBitmap(String dir, String name, Bitmap bitmap) {
        File file = new File(dir, name + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e("BitmapSaver", "can't write " + file, e);
            return null;
        }
        return file.getAbsolutePath();
    }

    /** Deletes a file or a whole folder. */
    public static void deleteFile(File file) {
        FileUtils.deleteQuietly(file);
    }
}
