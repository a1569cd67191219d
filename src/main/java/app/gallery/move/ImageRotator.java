/*
 * Rotates a stored image file 90 degrees in place when the app has direct file access, then
 * refreshes the database rows and MediaStore. rotateImage resolves the plain and featured records
 * for the image and decodes the whole file. It writes a rotated bitmap over the file in the format
 * of its decoded MIME type and updates both records through MediaDao. It then switches on the
 * MediaStore observer's suppression and starts a media scan, whose RotationScanListener callback
 * writes the date taken back to the scanned row; getContentResolver lets that callback reach this
 * object's resolver.
 */
package app.gallery.move;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import app.gallery.datasync.MediaStoreObserver;
import app.storage.util.StoragePaths;

import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.db.MediaDao;

import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.jetbrains.annotations.NotNull;

public final class ImageRotator {

    private final MediaDao mediaDao;
    private final ContentResolver contentResolver;

    public ImageRotator(@NotNull MediaDao mAppMediaDao, @NotNull ContentResolver mContentResolver) {
        Intrinsics.checkNotNullParameter(mAppMediaDao, "mAppMediaDao");
        Intrinsics.checkNotNullParameter(mContentResolver, "mContentResolver");
        this.mediaDao = mAppMediaDao;
        this.contentResolver = mContentResolver;
    }

    /**
     * Static accessor that RotationScanListener uses to issue its MediaStore update.
     */
    public static final ContentResolver getContentResolver(ImageRotator rotator) {
        return rotator.contentResolver;
    }

    /**
     * Maps a MIME type to a bitmap format. Null, or any type other than JPEG, PNG or WebP, falls
     * back to JPEG, so an image/gif file would be rewritten as JPEG data.
     */
    private final Bitmap.CompressFormat toCompressFormat(String str) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if (str != null) {
            if (TextUtils.equals(str, "image/jpeg")) {
                format = Bitmap.CompressFormat.JPEG;
            } else if (TextUtils.equals(str, "image/png")) {
                format = Bitmap.CompressFormat.PNG;
            } else if (TextUtils.equals(str, "image/webp")) {
                format = Bitmap.CompressFormat.WEBP;
            }
        }
        return format;
    }

    public final void rotateImage(@NotNull Context context, @NotNull ImageItem imageItem) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(imageItem, "imageItem");

        ImageItem item = null;
        FeaturedImageItem localItem = null;
        // A featured item is paired with its plain row, and a plain item with its featured row,
        // which may be null.
        if (imageItem instanceof FeaturedImageItem) {
            localItem = (FeaturedImageItem) imageItem;
            item = mediaDao.getImage(imageItem.getMediaStoreId());
        } else {
            localItem = mediaDao.getFeaturedImage(imageItem.getMediaStoreId());
            item = imageItem;
        }
        // Under scoped storage the file is not rewritten at all.
        if (item == null || StoragePaths.INSTANCE.isScopedStorage()) {
            return;
        }
        String imageFilePath = item.getFilePath();
        if (imageFilePath == null) {
            return;
        }
        File imageFile = new File(imageFilePath);
        if (imageFile.exists()){
            try {
                FileInputStream fis = new FileInputStream(imageFile);
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap;
                try {
                    // The options object records the MIME type of the decoded file, which is read
                    // later to pick the output format. A file that cannot be decoded gives a null
                    // bitmap; the exception that follows is swallowed below before the file is
                    // opened for writing.
                    bitmap = BitmapFactory.decodeStream(fis, null, options);
                } finally {
                    fis.close();
                }
                Matrix matrix = new Matrix();
                // The filter flag in the next call smooths the resampled pixels. Width and height
                // swap in the result, so a 4000 by 3000 image comes out 3000 by 4000.
                matrix.setRotate(90.0f);
                Bitmap rotatedBitmap = Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // Opening this stream truncates the original file, so the image exists only in
                // memory until compress finishes.
                FileOutputStream out = new FileOutputStream(imageFile);
                // The format is chosen from the decoded MIME type. Quality 100 is the highest value the
                // compress call accepts.
                try {
                    rotatedBitmap.compress(toCompressFormat(options.outMimeType), 100, out);
                } finally {
                    out.close();
                }
                mediaDao.updateImage(item);
                if (localItem != null) {
                    mediaDao.updateFeaturedImage(localItem);
                }
                // Suppression is switched on before the scan so the observer does not react to the
                // rewritten file. The scan listener switches it off when the scan returns a uri.
                MediaStoreObserver.companion.setSuppressed(true);
                MediaScannerConnection.scanFile(context, new String[]{imageFilePath}, null,
                        new RotationScanListener(item, this, imageItem, localItem, context));
            } catch (Exception e) {
                // failures are ignored
            }
        }
    }
}
