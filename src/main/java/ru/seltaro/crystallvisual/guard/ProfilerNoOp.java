/*
 * Offers the same begin, section and end calls as ThrottledProfiler with empty bodies, so nothing
 * is timed or recorded and startSection always returns 0.
 */
package ru.seltaro.crystallvisual.guard;

/**
 * The profiler with nothing behind it: every call is accepted and nothing is recorded.
 */
public final class ProfilerNoOp {
    private ProfilerNoOp() {
    }

    public static void begin() {
    }

    public static long startSection() {
        return 0L;
    }

    public static void endSection(String section, long started) {
    }

    public static void end() {
    }
}
