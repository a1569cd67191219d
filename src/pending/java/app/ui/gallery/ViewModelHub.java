package app.ui.gallery;

import androidx.lifecycle.x;

import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.TimeItem;

import app.gallery.progress.ScanProgressItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Process-wide holder of shared media list, title, subtitle, filter, count and selection data.
 */
public final class ViewModelHub
{
    @NotNull
    public static final ViewModelHub instance = new ViewModelHub();

    /**
     * Static fields are shared by every user of the single instance.
     */
    @NotNull
    private static x<List<MediaItem>> mediaItemsData = new x<>();

    @NotNull
    private static final x<String> titleData = new x<>();

    @NotNull
    private static final x<String> subtitleData = new x<>();

    @NotNull
    private static final x<TimeItem> filterData = new x<>();

    @NotNull
    private static final x<Integer> countData = new x<>();

    @NotNull
    private static final x<ScanProgressItem> selectedData = new x<>();

    @NotNull
    public final x<List<MediaItem>> getMediaItems() {
        return mediaItemsData;
    }

    @NotNull
    public final x<String> getTitle() {
        return titleData;
    }

    @NotNull
    public final x<String> getSubtitle() {
        return subtitleData;
    }

    @NotNull
    public final x<ScanProgressItem> getSelected() {
        return selectedData;
    }

    @NotNull
    public final x<TimeItem> getFilter() {
        return filterData;
    }

    @NotNull
    public final x<Integer> getCount() {
        return countData;
    }

    private ViewModelHub() {
    }

}
