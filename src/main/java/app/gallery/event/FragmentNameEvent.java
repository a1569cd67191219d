/*
 * Immutable holder for one nullable fragment name. It keeps Object's identity-based equals and
 * hashCode.
 */
package app.gallery.event;

import org.jetbrains.annotations.Nullable;

public final class FragmentNameEvent {
    @Nullable
    private final String fragmentName;

    @Nullable
    public final String getFragmentName() {
        return this.fragmentName;
    }

    public FragmentNameEvent(@Nullable String fragmentName) {
        this.fragmentName = fragmentName;
    }
}
