package app.seed.camera;

import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Time stamps for the names of saved files, and a check for document Uris.
 */
public final class TimestampFormatter {
    private TimestampFormatter() {
    }

    /** The current time as yyyyMMdd_HHmmss, e.g. 20240102_030405. */
    public static String format() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** True for a documents-provider Uri, whose path is /document/<id>. */
    public static boolean isDocumentUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return "content".equalsIgnoreCase(uri.getScheme()) && segments.size() >= 2
                && "document".equals(segments.get(segments.size() - 2));
    }
}
