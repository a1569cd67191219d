package com.fenvaro.hdcamera.ui.util;

/**
 * Compares dotted version numbers part by part, e.g. 1.2.10 is newer than 1.2.3.
 */
public final class VersionUtils {
    private VersionUtils() {
    }

    /** Negative when a is older than b, 0 when equal, positive when newer; missing parts count as 0. */
    public static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? parse(left[i]) : 0;
            int r = i < right.length ? parse(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
