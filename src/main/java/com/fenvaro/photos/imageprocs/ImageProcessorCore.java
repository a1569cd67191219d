/*
 * Wires the editing engine together: it builds a filter registry over a RenderScript-backed Host,
 * creates a Pipeline and registers a PreviewTask and an EditTask on it. Edit states go onto the
 * EditManager's per-Uri stack through registerTask, requests go to the pipeline through execute,
 * and clearTasks stops it. The Host keeps a bitmap Allocation and a same-typed Allocation and
 * reuses them while bitmaps keep the same size.
 */
package com.fenvaro.photos.imageprocs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Type;

import com.fenvaro.photos.imagefilters.ImageFilterRegistry;
import com.fenvaro.photos.imagefilters.render.Host;
import com.fenvaro.photos.imageprocs.history.EditManager;
import com.fenvaro.photos.imageprocs.history.EditStack;
import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imageprocs.pipeline.Pipeline;
import com.fenvaro.photos.imageprocs.pipeline.Request;

class ImageProcessorCore {

    private Resources resources;
    private RenderScript renderScript;

    private ImageFilterRegistry filterManager;
    private Pipeline executor;
    private EditManager pipeline;

    private final static Bitmap.Config ARGB_CONFIG = Bitmap.Config.ARGB_8888;

    ImageProcessorCore(Context context, RenderScript rs, EditManager pipeline, int previewMaxSize) {
        resources = context.getResources();
        renderScript = rs;

        // filterCache is a field initializer, so it already exists when the constructor body runs;
        // moving its creation into the body after this line would pass null.
        filterManager = new ImageFilterRegistry(context, filterCache);

        this.pipeline = pipeline;
        this.executor = new Pipeline();
        PreviewTask previewTask = new PreviewTask(context, pipeline, filterManager, executor, previewMaxSize);
        EditTask editTask = new EditTask(context, executor, pipeline, filterManager);

        executor.register(previewTask);
        executor.register(editTask);
    }

    /**
     * A null state or manager is ignored; otherwise the state is pushed onto the stack kept for
     * its own Uri.
     */
    public void registerTask(EditState rendition) {
        if (rendition != null && pipeline != null) {
            pipeline.getStack(rendition.getUri()).add(rendition);
        }
    }

    /**
     * Before the given state is released, the current state of that Uri's stack is handed to the
     * callback of the request that produced it, if there is one.
     */
    public void removeTask(EditState rendition) {
        if (rendition != null && pipeline != null) {
            EditState current = pipeline.getStack(rendition.getUri()).current();
            if (current != null) {
                Request request = current.getEditor();
                if (request != null) {
                    request.getCallback().onResult(current);
                }
            }
            rendition.release();
        }
    }

    public void clearTasks() {
        executor.stop();
    }

    public void execute(Request command) {
        if (executor != null) {
            executor.submit(command);
        }
    }

    /**
     * One Host shared by the registry, holding the RenderScript allocations and the last bitmap
     * size they were built for.
     */
    private Host filterCache = new Host() {

        protected volatile Allocation bitmapAllocation;
        protected volatile Allocation typedAllocation;
        private volatile int lastWidth = 0;
        private volatile int lastHeight = 0;

        // Destroys both allocations and zeroes the remembered size, so the next updateBitmap
        // rebuilds.
        private synchronized void release() {
            if (typedAllocation != null) {
                typedAllocation.destroy();
                typedAllocation = null;
            }

            if (bitmapAllocation != null) {
                bitmapAllocation.destroy();
                bitmapAllocation = null;
            }

            lastWidth = 0;
            lastHeight = 0;
        }

        @Override
        public Allocation getBitmapAllocation() {
            return bitmapAllocation;
        }

        // Recreates the allocations when the bitmap size changes; returns true if they were recreated or resized.
        @Override
        public boolean updateBitmap(Bitmap bitmap) {
            boolean updated;
            RenderScript rs = renderScript;
            // Rebuild when either allocation is missing or the size differs; after a 1920×1080
            // bitmap, another 1920×1080 one reuses both allocations and returns false, while a
            // 1080×1920 one rebuilds and returns true.
            if (bitmapAllocation == null || typedAllocation == null || bitmap.getWidth() != lastWidth || bitmap.getHeight() != lastHeight) {
                release();

                // The allocation is built from an ARGB_8888 bitmap; any other config is first
                // copied to ARGB_8888 and the allocation is made from that copy.
                if (bitmap.getConfig() != null && bitmap.getConfig() == ARGB_CONFIG) {
                    bitmapAllocation = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
                } else {
                    Bitmap tmp = bitmap.copy(ARGB_CONFIG, true);
                    bitmapAllocation = Allocation.createFromBitmap(rs, tmp, Allocation.MipmapControl.MIPMAP_NONE, 1);
                }
                Type inOut = bitmapAllocation.getType();
                // The second allocation takes the exact type of the first, so both share element
                // format and dimensions.
                typedAllocation = Allocation.createTyped(rs, inOut);
                updated = true;
            } else {
                updated = false;
            }

            if (rs != null) {
                // When RenderScript is set, pixels are copied on every call, rebuilt or not,
                // converting to ARGB_8888 when needed.
                typedAllocation.copyFrom(bitmap.getConfig() == ARGB_CONFIG ? bitmap : bitmap.copy(ARGB_CONFIG, false));
            }

            // Recording the new size is what lets the next same-size call skip recreation.
            if (bitmap.getWidth() != lastWidth || bitmap.getHeight() != lastHeight) {
                lastWidth = bitmap.getWidth();
                lastHeight = bitmap.getHeight();
                updated = true;
            }

            return updated;
        }

        @Override
        public Resources getResources() {
            return resources;
        }

        @Override
        public Allocation getTypedAllocation() {
            return typedAllocation;
        }

        @Override
        public RenderScript getRenderScript() {
            return renderScript;
        }
    };
}
