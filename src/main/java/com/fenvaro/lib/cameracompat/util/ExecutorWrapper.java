package com.fenvaro.lib.cameracompat.util;

import java.util.concurrent.Executor;

/**
 * Hands out an executor that only runs tasks on the one it wraps, so callers can't shut it down.
 */
public final class ExecutorWrapper {
    private ExecutorWrapper() {
    }

    public static Executor wrap(final Executor executor) {
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                executor.execute(command);
            }
        };
    }
}
