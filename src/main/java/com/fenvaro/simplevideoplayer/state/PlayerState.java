/*
 * Holds a playback snapshot as a window index, a position and a whenReady flag, all mutable
 * through setters. equals and hashCode cover all three fields, so snapshots with equal values are
 * interchangeable as keys. Mutating one while it sits in a hash-based collection changes its hash.
 * The five-argument constructor uses a bit mask to choose which arguments fall back to their
 * defaults, and the no-argument constructor calls it with every bit set.
 */
package com.fenvaro.simplevideoplayer.state;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlayerState {

    private int window;
    private long position;
    private boolean whenReady;

    public PlayerState(int window, long position, boolean whenReady) {
        this.window = window;
        this.position = position;
        this.whenReady = whenReady;
    }

    public PlayerState() {
        // Mask 7 sets bits 1, 2 and 4, so all three defaults apply and the result is window 0,
        // position 0, whenReady true; the false passed here is ignored.
        this(0, 0L, false, 7, null);
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public PlayerState(int window, long position, boolean whenReady, int mask, DefaultConstructorMarker marker) {
        // Example: mask 2 with (3, 500, false) keeps window 3 and whenReady false but resets
        // position to 0.
        this((mask & 1) != 0 ? 0 : window, (mask & 2) != 0 ? 0 : position, (mask & 4) != 0 ? true : whenReady);
    }

    public final boolean isWhenReady() {
        return whenReady;
    }

    public final int getWindow() {
        return window;
    }

    public final long getPosition() {
        return position;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof PlayerState) {
                PlayerState playerState = (PlayerState) other;
                if (this.window == playerState.window
                        && this.position == playerState.position
                        && this.whenReady == playerState.whenReady) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final void setPosition(long position) {
        this.position = position;
    }

    public final void setWhenReady(boolean whenReady) {
        this.whenReady = whenReady;
    }

    public final void setWindow(int window) {
        this.window = window;
    }

    @Override
    public int hashCode() {
        // Example: window 2, position 5, whenReady true gives (2*31 + 5)*31 + 1 = 2078.
        return (((window * 31 + Long.hashCode(this.position)) * 31) + (whenReady ? 1 : 0));
    }

    @NotNull
    @Override
    public String toString() {
        return "PlayerState(window=" + window + ", position=" + position + ", whenReady=" + whenReady + ")";
    }
}
