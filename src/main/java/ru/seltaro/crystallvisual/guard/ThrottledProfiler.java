/*
 * Keeps a nesting counter beside plain nanosecond timing: start returns System.nanoTime,
 * endSection passes the elapsed nanoseconds to ProfilerFacade, and begin and end raise and lower
 * the depth that isSuspended reports.
 */
package ru.seltaro.crystallvisual.guard;

/**
 * Times sections into ProfilerFacade. begin and end bracket a frame of the player list; while one
 * is open the profiler is suspended, and callers that check isSuspended leave their work to it.
 */
public final class ThrottledProfiler {
    private static int depth;

    private ThrottledProfiler() {
    }

    public static long start() {
        return System.nanoTime();
    }

    public static void endSection(String section, long started) {
        ProfilerFacade.record(section, System.nanoTime() - started);
    }

    public static void begin() {
        depth++;
    }

    public static void end() {
        // An extra end at depth 0 is ignored, so the counter never goes negative and a later begin
        // still makes isSuspended true.
        if (depth > 0) depth--;
    }

    public static boolean isSuspended() {
        return depth > 0;
    }
}
