/*
 * Declares the Room reads and writes for the image and video tables and their featured
 * counterparts. The favorite, clicked, address, geocode, recent, all and featured list queries
 * keep only rows with private = 0 and recycled = 0, while the id lookups apply no filter. The
 * hidden queries select on private alone and the recycle-bin queries on recycled alone, so a row
 * that is both private and recycled shows in both. Recycled rows are split by recycledDate against
 * a time the caller passes: the expired queries take dates at or before it, and the ByTime queries
 * take dates after it.
 */
package com.fenvaro.photos.gallery.data.db;

import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem;
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface MediaDao {
    /**
     * Favorites leave out hidden and recycled rows, so making an item private or recycling it
     * drops it from this list without clearing its favorite flag.
     */
    @Query("SELECT * FROM ImageItem WHERE favorite = 1 AND private = 0 AND recycled = 0")
    @NotNull
    List<ImageItem> getFavoriteImages();

    @Query("SELECT * FROM ImageItem WHERE _id = :id")
    @Nullable
    ImageItem getImageById(final long id);

    @Query("SELECT * FROM VideoItem WHERE _id = :id")
    @Nullable
    VideoItem getVideoById(final long id);

    /**
     * REPLACE deletes any conflicting row and writes the whole passed object, so every column of
     * that row, favorite and recycled included, takes the object's values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertImage(@Nullable final ImageItem imageEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertVideo(@Nullable final VideoItem videoEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertImages(@Nullable final List<? extends ImageItem> imageEntities);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertVideos(@Nullable final List<? extends VideoItem> videoEntities);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFeaturedImage(@NotNull final FeaturedImageItem featuredImageItem);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFeaturedVideo(@NotNull final FeaturedVideoItem featuredVideoItem);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFeaturedImages(@NotNull final List<FeaturedImageItem> featuredImageItems);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFeaturedVideos(@NotNull final List<FeaturedVideoItem> featuredVideoItems);

    /**
     * Matches by primary key and changes only rows that already exist; an object with no matching
     * row changes nothing, while insertImage would add it.
     */
    @Update
    void updateImage(@Nullable final ImageItem imageEntity);

    @Update
    void updateVideo(@Nullable final VideoItem videoEntity);

    @Update
    void updateImages(@Nullable final List<? extends ImageItem> imageEntities);

    @Update
    void updateVideos(@Nullable final List<? extends VideoItem> videoEntities);

    @Update
    void updateFeaturedImage(@NotNull final FeaturedImageItem featuredImageItem);

    @Update
    void updateFeaturedVideo(@NotNull final FeaturedVideoItem featuredVideoItem);

    @Update
    void updateFeaturedImages(@NotNull final List<FeaturedImageItem> featuredImageItems);

    @Update
    void updateFeaturedVideos(@NotNull final List<FeaturedVideoItem> featuredVideoItems);

    /**
     * Deletes the row with the object's primary key; its other fields are not compared.
     */
    @Delete
    void deleteImage(@Nullable final ImageItem imageEntity);

    @Delete
    void deleteVideo(@Nullable final VideoItem videoEntity);

    @Delete
    void deleteImages(@Nullable final List<? extends ImageItem> imageEntities);

    @Delete
    void deleteVideos(@Nullable final List<? extends VideoItem> videoEntities);

    @Delete
    void deleteFeaturedImage(@NotNull final FeaturedImageItem featuredImageItem);

    @Delete
    void deleteFeaturedVideo(@NotNull final FeaturedVideoItem featuredVideoItem);

    @Delete
    void deleteFeaturedImages(@NotNull final List<FeaturedImageItem> featuredImageItems);

    @Delete
    void deleteFeaturedVideos(@NotNull final List<FeaturedVideoItem> featuredVideoItems);

    /**
     * Takes recycled rows dated at or before time. With time = 1000, a row dated 1000 comes back
     * here and not from getImagesByTime(1000), so the two queries split the recycled rows with no
     * overlap and no gap.
     */
    @Query("SELECT * FROM ImageItem WHERE recycled = 1 AND recycledDate <= :time")
    @NotNull
    List<ImageItem> getExpiredRecycledImages(final long time);

    @Query("SELECT * FROM VideoItem WHERE recycled = 1 AND recycledDate <= :time")
    @NotNull
    List<VideoItem> getExpiredRecycledVideos(final long time);

    /**
     * Room returns an empty list, not null, when no row matches.
     */
    @Query("SELECT * FROM ImageItem WHERE private = 0 AND recycled = 0")
    @NotNull
    List<ImageItem> getAllImages();

    @Query("SELECT * FROM VideoItem WHERE private = 0 AND recycled = 0")
    @NotNull
    List<VideoItem> getAllVideos();

    /**
     * Unlike the expired and hidden queries, this may return null rather than an empty list, so
     * callers must check.
     */
    @Query("SELECT * FROM ImageItem WHERE recycled = 1 AND recycledDate > :time")
    @Nullable
    List<ImageItem> getImagesByTime(final long time);

    @Query("SELECT * FROM VideoItem WHERE recycled = 1 AND recycledDate > :time")
    @Nullable
    List<VideoItem> getVideosByTime(final long time);

    /**
     * Counts the same rows getImagesByTime returns without loading them, and gives 0 when there
     * are none.
     */
    @Query("SELECT COUNT(*) FROM ImageItem WHERE recycled = 1 AND recycledDate > :time")
    int countImagesByTime(final long time);

    @Query("SELECT COUNT(*) FROM VideoItem WHERE recycled = 1 AND recycledDate > :time")
    int countVideosByTime(final long time);

    /**
     * Counts private rows whether or not they are also recycled, which matches getHiddenImages.
     */
    @Query("SELECT COUNT(*) FROM ImageItem WHERE private = 1")
    int getHiddenImageCount();

    @Query("SELECT COUNT(*) FROM VideoItem WHERE private = 1")
    int getHiddenVideoCount();

    @Query("SELECT * FROM ImageItem WHERE private = 1")
    @NotNull
    List<ImageItem> getHiddenImages();

    @Query("SELECT * FROM VideoItem WHERE private = 1")
    @NotNull
    List<VideoItem> getHiddenVideos();

    /**
     * _id breaks ties, so images with the same datetaken keep a fixed order, with the larger _id
     * first.
     */
    @Query("SELECT * FROM ImageItem WHERE private = 0 AND recycled = 0 ORDER BY datetaken DESC, _id DESC")
    @NotNull
    List<ImageItem> getRecentImages();

    /**
     * After resetImageClickTimes this list stays empty until a row's clickTimes rises above 0
     * again.
     */
    @Query("SELECT * FROM ImageItem WHERE clickTimes > 0 AND private = 0 AND recycled = 0")
    @NotNull
    List<ImageItem> getClickedImages();

    @Query("SELECT * FROM VideoItem WHERE address IS NOT NULL AND private = 0 AND recycled = 0")
    @NotNull
    List<VideoItem> getVideosWithAddress();

    @Query("SELECT * FROM VideoItem WHERE clickTimes > 0 AND private = 0 AND recycled = 0")
    @NotNull
    List<VideoItem> getClickedVideos();

    @Query("SELECT * FROM VideoItem WHERE favorite = 1 AND private = 0 AND recycled = 0")
    @NotNull
    List<VideoItem> getFavoriteVideos();

    @Query("SELECT * FROM ImageItem WHERE address IS NOT NULL AND private = 0 AND recycled = 0")
    @NotNull
    List<ImageItem> getImagesWithAddress();

    @Query("SELECT * FROM VideoItem WHERE address IS NULL AND (latitude != 0 OR longitude != 0) AND private = 0 AND recycled = 0")
    @NotNull
    List<VideoItem> getVideosToGeocode();

    /**
     * Picks images that have coordinates but no address yet. A position of exactly (0, 0) counts
     * as no location, so latitude 0 with longitude 12.5 qualifies, but 0 with 0 does not.
     */
    @Query("SELECT * FROM ImageItem WHERE address IS NULL AND (latitude != 0 OR longitude != 0) AND private = 0 AND recycled = 0")
    @NotNull
    List<ImageItem> getImagesToGeocode();

    /**
     * Clears the whole table, private and recycled rows included.
     */
    @Query("DELETE FROM ImageItem")
    void deleteTableImages();

    @Query("DELETE FROM VideoItem")
    void deleteTableVideos();

    /**
     * Runs the same query as getVideoById but takes an int, so only ids in int range can be looked
     * up through it.
     */
    @Query("SELECT * FROM VideoItem WHERE _id = :id")
    @Nullable
    VideoItem getVideo(final int id);

    @Query("SELECT * FROM ImageItem WHERE _id = :id")
    @Nullable
    ImageItem getImage(final int id);

    @Query("SELECT * FROM FeaturedImageItem WHERE _id = :id")
    @Nullable
    FeaturedImageItem getFeaturedImage(final int id);

    @Query("SELECT * FROM FeaturedVideoItem WHERE _id = :id")
    @Nullable
    FeaturedVideoItem getFeaturedVideo(final int id);

    /**
     * The featured tables have their own private and recycled columns and are filtered the same
     * way as the main tables.
     */
    @Query("SELECT * FROM FeaturedImageItem WHERE private = 0 AND recycled = 0")
    @NotNull
    List<FeaturedImageItem> getFeaturedImages();

    @Query("SELECT * FROM FeaturedVideoItem WHERE private = 0 AND recycled = 0")
    @NotNull
    List<FeaturedVideoItem> getFeaturedVideos();

    /**
     * Clicks are counted per calendar year: once the featured items of the past year are written,
     * the image and video counts start again from zero.
     */
    @Query("UPDATE ImageItem SET clickTimes = 0")
    void resetImageClickTimes();

    /**
     * Zeroes every video row, private and recycled ones included, which leaves getClickedVideos
     * empty.
     */
    @Query("UPDATE VideoItem SET clickTimes = 0")
    void resetVideoClickTimes();
}
