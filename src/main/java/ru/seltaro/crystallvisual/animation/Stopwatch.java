/*
 * Measures wall-clock milliseconds since a start time, which restart resets to now and the
 * generated setter can move to any instant.
 */
package ru.seltaro.crystallvisual.animation;

import lombok.Setter;

public class Stopwatch {
    @Setter
    private long startTime = System.currentTimeMillis();

    public void restart() {
        this.startTime = System.currentTimeMillis();
    }

    public boolean hasElapsed(long value) {
        // Strictly greater: exactly value ms is not yet elapsed.
        return System.currentTimeMillis() - this.startTime > value;
    }

    public boolean isElapsed(long i) {
        return this.hasElapsed(i);
    }

    public long getElapsed() {
        return System.currentTimeMillis() - this.startTime;
    }
}
