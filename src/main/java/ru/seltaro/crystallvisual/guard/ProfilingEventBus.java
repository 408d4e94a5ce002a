/*
 * Wraps every Orbit post in a nanosecond timer: the start is taken before dispatch and the elapsed
 * time is recorded in the finally block, so a handler that throws is still timed under the event's
 * class name.
 */
package ru.seltaro.crystallvisual.guard;

import meteordevelopment.orbit.EventBus;

/**
 * The mod's event bus: Orbit's bus, with each post timed into ProfilerFacade under the event's
 * class name.
 */
public class ProfilingEventBus extends EventBus {
    @Override
    public <T> T post(T event) {
        long started = ThrottledProfiler.start();
        try {
            return super.post(event);
        } finally {
            ThrottledProfiler.endSection(event.getClass().getSimpleName(), started);
        }
    }
}
