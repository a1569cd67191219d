/*
 * Holds process-wide LiveData holders shared between gallery screens: media items, title,
 * subtitle, time filter, count and the selected scan progress item. Every holder is a static
 * field, and the hub has one instance with a private constructor, so every caller reads and writes
 * the same objects. Each holder starts with no value, so getValue() returns null until something
 * sets or posts one.
 */
package app.ui.gallery;

import androidx.lifecycle.MutableLiveData;

import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.TimeItem;

import app.gallery.progress.ScanProgressItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ViewModelHub
{
    @NotNull
    public static final ViewModelHub instance = new ViewModelHub();

    @NotNull
    private static MutableLiveData<List<MediaItem>> mediaItemsData = new MutableLiveData<>();

    @NotNull
    private static final MutableLiveData<String> titleData = new MutableLiveData<>();

    @NotNull
    private static final MutableLiveData<String> subtitleData = new MutableLiveData<>();

    @NotNull
    private static final MutableLiveData<TimeItem> filterData = new MutableLiveData<>();

    @NotNull
    private static final MutableLiveData<Integer> countData = new MutableLiveData<>();

    @NotNull
    private static final MutableLiveData<ScanProgressItem> selectedData = new MutableLiveData<>();

    /**
     * Returns the mutable holder itself, so any caller can both observe it and set it.
     */
    @NotNull
    public final MutableLiveData<List<MediaItem>> getMediaItems() {
        return mediaItemsData;
    }

    @NotNull
    public final MutableLiveData<String> getTitle() {
        return titleData;
    }

    @NotNull
    public final MutableLiveData<String> getSubtitle() {
        return subtitleData;
    }

    @NotNull
    public final MutableLiveData<ScanProgressItem> getSelected() {
        return selectedData;
    }

    @NotNull
    public final MutableLiveData<TimeItem> getFilter() {
        return filterData;
    }

    @NotNull
    public final MutableLiveData<Integer> getCount() {
        return countData;
    }

    private ViewModelHub() {
    }

}
