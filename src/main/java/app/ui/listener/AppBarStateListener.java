/*
 * Turns app bar offset callbacks into three states and calls onStateChanged only when the new
 * state differs from the one last stored.
 */
package app.ui.listener;

import com.google.android.material.appbar.AppBarLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener
{

    /**
     * Starts as IDLE, so a first callback at a middle offset fires nothing.
     */
    private AppBarStateListener.ExpandState state = AppBarStateListener.ExpandState.IDLE;

    public abstract void onStateChanged(@Nullable AppBarLayout appBarLayout, @Nullable AppBarStateListener.ExpandState newState);

    @Override
    public void onOffsetChanged(@NotNull AppBarLayout appBarLayout, int verticalOffset) {
        // Offset 0 is fully expanded, an absolute offset at or past the total scroll range is
        // collapsed, and anything between is IDLE. Example with a range of 300: an offset of -300
        // is COLLAPSED and -120 is IDLE.
        if (verticalOffset == 0) {
            if (this.state != AppBarStateListener.ExpandState.EXPANDED) {
                this.onStateChanged(appBarLayout, AppBarStateListener.ExpandState.EXPANDED);
            }

            this.state = AppBarStateListener.ExpandState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (this.state != AppBarStateListener.ExpandState.COLLAPSED) {
                this.onStateChanged(appBarLayout, AppBarStateListener.ExpandState.COLLAPSED);
            }

            this.state = AppBarStateListener.ExpandState.COLLAPSED;
        } else {
            if (this.state != AppBarStateListener.ExpandState.IDLE) {
                this.onStateChanged(appBarLayout, AppBarStateListener.ExpandState.IDLE);
            }

            this.state = AppBarStateListener.ExpandState.IDLE;
        }

    }

    public static enum ExpandState {
        EXPANDED,
        COLLAPSED,
        IDLE;

        private ExpandState() {
        }
    }

}
