/*
 * Blurs the bitmap with the RenderScript blur intrinsic, driven by a value from 0 to 100. When the
 * params ask for async, apply first reloads the bitmap through Glide at a 1000 by 1000 override
 * size and blocks until it arrives. The chosen bitmap goes to the parent class's apply.
 * applyParams then blurs the host's bitmap allocation into its typed allocation, using the
 * intrinsic that onSetup creates.
 */
package com.fenvaro.photos.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.photos.imagefilters.params.NamedParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;
import com.fenvaro.photos.imagefilters.render.Host;

public class BlurFilter extends RenderScriptFilter<SharpenParams> {

    protected Host host;
    private ScriptIntrinsicBlur blurScript;
    private RenderScript renderScript;
    private RequestBuilder<Bitmap> requestBuilder;
    private RequestOptions requestOptions;

    public BlurFilter(Context context, Host host) {
        super(host);
        this.host = host;
        renderScript = host.getRenderScript();
        RequestOptions requestOptions = new RequestOptions();
        requestBuilder =
                Glide.with(context)
                        .asBitmap()
                        .apply(requestOptions);
        // The target size Glide is asked for each time apply reloads a bitmap asynchronously.
        this.requestOptions = new RequestOptions().override(1000,1000);
    }

    @Override
    public String getName() {
        return "Blur";
    }

    @Override
    protected void onAllocationReady(Allocation outputAllocation) {
    }

    @Override
    protected void onSetup(float viewWidth, int viewHeight) {
        // The script is created once and kept across later setups; it is bound to the host's
        // RenderScript context with 8-bit four-channel pixels.
        if (blurScript == null){
            blurScript = ScriptIntrinsicBlur.create(host.getRenderScript(), Element.U8_4(host.getRenderScript()));
        }
    }

    @Override
    protected void onRelease() {
    }

    @Override
    public Bitmap apply(Bitmap bitmap, SharpenParams params) {
        Bitmap newBitmap = null;
        // Casting to NamedParams throws ClassCastException for other SharpenParams types; when
        // async is false, no Glide request is made.
        Boolean async = ((NamedParams)params).async;
        if (async){
            FutureTarget<Bitmap> bitmapFutureTarget = requestBuilder.load(bitmap).apply(requestOptions).submit();
            try {
                // Blocks the calling thread until Glide delivers the bitmap or fails.
                newBitmap = bitmapFutureTarget.get();
            } catch (Exception e) {
                // A failed or interrupted load is only logged; newBitmap stays null, so the
                // original bitmap is used below.
                e.printStackTrace();
            }
        }
        // The same chosen bitmap is passed to the parent and returned, so the caller gets the
        // Glide copy whenever the load succeeded.
        super.apply(newBitmap != null ? newBitmap : bitmap, params);
        return newBitmap != null ? newBitmap : bitmap;
    }

    @Override
    protected void applyParams(SharpenParams params) {
        if (blurScript != null){
            Allocation in = host.getBitmapAllocation();
            Allocation out = host.getTypedAllocation();
            // Integer division maps the 0..100 slider to 0..25, so 50 gives 12 and 3 gives 0;
            // radius 0 leaves the output as the host filled it, the unblurred bitmap.
            int radius = params.getValue()/4;
            if (radius > 0) {
                blurScript.setRadius(radius);
                blurScript.setInput(in);
                blurScript.forEach(out);
            }
        }
    }

    static class BlurFactory implements ImageFilter.FilterInfo<SharpenParams> {

        @Override
        public int getNameResId() {
            return ResIdsSecondary.blurTitle;
        }

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return BlurFilter.class;
        }

        @Override
        public String getKey() {
            return "BLUR";
        }

        @Override
        public int getIconResId() {
            return ResIdsPrimary.blurIcon;
        }

        @Override
        public SharpenParams createParams() {
            // The value starts at 0 on a 0..100 range, which gives radius 0, so a new blur leaves
            // the image unblurred until the value reaches 4.
            return new NamedParams("BLUR",
                    0, 0, 100);
        }
    }
}
