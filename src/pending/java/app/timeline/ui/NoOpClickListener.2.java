package app.timeline.ui;

import android.view.View;

/**
 * Shared stateless listener that consumes clicks.
 */
final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(View view) {
        // no-op
    }
}
