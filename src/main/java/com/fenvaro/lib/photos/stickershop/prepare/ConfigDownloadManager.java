/*
 * Coordinates config loading. updateAllConfigs starts the bundled-asset parser tasks with this
 * object as their listener. Each completion callback then enqueues a unique background download of
 * the matching remote config file, passing a primary and a backup address. A strings file for the
 * device's country is fetched on a plain thread. Static fields hold the single instance, the
 * application context the parser tasks read, and the string map served by getValue and putValue.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;
import android.util.Log;

import app.adapter.ReloadListener;
import app.sticker.download.StringDownloadTask;

import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import java.util.HashMap;
import java.util.Locale;

public class ConfigDownloadManager implements OnStickerParsedListener, ReloadListener, OnPosterParsedListener, OnSplicingParsedListener {

    public static ConfigDownloadManager instance;

    public static HashMap<String, String> valueCache;

    /**
     * The parser tasks read this directly and only notify when it is still null. Only the
     * constructor assigns it, and only from a non-null context.
     */
    public static Context appContext;

    public ConfigDownloadManager(Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by this static field.
        if (context != null)
            appContext = context.getApplicationContext();
        // Each construction replaces the map and discards any values cached so far.
        valueCache = new HashMap<>();
    }

    public static ConfigDownloadManager getInstance(Context context) {
        // A later call with another context returns the existing instance and leaves appContext
        // unchanged.
        if (instance == null) {
            instance = new ConfigDownloadManager(context);
        }
        return instance;
    }

    @Override
    public void onStickerConfigReady() {
        String url = "https://assets.photo-cdn.example/photolib/STICKER/sticker_new.json";
        String backUpUrl = "https://backup.photo-cdn.example/photolib/STICKER/sticker_new.json";
        // Called back from AppStickerParserTask. It hands both addresses, the name "sticker" and
        // StickerConfigFileParserWork to DownLoadConfigFileWorker.
        DownLoadConfigFileWorker.enqueueUniqueWork(appContext, url, backUpUrl, "sticker", StickerConfigFileParserWork.class);
    }

    @Override
    public void onSplicingConfigReady() {
        String url = "https://assets.photo-cdn.example/photolib/splicing_collage/splicing.json";
        String backUpUrl = "https://backup.photo-cdn.example/photolib/splicing_collage/splicing.json";
        DownLoadConfigFileWorker.enqueueUniqueWork(appContext, url, backUpUrl, "splicing_cover", SplicingCollageConfigParserWorker.class);
    }

    @Override
    public void reload() {
        String url = "https://assets.photo-cdn.example/photolib/background_free_collage_test/free.json";
        String backUpUrl = "https://backup.photo-cdn.example/photolib/background_free_collage_test/free.json";
        DownLoadConfigFileWorker.enqueueUniqueWork(appContext, url, backUpUrl, "free_background", FreeCollageConfigParserWorker.class);
    }

    @Override
    public void onPosterConfigReady() {
        Log.e("TAG", "groupObject 22=");
        String url = "https://assets.photo-cdn.example/photolib/poster_collage/poster_1.json";
        String backupUrl = "https://backup.photo-cdn.example/photolib/poster_collage/poster_1.json";
        DownLoadConfigFileWorker.enqueueUniqueWork(appContext, url, backupUrl, "poster_cover", PosterCollageConfigParserWorker.class);
    }

    public String getValue(String key) {
        if (key == null) return null;
        return valueCache.get(key);
    }

    public void updateAllConfigs() {
        // AsyncTask.execute uses the shared serial executor. The four parsers therefore run one
        // after another, in this order, on one background thread, while this method returns at
        // once.
        new AppStickerParserTask(this).execute();
        new AppFreeParserTask(this).execute();
        new AppPosterParserTask(this).execute();
        new AppSplicingParserTask(this).execute();
        // Uses the default locale's country code, such as "DE", and not its language, as the
        // folder for the strings file.
        String language = Locale.getDefault().getCountry();
        String urlStr = "https://assets.photo-cdn.example/photolib/string/" + language + "/strings.xml";
        StringDownloadTask stringDownloadTask = new StringDownloadTask(appContext, urlStr, language);
        new Thread(stringDownloadTask).start();
    }

    public void putValue(String key, String value) {
        // Null values are ignored, so this method never clears an existing entry. Removing before
        // putting gives the same result as a plain put.
        if (value == null) return;
        String oldValue = valueCache.get(key);
        if (oldValue != null) {
            valueCache.remove(key);
        }
        valueCache.put(key, value);
    }
}
