/*
 * Reuses bitmaps by exact size. put files a mutable bitmap under a key built from its width and
 * height; obtain takes one back or allocates a new ARGB_8888 bitmap; copy draws a source into an
 * obtained bitmap. Each size has its own bucket of weak references, so the garbage collector can
 * still reclaim pooled bitmaps. put, obtain and copy synchronize on the pool, and clear recycles
 * the bitmaps in every bucket.
 */
package com.fenvaro.photos.imageprocs.history;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import androidx.core.util.Pools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BitmapPool {
    /**
     * Keyed by the packed width and height from makeKey.
     */
    private HashMap<Long, BitmapBucket> bitmapsByKey;

    /** Weakly held bitmaps that all have the same size. */
    final class BitmapBucket implements Pools.Pool<Bitmap> {
        final ArrayList<WeakReference<Bitmap>> bitmaps = new ArrayList<>();

        public BitmapBucket() {
        }

        @Override
        public Bitmap acquire() {
            // Cleared references are dropped first so the size check below sees only live entries;
            // a referent cleared after that check makes acquire return null.
            int i = 0;
            while (i < this.bitmaps.size()) {
                if (this.bitmaps.get(i).get() == null) {
                    // No increment after removal, because the next entry has shifted into index i.
                    this.bitmaps.remove(i);
                } else {
                    i++;
                }
            }
            if (this.bitmaps.size() > 0) {
                return this.bitmaps.remove(0).get();
            }
            return null;
        }

        public final void recycleAll() {
            while (!this.bitmaps.isEmpty()) {
                Bitmap bitmap = this.bitmaps.remove(0).get();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        /**
         * Returns false when the bitmap is held by the bucket, already or now, or the bucket is
         * full, so that a caller never recycles a bitmap the bucket still hands out.
         */
        @Override
        public boolean release(Bitmap bitmap) {
            // Each size bucket holds at most 36 references.
            if (this.bitmaps.size() >= 36) {
                return false;
            }
            // The identity check keeps the same bitmap from being filed twice.
            for (int i = 0; i < this.bitmaps.size(); i++) {
                if (this.bitmaps.get(i).get() == bitmap) {
                    return false;
                }
            }
            this.bitmaps.add(new WeakReference<>(bitmap));
            return false;
        }

        public int size() {
            return this.bitmaps.size();
        }
    }

    BitmapPool() {
        this.bitmapsByKey = new HashMap<>();
    }

    // Packs width and height into a single key.
    private Long makeKey(long width, long height) {
        // Width fills the upper 32 bits and height the lower ones; for example, 640 by 480 gives
        // (640 << 32) | 480.
        return Long.valueOf((width << 32) | height);
    }

    public synchronized boolean put(Bitmap bitmap) {
        // True comes only from these two early exits. A filed mutable bitmap gets the bucket's
        // false, so BitmapHolder.release does not recycle it.
        if (bitmap == null) {
            return true;
        }
        if (!bitmap.isMutable()) {
            Log.e("BitmapPools", "Trying to cache a non mutable bitmap");
            return true;
        }
        Long makeKey = makeKey(bitmap.getWidth(), bitmap.getHeight());
        BitmapBucket bitmapBucket = this.bitmapsByKey.get(makeKey);
        if (bitmapBucket == null) {
            bitmapBucket = new BitmapBucket();
            this.bitmapsByKey.put(makeKey, bitmapBucket);
        }
        return bitmapBucket.release(bitmap);
    }

    public synchronized Bitmap obtain(int width, int height) {
        Bitmap bitmap;
        Long makeKey = makeKey(width, height);
        BitmapBucket bitmapBucket = this.bitmapsByKey.get(makeKey);

        if (bitmapBucket != null) {
            bitmap = bitmapBucket.acquire();
            // A miss or an emptied bucket removes the size entry; put recreates it for the next
            // bitmap of that size.
            if (bitmap == null || bitmapBucket.size() == 0) {
                this.bitmapsByKey.remove(makeKey);
            }
        } else {
            bitmap = null;
        }

        try {
            if (bitmap != null) {
                if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
            } else {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
        } catch (OutOfMemoryError e) {
            if (!(bitmap == null || bitmap.isRecycled())) {
                bitmap.recycle();
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
        }
        return bitmap;
    }


    public synchronized Bitmap copy(Bitmap bitmap) {
        // The pooled or new ARGB_8888 bitmap is mutable, so a Canvas can draw into it.
        Bitmap obtain = obtain(bitmap.getWidth(), bitmap.getHeight());
        try {
            new Canvas(obtain).drawBitmap(bitmap, 0.0f, 0.0f, null);
            return obtain;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Emptied buckets stay in the map; obtain removes such a bucket when it finds nothing in it.
     */
    public final void clear() {
        for (Map.Entry<Long, BitmapBucket> entry : this.bitmapsByKey.entrySet()) {
            entry.getValue().recycleAll();
        }
    }
}
