/*
 * Runs the mod's OpenGL helpers in the live GL context and reads the state back with GL11 queries.
 * The depth scope and the stencil helpers must leave GL as they found it. A frame through
 * GameRendererMixin with four shader modules on must not throw. The second test reaches the
 * private mixin hooks and ShaderBlur's static initFailed flag by reflection. Its finally block
 * turns the modules off and leaves the world, so later tests start with them off.
 */
package ru.seltaro.crystallvisual.render;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.TestClient;
import ru.seltaro.crystallvisual.api.mixins.GameRendererMixin;
import ru.seltaro.crystallvisual.combat.hitfeedback.HandRenderModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.OutlineModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.ZoomModule;
import ru.seltaro.crystallvisual.hud2.StencilUtil;
import ru.seltaro.crystallvisual.model.Module;

/** The mod's own OpenGL calls, in the stand-in window's context: state scopes and the shader effects of a frame. */
class GlStateTest {

    @Test
    void theDepthScopeAndTheStencilChangeTheGlStateAndPutItBack() {
        TestClient.joinWorld();
        // Both starting states of the depth test are tried, each from GL_LESS. That makes the
        // scope's switch to GL_LEQUAL visible inside, and shows afterwards whether it is undone.
        for (boolean depth : new boolean[] {false, true}) {
            GL11.glDepthFunc(GL11.GL_LESS);
            if (depth) {
                GL11.glEnable(GL11.GL_DEPTH_TEST);
            } else {
                GL11.glDisable(GL11.GL_DEPTH_TEST);
            }
            // Inside the scope the test is on with GL_LEQUAL, whatever the start.
            // try-with-resources closes the scope before the checks that follow it.
            try (DepthTestScope scope = DepthTestScope.open()) {
                assertTrue(GL11.glIsEnabled(GL11.GL_DEPTH_TEST));
                assertEquals(GL11.GL_LEQUAL, GL11.glGetInteger(GL11.GL_DEPTH_FUNC));
            }
            assertEquals(depth, GL11.glIsEnabled(GL11.GL_DEPTH_TEST));
            // The function is put back only where the depth test was on.
            assertEquals(depth ? GL11.GL_LESS : GL11.GL_LEQUAL, GL11.glGetInteger(GL11.GL_DEPTH_FUNC));
        }
        // Leaves the depth test off for the stencil checks and for the tests that run after this
        // one.
        GL11.glDisable(GL11.GL_DEPTH_TEST);

        // The order matters: applyStencil changes the function that beginStencil set, and only
        // endStencil turns the stencil test off again.
        StencilUtil.beginStencil();
        assertTrue(GL11.glIsEnabled(GL11.GL_STENCIL_TEST));
        assertEquals(GL11.GL_ALWAYS, GL11.glGetInteger(GL11.GL_STENCIL_FUNC));
        StencilUtil.applyStencil(1);
        assertEquals(GL11.GL_EQUAL, GL11.glGetInteger(GL11.GL_STENCIL_FUNC));
        assertEquals(1, GL11.glGetInteger(GL11.GL_STENCIL_REF));
        StencilUtil.endStencil();
        assertFalse(GL11.glIsEnabled(GL11.GL_STENCIL_TEST));
    }

    /** The host's renderWorld with the outline, zoom, hand and super-resolution shaders on: their sources are hidden, so each fails to load, and the frame goes on. */
    @Test
    void theShaderEffectsFailToLoadAndTheFrameGoesOn() throws ReflectiveOperationException {
        TestClient.joinWorld();
        List<Class<? extends Module>> effects = List.of(OutlineModule.class, ZoomModule.class, HandRenderModule.class,
                ru.seltaro.crystallvisual.combat.hitfeedback.EffectIcons.class);
        for (Class<? extends Module> type : effects) {
            CrystallVisual.getInstance().getModuleManager().getModule(type).setEnabled(true);
        }
        // method_3172 is overridden with an empty body, so the hooks below run without the host's
        // own work for that call.
        GameRendererMixin renderer = new GameRendererMixin() {
            @Override
            protected void method_3172(class_4184 camera, float tickDelta, Matrix4f matrix) {
            }
        };
        // Gives 1.0 whatever the argument.
        class_9779 ticks = ignoreFreeze -> 1.0f;
        // Named renderWorld and cancellable. The one instance is reused for every hook call.
        CallbackInfo info = new CallbackInfo("renderWorld", true);
        // The hand and tail hooks are private, so they are looked up and made accessible. The
        // outline's failure flag is a static field and is read with get(null).
        Method hands = GameRendererMixin.class.getDeclaredMethod("renderShaderHands", class_757.class, class_4184.class, float.class, Matrix4f.class);
        Method tail = GameRendererMixin.class.getDeclaredMethod("applyMotionBlur", class_9779.class, CallbackInfo.class);
        hands.setAccessible(true);
        tail.setAccessible(true);
        Field outlineFailed = ShaderBlur.class.getDeclaredField("initFailed");
        outlineFailed.setAccessible(true);
        try {
            // Two frames are run. The second must go on as well, and the failure flag stays set,
            // so a failed load is not retried every frame.
            for (int frame = 0; frame < 2; frame++) {
                assertDoesNotThrow(() -> {
                    renderer.renderWorld(ticks, info);
                    renderer.onRenderWorld(ticks, info, new Matrix4f(), 1.0f, new class_4587());
                    // null is passed for the class_757 argument.
                    hands.invoke(renderer, null, new class_4184(), 1.0f, new Matrix4f());
                    tail.invoke(renderer, ticks, info);
                });
                assertTrue((boolean) outlineFailed.get(null), "the outline makes one attempt until it is released");
            }
        } finally {
            for (Class<? extends Module> type : effects) {
                CrystallVisual.getInstance().getModuleManager().getModule(type).setEnabled(false);
            }
            TestClient.leaveWorld();
        }
        // Checked after the finally block: turning the modules off has to clear the flag.
        assertFalse((boolean) outlineFailed.get(null), "released when the outline is turned off");
    }
}
