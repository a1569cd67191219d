/*
 * Maps the app bar's collapse progress linearly, from fromValue when fully expanded to toValue
 * when fully collapsed, and reports the value only when it changes.
 */
package app.ui.listener;

import com.google.android.material.appbar.AppBarLayout;

import org.jetbrains.annotations.NotNull;

public abstract class FractionOffsetListener implements AppBarLayout.OnOffsetChangedListener
{
    private final int fromValue;
    private final int toValue;
    /**
     * Starts at 0, so a first value of exactly 0 is not reported.
     */
    private float lastFraction;

    public FractionOffsetListener(int fromValue, int toValue) {
        this.fromValue = fromValue;
        this.toValue = toValue;
    }

    public abstract void onFractionChanged(float value);

    @Override
    public void onOffsetChanged(@NotNull AppBarLayout appBarLayout, int verticalOffset) {
        float remaining = (float)(appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset));
        float fraction = remaining / (float)appBarLayout.getTotalScrollRange();
        // Example: from 255, to 0 and range 200, an offset of -50 gives remaining 150, ratio 0.75
        // and value 191.25.
        fraction = (float)this.toValue + (float)(this.fromValue - this.toValue) * fraction;
        if (this.lastFraction != fraction) {
            this.lastFraction = fraction;
            this.onFractionChanged(fraction);
        }

    }

}
