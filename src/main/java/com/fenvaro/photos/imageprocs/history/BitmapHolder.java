/*
 * Owns one bitmap and an image Uri, optionally tied to a BitmapPool. Copies come from the pool
 * when one is set, and release hands the bitmap back to it. A holder without a pool is never
 * marked released.
 */
package com.fenvaro.photos.imageprocs.history;

import android.graphics.Bitmap;
import android.net.Uri;

public abstract class BitmapHolder {
    /**
     * Subclasses may reset this; EditState.reset sets it back to false.
     */
    protected boolean released = false;
    private BitmapPool pool;
    private Bitmap bitmap;
    private Uri uri;

    public BitmapHolder(Uri uri) {
        this.uri = uri;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final void setBitmap(Bitmap value) {
        this.bitmap = value;
    }

    final void setPool(BitmapPool pool) {
        this.pool = pool;
    }

    public final Bitmap copyBitmap() {
        Bitmap b = null;
        if (bitmap != null) {
            if (pool != null) {
                b = pool.copy(bitmap);
            }
            // Also covers a pool copy that came back null. BitmapPool.copy can return the source
            // itself, so the result may be the same object as the held bitmap.
            if (b == null) {
                b = Bitmap.createBitmap(bitmap);
            }
        }
        return b;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public final boolean isReleased() {
        return released;
    }

    public void release() {
        if (!released && bitmap != null && pool != null) {
            released = true;
            // The bitmap is recycled only when put returns true, which BitmapPool does for an
            // immutable bitmap; otherwise the field still points at it.
            if (pool.put(bitmap)) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }
}
