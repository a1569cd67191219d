/*
 * Immutable event holding a single finishActivity flag. Equality, hashing and toString depend only
 * on that flag, so two events with the same flag are interchangeable.
 */
package app.gallery.event;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActivityFinishEvent {
    private final boolean finishActivity;

    public final boolean getFinishActivity() {
        return this.finishActivity;
    }

    public ActivityFinishEvent(boolean finishActivity) {
        this.finishActivity = finishActivity;
    }

    public int hashCode() {
        // The hash is 1 for true and 0 for false, which matches equals comparing only the flag.
        int result = (this.finishActivity) ? 1 : 0;
        return result != 0 ? 1 : result;
    }

    @NotNull
    public String toString() {
        return "ActivityFinishEvent(finishActivity=" + this.finishActivity + ")";
    }

    public boolean equals(@Nullable Object other) {
        // The same reference returns true at once. Otherwise only another ActivityFinishEvent with
        // the same flag is equal, and null fails the instanceof test.
        if (this != other) {
            if (other instanceof ActivityFinishEvent) {
                ActivityFinishEvent that = (ActivityFinishEvent) other;
                if (this.finishActivity == that.finishActivity) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
