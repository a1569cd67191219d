/*
 * Do-nothing click listener; setting it on a view makes that view clickable, so taps are consumed
 * without effect.
 */
package app.timeline.ui;

import android.view.View;

import kotlin.Metadata;

@Metadata
final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(View view) {
        // no-op
    }
}
