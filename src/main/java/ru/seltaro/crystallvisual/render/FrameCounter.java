/*
 * Holds one process-wide frame count that increment raises by one and get reads.
 */
package ru.seltaro.crystallvisual.render;

/**
 * Глобальный счётчик кадров рендера.
 */
public final class FrameCounter {
    private static volatile long count = 0L;
    private FrameCounter() {}
    public static void increment() { count++; }
    public static long get() { return count; }
}
