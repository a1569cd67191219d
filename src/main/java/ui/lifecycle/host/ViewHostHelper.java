/*
 * Static helpers for ViewHost implementations. Each lifecycle method forwards its host to the
 * LifecycleDefaults method for the same event, which is empty. findView looks an id up under the
 * host's root view.
 */
package ui.lifecycle.host;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

public final class ViewHostHelper {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    @Deprecated
    public static void onCreate(ViewHost viewHost) {
        LifecycleDefaults.onCreate(viewHost);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    @Deprecated
    public static void onStart(ViewHost viewHost) {
        LifecycleDefaults.onStart(viewHost);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @Deprecated
    public static void onResume(ViewHost viewHost) {
        LifecycleDefaults.onResume(viewHost);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    @Deprecated
    public static void onPause(ViewHost viewHost) {
        LifecycleDefaults.onPause(viewHost);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @Deprecated
    public static void onStop(ViewHost viewHost) {
        LifecycleDefaults.onStop(viewHost);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Deprecated
    public static void onDestroy(ViewHost viewHost) {
        LifecycleDefaults.onDestroy(viewHost);
    }

    public static View findView(ViewHost viewHost, int id) {
        // Searches only the root view's subtree: a null root view throws NullPointerException
        // here, and an id with no match makes findViewById return null.
        return viewHost.getRootView().findViewById(id);
    }

}
