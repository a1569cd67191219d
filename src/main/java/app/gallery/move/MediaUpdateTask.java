/*
 * Runnable base for batch edits of media items: run calls onStart, then processItem for each item
 * in list order, then onFinish and the listener's onComplete from a finally block. Subclasses keep
 * their per-item results in their own fields and persist them in onFinish.
 */
package app.gallery.move;

import app.gallery.datasync.ProgressListener;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import kotlin.jvm.internal.Intrinsics;
import java.lang.ref.WeakReference;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MediaUpdateTask implements Runnable {
    private final List<MediaItem> mediaItems;
    /**
     * Held weakly, so a listener that is garbage collected before run receives no callbacks.
     */
    private final WeakReference<ProgressListener> listenerRef;

    public MediaUpdateTask(@NotNull List<? extends MediaItem> mUpdatedMediaItems, @Nullable ProgressListener listener) {
        Intrinsics.checkNotNullParameter(mUpdatedMediaItems, "mUpdatedMediaItems");
        // The list is only read through this cast, never added to.
        mediaItems = (List<MediaItem>) mUpdatedMediaItems;
        listenerRef = new WeakReference<>(listener);
    }

    protected void onStart() {

    }

    protected void onFinish() {

    }

    protected abstract void processItem(@NotNull MediaItem item);

    @Override
    public void run() {
        onStart();
        // An empty list returns after onStart but before onFinish and any listener call.
        if (mediaItems.isEmpty()) return;
        int size = mediaItems.size();
        ProgressListener listener = listenerRef.get();
        if (listener != null) {
            listener.onProgress(size);
        }
        // the first failing item stops the remaining ones
        try {
            for (int i = 0; i < size; i++) {
                processItem(mediaItems.get(i));
                if (listener != null) {
                    listener.onPhaseChanged(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            onFinish();
            if (listener != null) {
                listener.onComplete();
            }
        }
    }
}
