/*
 * Gives each image Uri its own EditStack, and all stacks share one BitmapPool and one StatePool of
 * reusable EditState objects. The StatePool hands out states and tracks them weakly while in use.
 * It moves released ones to a weak free list for the next obtain. releaseAll tears down every
 * stack, then the free states, then the pooled bitmaps.
 */
package com.fenvaro.photos.imageprocs.history;

import android.net.Uri;
import android.util.SparseArray;

import com.fenvaro.photos.imageprocs.pipeline.Request;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class EditManager {
    private final BitmapPool pool = new BitmapPool();
    private final StatePool states = new StatePool();
    private final Map<Uri, EditStack> stacks = new HashMap<>();

    public EditStack getStack(Uri uri) {
        // Stacks are created on first request; releaseAll empties them but leaves them in the map.
        EditStack editStack = this.stacks.get(uri);
        if (editStack == null) {
            editStack = new EditStack(this.pool, this.states);
            this.stacks.put(uri, editStack);
        }
        return editStack;
    }

    public final void releaseAll() {
        for (Map.Entry<Uri, EditStack> entry : this.stacks.entrySet()) {
            entry.getValue().releaseAll();
        }
        // Order matters: releasing states can hand their bitmaps to the pool through put, so the
        // pool is cleared last and recycles those too.
        this.states.refreshAll();
        this.pool.clear();
    }

    final class StatePool {
        private final ArrayList<WeakReference<EditState>> available = new ArrayList<>();
        /**
         * States handed out by obtain and not yet pushed onto a stack, keyed by hashCode.
         */
        private final SparseArray<WeakReference<EditState>> inUse = new SparseArray<>();

        StatePool() {
        }

        private synchronized void reclaimUnused() {
            int i = 0;
            // Removing by key shifts later entries down, so i advances only past live, unreleased
            // states.
            while (i < this.inUse.size()) {
                EditState editState = this.inUse.valueAt(i).get();
                if (editState == null || editState.isReleased()) {
                    int keyAt = this.inUse.keyAt(i);
                    this.inUse.remove(keyAt);
                    if (editState != null) {
                        keepAvailable(editState);
                    }
                } else {
                    i++;
                }
            }
        }

        private synchronized void purgeCleared() {
            int index = 0;
            while (index < this.available.size()) {
                if (this.available.get(index).get() == null) {
                    this.available.remove(index);
                } else {
                    index++;
                }
            }
        }

        final synchronized EditState obtain(Request request, Uri uri) {
            EditState item = null;
            reclaimUnused();
            purgeCleared();
            if (this.available.size() > 0) {
                item = this.available.remove(0).get();
            }
            if (item == null) {
                item = new EditState(request, uri);
            } else {
                item.reset(request, uri);
            }
            this.inUse.put(item.hashCode(), new WeakReference(item));
            return item;
        }

        /**
         * EditStack calls this when it pushes a state, so reclaimUnused stops watching it.
         */
        void release(EditState state) {
            this.inUse.remove(state.hashCode());
        }

        /**
         * Releases each live free state before releaseAll clears the bitmap pool.
         */
        final void refreshAll() {
            for (int i = 0; i < this.available.size(); i++) {
                EditState editState = this.available.get(i).get();
                if (editState != null) {
                    editState.release();
                }
            }
        }

        /**
         * Returns true if the state is already listed, so it is never added twice.
         */
        public synchronized boolean keepAvailable(EditState state) {
            for (int i = 0; i < this.available.size(); i++) {
                if (this.available.get(i).get() == state) {
                    return true;
                }
            }
            this.available.add(new WeakReference(state));
            return false;
        }
    }
}
