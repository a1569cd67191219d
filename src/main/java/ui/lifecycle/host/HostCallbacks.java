/*
 * Declares callbacks for a component that observes an androidx Lifecycle. The six annotated
 * methods are invoked for their matching lifecycle events once the implementor is added as an
 * observer. initViews, restoreState, initData, destroy, onSaveInstanceState and onActivityResult
 * carry no annotation, so the host must call them itself.
 */
package ui.lifecycle.host;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public interface HostCallbacks extends LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    @Deprecated
    void onCreate();

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    @Deprecated
    void onStart();

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @Deprecated
    void onResume();

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    @Deprecated
    void onPause();

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @Deprecated
    void onStop();

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Deprecated
    void onDestroy();

    void initViews();

    void restoreState(Bundle savedInstanceState);

    void initData();

    void destroy();

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
