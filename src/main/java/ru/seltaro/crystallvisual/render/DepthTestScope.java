/*
 * Wraps rendering in depth testing with GL_LEQUAL via try-with-resources: the field initializers
 * read the current depth-test flag and function before the constructor body changes them, and
 * close restores that state.
 */
package ru.seltaro.crystallvisual.render;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;

/**
 * Temporarily enables depth testing with GL_LEQUAL and restores the previous depth state on close.
 */
public final class DepthTestScope implements AutoCloseable {
    private final boolean enabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
    private final int previousDepthFunc = enabled ? GL11.glGetInteger(GL11.GL_DEPTH_FUNC) : GL11.GL_LEQUAL;

    private DepthTestScope() {
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
    }

    public static DepthTestScope open() {
        return new DepthTestScope();
    }

    @Override
    public void close() {
        // If depth testing started disabled, the saved function is never reapplied; it is only
        // disabled again.
        if (enabled) {
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(previousDepthFunc);
        } else {
            RenderSystem.disableDepthTest();
        }
    }
}
