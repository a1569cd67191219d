/*
 * Wraps MediaStore queries for images and videos. The query methods return a raw cursor, or null
 * if the resolver threw, and the read methods turn a cursor into item lists, keeping only rows
 * that parse and whose files exist, then sorting them with the item type's descending comparator.
 * The trash getters run their own trash-only query, keep items by how many days their recycled
 * date lies from now, and close the cursor themselves.
 */
package app.gallery.datasync;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import app.storage.util.DateUtils;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MediaStoreQuery {
    @NotNull
    public static final MediaStoreQuery instance = new MediaStoreQuery();

    private MediaStoreQuery() {
    }

    /**
     * Newest first by date taken, equal dates ordered by descending _id; the caller owns the
     * returned cursor and must close it.
     */
    @Nullable
    public final Cursor queryAllImages(@NotNull ContentResolver contentResolver) {
        Intrinsics.checkNotNullParameter(contentResolver, "contentResolver");

        Cursor cursor = null;

        try {
            cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    ImageItem.CREATOR.getProjection(),
                    null,
                    null,
                    "datetaken DESC, _id DESC"
            );
        } catch (Exception e) {
            e.printStackTrace();
        }


        return cursor;
    }

    /**
     * Reads from the cursor's current position to the end and leaves it open; rows where
     * fromCursor returns null are skipped.
     */
    @NotNull
    public final List<ImageItem> readImageItems(@NotNull Cursor cursor) {
        Intrinsics.checkNotNullParameter(cursor, "cursor");

        List items = (List)(new ArrayList());

        while (cursor.moveToNext()) {
            MediaItem mediaItem = ImageItem.CREATOR.fromCursor(cursor, false);
            if (mediaItem != null) {
                String filePath = mediaItem.getFilePath();
                // only keep items whose file still exists on disk
                if (filePath != null && new File(filePath).exists()) {
                    items.add(mediaItem);
                }
            }
        }

        // The final order comes from getDescComparator regardless of the query's ORDER BY clause.
        Collections.sort((List)items, MediaItem.companion.getDescComparator());
        return (List)items;
    }

    @Nullable
    public final Cursor queryTrashedImages(@NotNull ContentResolver contentResolver) {
        Intrinsics.checkNotNullParameter(contentResolver, "contentResolver");
        Bundle queryArgs = new Bundle();
        // QUERY_ARG_MATCH_TRASHED with MATCH_ONLY, available from API 30, limits rows to trashed
        // images; it needs the Bundle form of query.
        queryArgs.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY);
        Cursor cursor = null;

        try {
            // No sort argument is given, so rows arrive in the provider's default order.
            cursor = contentResolver.query(MediaStore. Images.Media.EXTERNAL_CONTENT_URI, ImageItem.CREATOR.getProjection(), queryArgs, null);
        } catch (Exception e) {
            Log.i("getTrashedImage", "Exception " + e.getMessage());
        }

        return cursor;
    }

    @NotNull
    public final List<ImageItem> getTrashedImages(@NotNull ContentResolver contentResolver) {
        Intrinsics.checkNotNullParameter(contentResolver, "contentResolver");
        List list = new ArrayList();
        Cursor cursor = queryTrashedImages(contentResolver);

        // A null cursor from a failed query simply yields an empty list.
        while ((cursor != null) && cursor.moveToNext()) {
            // The second argument is true for trashed rows here and false in readImageItems and
            // readVideoItems.
            MediaItem mediaItem = ImageItem.CREATOR.fromCursor(cursor, true);
            if (mediaItem != null) {
                // Span from now to the recycled date; e.g. a recycled date 2 days ahead gives
                // 172,800,000 ms, and the item is kept when millisToDays of the span is zero or
                // more.
                long passDate = mediaItem.getRecycledDate() - System.currentTimeMillis();
                if (DateUtils.INSTANCE.millisToDays(passDate) >= 0) {
                    list.add(mediaItem);
                }
            }
        }
        // Closed here because the cursor was opened inside this method and never leaves it.
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    @Nullable
    public final Cursor queryTrashedVideos(@NotNull ContentResolver contentResolver) {
        Intrinsics.checkNotNullParameter(contentResolver, "contentResolver");
        Bundle queryArgs = new Bundle();
        queryArgs.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY);
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(MediaStore. Video.Media.EXTERNAL_CONTENT_URI, VideoItem.CREATOR.getProjection(), queryArgs, null);
        } catch (Exception e) {
            Log.i("getTrashedVideo", "Exception " + e.getMessage());
        }

        return cursor;
    }

    /**
     * Same trash-only query, day filter and cursor closing as getTrashedImages, applied to video
     * rows.
     */
    @NotNull
    public final List<VideoItem> getTrashedVideos(@NotNull ContentResolver contentResolver) {
        Intrinsics.checkNotNullParameter(contentResolver, "contentResolver");
        List list = new ArrayList();
        Cursor cursor = queryTrashedVideos(contentResolver);

        while ((cursor != null) && cursor.moveToNext()) {
            MediaItem mediaItem = VideoItem.CREATOR.fromCursor(cursor, true);
            if (mediaItem != null) {
                long passDate = mediaItem.getRecycledDate() - System.currentTimeMillis();
                if (DateUtils.INSTANCE.millisToDays(passDate) >= 0) {
                    list.add(mediaItem);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Same ordering and null-on-exception behaviour as queryAllImages, against the video
     * collection.
     */
    @Nullable
    public final Cursor queryAllVideos(@NotNull ContentResolver contentResolver) {
        Intrinsics.checkNotNullParameter(contentResolver, "contentResolver");

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    VideoItem.CREATOR.getProjection(),
                    null,
                    null,
                    "datetaken DESC, _id DESC"
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Mirrors readImageItems for video rows: reads to the end, leaves the cursor open, drops null
     * parses and sorts descending.
     */
    @NotNull
    public final List<VideoItem> readVideoItems(@NotNull Cursor cursor) {
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        List items = (List)(new ArrayList());
        while (cursor.moveToNext()) {
            MediaItem mediaItem = VideoItem.CREATOR.fromCursor(cursor, false);
            if (mediaItem != null) {
                String filePath = mediaItem.getFilePath();
                // only keep items whose file still exists on disk
                if (filePath != null && new File(filePath).exists()) {
                    items.add(mediaItem);
                }
            }
        }

        Collections.sort((List)items, MediaItem.companion.getDescComparator());
        return (List)items;
    }
}
