/*
 * Downloads the effect catalog XML from the remote server in a one-time job that needs a network
 * connection. It parses the catalog with SAX and stores its sets and effects in the same database
 * and preferences the bundled-asset loader uses. The handler reads the root effect-all element
 * first and asks checkVersion whether to go on. With no stored version, the catalog is parsed and
 * saved along with its version and set count, and with the same version parsing stops and nothing
 * changes. With a different version, the stored catalog, its version and count, and the effect
 * directories are removed, and both workers are scheduled again so the new run starts from an
 * empty state.
 */
package com.fenvaro.hdcamera.remote;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenvaro.hdcamera.CameraPreferences;
import com.fenvaro.hdcamera.remote.entity.EffectBean;
import com.fenvaro.hdcamera.remote.entity.EffectDao;
import com.fenvaro.hdcamera.remote.entity.EffectDatabase;
import com.fenvaro.hdcamera.remote.entity.EffectSet;
import com.fenvaro.hdcamera.ui.util.BitmapSaver;
import com.fenvaro.hdcamera.ui.util.TlsSocketFactory;
import com.fenvaro.hdcamera.ui.util.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import okhttp3.ConnectionSpec;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 从远程服务器下载配置信息
 */
public class EffectConfigureSyncWorker extends Worker {

    /**
     * Directory names under the app files directory that are deleted when the stored catalog
     * version ranks below 1.2.3.
     */
    private final static String[] effectTypeNames = new String[]{"normal", "ar",
            "expression", "background", "gesture", "facewarp", "change", "musicfilter"};


