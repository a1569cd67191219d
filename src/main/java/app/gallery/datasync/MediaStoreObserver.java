/*
 * Watches media-store content changes and turns bursts of them into a single data-source release
 * on the main thread. Every onChange cancels any pending reload message and posts a new one a
 * second later; when that message is handled, a set suppression flag is cleared instead of
 * reloading, otherwise release is called and logged. The suppression flag is static, so setting it
 * through the class or its companion affects every instance.
 */
package app.gallery.datasync;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MediaStoreObserver extends ContentObserver {
    @NotNull
    public static final MediaStoreObserver.Companion companion = new MediaStoreObserver.Companion((DefaultConstructorMarker)null);
    /**
     * Static, so one set call cancels only the next fired reload, whichever observer fires it.
     */
    private static boolean suppressSelfChange;
    private final MediaDataSource dataSource;
    private final Handler handler;

    public MediaStoreObserver(@NotNull MediaDataSource dataSource, @NotNull Handler handler) {
        // The given handler goes to ContentObserver for delivering onChange, while the reload
        // timer uses its own main-looper handler.
        super(handler);
        Intrinsics.checkNotNullParameter(dataSource, "dataSourceContract");
        Intrinsics.checkNotNullParameter(handler, "handler");
        this.dataSource = dataSource;
        this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            public final boolean handleMessage(@NotNull Message msg) {
                Intrinsics.checkNotNullParameter(msg, "msg");
                // Messages with other codes are ignored, yet every message is reported handled by
                // returning true.
                if (msg.what == 134) {
                    MediaStoreObserver.Companion state = MediaStoreObserver.companion;
                    // a suppressed change is consumed once instead of triggering a reload
                    if (state.isSuppressed()) {
                        state.setSuppressed(false);
                    } else {
                        MediaStoreObserver.this.getDataSource().release();
                        Log.i("MediaStoreObserver", "onReloadAll");
                    }
                }

                return true;
            }
        });
    }

    private final MediaDataSource getDataSource() {
        return this.dataSource;
    }

    public static final boolean isSuppressed() {
        return suppressSelfChange;
    }

    public static final void setSuppressed(boolean suppressed) {
        suppressSelfChange = suppressed;
    }

    private final void scheduleReload() {
        // Removing first debounces: changes at 0 ms, 400 ms and 900 ms leave one message, which
        // fires at 1900 ms.
        this.handler.removeMessages(134);
        this.handler.sendEmptyMessageDelayed(134, 1000L);
    }

    public void onChange(boolean selfChange, @Nullable Uri uri) {
        super.onChange(selfChange, uri);
        Log.i("MediaStoreObserver", "onChange: selfChange = " + suppressSelfChange + ", uri = " + uri);
        this.scheduleReload();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final boolean isSuppressed() {
            return MediaStoreObserver.isSuppressed();
        }

        public final void setSuppressed(boolean suppressed) {
            MediaStoreObserver.setSuppressed(suppressed);
        }
    }
}
