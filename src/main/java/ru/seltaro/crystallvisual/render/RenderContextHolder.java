/*
 * Keeps one class_10042 value per thread: set stores it, get returns it or null if that thread set
 * none, and clear removes it.
 */
package ru.seltaro.crystallvisual.render;

import net.minecraft.class_10042;

/**
 * Thread-local хранилище значения class_10042 для текущего потока.
 */
public final class RenderContextHolder {
    private static final ThreadLocal<class_10042> context = new ThreadLocal<>();

    private RenderContextHolder() {}

    public static void set(class_10042 ctx) {
        context.set(ctx);
    }

    public static class_10042 get() {
        return context.get();
    }

    public static void clear() {
        context.remove();
    }
}
