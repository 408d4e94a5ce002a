/*
 * Runs Runnables after a given number of events. init subscribes one instance to the mod's event
 * handler, and each EmptyToggle event counts every pending task down by one, then runs and drops
 * those that reach zero. The copy-on-write list lets scheduling and removal happen while the list
 * is being iterated.
 */
package ru.seltaro.crystallvisual.core;

import java.util.concurrent.CopyOnWriteArrayList;

import meteordevelopment.orbit.EventHandler;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;

public final class DelayedTasks {
    private static final CopyOnWriteArrayList<ScheduledTask> tasks = new CopyOnWriteArrayList<>();
    private static DelayedTasks instance;

    private DelayedTasks() {
    }

    /**
     * Guarded by the instance field so repeated calls subscribe only once; tasks scheduled before
     * init wait until the first event after it.
     */
    public static void init() {
        if (instance != null) {
            return;
        }
        instance = new DelayedTasks();
        CrystallVisual.getInstance().getEventHandler().subscribe(instance);
    }

    /**
     * A null task is ignored and a tick of zero or less runs at once on the caller's thread. A
     * tick of 1 runs on the next event, and 3 runs on the third.
     */
    public static void schedule(int tick, Runnable task) {
        if (task == null) {
            return;
        }
        if (tick <= 0) {
            task.run();
            return;
        }
        tasks.add(new ScheduledTask(tick, task));
    }

    @EventHandler
    private void onClientTick(EmptyToggle event) {
        // Iterates a snapshot, so a task scheduled by a running task is first counted down on the
        // following event.
        for (ScheduledTask scheduledTask : tasks) {
            if (--scheduledTask.ticksLeft > 0) {
                continue;
            }
            tasks.remove(scheduledTask);
            try {
                scheduledTask.runnable.run();
            } catch (Exception exception) {
                // A failing task is logged and already removed, so it does not stop the remaining
                // tasks or run again.
                CrystallVisual.LOGGER.warn(StringDecoder.decode(3897), exception);
            }
        }
    }

    static final class ScheduledTask {
        int ticksLeft;
        final Runnable runnable;

        ScheduledTask(int ticks, Runnable runnable) {
            this.ticksLeft = ticks;
            this.runnable = runnable;
        }
    }
}
