package com.bumptech.glide.w.m;

// Tracing hooks; all of them are no-ops.
public final class b {

    /**
     * Every body is empty, but callers still pay to build the arguments.
     */
    public static void a(String message) {
    }

    public static void c(String format, Object arg1, Object arg2, Object arg3) {
    }

    public static void b(String name, Object value) {
    }

    public static void d() {
    }
}
