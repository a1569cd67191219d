/*
 * Carries one image layer's data: a thumbnail, a label, a source bitmap, an overlay bitmap, the
 * Xfermode used for blending, and an integer opacity. The accessors read and write the fields
 * directly, with no checks. The setters store the references they are given, so the bitmaps and
 * the Xfermode are shared with whoever set them.
 */
package com.fenvaro.lib.photos.editor.model;

import android.graphics.Bitmap;
import android.graphics.Xfermode;

public class ImageLayer {
    private Bitmap thumbnail;                   // 缩略图
    private String label;                       // 标签
    private Bitmap sourceBitmap;                // 原始图
    private Bitmap overlayBitmap;               // 叠加图
    /**
     * Null until setXfermode is called, because the field has no initializer.
     */
    private Xfermode xfermode;                  // 混合模式
    /**
     * Starts at 0 because it has no initializer; setOpacity stores any int without limiting its
     * range.
     */
    private int opacity;                        // 不透明度

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public Bitmap getOverlayBitmap() {
        return overlayBitmap;
    }

    public int getOpacity() {
        return opacity;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getLabel() {
        return label;
    }

    public Xfermode getXfermode() {
        return xfermode;
    }

    public void setRotation(int rotation) {

    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    public void setOverlayBitmap(Bitmap overlayBitmap) {
        this.overlayBitmap = overlayBitmap;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setNote(String note) {

    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setXfermode(Xfermode xfermode) {
        this.xfermode = xfermode;
    }
}
