/*
 * Every public method synchronizes on the single instance, so calls from different threads do not
 * interleave. current and shownAt are only ever set together, in show.
 */
package ru.seltaro.crystallvisual.hud;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The single notification slot of the music HUD, apart from config.NotificationManager's toasts.
 * showNow replaces what is shown at once (module toggles); enqueue waits for its turn. Each one
 * stays for DURATION_MS, counted from when it is shown; tick moves on to the next.
 */
public final class NotificationManager {
    private static final long DURATION_MS = 2000L;
    private static final NotificationManager INSTANCE = new NotificationManager();

    private final Deque<HudNotification> queue = new ArrayDeque<>();
    private HudNotification current;
    private long shownAt;

    private NotificationManager() {
    }

    public static NotificationManager getInstance() {
        return INSTANCE;
    }

    public synchronized void showNow(String text, boolean toggled) {
        // Skips the queue; items already queued stay and follow once this one has expired.
        show(new HudNotification(text, null, toggled));
    }

    public synchronized void enqueue(String text) {
        queue.addLast(new HudNotification(text, null, true));
        // A new item starts at once only when the slot is idle; otherwise it waits for tick.
        if (current == null) tick();
    }

    public synchronized void clear() {
        queue.clear();
        current = null;
    }

    public synchronized void tick() {
        // If current has been shown for 1500 ms, tick returns early. At 2000 ms it clears current
        // and shows the next queued item, or leaves the slot empty.
        if (current != null && System.currentTimeMillis() - shownAt < DURATION_MS) return;
        current = null;
        HudNotification next = queue.pollFirst();
        if (next != null) show(next);
    }

    public synchronized HudNotification getCurrent() {
        return current;
    }

    private void show(HudNotification notification) {
        current = notification;
        shownAt = System.currentTimeMillis();
    }
}
