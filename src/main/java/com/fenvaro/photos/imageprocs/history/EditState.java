/*
 * A stack entry pairing a Request with its bitmap and histogram. The locked flag blocks release
 * while the state sits on a stack, and reset readies a pooled state for reuse.
 */
package com.fenvaro.photos.imageprocs.history;

import android.net.Uri;

import com.fenvaro.photos.imageprocs.geometry.Bounds;
import com.fenvaro.photos.imageprocs.pipeline.Request;

public class EditState extends BitmapHolder {
    private Request editor;
    private int[] histogram = new int[768];
    private boolean locked;
    private boolean persistent = false;

    EditState(Request anEditor, Uri uri) {
        super(uri);
        this.editor = anEditor;
    }


    @Override
    public void release() {
        if (!this.locked) {
            super.release();
        }
    }

    public int[] getHistogram() {
        return histogram;
    }

    public Request getEditor() {
        return editor;
    }

    boolean isPersistent() {
        return this.persistent;
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * Swaps the editor and uri and clears released and locked. The bitmap, histogram and
     * persistent flag keep their previous values.
     */
    final void reset(Request newEditor, Uri uri) {
        setUri(uri);
        this.editor = newEditor;
        this.released = false;
        this.locked = false;
    }

    void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setHistogram(int[] histogram) {
        this.histogram = histogram;
    }

    public void applyGeometry(Bounds bounds) {
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
