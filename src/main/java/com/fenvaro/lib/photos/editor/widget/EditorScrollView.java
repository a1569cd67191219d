/*
 * A ScrollView that can switch off touch scrolling and flinging, and that reports scroll changes
 * and a settled callback to one ScrollListener. onScrollChanged records the scroll offset and,
 * when the idleCheckPending flag allows it, schedules message 1 on a main-looper handler. Message
 * 1 compares the current offset with the one from its previous run and checks again 200 ms later
 * until the two match, then calls onScrollSettled. The handler is dropped on detach or
 * cancelIdleCheck and rebuilt on attach.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;

public class EditorScrollView extends ScrollView {

    private boolean scrollEnabled = true;
    private boolean settling;
    private boolean stopFling = false;
    /**
     * Latest scroll offset from onScrollChanged, and the offset seen at the previous idle check;
     * when they are equal the scroll has stopped.
     */
    private int currentScrollY = 0;
    private int lastCheckedY = 0;
    /**
     * True when a new idle check may be scheduled; false while one is in flight.
     */
    private boolean idleCheckPending = true;

    /**
     * Null while detached or after cancelIdleCheck; every use checks for null.
     */
    private Handler handler;

    /**
     * Holds the view weakly so queued messages do not keep it alive, and uses the main looper, so
     * field reads happen on the UI thread.
     */
    private static class ScrollHandler extends Handler {

        private final WeakReference<EditorScrollView> viewRef;

        public ScrollHandler(EditorScrollView view) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            EditorScrollView scrollView = viewRef.get();
            if (scrollView == null) return;

            switch (msg.what) {
                // Message 1: if the offset moved since the last check, remember it and check again
                // in 200 ms; otherwise the scroll has settled.
                case 1:
                    scrollView.idleCheckPending = false;
                    if (scrollView.currentScrollY != scrollView.lastCheckedY) {
                        scrollView.lastCheckedY = scrollView.currentScrollY;
                        if (scrollView.handler != null) {
                            scrollView.handler.removeMessages(1);
                            scrollView.handler.sendEmptyMessageDelayed(1, 200);
                        }
                    } else {
                        // Re-armed even when no listener is set, so the next scroll starts a fresh
                        // check.
                        scrollView.idleCheckPending = true;
                        if (scrollView.scrollListener != null && scrollView.handler != null) {
                            // Drops any other queued messages before notifying, so no older check
                            // fires after the settle.
                            scrollView.handler.removeCallbacksAndMessages(null);
                            scrollView.scrollListener.onScrollSettled();
                        }
                    }
                    break;
                // Message 2 reports settled directly: it clears settling and the queue, but only
                // when a listener is set.
                case 2:
                    if (scrollView.scrollListener != null && scrollView.handler != null) {
                        scrollView.settling = false;
                        scrollView.handler.removeCallbacksAndMessages(null);
                        scrollView.scrollListener.onScrollSettled();
                    }
                    break;
            }
        }
    }

    private ScrollListener scrollListener;

    public EditorScrollView(Context context) {
        this(context, null);
    }

    public EditorScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorScrollView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        handler = new ScrollHandler(this);
    }

    /**
     * With stopFling set, fling requests are dropped and no fling scroll is started.
     */
    @Override
    public void fling(int velocityY) {
        if (!stopFling) {
            super.fling(velocityY);
        }
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    /**
     * After this, the handler is null, so no further settle events are delivered to this view
     * until it is attached to a window again.
     */
    public void cancelIdleCheck() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the handler only if detach or cancelIdleCheck removed it, and re-arms the idle
        // check.
        if (handler == null) {
            handler = new ScrollHandler(this);
            idleCheckPending = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is disabled, touches are neither intercepted nor consumed here, so they
        // pass to children and parents.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        currentScrollY = t;

        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }

        // Only the first scroll change after arming schedules a check; later changes just update
        // currentScrollY for that check to compare.
        if (handler != null && scrollEnabled && idleCheckPending) {
            idleCheckPending = false;
            handler.removeMessages(1);
            handler.sendEmptyMessageAtTime(1, 1000);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    /**
     * Blocks touch scrolling and also stops new idle checks from being scheduled; scrolls made in
     * code still report onScrolled.
     */
    public void setCanScroll(boolean canScroll) {
        this.scrollEnabled = canScroll;
    }

    public void setOnScrollChangedListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setStopFling(boolean stopFling) {
        this.stopFling = stopFling;
    }

    public interface ScrollListener {
        void onScrolled(int left, int top, int oldLeft, int oldTop);
        void onScrollSettled();
    }

}
