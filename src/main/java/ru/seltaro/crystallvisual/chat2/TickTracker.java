/*
 * updateTickCount copies client.method_47599() into a static field that Lombok's static getter
 * reads. The value is 0 until the first update and stays the same between updates.
 */
package ru.seltaro.crystallvisual.chat2;

import lombok.Getter;

import ru.seltaro.crystallvisual.api.access.ClientAccess;

/**
 * Caches a counter read from the client.
 */
public final class TickTracker implements ClientAccess {
    
    @Getter
    private static int tickCount;
    
    public static void updateTickCount() {
        tickCount = client.method_47599();
    }

    private TickTracker() {
        throw new UnsupportedOperationException(a.a.a.a.a.e.d(138));
    }
}
