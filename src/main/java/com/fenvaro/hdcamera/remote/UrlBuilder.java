package com.fenvaro.hdcamera.remote;

public final class UrlBuilder {
    /**
     * Joins the parts with no separator, so pre must end with a slash: "arCamera/" + "effects/x"
     * gives .../arCamera/effects/x.
     */
    public static String buildUrl(String pre,String path) {
        return map("https://media.example/" + pre + path);
    }

    /**
     * With the system property remote.server set (e.g. http://127.0.0.1:8080), an https URL of the
     * app's servers goes to that one server with the same path: https://host/p/x becomes
     * http://127.0.0.1:8080/p/x. Unset, the URL stays as it is.
     */
    public static String map(String url) {
        String server = System.getProperty("remote.server");
        int path = url == null || !url.startsWith("https://") ? -1 : url.indexOf('/', 8);
        return server == null || path < 0 ? url : server + url.substring(path);
    }
}