    /**
     * checkVersion runs once, at the root element; onDocumentParsed runs at document end only if
     * checkVersion did not answer false.
     */
    private SyncListener listener = new SyncListener() {
        @Override
        public boolean checkVersion(String newVersion) {
            // Null when no catalog version has been saved yet. That is the case on the first run,
            // after a version change clears the key, and after a save skipped by the set-count
            // check.
            String oldVersion = getLocalVersion();
            Log.e("Sticker", "EffectConfigureSyneWorker  oldVersion=" + oldVersion + "  version=" + newVersion);
            if (oldVersion != null) {
                // Plain string equality, so any textual difference, such as "1.2" against "1.2.0",
                // triggers a full reset.
                if (!oldVersion.equals(newVersion)) {

                    // The wipe happens here, during the parse, before anything of the new document
                    // beyond the root has been read.
                    EffectDao effectDao = EffectDatabase.getInstance(getApplicationContext()).getEffectDao();
                    effectDao.deleteAllEffects();
                    effectDao.deleteAllEffectSets();

                    CameraPreferences.getInstance(getApplicationContext()).remove("EffectsXmlVersion");
                    CameraPreferences.getInstance(getApplicationContext()).remove("EffectsXmlNumber");

                    //删除老版本数据
                    if (VersionUtils.compareVersions(oldVersion, "1.2.3") < 0) {
                        // Runs when compareVersions ranks the old version below 1.2.3: one
                        // directory per name in effectTypeNames is removed from the files
                        // directory.
                        for (int i = 0; i < effectTypeNames.length; i++) {
                            String filePath = getApplicationContext().getFilesDir() + File.separator + effectTypeNames[i];
                            File deleteFile = new File(filePath);
                            BitmapSaver.deleteFile(deleteFile);
                        }
                    } else {
                        // For old versions ranked at or above 1.2.3, only the effect directory
                        // under the files directory is removed.
                        String filePath = getApplicationContext().getFilesDir() + File.separator + "effect";
                        File deleteFile = new File(filePath);
                        BitmapSaver.deleteFile(deleteFile);
                    }

                    // Queues the bundled load again and a new remote run. With the stored version
                    // now removed, that run's checkVersion returns true and saves the downloaded
                    // catalog. Because the remote request is unique work with REPLACE, this also
                    // cancels work already enqueued under that name.
                    EffectConfigureSyncLocalWorker.schedule(getApplicationContext());
                    EffectConfigureSyncWorker.schedule(getApplicationContext());
                    // False stops this parse, so nothing from the current download is saved; the
                    // scheduled run downloads again.
                    return false;
                }
            } else {
                // First sync: there is no stored version, so the whole document is processed.
                return true;
            }
            // Reached when the versions match: parsing stops and the stored catalog stays as it
            // is.
            return false;
        }

        @Override
        public void onDocumentParsed(List<EffectSet> effectSetList, List<EffectBean> effectBeanList, int onXmlNumber, String onXmlVersion) {
            // Saves only when the count of effect-set elements equals the root's type-number.
            // Version and count are stored only then, so a mismatch leaves the version unset and
            // the next run takes the first-sync path again.
            if (effectSetList.size() == onXmlNumber) {
                saveAll(effectSetList, effectBeanList);
                saveXmlVersion(onXmlVersion);
                saveXmlNumber(onXmlNumber);
            }
        }

        private void saveAll(List<EffectSet> effectSetList, List<EffectBean> effectBeanList) {
            for (EffectSet effectSet : effectSetList) {
                saveEffectSet(effectSet);
            }

            for (EffectBean effect : effectBeanList) {
                saveEffect(effect);
            }
        }

        // Unlike the bundled loader, this keeps any row already stored under the effect's name and
        // skips the insert, so existing entries win over the download.
        private void saveEffect(EffectBean effect) {
            if (effect.isHot()) {
                CameraPreferences.getInstance(getApplicationContext()).putBoolean("pref_new_hotspot_key", true);
            }
            if (new File(effect.getEffectPath()).exists()) {
                effect.setExist(true);
            }
            if (EffectDatabase.getInstance(getApplicationContext()).getEffectDao().getEffectByName(effect.getEffectName()) == null) {
                EffectDatabase.getInstance(getApplicationContext()).getEffectDao().insertEffect(effect);
            }


        }

        // Same red-dot bookkeeping as the bundled loader. A nonzero remembered count for the type
        // that differs from the stored effect count sets the type's pref_dot_key entry to false,
        // and then the current count is remembered. Sets are saved before effects, so the count
        // excludes effects inserted by this run.
        private void saveEffectSet(EffectSet effectSet) {
            List<EffectBean> effects = EffectDatabase.getInstance(getApplicationContext()).getEffectDao().getEffectsByTypeName(effectSet.getTypeName());
            int effectCount = CameraPreferences.getInstance(getApplicationContext()).getInt(effectSet.getTypeName(), 0);
            if (effectCount > 0 && effects.size() != effectCount) {
                ConcurrentHashMap<String, Boolean> allMap = CameraPreferences.getInstance(getApplicationContext()).getBooleanMap("pref_dot_key");

                allMap.remove(effectSet.getTypeName());
                allMap.put(effectSet.getTypeName(), false);
                CameraPreferences.getInstance(getApplicationContext()).putBooleanMap("pref_dot_key", allMap);

            }
            CameraPreferences.getInstance(getApplicationContext()).putInt(effectSet.getTypeName(), effects.size());
            EffectDatabase.getInstance(getApplicationContext()).getEffectDao().insertEffectSet(effectSet);
        }

    };

