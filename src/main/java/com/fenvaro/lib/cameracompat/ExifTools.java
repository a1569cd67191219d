/*
 * Produces JPEG bytes that carry EXIF tags. Tags are first collected as text, then writeBitmap
 * encodes the bitmap to a temporary file, lets ExifInterface write the tags into it, and copies
 * the file to the caller's stream. A tag set after writeBitmap only reaches later writes.
 */
package com.fenvaro.lib.cameracompat;

import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class ExifTools {
    private ExifTools() {
    }

    /**
     * Writes a bitmap as a JPEG together with the EXIF tags set on it.
     */
    public static class ExifWriter {
        public static final String DATE_TAG = ExifInterface.TAG_DATETIME;
        /**
         * Tag name to text value; setting the same tag again replaces the earlier value.
         */
        private final Map<String, String> tags = new HashMap<>();

        public void setDateTime(String tag, long time, TimeZone zone) {
            // For example, time 0 with a UTC zone formats as 1970:01:01 00:00:00; Locale.US keeps
            // the digits ASCII.
            SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
            format.setTimeZone(zone);
            tags.put(tag, format.format(time));
        }

        /**
         * The JPEG goes through a temporary file, because ExifInterface writes tags only to a
         * file.
         */
        public void writeBitmap(Bitmap bitmap, OutputStream out) throws IOException {
            File temp = File.createTempFile("exif", ".jpg");
            try {
                try (FileOutputStream fos = new FileOutputStream(temp)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                ExifInterface exif = new ExifInterface(temp.getAbsolutePath());
                for (Map.Entry<String, String> tag : tags.entrySet()) {
                    exif.setAttribute(tag.getKey(), tag.getValue());
                }
                exif.saveAttributes();
                try (InputStream in = new FileInputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the file, which ends the copy; out is left
                    // open for the caller.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            } finally {
                // Runs even when encoding or tag writing throws, so the temporary file never
                // outlives the call.
                temp.delete();
            }
        }
    }
}
