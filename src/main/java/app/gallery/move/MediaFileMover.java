/*
 * Copies media files into an album folder, or into a named folder under the pictures directory,
 * and registers each copy with MediaStore and the app database. Both public entry points share one
 * loop: they report progress, build a collision-free target path per item and call copyAndInsert.
 * copyAndInsert clones the item with its new path. Under scoped storage it hands the item to
 * MediaFileFilter; otherwise it copies the file itself and inserts a MediaStore row. Clones
 * registered through the direct path collect in pendingUpdates, which is cleared at the start of
 * each move and passed to the data source when the loop ends.
 */
package app.gallery.move;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import app.gallery.datasync.MediaDataSource;
import app.gallery.datasync.MediaStoreObserver;
import app.gallery.datasync.ProgressListener;
import app.storage.util.MediaFileFilter;
import app.storage.util.StoragePaths;

import com.fenvaro.photos.gallery.data.bean.AlbumItem;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;
import com.fenvaro.photos.gallery.data.db.MediaDao;

import kotlin.jvm.internal.Intrinsics;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MediaFileMover {

    private final MediaDao mediaDao;
    private final ContentResolver contentResolver;
    private final MediaDataSource dataSource;
    /**
     * Shared across calls: each move clears it first, so two moves running at once on one mover
     * would mix their results.
     */
    private final List<MediaItem> pendingUpdates = new ArrayList<>();

    public MediaFileMover(@NotNull MediaDao mAppMediaDao, @NotNull ContentResolver mContentResolver, @NotNull MediaDataSource mDataSourceContract) {
        Intrinsics.checkNotNullParameter(mAppMediaDao, "mAppMediaDao");
        Intrinsics.checkNotNullParameter(mContentResolver, "mContentResolver");
        Intrinsics.checkNotNullParameter(mDataSourceContract, "mDataSourceContract");
        this.mediaDao = mAppMediaDao;
        this.contentResolver = mContentResolver;
        this.dataSource = mDataSourceContract;
    }

    /**
     * Registers a copy of mediaItem at targetFile. original is the source file, and targetPath is
     * the same location as a string, which is stored on the clone.
     */
    private final void copyAndInsert(MediaItem mediaItem, File targetFile, File original, String targetPath) {
        try {
            // The clone carries the source's metadata; only location, names and description are
            // replaced, so the source item itself is not modified.
            MediaItem clonedItem = mediaItem.clone();
            String bucketName = targetFile.getParentFile()!=null ? targetFile.getParentFile().getName() : null;
            clonedItem.setBucketName(bucketName);
            clonedItem.setFilePath(targetPath);
            clonedItem.setDisplayName(targetFile.getName());
            clonedItem.setDescription(null);

            ContentValues contentValues = clonedItem.toContentValues();
            // These columns are removed so that MediaStore assigns the row id, bucket and title
            // for the new file instead of reusing the source's values.
            contentValues.remove("_id");
            contentValues.remove("bucket_id");
            contentValues.remove("bucket_display_name");
            contentValues.remove("title");

            // Under scoped storage, the source path, the relative destination and these values are
            // handed to MediaFileFilter. The method then returns here, so these copies never reach
            // pendingUpdates or MediaDao.
            if (StoragePaths.INSTANCE.isScopedStorage()){
                ContentValues otherValues = new ContentValues();
                MediaFileFilter mediaFileFilter = MediaFileFilter.INSTANCE;
                Intrinsics.checkNotNull(targetFile);
                // A null relative path means nothing is inserted for this item.
                String destinationPath = mediaFileFilter.getRelativePath(targetFile, "");
                if (clonedItem instanceof ImageItem){
                    otherValues.put("datetaken",clonedItem.getDateTaken());
                    otherValues.put("_display_name",clonedItem.getDisplayName());
                    otherValues.put("title",clonedItem.getCachePath());
                    if (destinationPath!=null){
                        String filePath = mediaItem.getFilePath();
                        Intrinsics.checkNotNull(filePath);
                        mediaFileFilter.insertImage(contentResolver,filePath,destinationPath,otherValues);
                    }
                } else if (clonedItem instanceof VideoItem){
                    otherValues.put("datetaken",clonedItem.getDateTaken());
                    otherValues.put("_display_name",clonedItem.getDisplayName());
                    otherValues.put("title",clonedItem.getCachePath());
                    if (destinationPath!=null){
                        String filePath = mediaItem.getFilePath();
                        Intrinsics.checkNotNull(filePath);
                        mediaFileFilter.insertVideo(contentResolver,filePath,destinationPath,otherValues);
                    }
                }
                return;
            }
            // On API 30 and later, Files.copy is tried first. Any IOException from it, such as the
            // one for an existing target, falls back to FileUtils.copyFile, whose own IOException
            // reaches the outer handler.
            if (Build.VERSION.SDK_INT >= 30) {
                try {
                    Files.copy(original.toPath(), targetFile.toPath());
                } catch (IOException e) {
                    FileUtils.copyFile(original, targetFile);
                }
            } else {
                FileUtils.copyFile(original, targetFile);
            }
            // The row is inserted with the trimmed values. The id parsed from the returned uri
            // becomes the clone's MediaStore id, narrowed to int.
            Uri insert = contentResolver.insert(mediaItem.getInsertUri(), contentValues);
            if (insert != null) {
                clonedItem.setMediaStoreId((int) ContentUris.parseId(insert));
                Cursor cursor = null;
                try {
                    Uri uri = clonedItem.getThumbnailUri();
                    if (uri!=null) {
                        cursor = contentResolver.query(uri, new String[]{"bucket_id", "bucket_display_name"}, null, null,
                                null);
                    }
                    // The bucket id and name are read back from MediaStore, replacing the
                    // parent-folder name set above. The cursor is always closed afterwards.
                    if (cursor!=null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex("bucket_id"));
                        String name = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                        clonedItem.setBucketId(id);
                        clonedItem.setBucketName(name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                return;
            }
            // The clone is queued only when the insert returned a row.
            pendingUpdates.add(clonedItem);
            if (clonedItem instanceof ImageItem) {
                // Items that are neither images nor videos are queued for notification but not
                // written to MediaDao.
                mediaDao.insertImage((ImageItem) clonedItem);
            } else if (clonedItem instanceof VideoItem) {
                mediaDao.insertVideo((VideoItem) clonedItem);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (targetFile != null && targetFile.exists()) {
                FileUtils.deleteQuietly(targetFile);
            }
        }
    }

    /**
     * The target is the album folder plus the display name. If that exists, numeric suffixes are
     * tried from 1 upward: with cat.jpg and cat(1).jpg both present, the loop settles on
     * cat(2).jpg. str always holds the path of the final targetFile, and an item without a file
     * path is skipped.
     */
    private final void moveItemToAlbum(MediaItem mediaItem, AlbumItem model) {
        String filePath = mediaItem.getFilePath();
        if (filePath != null) {
            File fromFile = new File(filePath);
            String str;
            File targetFile = new File(str = model.getFolderPath() + File.separator + mediaItem.getDisplayName());
            if (targetFile.exists()) {
                String displayName = mediaItem.getDisplayName();
                int index = 1;
                do {
                    targetFile = new File(
                            str = model.getFolderPath() + File.separator + FilenameUtils.getBaseName(displayName)
                                    + "(" + index + ")." + FilenameUtils.getExtension(displayName));
                    index++;
                }
                while (targetFile.exists());
            }
            copyAndInsert(mediaItem, targetFile, fromFile, str);
        }
    }

    /**
     * Uses the same naming scheme as moveItemToAlbum, but the folder is the pictures directory
     * joined with albumName.
     */
    private final void moveItemToFolder(MediaItem mediaItem, String albumName) {
        String filePath = mediaItem.getFilePath();
        if (filePath != null) {
            File file = new File(filePath);
            String path;
            File targetFile = new File(path = StoragePaths.INSTANCE.getPicturesDirectory()
                    + File.separator + albumName + File.separator + mediaItem.getDisplayName());
            if (targetFile.exists()) {
                String displayName = mediaItem.getDisplayName();
                int index = 1;
                do {
                    targetFile = new File(path = StoragePaths.INSTANCE.getPicturesDirectory()
                            + File.separator + albumName + File.separator + FilenameUtils.getBaseName(displayName)
                            + "(" + index + ")." + FilenameUtils.getExtension(displayName));
                    index++;
                }
                while (targetFile.exists());
            }
            copyAndInsert(mediaItem, targetFile, file, path);
        }
    }

    /**
     * Empty input returns before any listener callback. Otherwise the listener gets the total
     * count, then the zero-based index after each item, then onComplete once at the end, even when
     * an item threw.
     */
    public final void moveToAlbum(@NotNull List<MediaItem> mUpdatedMediaItems, @NotNull AlbumItem mAlbumItem, @Nullable ProgressListener listener) {
        Intrinsics.checkNotNullParameter(mUpdatedMediaItems, "mUpdatedMediaItems");
        Intrinsics.checkNotNullParameter(mAlbumItem, "mAlbumItem");
        if (mUpdatedMediaItems.isEmpty()) return;

        // The observer is suppressed only when files are copied directly; under scoped storage it
        // is set to unsuppressed.
        MediaStoreObserver.companion.setSuppressed(!StoragePaths.INSTANCE.isScopedStorage());
        if (StoragePaths.INSTANCE.isScopedStorage()){
            // Reverses the caller's list in place, so the caller sees the new order after the
            // call.
            kotlin.collections.CollectionsKt.reverse(mUpdatedMediaItems);
        }

        int size = mUpdatedMediaItems.size();
        if (listener != null){
            listener.onProgress(size);
        }
        pendingUpdates.clear();
        // the first failing item stops the remaining ones
        try {
            for (int i = 0; i < size; i++) {
                moveItemToAlbum(mUpdatedMediaItems.get(i), mAlbumItem);
                if (listener != null){
                    listener.onPhaseChanged(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Items moved before a failure are also passed to notifyItemsChanged.
            try {
                // A failure while notifying is logged and does not prevent onComplete.
                if (pendingUpdates.size() > 0) {
                    dataSource.notifyItemsChanged(pendingUpdates);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener != null){
                listener.onComplete();
            }
        }
    }

    /**
     * Same flow as moveToAlbum, with each target built by moveItemToFolder from mAlbumName.
     */
    public final void moveToFolder(@NotNull List<MediaItem> mUpdatedMediaItems, @NotNull String mAlbumName, @Nullable ProgressListener listener) {
        Intrinsics.checkNotNullParameter(mUpdatedMediaItems, "mUpdatedMediaItems");
        Intrinsics.checkNotNullParameter(mAlbumName, "mAlbumName");
        if (mUpdatedMediaItems.isEmpty()) return;

        MediaStoreObserver.companion.setSuppressed(!StoragePaths.INSTANCE.isScopedStorage());
        if (StoragePaths.INSTANCE.isScopedStorage()){
            kotlin.collections.CollectionsKt.reverse(mUpdatedMediaItems);
        }

        int size = mUpdatedMediaItems.size();
        if (listener != null){
            listener.onProgress(size);
        }
        pendingUpdates.clear();
        // the first failing item stops the remaining ones
        try {
            for (int i = 0; i < size; i++) {
                moveItemToFolder(mUpdatedMediaItems.get(i), mAlbumName);
                if (listener != null){
                    listener.onPhaseChanged(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (pendingUpdates.size() > 0) {
                    dataSource.notifyItemsChanged(pendingUpdates);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener != null){
                listener.onComplete();
            }
        }
    }
}
