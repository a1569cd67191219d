/*
 * Keeps an image's edit history as a list with the newest state at index 0 and a position marking
 * the current state. Before a new state is inserted at the front, every state ahead of the
 * position is released and dropped. undo and redo move the position and report the current state
 * to its editor's callback. States on the stack are locked, so releasing them does nothing until
 * releaseAll unlocks them. serialize writes preview editors from the oldest state up to the
 * current one.
 */
package com.fenvaro.photos.imageprocs.history;

import android.net.Uri;
import android.util.JsonWriter;

import com.fenvaro.photos.imageprocs.ParallelTaskGroup;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ResultCallback;
import com.fenvaro.photos.imageprocs.json.JsonSerializable;
import com.fenvaro.photos.imageprocs.pipeline.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class EditStack implements JsonSerializable<ParallelTaskGroup> {
    /**
     * Pushed states leave its in-use tracking, and discarded ones are offered back to it.
     */
    private final EditManager.StatePool listener;
    private final BitmapPool pool;
    private int position = 0;
    private List<EditState> items = new ArrayList<>();

    EditStack(BitmapPool bitmapPool, EditManager.StatePool editListener) {
        this.pool = bitmapPool;
        this.listener = editListener;
    }

    private void push(EditState state) {
        insert(state, 0);
    }

    private void clearItems() {
        this.items.clear();
    }

    private void insert(EditState state, int insertAt) {
        // States before the current position are released; the rest move to the front.
        if (this.position != 0) {
            // Example: items [A, B, C, D] at position 2 keep [C, D]; A and B are unlocked,
            // released and offered back, and pushing E then gives [E, C, D] at position 0.
            Vector vector = new Vector();
            for (int index = this.position; index < size(); index++) {
                EditState it = get(index);
                vector.add(it);
            }
            for (int index = 0; index < this.position; index++) {
                EditState editState = get(index);
                if (editState != null) {
                    editState.setLocked(false);
                    editState.release();
                    this.listener.keepAvailable(editState);
                }
            }
            clearItems();
            this.items.addAll(0, vector);
            this.position = insertAt;
        }
        // Locking turns EditState.release into a no-op while the state is on the stack.
        state.setLocked(true);
        this.items.add(insertAt, state);
        this.listener.release(state);
        this.position = insertAt;
    }

    private void notifyCurrent() {
        EditState currentState = current();
        if (currentState != null) {
            Request editor = currentState.getEditor();
            if (editor != null) {
                ResultCallback callback = editor.getCallback();
                if (callback != null) {
                    callback.onResult(currentState);
                }
            }
        }
    }

    public void setCallback(ResultCallback heavyWorkTask) {
        for (EditState item : this.items) {
            item.getEditor().setCallback(heavyWorkTask);
        }
    }

    /**
     * Persistent and without a pool, so release leaves its bitmap alone; serialize takes such
     * states off the stack.
     */
    public EditState createItem(Request mainEditor, Uri uri) {
        EditState state = new EditState(mainEditor, uri);
        state.setPersistent(true);
        return state;
    }

    /**
     * This may be a reset earlier state from the shared StatePool; it gets the bitmap pool so
     * release can return its bitmap.
     */
    public EditState createPooledItem(Request request, Uri uri) {
        EditState state = listener.obtain(request, uri);
        state.setPool(pool);
        return state;
    }

    public void add(EditState state) {
        // Locked states are skipped, which keeps a pushed state from being added twice.
        if (!state.isLocked()) {
            push(state);
        }
    }

    public int size() {
        return this.items.size();
    }

    public EditState current() {
        // Null when the stack is empty or the position is past the end.
        return get(this.position);
    }

    public int getPosition() {
        return this.position;
    }

    public List<EditState> getItems() {
        return this.items;
    }


    public EditState get(int index) {
        if (index >= this.items.size()) {
            return null;
        }
        return this.items.get(index);
    }


    @Override
    public void serialize(JsonWriter jsonWriter) throws IOException {
        jsonWriter.name("PRESETS");
        jsonWriter.beginArray();
        // Walks from the last index down to position; for example, size 4 at position 1 visits 3,
        // 2, then 1. Only the current state and older ones are written.
        int size = size() - 1;
        List persistentStates = new ArrayList();
        while (size >= this.position) {
            EditState editState = get(size);
            if (editState != null) {
                Request editor = editState.getEditor();
                if (editor.getType() == ProcessType.Preview) {
                    editor.serialize(jsonWriter);
                }
                if (editState.isPersistent()) {
                    persistentStates.add(editState);
                }
            }
            size--;
        }
        // Persistent states visited above are taken off the stack after writing.
        Iterator it = persistentStates.iterator();
        while (it.hasNext()) {
            this.items.remove((EditState) it.next());
        }
        jsonWriter.endArray();
    }

    public final void releaseAll() {
        // Each state is unlocked first because locked states ignore release.
        for (int index = 0; index < size(); index++) {
            EditState editState = get(index);
            if (editState != null) {
                editState.setLocked(false);
                editState.release();
            }
        }
        clearItems();
    }

    /**
     * Clamps at 0 (the newest state).
     */
    public int undo() {
        // Example: from position 2 it goes to 1, then 0, and then stays at 0.
        int i = this.position - 1;
        this.position = i;
        if (i < 0) {
            this.position = 0;
        }
        notifyCurrent();
        return this.position;
    }

    /**
     * Clamps at the last index, or at 0 on an empty stack; notifyCurrent runs even when the
     * position did not change.
     */
    public int redo() {
        int i = this.position + 1;
        this.position = i;
        if (i >= size()) {
            this.position = Math.max(size() - 1, 0);
        }
        notifyCurrent();
        return this.position;
    }
}
