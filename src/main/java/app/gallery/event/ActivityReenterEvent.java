/*
 * Immutable generic event that pairs a payload of any type T with an optional fromFragment string.
 * equals and hashCode combine both fields null-safely, so events compare by content rather than by
 * identity.
 */
package app.gallery.event;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActivityReenterEvent<T> {
    private final T data;
    @Nullable
    private final String fromFragment;

    public final T getData() {
        return this.data;
    }

    @Nullable
    public final String getFromFragment() {
        return this.fromFragment;
    }

    public ActivityReenterEvent(final T data, @Nullable final String fromFragment) {
        this.data = data;
        this.fromFragment = fromFragment;
    }

    // 默认参数构造：mask 的第 2 位置位时 fromFragment 取默认值 null
    public ActivityReenterEvent(Object data, String fromFragment, int mask, DefaultConstructorMarker marker) {
        // The cast to T is unchecked and tests nothing at runtime. For example, with mask 2 a
        // passed "home" becomes null, while with mask 0 it is kept.
        this((T) data, (mask & 2) != 0 ? null : fromFragment);
    }

    public int hashCode() {
        T currentData = this.data;
        // Uses the usual 31-multiplier combination, where a null field contributes 0. So data null
        // with fromFragment null hashes to 0.
        int result = (currentData != null ? currentData.hashCode() : 0) * 31;
        String fragment = this.fromFragment;
        return result + (fragment != null ? fragment.hashCode() : 0);
    }

    @NotNull
    public String toString() {
        return "ActivityReenterEvent(data=" + this.data + ", fromFragment=" + this.fromFragment + ")";
    }

    public boolean equals(@Nullable final Object other) {
        if (this != other) {
            if (other instanceof ActivityReenterEvent) {
                ActivityReenterEvent that = (ActivityReenterEvent) other;
                // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals on the
                // first argument.
                if (Intrinsics.areEqual(this.data, that.data) && Intrinsics.areEqual(this.fromFragment, that.fromFragment)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
