/*
 * Describes one filtering request on an image: a source Uri, output limits (1920×1920 and scale
 * 1.0 by default), crop and GPU flags, and an ordered list of filter class and parameter pairs.
 * The pairs are loaded from JSON by readPresets or set directly by setPresets, written out by
 * serialize, and compared by class in equals.
 */
package com.fenvaro.photos.imageprocs;

import android.net.Uri;
import android.util.JsonWriter;

import androidx.core.util.Pair;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ImageFilterRegistry;
import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imageprocs.pipeline.LifecycleListener;
import com.fenvaro.photos.imageprocs.pipeline.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FilterTask extends Request<ProcessType, EditState, FilterTask> {

    /**
     * Order matters: equals compares entries position by position and serialize writes them in
     * this order. The list object is final; setPresets replaces its contents and getPresets
     * returns this same list.
     */
    private final List<Pair<Class<? extends ImageFilter>, ? extends BaseParams>> presets = new ArrayList<>();

    private boolean cropEnabled;
    private boolean preferGpu = false;
    private float scale = 1.0f;
    private int maxWidth = 1920;
    private int maxHeight = 1920;

    private Uri sourceUri;

    /**
     * Fixed at construction; only the value 2 lets readPresets load presets.
     */
    private final int processType;

    public FilterTask(ProcessType process, int processType) {
        super(process);
        this.processType = processType;
    }

    /**
     * Re-declared in this package so the group classes here, which sit outside Request's package,
     * can call the protected setOwner.
     */
    @Override
    protected void setOwner(LifecycleListener owner) {
        super.setOwner(owner);
    }

    public FilterTask readPresets(JSONObject json, ProcessType owner) {
        // For any other process type the JSON is ignored and the current presets stay as they are;
        // a missing PRESET array likewise leaves them unchanged.
        if (processType == 2) {
            JSONArray array = json.getJSONArray("PRESET");
            if (array != null) {
                int size = array.size();
                List<Pair<Class<? extends ImageFilter>, ? extends BaseParams>> loadedPresets = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    JSONObject filter = array.getJSONObject(i);
                    String filterName = filter.getString("FILTER");
                    JSONObject parameters = filter.getJSONObject("PARAMETER");
                    // Each entry names its filter under FILTER and holds its settings under
                    // PARAMETER; the registry lookup supplies both the parameter object to fill
                    // and the filter class stored in the pair.
                    ImageFilter.FilterInfo filterInfo = ImageFilterRegistry.findFilter(filterName);

                    BaseParams params = filterInfo.createParams();
                    params.fromJson(parameters);

                    loadedPresets.add(new Pair<>(filterInfo.getFilterClass(), params));
                }
                // The list is built in full first, so presets are replaced in one step after every
                // entry has been read.
                setPresets(loadedPresets);
            }
        }
        return this;
    }

    public List<Pair<Class<? extends ImageFilter>, ? extends BaseParams>> getPresets() {
        return presets;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();

        writer.name("ProcessType").value(processType);

        // An empty preset list writes no PRESET key, leaving only ProcessType in the object.
        if (presets.size() > 0) {
            writer.name("PRESET");
            writer.beginArray();
            for (Pair<Class<? extends ImageFilter>, ? extends BaseParams> pair : presets) {
                BaseParams params = pair.second;
                // Pairs with null parameters are skipped, so the written array can be shorter than
                // the preset list.
                if (params != null) {
                    params.writeJson(writer, "FILTER");
                }
            }
            writer.endArray();
        }

        writer.endObject();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterTask) {
            FilterTask other = (FilterTask) obj;
            // Tasks match when both have the same non-null Uri, the same process type and the same
            // filter classes in the same order; parameter values are not compared. A class
            // mismatch returns false at once, while a null Uri or a differing type or count falls
            // through to Request's equals.
            if (sourceUri != null && sourceUri.equals(other.sourceUri)
                    && processType == other.processType && presets.size() == other.presets.size()) {
                int size = presets.size();
                for (int i = 0; i < size; i++) {
                    Pair<Class<? extends ImageFilter>, ? extends BaseParams> f1 = presets.get(i);
                    Pair<Class<? extends ImageFilter>, ? extends BaseParams> f2 = other.presets.get(i);
                    if (f1.first != f2.first) {
                        return false;
                    }
                }
                return true;
            }
        }
        return super.equals(obj);
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public Uri getUri() {
        return this.sourceUri;
    }

    public int getProcessType() {
        return processType;
    }

    public float getScale() {
        return scale;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public boolean isCropEnabled() {
        return cropEnabled;
    }

    public boolean isPreferGpu() {
        return preferGpu;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public void setPresets(List<Pair<Class<? extends ImageFilter>, ? extends BaseParams>> presetList) {
        presets.clear();
        presets.addAll(presetList);
    }

    public void setMaxSize(int max_width, int max_height) {
        maxWidth = max_width;
        maxHeight = max_height;
    }

    public void setUri(Uri uri) {
        sourceUri = uri;
    }

    public void onSizeChanged(int w, int h) {
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setPreferGpu(boolean preferGpu) {
        this.preferGpu = preferGpu;
    }
}
