/*
 * Extends HostCallbacks with access to the host's Context and root view and a typed findViewById.
 * It restates the six lifecycle callbacks with the same annotations, so this interface alone shows
 * which events they follow.
 */
package ui.lifecycle.host;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

public interface ViewHost extends HostCallbacks {

    Context getContext();

    /**
     * ViewHostHelper.findView searches this view, so it must be non-null before any lookup.
     */
    View getRootView();

    <T extends View> T findViewById(int id);

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    @Deprecated
    void onCreate();

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    @Deprecated
    void onStart();

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @Deprecated
    void onResume();

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    @Deprecated
    void onPause();

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @Deprecated
    void onStop();

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Deprecated
    void onDestroy();

}
