// Stand-in for play-services-ads (com.google.android.gms.ads.LoadAdError), which is not served: the
// error a failed ad load reports.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError " + code + ": " + message;
    }
}
