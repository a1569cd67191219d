/*
 * Reads the effect catalog bundled in the app's assets in a one-time background job, and stores
 * its effect sets and effects in the effect database and camera preferences. doWork opens the
 * asset and streams it through a SAX handler. The handler turns effect-set and effect elements
 * into EffectSet and EffectBean objects and, when the document ends, passes the collected lists to
 * the listener. The listener decides whether the parse goes on, by checking before every element
 * how many local effects the database already holds, and it also saves the result. Nothing is
 * written while elements are read; all database and preference writes happen from endDocument, on
 * the worker's thread.
 */
package com.fenvaro.hdcamera.remote;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenvaro.hdcamera.CameraPreferences;
import com.fenvaro.hdcamera.remote.entity.EffectBean;
import com.fenvaro.hdcamera.remote.entity.EffectDatabase;
import com.fenvaro.hdcamera.remote.entity.EffectSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 从Assets下读取本地的配置文件信息
 */
public class EffectConfigureSyncLocalWorker extends Worker {
    /**
     * Callbacks the handler calls from inside the SAX parse, so their database and preference work
     * runs on the worker's thread.
     */
    private final LocalSyncListener listener = new LocalSyncListener() {
        @Override
        public void onDocumentParsed(List<EffectSet> effectSetArrayList, List<EffectBean> effectBeanList, int onXmlNumber) {
            // The load flag is set to true as soon as the document ends with processing enabled,
            // even when the set-count check below then skips saving.
            CameraPreferences.getInstance(getApplicationContext()).putBoolean("key_load_local_sticker_file", true);
            int effectSetNumberOfActual = effectSetArrayList.size();
            Log.e("Sticker", "EffectConfigureSyncLocalWorker  onEndDocumentResult  effectSetNumberOfActual=" + effectSetNumberOfActual + "  onXmlNumber=" + onXmlNumber);
            // Saves only when the number of collected effect-set elements equals the root's
            // type-number attribute. For example, type-number="8" with 8 sets saves everything,
            // while 7 sets saves nothing and stores no count.
            if (effectSetNumberOfActual == onXmlNumber) {
                saveAll(effectSetArrayList, effectBeanList);
                saveXmlNumber(onXmlNumber);
            }
        }

        // Sets are saved before effects, so each saveEffectSet counts only the effects the
        // database held before this parse's effects are inserted.
        private void saveAll(List<EffectSet> effectSetArrayList, List<EffectBean> effectBeanList) {
            Log.e("Sticker", "EffectConfigureSynLocalWorker  onEndDocumentResult  effectSetArrayList.size=" + effectSetArrayList.size() + "  effectBeanList.size=" + effectBeanList.size());
            for (EffectSet effectSet : effectSetArrayList) {
                saveEffectSet(effectSet);
            }

            for (EffectBean effect : effectBeanList) {
                saveEffect(effect);
            }
        }

        // Marks the effect as existing when its effect path is already on disk. It then replaces
        // any stored effect of the same name, so running this load again overwrites earlier rows
        // instead of adding a second one.
        private void saveEffect(EffectBean effect) {
            if (effect.isHot()) {
                CameraPreferences.getInstance(getApplicationContext()).putBoolean("pref_new_hotspot_key", true);
            }
            if (new File(effect.getEffectPath()).exists()) {
                effect.setExist(true);
            }
            Log.e("Sticker", "EffectConfigureSynLocalWorker  onEndDocumentResult  effect.name=" + effect.getEffectName() + "  effect.isLocal=" + effect.isLocal());
            if (EffectDatabase.getInstance(getApplicationContext()).getEffectDao().getEffectByName(effect.getEffectName()) != null) {
                EffectDatabase.getInstance(getApplicationContext()).getEffectDao().deleteEffectByName(effect.getEffectName());
            }
            EffectDatabase.getInstance(getApplicationContext()).getEffectDao().insertEffect(effect);
        }

        // Compares how many effects of this set's type are stored with the count remembered under
        // the type name in preferences. When the remembered count is nonzero and differs, the
        // type's entry in the pref_dot_key map is set to false. Example: remembered 5 and the
        // database now holds 7, so the map gets typeName=false and 7 is stored. With nothing
        // remembered (0), the map is left alone.
        private void saveEffectSet(EffectSet effectSet) {
            List<EffectBean> effects = EffectDatabase.getInstance(getApplicationContext()).getEffectDao().getEffectsByTypeName(effectSet.getTypeName());
            int effectCount = CameraPreferences.getInstance(getApplicationContext()).getInt(effectSet.getTypeName(), 0);
            if (effectCount > 0 && effects.size() != effectCount) {
                ConcurrentHashMap<String, Boolean> allMap = CameraPreferences.getInstance(getApplicationContext()).getBooleanMap("pref_dot_key");
                allMap.remove(effectSet.getTypeName());
                allMap.put(effectSet.getTypeName(), false);
                CameraPreferences.getInstance(getApplicationContext()).putBooleanMap("pref_dot_key", allMap);

            }
            // Stored even when unchanged, so the next run compares against this run's count.
            CameraPreferences.getInstance(getApplicationContext()).putInt(effectSet.getTypeName(), effects.size());
            EffectDatabase.getInstance(getApplicationContext()).getEffectDao().insertEffectSet(effectSet);
        }

        @Override
        public void onParseFailed() {
            // Records that the bundled catalog was not loaded; reached when shouldContinue
            // answered false for the last start tag seen.
            CameraPreferences.getInstance(getApplicationContext()).putBoolean("key_load_local_sticker_file", false);
        }

        // Asked before every start tag. Parsing itself writes nothing to the database, so the
        // answer stays the same for the whole document: either every element is processed or none
        // is.
        @Override
        public boolean shouldContinue() {
            List<EffectBean> localEffects = EffectDatabase.getInstance(getApplicationContext()).getEffectDao().getLocalEffects();
            Log.e("Sticker", "EffectConfigureSynLocalWorker  EffectBeansList.size()=" + localEffects.size());
            // Processing continues unless the database holds exactly 4 local effects.
            if (localEffects.size() != 4) {
                return true;
            } else {
                return false;
            }

        }

    };

    public EffectConfigureSyncLocalWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Enqueues a plain, unconstrained one-time request. Unlike the remote worker it is not unique
     * work, so calling this twice queues two loads.
     */
    public static void schedule(Context context) {
        Constraints constraints = new Constraints.Builder().build();

        WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> workerBuilder = new OneTimeWorkRequest.Builder(EffectConfigureSyncLocalWorker.class);
        workerBuilder.setConstraints(constraints);
        OneTimeWorkRequest workRequest = workerBuilder.build();

        WorkManager.getInstance(context).enqueue(workRequest);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // loadFromAssets runs at most three times: retryTime 0, 1 and 2 each get an attempt, and
        // the increment to 3 ends the loop with failure.
        int retryTime = 0;
        do {
            Log.e("Sticker", "EffectConfigureSynLocalWorker  doWork  mDownLoadingTime=" + retryTime);
            if (loadFromAssets()) {
                Log.e("Sticker", "EffectConfigureSynLocalWorker  Result.success");
                return ListenableWorker.Result.success();
            }
        } while (++retryTime <= 2);
        return ListenableWorker.Result.failure();
    }

    private boolean loadFromAssets() {
        try {
            InputStream open = getApplicationContext().getAssets().open("Local/effect_local.xml");
            parseXml(open);
            // True means the parse finished without an exception, not that anything was saved. A
            // parse stopped by shouldContinue, or one whose set count did not match, still returns
            // true.
            return true;
        } catch (SAXException | ParserConfigurationException | IOException e) {
            return false;
        }
    }

    private void parseXml(InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        XMLReader xmlReader = factory.newSAXParser().getXMLReader();
        // A new handler per attempt, so lists and state from a failed attempt do not carry into
        // the retry.
        xmlReader.setContentHandler(new LocalXmlHandler(listener, getApplicationContext()));
        InputSource is = new InputSource(inputStreamReader);
        xmlReader.parse(is);
    }

    /**
     * Writes the declared type-number under the same preference key the remote worker writes.
     */
    private void saveXmlNumber(int onXmlNumber) {
        CameraPreferences.getInstance(getApplicationContext()).putInt("EffectsXmlNumber", onXmlNumber);
    }

    /**
     * Builds the catalog from SAX events. effect-all supplies the version and type-number, each
     * effect-set opens a current set, and effects and display names attach to the most recently
     * started set or effect. Objects join the output lists only in endElement, when their element
     * closes.
     */
    private static class LocalXmlHandler extends DefaultHandler {
        private final String filesDir;
        private final LocalSyncListener listener;
        private final List<EffectSet> effectSets;
        private List<EffectBean> effectBeans;
        /**
         * Reassigned from shouldContinue at every start tag; endElement and endDocument act on its
         * latest value.
         */
        private boolean needContinue = true;
        private EffectSet currentSet;
        private EffectBean currentEffect;
        private int typeNumber;
        private String xmlVersion;

        public LocalXmlHandler(LocalSyncListener listener, Context context) {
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
            // When processing was disabled, the listener is told of a failure and receives no
            // lists.
            if (!needContinue) {
                if (listener != null) {
                    listener.onParseFailed();
                }
                return;
            }
            if (listener != null) {
                listener.onDocumentParsed(effectSets, effectBeans, typeNumber);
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
            if (listener != null) {
                // Asked even for the root element, so when processing is disabled, not even the
                // version and type-number are read.
                needContinue = listener.shouldContinue();
            }
            Log.e("Sticker", "EffectConfigureSynLocalWorker  needContinue=" + needContinue);
            if (!needContinue) {
                return;
            }
            if ("effect-all".equals(localName)) {
                xmlVersion = attributes.getValue("version");
                // typeNumber is the set count the listener later checks the collected sets
                // against.
                typeNumber = Integer.parseInt(attributes.getValue("type-number"));
            } else if ("effect-set".equals(localName)) {
                int typeId = Integer.parseInt(attributes.getValue("typeId"));
                String typeName = attributes.getValue("typeName");
                int tabreddot = Integer.parseInt(attributes.getValue("tabreddot"));
                int position = Integer.parseInt(attributes.getValue("position"));
                currentSet = new EffectSet(typeId, typeName, tabreddot, position);
                currentSet.setLocale(Locale.getDefault());
                currentSet.setIconName(attributes.getValue("icon"));

            } else if ("effect".equals(localName)) {
                // An effect needs an enclosing set for its type id and type name; an effect
                // element that comes before any effect-set creates no EffectBean.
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
                    // Only this handler sets the local flag; the remote handler leaves it unset.
                    currentEffect.setLocal(true);
                    // The root's version attribute is stored on each effect through setMusicName,
                    // while the music attribute goes to setFileName below.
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
                    // reads language; the XML must use each spelling exactly.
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
     * Contract between handler and worker: shouldContinue before each start tag, then one of
     * onDocumentParsed or onParseFailed when the document ends without an exception.
     */
    public interface LocalSyncListener {
        boolean shouldContinue();

        void onDocumentParsed(List<EffectSet> effectSets, List<EffectBean> effectBeans, int onXmlNumber);

        void onParseFailed();
    }

}
