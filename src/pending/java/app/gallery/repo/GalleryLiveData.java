package app.gallery.repo;

import androidx.lifecycle.x;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 全局共享的媒体列表与计数数据。
 */
public final class GalleryLiveData {
    /**
     * Single shared holder; all four observable values are static, so every caller sees the same
     * state.
     */
    @NotNull
    public static final GalleryLiveData instance;

    /**
     * Created without an initial value, so observers get nothing until a value is first posted.
     */
    @NotNull
    private static final androidx.lifecycle.x<List<MediaItem>> mediaList = new x();

    @NotNull
    private static final androidx.lifecycle.x<List<MediaItem>> selectedMediaList = new x();

    @NotNull
    private static final x<Integer> selectedCount = new x();

    @NotNull
    private static final x<Integer> totalCount = new x();

    @NotNull
    public final androidx.lifecycle.x<List<MediaItem>> getMediaList() {
        return mediaList;
    }

    @NotNull
    public final x<Integer> getSelectedCount() {
        return selectedCount;
    }

    @NotNull
    public final x<Integer> getTotalCount() {
        return totalCount;
    }

    @NotNull
    public final x<List<MediaItem>> getSelectedMediaList() {
        return selectedMediaList;
    }

    static {
        instance = new GalleryLiveData();
    }

    private GalleryLiveData() {
    }
}
