/*
 * Logging stub whose method ignores its arguments, so calls produce no output.
 */
package app.storage.util;

import org.jetbrains.annotations.NotNull;

/**
 * 日志门面（空实现），不输出任何内容。
 */
public final class Logger {

    public static final @NotNull Logger INSTANCE = new Logger();

    private Logger() {}

    /**
     * TAG + msg。
     */
    public static void log(@NotNull String TAG, @NotNull String msg) {
    }
}
