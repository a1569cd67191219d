/*
 * Downloads a language's strings XML, caches it on disk and feeds its summary entries to
 * ConfigDownloadManager. run fetches the URL with OkHttp on the calling thread and compares the
 * last-modified header with the value stored under languageCode plus "version" in the app's
 * SharedPreferences. Only a differing header gets the body written to the cached strings.xml. The
 * cached file is then parsed, so an unchanged or failed download still re-applies the last saved
 * strings.
 */
package app.sticker.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.storage.StorageUtils;

import com.fenvaro.hdcamera.remote.UrlBuilder;
import com.fenvaro.lib.photos.stickershop.prepare.ConfigDownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xml.sax.SAXException;

public class StringDownloadTask implements Runnable {
    private String url;
    private Context context;
    private String languageCode;

    public StringDownloadTask(Context context, String url, String languageCode) {
        this.url = url;
        this.context = context;
        this.languageCode = languageCode;
    }

    /**
     * Builds the path storage/string/<languageCode>/strings.xml, for example
     * .../string/fr/strings.xml, creating each missing level and an empty file. It returns null
     * only when there is no storage path. Because mkdir makes one level, a parent that cannot be
     * made leaves the returned File absent, which run detects through exists().
     */
    private File resolveStringsFile() {
        String path = StorageUtils.getStoragePath(context);
        File stringFile = null;
        if (path != null) {
            File file = new File(path + File.separator + "string" + File.separator);
            if (!file.exists()) {
                file.mkdir();
            }
            File languageFile = new File(file, File.separator + languageCode);
            if (!languageFile.exists()) {
                languageFile.mkdir();
            }
            stringFile = new File(languageFile, File.separator + "strings.xml");
            if (!stringFile.exists()) {
                try {
                    stringFile.createNewFile();
                } catch (IOException e) {
                    Log.e("DownloadStringRunnable", e.getMessage() + "");
                }
            }
        }
        return stringFile;
    }

    /**
     * Values matched by StringsXmlHandler go to the ConfigDownloadManager instance for this
     * context. Parse and I/O errors are only logged, and the stream is closed in every case, so
     * callers must not reuse it.
     */
    private void parseStrings(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            StringsXmlHandler handler = new StringsXmlHandler(ConfigDownloadManager.getInstance(context));
            saxParser.parse(inputStream, handler);
        } catch (SAXException e) {
            Log.e("DownloadStringRunnable", "SAXException  " + e.getMessage());
        } catch (ParserConfigurationException e) {
            Log.e("DownloadStringRunnable", "ParserConfigurationException  " + e.getMessage());
        } catch (IOException e) {
            Log.e("DownloadStringRunnable", "IOException   " + e.getMessage());
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e("DownloadStringRunnable", e.getMessage() + "");
            }
        }

    }

    @Override
    public void run() {
        if (null != url) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
            Request request = new Request.Builder().url(UrlBuilder.map(url)).build();
            File stringFile = resolveStringsFile();
            InputStream is = null;
            try {

                // execute blocks until the response arrives, so run must be called off the main
                // thread. Any exception from here through the file write is logged and skips
                // straight to parsing the cached file.
                Response response = okHttpClient.newCall(request).execute();
                String last = response.header("last-modified", null);
                SharedPreferences preferences = null;
                String languageVersion = languageCode + "version";
                String version = null;
                if (null != context) {
                    preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    version = preferences.getString(languageVersion, null);
                }
                // A missing header skips the download entirely. With no context, version stays
                // null, so any header counts as new; when the stored value equals the header,
                // nothing is written.
                if (last != null && !last.equals(version)) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        is = body.byteStream();
                    }
                    if (is != null && stringFile != null && stringFile.exists()) {
                        FileOutputStream outputStream = new FileOutputStream(stringFile);
                        // The FileOutputStream truncates the old file first and then copies in 1
                        // KB chunks. An interrupted copy leaves a partial file, which the next run
                        // replaces because the version was not saved.
                        byte data[] = new byte[1024];
                        int count;
                        while ((count = is.read(data)) != -1) {
                            outputStream.write(data, 0, count);
                        }
                        outputStream.close();
                        // The version is recorded only once the body is written, so a failed
                        // write is fetched again on the next run.
                        if (null != preferences) {
                            preferences.edit().putString(languageVersion, last).apply();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("DownloadStringRunnable", e.getMessage() + "");
            }
            // Without a usable strings file, the downloaded body (if any) is parsed directly.
            if (stringFile != null && stringFile.exists()) {
                try {
                    is = new FileInputStream(stringFile);
                } catch (Exception e) {
                    Log.e("DownloadStringRunnable", e.getMessage() + "");
                }
            }
            // is is null when nothing was downloaded and no cached file exists, and then nothing
            // is parsed.
            if (null != is)
                parseStrings(is);
        }
    }
}
