/*
 * Loads layout sets for a given image count on one background thread and hands each result back as
 * LiveData. Each getter wraps a static loader in a Callable and passes it to load. load creates a
 * fresh MutableLiveData, queues the call and returns at once; the value arrives later through
 * postValue on the main thread. Nothing is cached, so every call runs its loader again. The
 * executor is shut down when the view model is cleared.
 */
package com.fenvaro.lib.photos.editor.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenvaro.lib.photos.editor.layout2.FreeHelper;
import com.fenvaro.lib.photos.editor.layout2.LayoutConfig;
import com.fenvaro.lib.photos.editor.poster.PosterLayout;
import com.fenvaro.lib.photos.editor.poster.PosterParser;
import com.fenvaro.lib.photos.editor.shape.EditorLayout;
import com.fenvaro.lib.photos.editor.shape.LayoutLoader;
import com.fenvaro.lib.photos.editor.splicing.Layout2;
import com.fenvaro.lib.photos.editor.splicing.SplicingHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the layouts the editor offers for a number of images (collage, free, poster and
 * splicing) from the app's assets, off the main thread.
 */
public class LayoutViewModel extends AndroidViewModel {
    /**
     * One thread runs the loads one at a time, in the order they were requested, so two loads
     * never run at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public LayoutViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<SparseArrayCompat<EditorLayout>> getCollageLayouts(int imageCount) {
        return load(() -> LayoutLoader.loadLayouts(getApplication(), imageCount));
    }

    public LiveData<SparseArrayCompat<LayoutConfig>> getFreeLayouts(int imageCount) {
        return load(() -> FreeHelper.loadLayouts(getApplication(), imageCount));
    }

    public LiveData<SparseArrayCompat<PosterLayout>> getPosterLayouts(int imageCount) {
        return load(() -> PosterParser.loadLayouts(getApplication(), imageCount));
    }

    public LiveData<SparseArrayCompat<Layout2>> getSplicingLayouts(int imageCount) {
        return load(() -> SplicingHelper.loadLayouts(getApplication(), imageCount));
    }

    private <T> LiveData<T> load(Callable<T> loader) {
        // A new LiveData is made for each call, so observers of an earlier call don't see this
        // result.
        MutableLiveData<T> data = new MutableLiveData<>();
        executor.execute(() -> {
            try {
                // postValue is needed because this runs off the main thread, where setValue
                // throws.
                data.postValue(loader.call());
            } catch (Exception e) {
                // Any loader failure is delivered as null, so observers get a null value instead
                // of no value at all.
                data.postValue(null);
            }
        });
        return data;
    }

    @Override
    protected void onCleared() {
        // Queued loads still run to the end, but no new load can be queued after this.
        executor.shutdown();
    }
}
