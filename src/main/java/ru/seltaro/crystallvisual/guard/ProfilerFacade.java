/*
 * Accumulates per-section counters in a shared map, creating each entry on its first use. Both
 * record and countCalls may run from any thread.
 */
package ru.seltaro.crystallvisual.guard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_332;

/**
 * Keeps per-section totals: how often each section ran and how long it took in all. Nothing in the
 * mod switches the overlay on, so renderOverlay draws nothing and the totals are only kept.
 */
public final class ProfilerFacade {
    /**
     * Each array holds the call count at index 0 and the summed nanoseconds at index 1.
     */
    private static final Map<String, long[]> SECTIONS = new ConcurrentHashMap<>();

    private ProfilerFacade() {
    }

    /** Adds one run of the section that took the given nanoseconds. */
    public static void record(String section, long nanos) {
        long[] totals = SECTIONS.computeIfAbsent(section, key -> new long[2]);
        // The map only makes creating an entry atomic. Locking the array itself keeps two
        // concurrent updates from losing an increment.
        synchronized (totals) {
            totals[0]++;
            totals[1] += nanos;
        }
    }

    /** Adds calls to the section's count without timing them. */
    public static void countCalls(String section, int calls) {
        long[] totals = SECTIONS.computeIfAbsent(section, key -> new long[2]);
        synchronized (totals) {
            // Counted calls add no time, so total nanoseconds divided by the count gives less than
            // the average time of the timed runs.
            totals[0] += calls;
        }
    }

    public static void renderOverlay(class_332 context) {
    }
}
