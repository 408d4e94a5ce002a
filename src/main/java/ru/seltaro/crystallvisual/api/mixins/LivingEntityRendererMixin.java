/*
 * Copies per-entity hit-flash progress into each render state during updateRenderState. render's
 * head stores that state in a thread local so the argument hooks on the model draw can read it,
 * and render's return clears it. The model draw is redirected to pose the model, optionally tilt
 * the matrix stack and draw an extra part before the real draw. hasLabel is overridden in preview
 * and, while the cosmetic section is on, for the local player.
 */
package ru.seltaro.crystallvisual.api.mixins;

import strings.StringDecoder;

import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_5617;
import net.minecraft.class_583;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_7833;
import net.minecraft.class_897;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.PlayerHitAccess;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.cosmetic.render.PreviewContext;
import ru.seltaro.crystallvisual.cosmetic.render.RenderOffsets;
import ru.seltaro.crystallvisual.cosmetic.render.EffectsHolder;
import ru.seltaro.crystallvisual.combat.hitfeedback.GlowModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.HitFlashModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.CosmeticSection;
import ru.seltaro.crystallvisual.render.HitColorTint;

@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin<T extends class_1309, S extends class_10042, M extends class_583<? super S>>
        extends class_897<T, S>
        implements class_3883<S, M>, ClientAccess {
    /**
     * The ModifyArg hooks receive only their single argument, so they fetch the current state from
     * here. It is set at render HEAD and removed at RETURN; when it is null, the hooks pass values
     * through unchanged.
     */
    @Unique
    private static final ThreadLocal<class_10042> CRYSTALLVISUALS$CURRENT_RENDER_STATE = new ThreadLocal<>();

    @Shadow
    public abstract class_2960 method_3885(S livingEntityRenderState);

    protected LivingEntityRendererMixin(class_5617.class_5618 context) {
        super(context);
    }

    @Inject(method = "updateRenderState", at = @At("TAIL"))
    private void crystallvisual$updateHitColorState(T livingEntity, S livingEntityRenderState, float f, CallbackInfo ci) {
        // Runs after the vanilla update has filled the state. In preview it clears field_53337
        // and, for class_10055 states, field_53525 and field_53529.
        if (PreviewContext.isActive()) {
            livingEntityRenderState.field_53337 = null;
            if (livingEntityRenderState instanceof class_10055) {
                class_10055 playerState = (class_10055) livingEntityRenderState;
                playerState.field_53525 = null;
                playerState.field_53529 = null;
            }
        }
        // States without PlayerHitAccess get no hit data. The render state mixin adds that
        // interface to class_10042.
        if (!(livingEntityRenderState instanceof PlayerHitAccess access)) {
            return;
        }
        
        access.crystallvisual$setPlayer(livingEntity instanceof class_1657);
        
        // Both the recency check and the progress update are keyed by the entity id from
        // method_5628, with 250L passed as the recency window. The result is stored per state so
        // the draw hooks need no entity lookup.
        boolean wasHitRecently = HitFlashModule.wasHitRecently(livingEntity.method_5628(), 250L);
        float progress = HitFlashModule.updateProgress(livingEntity.method_5628(), wasHitRecently);
        access.crystallvisual$setHitColorStrength(progress);
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void crystallvisual$captureRenderState(S livingEntityRenderState, class_4587 matrixStack, class_4597 vertexConsumerProvider, int i, CallbackInfo ci) {
        CRYSTALLVISUALS$CURRENT_RENDER_STATE.set(livingEntityRenderState);
        // Offsets are cleared per entity so values set while drawing a previous entity don't carry
        // over.
        RenderOffsets.reset();
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void crystallvisual$clearRenderState(S livingEntityRenderState, class_4587 matrixStack, class_4597 vertexConsumerProvider, int i, CallbackInfo ci) {
        CRYSTALLVISUALS$CURRENT_RENDER_STATE.remove();
    }
    
    /**
     * Index 3 is the overlay argument (matrices, consumer, light, overlay, color). It is swapped
     * for class_4608.field_21444 only when all of the following hold: the state is a player,
     * HitFlashModule is enabled, and the clamped strength exceeds 0.001. For example, 0.0005 keeps
     * the vanilla overlay, while 1.4 clamps to 1 and swaps it.
     */
    @ModifyArg(
        method = "render",
        at = @At(value = "INVOKE", 
            target = "Lnet/minecraft/client/render/entity/model/EntityModel;render(Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumer;III)V"),
        index = 3
    )
    private int crystallvisual$hitColorOverlay(int overlay) {
        class_10042 renderState = CRYSTALLVISUALS$CURRENT_RENDER_STATE.get();
        if (renderState == null) {
            return overlay;
        }

        CrystallVisual mod = CrystallVisual.getInstance();
        if (mod == null) {
            return overlay;
        }
        
        HitFlashModule hitFlash = mod.getModuleManager().getModule(HitFlashModule.class);
        if (hitFlash == null || !hitFlash.isEnabled()) {
            return overlay;
        }
        
        if (!(renderState instanceof PlayerHitAccess access) || !access.crystallvisual$isPlayer()) {
            return overlay;
        }
        
        float progress = class_3532.method_15363(access.crystallvisual$getHitColorStrength(), 0.0f, 1.0f);
        if (progress <= 0.001f) {
            return overlay;
        }

        return class_4608.field_21444;
    }

    /**
     * Index 4 is the color argument. Unlike the overlay hook, no module or player check happens
     * here; HitColorTint decides, with false as its last argument.
     */
    @ModifyArg(
        method = "render",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/render/entity/model/EntityModel;render(Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumer;III)V"),
        index = 4
    )
    private int crystallvisual$hitColorTint(int color) {
        class_10042 renderState = CRYSTALLVISUALS$CURRENT_RENDER_STATE.get();
        if (renderState == null) {
            return color;
        }
        return HitColorTint.applyHitTint(renderState, color, false);
    }

    @Redirect(
            method = "render(Lnet/minecraft/client/render/entity/state/LivingEntityRenderState;Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/render/entity/model/EntityModel;render(Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumer;III)V")
    )
    private void crystallvisual$cosmeticPoseRedirect(
            class_583<?> entityModel,
            class_4587 matrices,
            class_4588 vertexConsumer,
            int light,
            int overlay,
            int color,
            @Local(ordinal = 0, argsOnly = true) class_10042 renderState
    ) {
        // Offsets stay empty unless the local-player pose below sets them for this draw.
        RenderOffsets.reset();

        boolean wrapPushed = false;
        if (client != null && client.field_1724 != null
                && entityModel instanceof class_591
                && renderState instanceof class_10055) {
            class_10055 pRs = (class_10055) renderState;
            // Only the state whose field_53528 equals the local player's id is marked and posed.
            if (pRs.field_53528 == client.field_1724.method_5628()) {
                RenderOffsets.markLocalPlayer();
                if (EffectsHolder.isActive()) {
                    float speed = (float) client.field_1724.method_18798().method_37267();
                    // The velocity length is scaled by 10 and clamped to 0..1. A speed of 0.05
                    // gives mult 0.5; 0.009 gives 0.09, which is under 0.1, so no pose is applied.
                    float mult = class_3532.method_15363(speed * 10.0f, 0.0f, 1.0f);
                    if (mult >= 0.1f) {
                        // The pose is skipped if any of these four state flags is set. The same
                        // check guards the glow pose below.
                        if (!pRs.field_53412 && !pRs.field_53411 && !pRs.field_53414 && !pRs.field_53410) {
                            class_591 model = (class_591) entityModel;
                            float tickDelta = client.method_61966().method_60637(true);
                            float age = client.field_1724.field_6012 + tickDelta;
                            // With mult 1 this is 1.7 plus a cosine wave of ±0.2, so it spans 1.5
                            // to 1.9. With mult 0.5 it is 1.475 ±0.1.
                            float armPitch = 1.25f + 0.45f * mult + class_3532.method_15362(age * 0.6f) * 0.2f * mult;
                            float armSpread = 0.55f * mult;
                            float bodyBend = -0.15f * mult;
                            float bodyRoll = 0.45f * mult;
                            float pivotY = 0.75f;

                            // Both arms get the same field_3654 value. Their field_3674 values are
                            // mirrored, and field_3675 is nudged in opposite directions by 0.1 per
                            // unit of mult. The bend is added to field_3398 rather than replacing
                            // it.
                            model.field_3401.field_3654 = armPitch;
                            model.field_27433.field_3654 = armPitch;
                            model.field_3401.field_3674 = armSpread;
                            model.field_27433.field_3674 = -armSpread;
                            model.field_3401.field_3675 += 0.1f * mult;
                            model.field_27433.field_3675 -= 0.1f * mult;
                            model.field_3398.field_3654 += bodyBend;

                            // Translating up by pivotY, rotating and translating back turns the
                            // whole model about a point 0.75 up instead of the origin. wrapPushed
                            // records the push so finally pops it exactly once.
                            matrices.method_22903();
                            wrapPushed = true;
                            matrices.method_46416(0.0f, pivotY, 0.0f);
                            matrices.method_22907(class_7833.field_40714.rotation(bodyRoll));
                            matrices.method_46416(0.0f, -pivotY, 0.0f);
                            // The same pivot, roll and bend are stored in both offset slots so
                            // other code reading RenderOffsets can match this tilt.
                            RenderOffsets.setPrimary(pivotY, bodyRoll, bodyBend);
                            RenderOffsets.setSecondary(pivotY, bodyRoll, bodyBend);
                        }
                    }
                }
            }

            // Unlike the speed pose, this applies to every player state. All players share the
            // GlowModule settings, and the age is taken from the local player's tick count.
            if (GlowModule.isActive()
                    && !pRs.field_53412 && !pRs.field_53411 && !pRs.field_53414 && !pRs.field_53410) {
                class_591 model = (class_591) entityModel;
                float tickDelta = client.method_61966().method_60637(true);
                float age = client.field_1724.field_6012 + tickDelta;
                // Per-entity phase offset so players don't swing in sync
                float staggerOffset = (pRs.field_53528 % 23) * 0.27f;
                // The stagger adds id mod 23 times 0.27, so id 47 gets 0.27. The sine is scaled by
                // getAlpha: an alpha of 0.2 swings the arm ±0.2 around -0.30.
                float prowl = class_3532.method_15374(age * GlowModule.getRadius() + staggerOffset)
                        * GlowModule.getAlpha();
                model.field_3401.field_3654 = -0.30f + prowl;
                model.field_3401.field_3675 = 0.0f;
                model.field_3401.field_3674 = -0.55f;
                // The second arm is posed, as a mirror of the first, only when isHighlight is on.
                if (GlowModule.isHighlight()) {
                    model.field_27433.field_3654 = -0.30f - prowl;
                    model.field_27433.field_3675 = 0.0f;
                    model.field_27433.field_3674 = 0.55f;
                }
            }

            // The extra part is drawn inside its own push/pop, after method_22703 applies
            // field_3391's transform to the matrices. It therefore follows that part's pose and
            // uses the same consumer, light, overlay and color.
            if (GlowModule.isGlowing()) {
                matrices.method_22903();
                ((class_591) entityModel).field_3391.method_22703(matrices);
                crystallvisual$breast().method_22699(matrices, vertexConsumer, light, overlay, color);
                matrices.method_22909();
            }
        }

        try {
            entityModel.method_62100(matrices, vertexConsumer, light, overlay, color);
        } finally {
            if (wrapPushed) {
                matrices.method_22909();
            }
        }
    }

    /**
     * A static cache shared by every renderer instance, built lazily on first use.
     */
    @Unique
    private static class_630 crystallvisual$breastModel;

    @Unique
    private static class_630 crystallvisual$breast() {
        if (crystallvisual$breastModel == null) {
            // Two cuboids with the same UV (18, 20) and size 3.6 by 4 by 3.2; the second is
            // mirrored via method_32096. Their pivots sit at x -2 and +2, and the signs of the
            // last two rotation values are flipped. The part names come from StringDecoder, and
            // the texture is 64 by 64.
            class_5609 data = new class_5609();
            class_5610 root = data.method_32111();
            root.method_32117(StringDecoder.decode(77),
                    class_5606.method_32108().method_32101(18, 20).method_32097(-1.8F, -0.8F, -3.2F, 3.6F, 4.0F, 3.2F),
                    class_5603.method_32091(-2.0F, 2.6F, -2.0F, 0.35F, 0.15F, -0.08F));
            root.method_32117(StringDecoder.decode(78),
                    class_5606.method_32108().method_32101(18, 20).method_32096().method_32097(-1.8F, -0.8F, -3.2F, 3.6F, 4.0F, 3.2F),
                    class_5603.method_32091(2.0F, 2.6F, -2.0F, 0.35F, -0.15F, 0.08F));
            crystallvisual$breastModel = class_5607.method_32110(data, 64, 64).method_32109();
        }
        return crystallvisual$breastModel;
    }

    /**
     * In preview the label is always hidden. Otherwise, while CosmeticSection is enabled, the
     * local player's label follows class_310.method_1498(). In every other case the vanilla check
     * runs.
     */
    @Inject(method = "hasLabel(Lnet/minecraft/entity/LivingEntity;D)Z", at = @At("HEAD"), cancellable = true)
    private void viewOwnLabel(class_1309 livingEntity, double d, CallbackInfoReturnable<Boolean> cir) {
        if (PreviewContext.isActive()) {
            cir.setReturnValue(false);
            return;
        }
        CrystallVisual mod = CrystallVisual.getInstance();
        if (mod == null) {
            return;
        }
        CosmeticSection cosmetic = mod.getModuleManager().getModule(CosmeticSection.class);
        if (cosmetic == null || !cosmetic.isEnabled()) {
            return;
        }

        if (livingEntity == client.field_1724) {
            cir.setReturnValue(class_310.method_1498());
        }
    }
}
