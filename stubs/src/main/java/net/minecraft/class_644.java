// Stand-in for the host (Minecraft): server pinger; no server can be reached, so each queued entry is marked unreachable on the next tick.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_644 {
    private final List<class_642> pending = new ArrayList<>();

    public void method_3003(class_642 entry, Runnable saver, Runnable pingCallback) {
        synchronized (pending) {
            // The saver and the ping callback are never run here, unlike in the game.
            pending.add(entry);
        }
    }

    public void method_3000() {
        synchronized (pending) {
            for (class_642 entry : pending) {
                entry.field_3758 = -1L;
                entry.field_3757 = class_2561.method_43470("Can't connect to server");
                entry.method_55824(class_642.class_9083.field_47883);
            }
            pending.clear();
        }
    }

    public void method_3004() {
        synchronized (pending) {
            pending.clear();
        }
    }
}
