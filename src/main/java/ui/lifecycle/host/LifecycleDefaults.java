/*
 * Holds one static method per lifecycle event, each taking the HostCallbacks it would act for;
 * every body is empty, so ViewHostHelper's calls into this class do nothing.
 */
package ui.lifecycle.host;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Final, with only static members; the annotations on these methods mirror those in HostCallbacks.
 */
public final class LifecycleDefaults {


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    @Deprecated
    public static void onCreate(HostCallbacks hostCallbacks) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    @Deprecated
    public static void onStart(HostCallbacks hostCallbacks) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @Deprecated
    public static void onResume(HostCallbacks hostCallbacks) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    @Deprecated
    public static void onPause(HostCallbacks hostCallbacks) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @Deprecated
    public static void onStop(HostCallbacks hostCallbacks) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Deprecated
    public static void onDestroy(HostCallbacks hostCallbacks) {

    }

}
