/*
 * Eagerly created singleton exposing four MutableLiveData holders: the media list, the selected
 * media list, a selected count and a total count. Every holder is static, so all code reaching
 * them through instance observes and writes the same objects. Nothing here keeps the counts
 * consistent with the list sizes.
 */
package app.gallery.repo;

import androidx.lifecycle.MutableLiveData;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 全局共享的媒体列表与计数数据。
 */
public final class GalleryLiveData {
    @NotNull
    public static final GalleryLiveData instance;

    /**
     * A MutableLiveData built without an argument holds no value yet. Observers receive nothing
     * and getValue returns null until a value is set or posted.
     */
    @NotNull
    private static final MutableLiveData<List<MediaItem>> mediaList = new MutableLiveData();

    @NotNull
    private static final MutableLiveData<List<MediaItem>> selectedMediaList = new MutableLiveData();

    @NotNull
    private static final MutableLiveData<Integer> selectedCount = new MutableLiveData();

    @NotNull
    private static final MutableLiveData<Integer> totalCount = new MutableLiveData();

    @NotNull
    public final MutableLiveData<List<MediaItem>> getMediaList() {
        return mediaList;
    }

    @NotNull
    public final MutableLiveData<Integer> getSelectedCount() {
        return selectedCount;
    }

    @NotNull
    public final MutableLiveData<Integer> getTotalCount() {
        return totalCount;
    }

    @NotNull
    public final MutableLiveData<List<MediaItem>> getSelectedMediaList() {
        return selectedMediaList;
    }

    static {
        // Runs once when the class loads, so instance exists before any getter can be called.
        instance = new GalleryLiveData();
    }

    private GalleryLiveData() {
    }
}
