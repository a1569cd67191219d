// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: the view that cycles through
// the promoted apps. The list is empty, so it is a plain view with nothing to show.
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;

public class GiftSwitchView extends FrameLayout {

    /** Menus make their action views with this one. */
    public GiftSwitchView(Context context) {
        this(context, null);
    }

    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Would follow the lifecycle to start and stop cycling; with nothing to cycle it only takes it. */
    public void attach(Lifecycle lifecycle) {
    }

    public void attachLifecycle(Lifecycle lifecycle) {
        attach(lifecycle);
    }

    public void bind(Lifecycle lifecycle) {
        attach(lifecycle);
    }

    /** The obfuscated name of attach that one caller uses. */
    public void b(Lifecycle lifecycle) {
        attach(lifecycle);
    }

    public void release() {
    }
}
