package com.fenvaro.hdcamera.remote;

public final class UrlBuilder {
    /**
     * Joins the parts with no separator, so pre must end with a slash: "arCamera/" + "effects/x"
     * gives .../arCamera/effects/x.
     */
    public static String buildUrl(String pre,String path) {
        return "https://media.example/" + pre + path;
    }
}
