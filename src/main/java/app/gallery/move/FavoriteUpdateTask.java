/*
 * Sets or clears the favorite flag on a batch of media items as a MediaUpdateTask, whose run loop
 * calls processItem once per item and then onFinish. processItem resolves each item against its
 * stored counterpart in MediaDao. It changes the flag only when it differs from the requested
 * value, and sorts the changed objects into per-type lists. onFinish writes those lists back
 * through MediaDao and drops the changed items from the data source cache. All persistence
 * therefore happens in one pass after the loop, including when the loop stopped early on an
 * exception.
 */
package app.gallery.move;

import app.gallery.datasync.MediaDataSource;
import app.gallery.datasync.ProgressListener;

import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem;
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;
import com.fenvaro.photos.gallery.data.db.MediaDao;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FavoriteUpdateTask extends MediaUpdateTask {

    private final MediaDao mediaDao;
    private final boolean favorite;
    private final MediaDataSource dataSource;

    /**
     * Changed items of every kind, in processing order; onFinish evicts them from the data source
     * cache.
     */
    private final List<MediaItem> changedItems = new ArrayList<>();
    private final List<ImageItem> changedImages = new ArrayList<>();
    private final List<VideoItem> changedVideos = new ArrayList<>();

    private final List<FeaturedImageItem> featuredImages = new ArrayList<>();
    private final List<FeaturedVideoItem> featuredVideos = new ArrayList<>();

    public FavoriteUpdateTask(@NotNull MediaDao mAppMediaDao,
                              @NotNull List<? extends MediaItem> mUpdatedMediaItems,
                              boolean favorite,
                              @NotNull MediaDataSource mDataSourceContract,
                              @Nullable ProgressListener listener) {
        super(mUpdatedMediaItems, listener);
        Intrinsics.checkNotNullParameter(mAppMediaDao, "mAppMediaDao");
        Intrinsics.checkNotNullParameter(mUpdatedMediaItems, "mUpdatedMediaItems");
        Intrinsics.checkNotNullParameter(mDataSourceContract, "mDataSourceContract");
        this.mediaDao = mAppMediaDao;
        this.favorite = favorite;
        this.dataSource = mDataSourceContract;
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        if (!changedImages.isEmpty()) {
            mediaDao.updateImages(changedImages);
        }
        if (!changedVideos.isEmpty()) {
            mediaDao.insertVideos(changedVideos);
        }
        if (!featuredImages.isEmpty()) {
            mediaDao.insertFeaturedImages(featuredImages);
        }
        if (!featuredVideos.isEmpty()) {
            mediaDao.updateFeaturedVideos(featuredVideos);
        }
        if (changedItems.size() > 0) {
            dataSource.removeFromCache(changedItems);
        }
    }

    @Override
    protected void processItem(@NotNull MediaItem mediaItem) {
        Intrinsics.checkNotNullParameter(mediaItem, "mediaItem");
        MediaItem item = mediaItem;
        MediaItem localItem = null;

        // Featured items are tested before plain image and video items. For a featured item, the
        // stored plain row becomes the item whose flag decides the update, and the featured item
        // is kept as its companion. For a plain item, the matching featured row, if any, is
        // fetched as the companion.
        if (mediaItem instanceof FeaturedImageItem) {
            item = mediaDao.getImage(mediaItem.getMediaStoreId());
            localItem = mediaItem;
        } else if (mediaItem instanceof FeaturedVideoItem) {
            item = mediaDao.getVideo(mediaItem.getMediaStoreId());
            localItem = mediaItem;
        } else if (mediaItem instanceof ImageItem) {
            localItem = mediaDao.getFeaturedImage(mediaItem.getMediaStoreId());
        } else if (mediaItem instanceof VideoItem) {
            localItem = mediaDao.getFeaturedVideo(mediaItem.getMediaStoreId());
        }

        // A featured item whose plain row is not found in the database is skipped entirely.
        if (item == null) {
            return;
        }
        boolean updated = false;
        // The companion copy follows the main item. Nothing is recorded when the flag already
        // matches, so repeating the same request leaves every list empty.
        if (favorite && !item.isFavorite()) {
            item.setFavorite(true);
            if (localItem != null) {
                localItem.setFavorite(true);
            }
            updated = true;
        } else if (!favorite && item.isFavorite()) {
            item.setFavorite(false);
            if (localItem != null) {
                localItem.setFavorite(false);
            }
            updated = true;
        }
        // An item that is neither an image nor a video is only evicted from the cache, not written
        // back.
        if (updated) {
            changedItems.add(item);
            if (item instanceof ImageItem) {
                changedImages.add((ImageItem) item);
                if (localItem instanceof FeaturedImageItem) {
                    featuredImages.add((FeaturedImageItem) localItem);
                }
            } else if (item instanceof VideoItem) {
                changedVideos.add((VideoItem) item);
                if (localItem instanceof FeaturedVideoItem) {
                    featuredVideos.add((FeaturedVideoItem) localItem);
                }
            }
        }
    }
}
