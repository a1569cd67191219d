package com.fenvaro.photos.gallery.data.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem;
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

/**
 * The gallery's Room cache "cgallery-db". Version 3 is the schema the migrations in
 * GalleryRepository lead to: the image and video rows, their featured copies, and the label column.
 */
@Database(entities = {ImageItem.class, VideoItem.class, FeaturedImageItem.class, FeaturedVideoItem.class},
        version = 3, exportSchema = false)
public abstract class AppMediaDatabase extends RoomDatabase {
    public abstract MediaDao getMediaItemDao();
}
