package ru.seltaro.crystallvisual.api.mixins;

import strings.StringDecoder;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.events.FloatPair;
import ru.seltaro.crystallvisual.api.events.RenderMatrixState;
import ru.seltaro.crystallvisual.api.events.RenderStates;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.CosmeticToggles;
import ru.seltaro.crystallvisual.combat.hitfeedback.OutlineModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.ScaleSettings;
import ru.seltaro.crystallvisual.combat.hitfeedback.Zoom;
import ru.seltaro.crystallvisual.combat.hitfeedback.ZoomModule;
import ru.seltaro.crystallvisual.cosmetic.render.BackdropRenderer;
import ru.seltaro.crystallvisual.gui.CrystallVisualScreen;
import ru.seltaro.crystallvisual.gui2.ModeValue;
import ru.seltaro.crystallvisual.gui2.WorldFlashRenderer;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.render.BlurChain;
import ru.seltaro.crystallvisual.render.HandShaderRenderer;
import ru.seltaro.crystallvisual.render.OverlayState;
import ru.seltaro.crystallvisual.render.RenderUtil2;
import ru.seltaro.crystallvisual.render.SuperResolution;

@Mixin(class_757.class)
public abstract class GameRendererMixin implements ClientAccess {
    @Shadow private float field_4005;
    @Shadow private float field_3988;
    @Shadow private float field_4004;
    @Shadow private float field_4025;

    @Shadow protected abstract void method_3172(class_4184 par1, float par2, Matrix4f par3);
    @Unique
    private Matrix4f projectionMatrix;
    @Unique
    private Matrix4f perspectiveMatrix;

    // number of matrices this mixin pushed onto the model-view stack and has not popped yet
    @Unique
    private static int modelViewDepth = 0;

    @Unique
    private static void cleanupModelViewStack() {
        if (modelViewDepth <= 0) return;
        Matrix4fStack stack = RenderSystem.getModelViewStack();

        int toPop = modelViewDepth;
        modelViewDepth = 0;
        for (int i = 0; i < toPop; i++) {
            try {
                stack.popMatrix();
            } catch (Exception ignored) {
                break;
            }
        }
    }

