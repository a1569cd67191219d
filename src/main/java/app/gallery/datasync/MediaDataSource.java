/*
 * Contract for the gallery's media store: suspending queries that load timeline, album, location,
 * favorite, private, trash and search data, suspending operations that copy, move, trash, restore,
 * rename, favorite and rotate items, and a few synchronous cache and lifecycle calls. Each
 * Object-returning method follows the Kotlin coroutine convention: its last parameter is a
 * Continuation, and the returned Object is either the result or the suspension marker, with the
 * real result delivered through the continuation. Long bulk operations also take a
 * ProgressListener.
 */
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

public interface MediaDataSource {
    /**
     * Continuations typed Unit, as here, carry only completion, so callers learn of success by
     * resumption rather than by a value.
     */
    @Nullable
    Object addMediaClickTimes(@NotNull MediaItem item, @NotNull Continuation<? super Unit> completion);

    @Nullable
    Object confirmMoveMediaToPrivate(@NotNull List<? extends MediaItem> items, @NotNull Continuation<? super Unit> completion);

    /**
     * The listener is nullable here and in every other operation that takes one, so
     * implementations must work without progress callbacks.
     */
    @Nullable
    Object recoverMediaFromTrash(@NotNull List<? extends MediaItem> items, @Nullable ProgressListener listener, @NotNull Continuation<? super Unit> completion);


    /**
     * One of the few non-suspending members: it returns directly instead of completing through a
     * continuation.
     */
    void notifyItemsChanged(@NotNull List<? extends MediaItem> items);

    /**
     * The ? extends MediaItem element type lets callers read items but not add to the list without
     * a cast.
     */
    @Nullable
    Object providePrivateData(int startId, @NotNull Continuation<? super @NotNull List<? extends MediaItem>> completion);

    /**
     * Both the uri and the result are nullable, so callers must handle a null MediaItem on
     * resumption.
     */
    @Nullable
    Object getMediaItemByUri(@Nullable Uri uri, @NotNull Continuation<? super MediaItem> completion);

    @Nullable
    Object loadFavorites(@NotNull Continuation<? super @NotNull List<? extends MediaItem>> completion);

    @Nullable
    Object provideLocalityData(@NotNull Continuation<? super @NotNull List<TimeLocationItem>> completion);

    @Nullable
    Object provideSortedTimeLineData(@NotNull Continuation<? super @NotNull List<? extends MediaItem>> completion);

    @Nullable
    Object loadAllItems(@NotNull Continuation<? super @NotNull List<? extends MediaItem>> completion);


    @Nullable
    Object provideTimeYearData(@NotNull Continuation<? super @NotNull List<TimeLocationItem>> completion);

    @Nullable
    Object getTimeLocationDetail(@NotNull TimeLocationItem item, @NotNull Continuation<? super @NotNull TimeLocationItem> completion);

    @Nullable
    Object provideTimeData(@NotNull Continuation<? super @NotNull List<TimeItem>> completion);

    @Nullable
    Object provideRecentAlbum(@NotNull Continuation<? super @NotNull AlbumItem> completion);
    /**
     * Synchronous and nullable, unlike the suspending album loaders, so callers must check for a
     * null album.
     */
    @Nullable
    AlbumItem findAlbumByName(@NotNull String name);

    @Nullable
    Object provideAlbumData(int offset, int albumId, @NotNull Continuation<? super @NotNull List<AlbumItem>> completion);
    /**
     * Overloaded just below without pageId; both forms resolve with a non-null list.
     */
    @Nullable
    Object provideAlbumDetailData(@NotNull AlbumItem album, int pageId, @NotNull Continuation<? super @NotNull List<? extends MediaItem>> completion);

    @Nullable
    Object provideAlbumDetailData(@NotNull AlbumItem album, @NotNull Continuation<? super @NotNull List<? extends MediaItem>> completion);

    @Nullable
    Object provideFavoriteData(int offset, @NotNull Continuation<? super @NotNull List<? extends MediaItem>> completion);

    @Nullable
    Object provideRecycleBinData(int offset, @NotNull Continuation<? super @NotNull List<? extends MediaItem>> completion);


    @Nullable
    Object copy2NewAlbum(
            @NotNull String name,
            @NotNull List<MediaItem> items,
            @Nullable ProgressListener listener,
            @NotNull Continuation<? super Unit> completion);

    /**
     * Resolves with a list of MediaItem lists, whereas copy2NewAlbum resolves with Unit;
     * move2ExistAlbum has the same result shape.
     */
    @Nullable
    Object move2NewAlbum(
            @NotNull String name,
            @NotNull List<MediaItem> items,
            @Nullable ProgressListener listener,
            @NotNull Continuation<? super @NotNull List<List<MediaItem>>> completion);


