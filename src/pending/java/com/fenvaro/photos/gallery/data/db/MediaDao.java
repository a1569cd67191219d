package com.fenvaro.photos.gallery.data.db;

import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem;
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data access for image, video and featured items. Single lookups and the by-time lists may return
 * null, while the other list queries are declared never to return null.
 */
public interface MediaDao {
    @NotNull
    List<ImageItem> getImageList();

    /**
     * Returns null when no image matches the id.
     */
    @Nullable
    ImageItem getImageById(final long id);

    @NotNull
    List<VideoItem> getVideoList();

    @Nullable
    VideoItem getVideoById(final long id);

    /**
     * Accepts null, so callers need not check before passing an item.
     */
    void insertImage(@Nullable final ImageItem imageEntity);

    void insertVideo(@Nullable final VideoItem videoEntity);

    /**
     * The list and its wildcard element type are nullable, so callers can pass subtype lists or
     * null.
     */
    void insertImages(@Nullable final List<? extends ImageItem> imageEntities);

    void insertVideos(@Nullable final List<? extends VideoItem> videoEntities);

    /**
     * Featured variants require a non-null item, unlike the plain image and video ones.
     */
    void insertFeaturedImage(@NotNull final FeaturedImageItem featuredImageItem);

    void insertFeaturedVideo(@NotNull final FeaturedVideoItem featuredVideoItem);

    void insertFeaturedImages(@NotNull final List<FeaturedImageItem> featuredImageItems);

    void insertFeaturedVideos(@NotNull final List<FeaturedVideoItem> featuredVideoItems);

    void updateImage(@Nullable final ImageItem imageEntity);

    void updateVideo(@Nullable final VideoItem videoEntity);

    void updateImages(@Nullable final List<? extends ImageItem> imageEntities);

    void updateVideos(@Nullable final List<? extends VideoItem> videoEntities);

    void updateFeaturedImage(@NotNull final FeaturedImageItem featuredImageItem);

    void updateFeaturedVideo(@NotNull final FeaturedVideoItem featuredVideoItem);

    void updateFeaturedImages(@NotNull final List<FeaturedImageItem> featuredImageItems);

    void updateFeaturedVideos(@NotNull final List<FeaturedVideoItem> featuredVideoItems);

    void deleteImage(@Nullable final ImageItem imageEntity);

    void deleteVideo(@Nullable final VideoItem videoEntity);

    void deleteImages(@Nullable final List<? extends ImageItem> imageEntities);

    void deleteVideos(@Nullable final List<? extends VideoItem> videoEntities);

    void deleteFeaturedImage(@NotNull final FeaturedImageItem featuredImageItem);

    void deleteFeaturedVideo(@NotNull final FeaturedVideoItem featuredVideoItem);

    void deleteFeaturedImages(@NotNull final List<FeaturedImageItem> featuredImageItems);

    void deleteFeaturedVideos(@NotNull final List<FeaturedVideoItem> featuredVideoItems);

    @NotNull
    List<ImageItem> getImagesByAlbum(final long bucketId);

    @NotNull
    List<VideoItem> getVideosByAlbum(final long bucketId);

    @NotNull
    List<ImageItem> getAllImages();

    @NotNull
    List<VideoItem> getAllVideos();

    /**
     * Unlike the album and hidden queries, this may return null rather than an empty list, so
     * callers must check.
     */
    @Nullable
    List<ImageItem> getImagesByTime(final long time);

    @Nullable
    List<VideoItem> getVideosByTime(final long time);

    /**
     * Count for the same time value as getImagesByTime, for use when only the size is needed.
     */
    int countImagesByTime(final long time);

    int countVideosByTime(final long time);

    int getImageCount();

    int getVideoCount();

    @NotNull
    List<ImageItem> getHiddenImages();

    @NotNull
    List<VideoItem> getHiddenVideos();

    @NotNull
    List<ImageItem> getRecentImages();

    @NotNull
    List<ImageItem> getFavoriteImages();

    @NotNull
    List<VideoItem> getFavoriteVideos();

    @NotNull
    List<VideoItem> getPrivateVideos();

    @NotNull
    List<VideoItem> getDownloadedVideos();

    @NotNull
    List<ImageItem> getTrashImages();

    @NotNull
    List<VideoItem> getTrashVideos();

    @NotNull
    List<ImageItem> getRecentImagesAll();

    /**
     * Clears the whole image table, not just selected rows.
     */
    void deleteTableImages();

    void deleteTableVideos();

    /**
     * Looks up by int id, while getVideoById takes a long.
     */
    @Nullable
    VideoItem getVideo(final int id);

    @Nullable
    ImageItem getImage(final int id);

    @Nullable
    FeaturedImageItem getFeaturedImage(final int id);

    @Nullable
    FeaturedVideoItem getFeaturedVideo(final int id);

    @NotNull
    List<FeaturedImageItem> getFeaturedImages();

    @NotNull
    List<FeaturedVideoItem> getFeaturedVideos();
}
