/*
 * Completes an image rotation once the media scanner has processed the rewritten file. It clears
 * the MediaStore observer's suppression and writes the image's date taken onto the scanned row
 * through the rotator's content resolver.
 */
package app.gallery.move;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import app.gallery.datasync.MediaStoreObserver;

import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem;
import com.fenvaro.photos.gallery.data.bean.ImageItem;

final class RotationScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final ImageItem image;
    final ImageRotator rotator;

    RotationScanListener(ImageItem image, ImageRotator rotator, ImageItem imageItem, FeaturedImageItem localItem, Context context) {
        this.image = image;
        this.rotator = rotator;
    }

    @Override
    public final void onScanCompleted(String str, Uri uri) {
        // A null uri means the scan produced no row, so no update is made and suppression stays
        // on.
        if (uri != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("datetaken", Long.valueOf(image.getDateTaken()));
            MediaStoreObserver.companion.setSuppressed(false);
            ImageRotator.getContentResolver(rotator).update(uri, contentValues, null, null);
        }
    }
}
