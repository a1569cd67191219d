package app.anim;

import d.a0.c0;
import d.a0.g_2;

/**
 * Transition set configured at construction with ordering 0, a 300 ms duration and four child
 * transitions.
 */
public final class ShopTransitionSet extends c0 {
    public ShopTransitionSet() {
        super();
        this.setupTransitions();
    }

    private final void setupTransitions() {
        // Set before the children are added, so every added transition follows this ordering mode.
        r0(0);
        p0(300L);
        i0(new d.a0.d_2());
        i0(new g_2());
        i0(new d.a0.e_2());
        i0(new d.a0.f_2());
    }
}
