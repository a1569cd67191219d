package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.renderscript.Allocation;

import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.render.Host;

/**
 * A filter that runs RenderScript kernels: the host copies the bitmap into its input allocation,
 * the subclass runs its scripts into the output allocation, which is copied back into the bitmap.
 * Without a RenderScript context (a host with no GPU scripting, such as a JVM test host) the
 * bitmap is returned unchanged.
 */
public abstract class RenderScriptFilter<P extends BaseParams> extends ImageFilter<P> {
    protected final Host host;
    private boolean ready;

    protected RenderScriptFilter(Host host) {
        this.host = host;
    }

    protected abstract void onAllocationReady(Allocation outputAllocation);

    protected abstract void onSetup(float width, int height);

    protected abstract void onRelease();

    protected abstract void applyParams(P params);

    @Override
    public Bitmap apply(Bitmap bitmap, P params) {
        if (bitmap == null || host == null || host.getRenderScript() == null) {
            return bitmap;
        }
        if (host.updateBitmap(bitmap) || !ready) {
            onSetup(bitmap.getWidth(), bitmap.getHeight());
            onAllocationReady(host.getTypedAllocation());
            ready = true;
        }
        applyParams(params);
        host.getTypedAllocation().copyTo(bitmap);
        return bitmap;
    }

    @Override
    public void reset() {
        onRelease();
        ready = false;
    }
}