    @Nullable
    Object renameAlbum(@NotNull AlbumItem album, @NotNull String newName, @Nullable ProgressListener listener, @NotNull Continuation<? super Unit> cont);

    @Nullable
    Object getSearchResultDetail(@NotNull SearchResultItem folder, @NotNull Continuation<? super @NotNull SearchResultItem> completion);

    @Nullable
    Object getSearchResultAllItem(@NotNull String path, @NotNull Continuation<? super SearchResultItem> completion);

    @Nullable
    Object provideSearchData(@NotNull String keyword, @NotNull Continuation<? super @NotNull List<SearchResultItem>> completion);

    /**
     * Elements are typed MediaObject, not MediaItem as in provideSortedTimeLineData, so callers
     * must handle that element type.
     */
    @Nullable
    Object provideTimeLineData(@NotNull Continuation<? super @NotNull List<? extends MediaObject>> completion);

    void invalidateItems(@NotNull List<? extends MediaItem> list);

    void removeFromCache(@NotNull List<? extends MediaItem> list);


    @Nullable
    Object addLabel(@NotNull MediaItem item, @NotNull String string, @NotNull Continuation<? super Unit> completion);

    /**
     * The result continuation is typed MediaItem without a non-null annotation, so the renamed
     * item may come back null.
     */
    @Nullable
    Object renameItem(@NotNull MediaItem item, @NotNull String uri, @NotNull String string, @NotNull Continuation<? super MediaItem> completion);

    @Nullable
    Object syncData(@NotNull Continuation<? super Unit> completion);

    void reloadAll();

    int getAlbumCount();

    int getItemCount();

    /**
     * Resolves with a non-null List<MediaItem>; restoreFromPrivateAlbum has the same result type.
     */
    @Nullable
    Object move2PrivateAlbum(@NotNull List<MediaItem> data, @Nullable ProgressListener listener,  @NotNull Continuation<? super @NotNull List<MediaItem>> cont);

    /**
     * Synchronous and non-null, so an empty cache comes back as an empty list rather than null.
     */
    @NotNull
    List<MediaItem> getCachedItems();

    /**
     * Synchronous; takes the items being replaced and their replacements as two separate lists.
     */
    void replaceItems(@NotNull List<? extends MediaItem> oldItems, @NotNull List<? extends MediaItem> newItems);

    @Nullable
    Object move2ExistAlbum(@NotNull AlbumItem album, @NotNull List<MediaItem> newItems, @Nullable ProgressListener progress, @NotNull Continuation<? super @NotNull List<List<MediaItem>>> completion);

    @Nullable
    Object markMediaTrashed(@NotNull List<? extends MediaItem> items, @NotNull Continuation<? super Unit> completion);


    /**
     * Resolves with a non-null Boolean, the only suspending member here whose result is a yes/no
     * answer.
     */
    @Nullable
    Object checkPermission(@Nullable ProgressListener listener, @NotNull Continuation<? super @NotNull Boolean> completion);


    @Nullable
    Object generateFeaturedOfYear(@NotNull Continuation<? super Unit> completion);

    @Nullable
    Object restoreItems(@NotNull List<? extends MediaItem> items, @NotNull Continuation<? super Unit> completion);

    @Nullable
    Object moveMediaToTrash(@NotNull List<? extends MediaItem> items, @Nullable ProgressListener listener, @NotNull Continuation<? super Unit> completion);

    @Nullable
    Object restoreTrashedFeatureItems(@NotNull List<? extends MediaItem> items, @NotNull Continuation<? super Unit> completion);

    @Nullable
    Object copy2ExistAlbum(@NotNull AlbumItem album, @NotNull List<MediaItem> items, @Nullable ProgressListener listener, @NotNull Continuation<? super Unit> completion);

    @Nullable
    Object deleteMediaForever(@NotNull List<? extends MediaItem> items, @Nullable ProgressListener listener,  @NotNull Continuation<? super Unit> completion);

    @Nullable
    Object rotateImage(@NotNull ImageItem image, @NotNull Continuation<? super Unit> completion);

    @Nullable
    Object add2Favorite(@NotNull List<? extends MediaItem> items, boolean favorite, @Nullable ProgressListener listener, @NotNull Continuation<? super Unit> completion);

    @Nullable
    Object restoreFromPrivateAlbum(
            @NotNull List<? extends MediaItem> items,
            @Nullable ProgressListener listener,
            @NotNull Continuation<? super @NotNull List<MediaItem>> completion);

    boolean isLoading();


    /**
     * MediaStoreObserver calls this on the main thread when a debounced media-store change fires
     * and no suppression is pending.
     */
    void release();

    /**
     * Its static reset has an empty body, so calling it leaves the data source unchanged.
     */
    public static final class DefaultImpls {
        public static void reset(@NotNull MediaDataSource dataSource) {
        }
    }
}
