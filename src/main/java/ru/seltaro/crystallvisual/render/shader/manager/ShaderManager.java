/*
 * Keeps one process-wide on/off flag that enable and disable write; volatile makes each write
 * visible to any thread reading it afterwards.
 */
package ru.seltaro.crystallvisual.render.shader.manager;

/**
 * Whether the shader toggle module has switched the mod's shaders on.
 */
public final class ShaderManager {
    private static volatile boolean enabled;

    private ShaderManager() {
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }
}
