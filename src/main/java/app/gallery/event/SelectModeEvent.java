/*
 * Immutable event holding one inSelectMode flag, read through isInSelectMode. equals, hashCode and
 * toString depend only on that flag.
 */
package app.gallery.event;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelectModeEvent {
    private final boolean inSelectMode;

    public final boolean isInSelectMode() {
        return this.inSelectMode;
    }

    public SelectModeEvent(boolean inSelectMode) {
        this.inSelectMode = inSelectMode;
    }

    public int hashCode() {
        // The hash is 1 for true and 0 for false, consistent with equals.
        int result = (this.inSelectMode) ? 1 : 0;
        return result != 0 ? 1 : result;
    }

    @NotNull
    public String toString() {
        return "SelectModeEvent(inSelectMode=" + this.inSelectMode + ")";
    }

    public boolean equals(@Nullable Object other) {
        // The same instance is equal at once. Otherwise only another SelectModeEvent with the same
        // flag is equal, and null fails instanceof.
        if (this != other) {
            if (other instanceof SelectModeEvent) {
                SelectModeEvent that = (SelectModeEvent) other;
                if (this.inSelectMode == that.inSelectMode) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