    /**
     * If a frame threw after pushing, that push is undone here, before the new frame draws.
     */
    @Inject(method = "renderWorld", at = @At("HEAD"), cancellable = true)
    public void renderWorld(class_9779 tickCounter, CallbackInfo ci) {
        BackdropRenderer.update();
        // 33984 is GL_TEXTURE0.
        RenderSystem.activeTexture(33984);
        RenderSystem.bindTexture(class_310.method_1551().method_1522().method_30277());
        RenderSystem.bindTexture(0);
        RenderSystem.setShaderTexture(0, 0);
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 instanceof CrystallVisualScreen) {
            if (InterfaceModule.getScaleMode() == ModeValue.SNAPSHOT) {
                // reuse the captured world image instead of rendering the world again
                if (BlurChain.isReady()) {
                    BlurChain.composite(mc.method_1522());
                    ci.cancel();
                    return;
                }
            } else {
                BlurChain.reset();
            }
        } else {
            BlurChain.reset();
        }
        cleanupModelViewStack();
        RenderUtil2.beginFrame();
    }

    @Inject(method = "renderWorld", at = @At("TAIL"))
    private void applyMotionBlur(class_9779 tickCounter, CallbackInfo ci) {
        ZoomModule zoomModule = CrystallVisual.getInstance().getModuleManager().getModule(ZoomModule.class);
        if (zoomModule != null && zoomModule.isEnabled()) {
            zoomModule.applyZoom();
        }
        SuperResolution.render();
    }

    /**
     * The world image is captured only once while the menu stays open. The next frames composite
     * it at HEAD until BlurChain is reset.
     */
    @Inject(method = "renderWorld", at = @At("TAIL"))
    private void captureWorldSnapshot(class_9779 tickCounter, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        if (InterfaceModule.getScaleMode() == ModeValue.SNAPSHOT
                && mc.field_1755 instanceof CrystallVisualScreen
                && !BlurChain.isReady()) {
            BlurChain.apply(mc.method_1522());
        }
    }

    /**
     * With the shader off, the hands go through the vanilla call unchanged.
     */
    @Redirect(method = "renderWorld", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/render/GameRenderer;renderHand(Lnet/minecraft/client/render/Camera;FLorg/joml/Matrix4f;)V"))
    private void renderShaderHands(class_757 instance, class_4184 camera, float v, Matrix4f _matrix4f) {
        if (!HandShaderRenderer.isEnabled()) {
            method_3172(camera, v, _matrix4f);
            return;
        }

        // depth-only pass for the hands, the shader draws the colour afterwards
        RenderSystem.colorMask(false, false, false, false);
        class_310.method_1551().method_1522().method_1235(false);
        // Depth writes must be on before the clear and the hand pass, or the hands leave no depth
        // for the shader to use.
        RenderSystem.depthMask(true);
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);

        method_3172(camera, v, _matrix4f);

        RenderSystem.colorMask(true, true, true, true);

        HandShaderRenderer.renderHands(field_4025 * 4.0f);
    }

    /**
     * Runs at the first read of the renderHand field, after the world and before the hands. This
     * is so the drawing below is depth-tested against the world.
     */
    @Inject(at = @At(value = "FIELD", target = "Lnet/minecraft/client/render/GameRenderer;renderHand:Z", opcode = Opcodes.GETFIELD, ordinal = 0), method = "renderWorld")
    public void onRenderWorld(class_9779 tickCounter, CallbackInfo callback,
                              @Local(ordinal = 2) Matrix4f modelViewMatrix,
                              @Local(ordinal = 1) float tickDelta,
                              @Local class_4587 matrixStack) {
        boolean pushed = false;
        Matrix4fStack stack = RenderSystem.getModelViewStack();
        try {
            // Each push is counted in modelViewDepth so that a missed pop can be balanced by
            // cleanupModelViewStack on the next frame.
            stack.pushMatrix();
            pushed = true;
            modelViewDepth++;
            stack.mul(modelViewMatrix);
            boolean visualMenuOpen = OverlayState.isVisualScreenOpen();
            RenderUtil2.captureMatrix(modelViewMatrix);
            RenderUtil2.captureMatrix(matrixStack.method_23760().method_56822());
            if (!visualMenuOpen) {
                RenderStates.MatrixState matrixState = new RenderStates.MatrixState(tickCounter, matrixStack);
                CrystallVisual.getInstance().getEventHandler().post(matrixState);
                WorldFlashRenderer.getInstance().render(matrixStack);
            }
            OutlineModule outlineModule = CrystallVisual.getInstance().getModuleManager().getModule(OutlineModule.class);
            // With outline active, depth-tested lines are drawn and flushed inside the outline
            // pass, so they are not drawn again further down.
            boolean hasOutline = outlineModule != null && outlineModule.isEnabled() && client.field_1724 != null && !client.field_1773.method_35765();
            if (hasOutline) {
                if (!visualMenuOpen) {
                    RenderUtil2.prepareOutline();
                    RenderUtil2.drawLines(RenderUtil2.lineBuffer, RenderUtil2.lineBuilder, false);
                    RenderUtil2.flushLines();
                }
                outlineModule.applyShader();
            }
            // This early return still passes through finally, so the push is popped.
            if (visualMenuOpen) return;

            if (!hasOutline) {
                RenderUtil2.drawLines(RenderUtil2.lineBuffer, RenderUtil2.lineBuilder, false);
                RenderUtil2.flushLines();
            }
            // Depth-tested geometry is drawn first. The no-depth buffers are drawn last so they
            // appear over everything.
            RenderUtil2.drawQuads(RenderUtil2.quadBuffer, RenderUtil2.quadBuilder, false);
            RenderUtil2.drawQueued(true);
            RenderUtil2.drawQueued(false);
            RenderUtil2.flushQuads();
            RenderUtil2.drawLines(RenderUtil2.lineBufferNoDepth, RenderUtil2.lineBuilderNoDepth, true);
            RenderUtil2.drawQuads(RenderUtil2.quadBufferNoDepth, RenderUtil2.quadBuilderNoDepth, true);
            // A failing listener is logged here on its own. It is not reported under the general
            // handler.
            try {
                CrystallVisual.getInstance().getEventHandler().post(new RenderMatrixState(tickCounter, matrixStack));
            } catch (Exception e) {
                CrystallVisual.LOGGER.error(StringDecoder.decode(75), e);
            }
        } catch (Exception e) {
            CrystallVisual.LOGGER.error(StringDecoder.decode(76), e);
        } finally {
            try {
                // Pops only a push that actually happened. If the pop throws, the whole counted
                // depth is unwound instead.
                if (pushed) {
                    stack.popMatrix();
                    modelViewDepth = Math.max(0, modelViewDepth - 1);
                }
            } catch (Exception e) {
                CrystallVisual.LOGGER.error(StringDecoder.decode(74), e);
                cleanupModelViewStack();
            }
        }
    }

    @Inject(method = "showFloatingItem", at = @At("HEAD"), cancellable = true)
    public void showFloatingItem(class_1799 floatingItem, CallbackInfo ci) {
        Module mod = CrystallVisual.getInstance().getModuleManager().getModule(CosmeticToggles.class);
        if (mod != null && mod.isEnabled() && ((CosmeticToggles) mod).thirdToggle.getValue()) {
            ci.cancel();
        }
    }

    @Inject(method = "tiltViewWhenHurt", at = @At("HEAD"), cancellable = true)
    public void tiltViewWhenHurt(CallbackInfo ci) {
        Module mod = CrystallVisual.getInstance().getModuleManager().getModule(CosmeticToggles.class);
        if (mod != null && mod.isEnabled() && (((CosmeticToggles) mod).firstToggle.getValue())) {
            ci.cancel();
        }
    }

    /**
     * Injected at TAIL and overrides the vanilla result whenever ScaleSettings is enabled. Both
     * matrices are cached per instance and rebuilt each call.
     */
    @Inject(method = "getBasicProjectionMatrix", at = @At(value = "TAIL"), cancellable = true)
    public void getBasicProjectionMatrixHook(float tickDelta, CallbackInfoReturnable<Matrix4f> cir) {
        ScaleSettings module = CrystallVisual.getInstance().getModuleManager().getModule(ScaleSettings.class);
        if (module == null || !module.isEnabled()) return;

        Matrix4f matrix = projectionMatrix;
        if (matrix == null) {
            projectionMatrix = matrix = new Matrix4f();
        }

        matrix.identity();
        // When field_4005 is not 1, the projection is shifted by (field_3988, -field_4004) and
        // then scaled. For example, 2 doubles x and y.
        if (field_4005 != 1.0F) {
            matrix.translate(field_3988, -field_4004, 0.0F);
            matrix.scale(field_4005, field_4005, 1.0F);
        }

        Matrix4f perspectiveMatrix = this.perspectiveMatrix;
        if (perspectiveMatrix == null) {
            this.perspectiveMatrix = perspectiveMatrix = new Matrix4f();
        }
        // degrees to radians, aspect ratio taken from the module setting
        perspectiveMatrix.setPerspective((float) (tickDelta * 0.01745329238474369), module.scale.getValue().floatValue(), 0.05F, field_4025 * 4.0F);
        matrix.mul(perspectiveMatrix);
        // A copy is returned so that callers cannot alter the cached matrix.
        cir.setReturnValue(new Matrix4f(matrix));
    }

    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void modifyFov(class_4184 camera, float tickDelta, boolean changingFov, CallbackInfoReturnable<Float> cir) {
        Zoom zoom = CrystallVisual.getInstance().getModuleManager().getModule(Zoom.class);

        if (zoom != null && zoom.isEnabled()) {
            float fovMultiplier = zoom.getFovMultiplier(tickDelta);

            // A multiplier of 1 leaves the FOV untouched. Otherwise it is scaled, e.g. 70 × 0.25 =
            // 17.5.
            if (fovMultiplier == 1.0F) return;
            float originalFov = cir.getReturnValueF();
            cir.setReturnValue(originalFov * fovMultiplier);
        }
    }

    @WrapOperation(method = "findCrosshairTarget",at = @At(value = "INVOKE", target = "Lnet/minecraft/entity/Entity;getRotationVec(F)Lnet/minecraft/util/math/Vec3d;"))
    public class_243 findCrosshairTarget(class_1297 instance, float tickDelta, Operation<class_243> original){
        if(instance == client.field_1724) {
            FloatPair event = new FloatPair(instance.method_36454(), instance.method_36455());
            CrystallVisual.getInstance().getEventHandler().post(event);
            if(event.isActive()) {
                // The event's second value is passed as pitch and the first as yaw, matching the
                // constructor order above.
                return instance.method_5631(event.getSecond(), event.getFirst());
            }
        }
        return original.call(instance, tickDelta);
    }
}
