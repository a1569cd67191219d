/*
 * Builds a transition set that animates bounds, transform, clip-bounds and image-transform changes
 * together over 300 ms, with all setup done in the constructor.
 */
package app.anim;

import androidx.transition.ChangeBounds;
import androidx.transition.ChangeClipBounds;
import androidx.transition.ChangeImageTransform;
import androidx.transition.ChangeTransform;
import androidx.transition.TransitionSet;

public final class ShopTransitionSet extends TransitionSet {
    public ShopTransitionSet() {
        super();
        this.setupTransitions();
    }

    private final void setupTransitions() {
        // Together ordering runs all four transitions at once in one 300 ms window, not one after
        // another.
        setOrdering(ORDERING_TOGETHER);
        setDuration(300L);
        addTransition(new ChangeBounds());
        addTransition(new ChangeTransform());
        addTransition(new ChangeClipBounds());
        addTransition(new ChangeImageTransform());
    }
}
