/*
 * Stencil masking in three calls that must come in order. beginStencil clears the stencil buffer,
 * disables color writes and sets the stencil of every pixel drawn next to 1, so the caller draws
 * the mask shape after it. applyStencil restores color writes and passes only pixels whose stencil
 * equals value. endStencil turns the stencil test off.
 */
package ru.seltaro.crystallvisual.hud2;

import com.mojang.blaze3d.systems.RenderSystem;

import lombok.experimental.UtilityClass;

import org.lwjgl.opengl.GL11;

import ru.seltaro.crystallvisual.api.access.ClientAccess;

@UtilityClass
public class StencilUtil implements ClientAccess {
    public void beginStencil() {
        // With no client or no method_1522 result, no mask state is set up.
        if (client == null || client.method_1522() == null) return;
        client.method_1522().method_1235(false);
        GL11.glClear(GL11.GL_STENCIL_BUFFER_BIT);
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        GL11.glStencilFunc(GL11.GL_ALWAYS, 1, 0xFF);
        GL11.glStencilOp(GL11.GL_REPLACE, GL11.GL_REPLACE, GL11.GL_REPLACE);
        RenderSystem.colorMask(false, false, false, false);
    }

    public void applyStencil(int value) {
        RenderSystem.colorMask(true, true, true, true);
        // With the default clear value of 0, passing 1 draws inside the mask shape and passing 0
        // draws outside it.
        GL11.glStencilFunc(GL11.GL_EQUAL, value, 0xFF);
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
    }

    public void endStencil() {
        GL11.glDisable(GL11.GL_STENCIL_TEST);
    }
}
