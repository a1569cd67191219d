package com.fenvaro.photos.imagefilters.render;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * What a RenderScript filter needs from the engine that runs it: the RenderScript context, an
 * input allocation holding the bitmap and an output allocation of the same type.
 */
public interface Host {

    Allocation getBitmapAllocation();

    /**
     * Copies the bitmap into the allocations, recreating them when its size changed; returns
     * true when they were recreated.
     */
    boolean updateBitmap(Bitmap bitmap);

    Resources getResources();

    Allocation getTypedAllocation();

    RenderScript getRenderScript();
}
