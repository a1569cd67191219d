/*
 * Reports how much of the app bar's total scroll range is left after each offset change; with a
 * range of 300 and an offset of -120 it passes 180.
 */
package app.ui.listener;

import com.google.android.material.appbar.AppBarLayout;

import org.jetbrains.annotations.NotNull;

public abstract class ScrollOffsetListener implements AppBarLayout.OnOffsetChangedListener
{

    public abstract void onScrollRemainingChanged(int remaining);

    @Override
    public void onOffsetChanged(@NotNull AppBarLayout appBarLayout, int verticalOffset) {
        this.onScrollRemainingChanged(appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset));
    }

}