    public EffectConfigureSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Returns the same builder it was given, changed only on those API levels. If setup throws,
     * the error is logged and the builder is returned as far as it had been configured.
     */
    public static OkHttpClient.Builder applyTls12(OkHttpClient.Builder builder) {
        // Enables TLS 1.2 on API levels 16 to 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null key managers, trust managers and random source make SSLContext use the
                // platform defaults.
                sc.init(null, null, null);
                builder.sslSocketFactory(new TlsSocketFactory(sc.getSocketFactory()));

                // Specs are listed in this order: modern cipher suites limited to TLS 1.2 first,
                // then the compatible spec, then cleartext for plain http addresses.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                builder.connectionSpecs(specs);

            } catch (Exception exc) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }
        return builder;
    }

    private String getLocalVersion() {
        return CameraPreferences.getInstance(getApplicationContext()).getString("EffectsXmlVersion", null);
    }

    /**
     * Requires a connected network. It is enqueued as unique work with REPLACE, so a new call
     * cancels any pending or running request under the same name and queues a fresh one.
     */
    public static void schedule(Context context) {
        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = constraintsBuilder.build();

        WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> workerBuilder = new OneTimeWorkRequest.Builder(EffectConfigureSyncWorker.class);
        workerBuilder.setConstraints(constraints);
        OneTimeWorkRequest workRequest = workerBuilder.build();

        WorkManager.getInstance(context).enqueueUniqueWork("EffectConfigSyncWorker", ExistingWorkPolicy.REPLACE, workRequest);

    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // At most three download attempts: retryTime 0, 1 and 2 each run, and the increment to 3
        // ends the loop with failure.
        int retryTime = 0;
        do {
            if (loadInfoFromRemote()) {
                Log.e("Sticker", "EffectConfigureSyneWorker  doWork  Result.success");
                return ListenableWorker.Result.success();
            }
        } while (++retryTime <= 2);
        Log.e("Sticker", "EffectConfigureSyneWorker  doWork  Result.failure");
        return ListenableWorker.Result.failure();
    }

    /**
     * Builds a fresh client for each attempt. It follows redirects, including switches between
     * http and https, retries failed connections, and has no response cache, so every attempt goes
     * to the network.
     */
    private OkHttpClient buildClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.followRedirects(true);
        clientBuilder.followSslRedirects(true);
        clientBuilder.retryOnConnectionFailure(true);
        clientBuilder.cache(null);
        applyTls12(clientBuilder);
        return clientBuilder.build();
    }

    private boolean loadInfoFromRemote() {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(UrlBuilder.buildUrl("arCamera/", "camera9_config/effects_config_new.xml"));
        Request request = requestBuilder.build();
        Log.e("Sticker", "EffectConfigureSyneWorker  loadInfoFromRemote  uri=" + UrlBuilder.buildUrl("arCamera/", "camera9_config/effects_config_new.xml"));
        try {
            OkHttpClient client = buildClient();
            // execute runs the call synchronously, blocking the worker thread until the response
            // arrives.
            ResponseBody response = client.newCall(request).execute().body();
            try {
                if (response != null) {
                    InputStream inputStream = response.byteStream();
                    parseXml(inputStream);
                }
            } finally {
                if (response != null) {
                    response.close();
                }
            }
            // Returns true whenever no exception was thrown, including for a null body, a version
            // match or a set-count mismatch. Only network, parser-setup and XML errors lead to
            // another attempt.
            return true;
        } catch (SAXException | ParserConfigurationException | IOException e) {
            if (e instanceof SAXException) {
                Log.e("Sticker", "SAXException  Message=" + e.getMessage());
            } else if (e instanceof ParserConfigurationException) {
                Log.e("Sticker", "ParserConfigurationException  Message=" + e.getMessage());
            } else {
                Log.e("Sticker", "IOException  Message=" + e.getMessage());
            }
            return false;
        }
    }

    private void parseXml(InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        XMLReader xmlReader = factory.newSAXParser().getXMLReader();
        // External entities in the downloaded document resolve to empty content
        xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        // A new handler per attempt, so a retry starts with empty lists and processing enabled.
        xmlReader.setContentHandler(new RemoteXmlHandler(listener, getApplicationContext()));
        InputSource is = new InputSource(inputStreamReader);
        xmlReader.parse(is);
    }

    private void saveXmlNumber(int onXmlNumber) {
        CameraPreferences.getInstance(getApplicationContext()).putInt("EffectsXmlNumber", onXmlNumber);
    }

    /**
     * Saved only after a complete, count-matching save; checkVersion treats a missing value as a
     * first sync.
     */
    private void saveXmlVersion(String onXmlVersion) {
        CameraPreferences.getInstance(getApplicationContext()).putString("EffectsXmlVersion", onXmlVersion);
    }

    /**
     * Handles elements the same way as the bundled handler, except that checkVersion decides once,
     * at the root element, whether processing continues, and effects are not flagged as local.
     */
    private static class RemoteXmlHandler extends DefaultHandler {
        private final String filesDir;
        private final List<EffectSet> effectSets;
        private final List<EffectBean> effectBeans;
        private final SyncListener listener;
        /**
         * Starts true and only checkVersion can clear it; once false, every later start tag, end
         * tag and the document end are ignored.
         */
        private boolean needContinue = true;
        private EffectSet currentSet;
        private EffectBean currentEffect;
        private int typeNumber;
        private String xmlVersion;

        public RemoteXmlHandler(SyncListener listener, Context context) {
            this.filesDir = context.getFilesDir().getAbsolutePath();
            this.effectSets = new ArrayList<>();
            this.effectBeans = new ArrayList<>();
            this.listener = listener;
        }

        @Override
        public void characters(char[] ch, int start, int length) {

        }

        @Override
        public void endDocument() {
            Log.e("Sticker", "EffectConfigureSyneWorker  endDocument  effectSetList.size=" + effectSets.size() + "  effectBeanList.size=" + effectBeans.size());
            // After a version match or a reset, the listener hears nothing, so no save follows.
            if (!needContinue) {
                return;
            }
            if (listener != null) {
                listener.onDocumentParsed(effectSets, effectBeans, typeNumber, xmlVersion);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {

            if (!needContinue) {
                return;
            }
            if ("effect-all".equals(localName)) {


            } else if ("effect".equals(localName)) {

                effectBeans.add(currentEffect);
            } else if ("effect-set".equals(localName)) {

                effectSets.add(currentSet);
            }

        }

        @Override
        public void startDocument() {

        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if (!needContinue) {
                return;
            }
            if ("effect-all".equals(localName)) {
                xmlVersion = attributes.getValue("version");
                typeNumber = Integer.parseInt(attributes.getValue("type-number"));
                if (listener != null) {
                    // checkVersion may wipe the database and schedule new work before it returns;
                    // a false answer ends processing for the rest of the document.
                    needContinue = listener.checkVersion(xmlVersion);
                }
                Log.e("Sticker", "EffectConfigureSyneWorker  startElement  needContinue=" + needContinue);
            } else if ("effect-set".equals(localName)) {
                int typeId = Integer.parseInt(attributes.getValue("typeId"));
                String typeName = attributes.getValue("typeName");
                int tabreddot = Integer.parseInt(attributes.getValue("tabreddot"));
                int position = Integer.parseInt(attributes.getValue("position"));
                currentSet = new EffectSet(typeId, typeName, tabreddot, position);
                currentSet.setLocale(Locale.getDefault());
                currentSet.setIconName(attributes.getValue("icon"));

            } else if ("effect".equals(localName)) {
                // An effect takes its type id and type name from the enclosing set; an effect
                // element before any effect-set creates no bean.
                if (currentSet != null) {
                    int type = currentSet.getTypeId();
                    String typeStr = currentSet.getTypeName();
                    String name = attributes.getValue("name");
                    String icon = attributes.getValue("icon");
                    int maxFaces = Integer.parseInt(attributes.getValue("maxFaces"));
                    String ishot = attributes.getValue("ishot");
                    currentEffect = new EffectBean(type, typeStr, name, icon, filesDir, maxFaces);
                    if (ishot != null) {
                        currentEffect.setHot(Integer.parseInt(ishot));
                    }
                    currentEffect.setExist(false);
                    // The root's version attribute is stored through setMusicName; there is no
                    // setLocal call here.
                    currentEffect.setMusicName(xmlVersion);

                    currentEffect.setLocale(Locale.getDefault());
                    String music = attributes.getValue("music");
                    if (music != null) {
                        currentEffect.setFileName(music);
                    }
                }

            } else if ("display-name".equals(localName)) {
                if (currentSet != null) {
                    // display-name reads the attribute spelled langauge, while discription below
                    // reads language.
                    String langauge = attributes.getValue("langauge");
                    String name = attributes.getValue("name");
                    currentSet.putDisplayName(langauge, name);
                }
            } else if ("discription".equals(localName)) {
                if (currentEffect != null) {
                    String langauge = attributes.getValue("language");
                    String name = attributes.getValue("name");
                    currentEffect.putDisplayName(langauge, name);
                }
            }

        }


    }

    /**
     * Callbacks from the handler: checkVersion at the root element, and onDocumentParsed at the
     * end of a document whose processing was never stopped.
     */
    public interface SyncListener {
        boolean checkVersion(String version);

        void onDocumentParsed(List<EffectSet> effectSetList, List<EffectBean> effectBeanList, int onXmlNumber, String onXmlVersion);

    }

}
