/*
 * Holds a static retry limit, initially 3, exposed read-only through a static getter and a
 * companion that forwards to it; nothing in the class changes it, so it stays 3.
 */
package app.gallery.datasync;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public final class Settings2 {
    @NotNull
    public static final Settings2.Companion companion = new Settings2.Companion((DefaultConstructorMarker)null);
    private static int maxRetries = 3;

    public static final int getMaxRetries() {
        return maxRetries;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final int getMaxRetries() {
            return Settings2.getMaxRetries();
        }
    }
}
