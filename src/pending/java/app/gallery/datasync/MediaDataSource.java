package app.gallery.datasync;

import android.net.Uri;

import com.fenvaro.photos.gallery.data.bean.AlbumItem;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.MediaObject;
import com.fenvaro.photos.gallery.data.bean.SearchResultItem;
import com.fenvaro.photos.gallery.data.bean.TimeItem;
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contract for loading, caching and changing gallery media; methods taking a Continuation are
 * suspend functions whose result is delivered through it.
 */
public interface MediaDataSource {
    @Nullable
    Object insertItem(@NotNull MediaItem item, @NotNull Continuation<? super Unit> completion);

    @Nullable
    Object insertItems(@NotNull List<? extends MediaItem> items, @NotNull Continuation<? super Unit> completion);

    /**
     * The progress listener may be null, in which case no progress is reported.
     */
    @Nullable
    Object updateItems(@NotNull List<? extends MediaItem> items, @Nullable ProgressListener listener, @NotNull Continuation<? super Unit> completion);


    /**
     * Plain synchronous call, with no completion, unlike the loaders.
     */
    void notifyItemsChanged(@NotNull List<? extends MediaItem> items);

    @Nullable
    Object loadItemsRange(int startId, @NotNull Continuation<? super List<? extends MediaItem>> completion);

    @Nullable
    Object getItemByUri(@Nullable Uri uri, @NotNull Continuation<? super MediaItem> completion);

    @Nullable
    Object loadFavorites(@NotNull Continuation<? super List<? extends MediaItem>> completion);

    @Nullable
    Object loadLocations(@NotNull Continuation<? super List<TimeLocationItem>> completion);

    @Nullable
    Object loadRecentItems(@NotNull Continuation<? super List<? extends MediaItem>> completion);

    @Nullable
    Object loadAllItems(@NotNull Continuation<? super List<? extends MediaItem>> completion);


    @Nullable
    Object loadTimeLocations(@NotNull Continuation<? super List<TimeLocationItem>> completion);

    @Nullable
    Object loadTimeLocation(@NotNull TimeLocationItem item, @NotNull Continuation<? super TimeLocationItem> completion);

    @Nullable
    Object loadFolders(@NotNull Continuation<? super List<TimeItem>> completion);

    @Nullable
    Object loadDefaultAlbum(@NotNull Continuation<? super AlbumItem> completion);
    @Nullable
    AlbumItem findAlbumByName(@NotNull String name);

    @Nullable
    Object loadAlbums(int offset, int albumId, @NotNull Continuation<? super List<AlbumItem>> completion);
    @Nullable
    Object loadAlbumPage(@NotNull AlbumItem album, int pageId, @NotNull Continuation<? super List<? extends MediaItem>> completion);

    @Nullable
    Object loadAlbumItems(@NotNull AlbumItem album, @NotNull Continuation<? super List<? extends MediaItem>> completion);

    @Nullable
    Object loadItemsBatch(int offset, @NotNull Continuation<? super List<? extends MediaItem>> completion);

    @Nullable
    Object loadItemsPage(int offset, @NotNull Continuation<? super List<? extends MediaItem>> completion);


    @Nullable
    Object createAlbum(
            @NotNull String name,
            @NotNull List<MediaItem> items,
            @Nullable ProgressListener listener,
            @NotNull Continuation<? super Unit> completion);

    @Nullable
    Object groupItemsByAlbumName(
            @NotNull String name,
            @NotNull List<MediaItem> items,
            @Nullable ProgressListener listener,
            @NotNull Continuation<? super List<List<MediaItem>>> completion);


    @Nullable
    Object renameAlbum(@NotNull AlbumItem album, @NotNull String newName, @Nullable ProgressListener listener, @NotNull Continuation<? super Unit> cont);

    @Nullable
    Object updateFolder(@NotNull SearchResultItem folder, @NotNull Continuation<? super SearchResultItem> completion);

    @Nullable
    Object findFolder(@NotNull String path, @NotNull Continuation<? super SearchResultItem> completion);

    @Nullable
    Object searchAlbums(@NotNull String keyword, @NotNull Continuation<? super List<SearchResultItem>> completion);

    @Nullable
    Object loadSpecialAlbums(@NotNull Continuation<? super List<? extends MediaObject>> completion);

    void invalidateItems(@NotNull List<? extends MediaItem> list);

    void removeFromCache(@NotNull List<? extends MediaItem> list);


    @Nullable
    Object renameItem(@NotNull MediaItem item, @NotNull String string, @NotNull Continuation<? super Unit> completion);

    @Nullable
    Object copyItem(@NotNull MediaItem item, @NotNull String uri, @NotNull String string, @NotNull Continuation<? super MediaItem> completion);

    @Nullable
    Object refreshCache(@NotNull Continuation<? super Unit> completion);

    /**
     * Called by MediaStoreObserver after the debounce, on the main looper.
     */
    void reloadAll();

    int getAlbumCount();

    int getItemCount();

    @Nullable
    Object sortItems(@NotNull List<MediaItem> data, @Nullable ProgressListener listener,  @NotNull Continuation<? super List<MediaItem>> cont);

    @NotNull
    List<MediaItem> getCachedItems();

    /**
     * The old items are replaced by the new ones; how the two lists are paired is left to the
     * implementation.
     */
    void replaceItems(@NotNull List<? extends MediaItem> oldItems, @NotNull List<? extends MediaItem> newItems);

    @Nullable
    Object groupAlbumItems(@NotNull AlbumItem album, @NotNull List<MediaItem> newItems, @Nullable ProgressListener progress, @NotNull Continuation<? super List<List<MediaItem>>> completion);

    @Nullable
    Object deleteItems(@NotNull List<? extends MediaItem> items, @NotNull Continuation<? super Unit> completion);


    @Nullable
    Object checkPermission(@Nullable ProgressListener listener, @NotNull Continuation<? super Boolean> completion);


    @Nullable
    Object clearTrash(@NotNull Continuation<? super Unit> completion);

    @Nullable
    Object restoreItems(@NotNull List<? extends MediaItem> items, @NotNull Continuation<? super Unit> completion);

    @Nullable
    Object trashItems(@NotNull List<? extends MediaItem> items, @Nullable ProgressListener listener, @NotNull Continuation<? super Unit> completion);

    @Nullable
    Object markItemsSeen(@NotNull List<? extends MediaItem> items, @NotNull Continuation<? super Unit> completion);

    @Nullable
    Object moveItemsToAlbum(@NotNull AlbumItem album, @NotNull List<MediaItem> items, @Nullable ProgressListener listener, @NotNull Continuation<? super Unit> completion);

    @Nullable
    Object hideItems(@NotNull List<? extends MediaItem> items, @Nullable ProgressListener listener,  @NotNull Continuation<? super Unit> completion);

    @Nullable
    Object updateImage(@NotNull ImageItem image, @NotNull Continuation<? super Unit> completion);

    @Nullable
    Object setFavorite(@NotNull List<? extends MediaItem> items, boolean favorite, @Nullable ProgressListener listener, @NotNull Continuation<? super Unit> completion);

    @Nullable
    Object processItems(
            @NotNull List<? extends MediaItem> items,
            @Nullable ProgressListener listener,
            @NotNull Continuation<? super List<MediaItem>> completion);

    boolean isLoading();


    void release();

    public static final class DefaultImpls {
        /**
         * Empty default, so calling reset does nothing unless an implementation does its own work.
         */
        public static void reset(@NotNull MediaDataSource dataSource) {
        }
    }
}
