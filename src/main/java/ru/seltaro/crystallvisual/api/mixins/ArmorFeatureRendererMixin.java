/*
 * Wraps the armor layer's render so armor can follow two optional body poses and can be hidden
 * piece by piece. The HEAD hook stores the render state in RenderContextHolder. It also pushes one
 * rotated matrix when RenderOffsets.primaryActive is set or when the local player's own state
 * qualifies. The RETURN hook pops that matrix and clears the holder, so the two hooks only work as
 * a pair. renderArmor is cancelled for every piece while CosmeticToggles is enabled and its
 * seventh toggle is on.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_10034;
import net.minecraft.class_10055;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_7833;
import net.minecraft.class_970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.cosmetic.render.EffectsHolder;
import ru.seltaro.crystallvisual.cosmetic.render.RenderOffsets;
import ru.seltaro.crystallvisual.combat.hitfeedback.CosmeticToggles;
import ru.seltaro.crystallvisual.render.RenderContextHolder;

@Mixin(class_970.class)
public abstract class ArmorFeatureRendererMixin<S extends class_10034, M extends class_572<S>, A extends class_572<S>>
extends class_3887<S, M> {
    /**
     * Carries whether HEAD pushed the player-pose matrix over to RETURN. Being an instance field,
     * it assumes HEAD and RETURN of one render call on this renderer are not interleaved with
     * another call.
     */
    @Unique private boolean crystallvisual$narutoInvisPushed;

    public ArmorFeatureRendererMixin(class_3883<S, M> context) {
        super(context);
    }

    @Inject(method = "render(Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;ILnet/minecraft/client/render/entity/state/BipedEntityRenderState;FF)V", at = @At("HEAD"))
    private void crystallvisual$captureArmorState(class_4587 matrices, class_4597 vertexConsumers, int light, S state, float limbAngle, float limbDistance, CallbackInfo ci) {
        RenderContextHolder.set(state);
        // Reset before any branch so a value left from an earlier call cannot cause an extra pop
        // at RETURN.
        this.crystallvisual$narutoInvisPushed = false;
        if (RenderOffsets.primaryActive) {
            matrices.method_22903();
            // Translate by primaryX on Y, rotate by primaryY about class_7833.field_40714, then
            // translate back, so the rotation pivots at height primaryX instead of at the origin.
            matrices.method_46416(0.0f, RenderOffsets.primaryX, 0.0f);
            matrices.method_22907(class_7833.field_40714.rotation(RenderOffsets.primaryY));
            matrices.method_46416(0.0f, -RenderOffsets.primaryX, 0.0f);
        } else {
            float t;
            class_310 mc = class_310.method_1551();
            // The pose needs all of these: the local player passes method_5767, EffectsHolder is
            // active, the state's field_53528 equals that player's method_5628, four boolean state
            // fields are all false, and t is at least 0.1.
            if (mc.field_1724 != null
                    && mc.field_1724.method_5767()
                    && EffectsHolder.isActive()
                    && state instanceof class_10055
                    && ((class_10055) state).field_53528 == mc.field_1724.method_5628()
                    && !((class_10055) state).field_53412
                    && !((class_10055) state).field_53411
                    && !((class_10055) state).field_53414
                    && !((class_10055) state).field_53410
                    && (t = class_3532.method_15363((float) mc.field_1724.method_18798().method_37267() * 10.0f, 0.0f, 1.0f)) >= 0.1f) {
                class_572 model = this.method_17165();
                float tickDelta = mc.method_61966().method_60637(true);
                float breathe = class_3532.method_15362(((float) mc.field_1724.field_6012 + tickDelta) * 0.6f) * 0.2f * t;
                // breathe swings with field_6012 plus tickDelta at amplitude 0.2*t, so at t = 1
                // armPitch moves between 1.5 and 1.9, and at t = 0.1 between about 1.275 and
                // 1.315.
                float armPitch = 1.25f + 0.45f * t + breathe;
                float armRoll = 0.55f * t;
                float bodyPitch = -0.15f * t;
                // Both arm parts get the same field_3654 but mirrored field_3674 and field_3675
                // values. field_3654 and field_3674 are overwritten, while field_3675 and
                // field_3398's pitch are added to what the model already holds.
                model.field_3401.field_3654 = armPitch;
                model.field_27433.field_3654 = armPitch;
                model.field_3401.field_3674 = armRoll;
                model.field_27433.field_3674 = -armRoll;
                model.field_3401.field_3675 += 0.1f * t;
                model.field_27433.field_3675 -= 0.1f * t;
                model.field_3398.field_3654 += bodyPitch;
                float pivotY = 0.75f;
                float roll = 0.45f * t;
                // Same pivot, rotate and pivot-back pattern, around Y = 0.75 with angle 0.45*t
                // (0.45 at full t).
                matrices.method_22903();
                matrices.method_46416(0.0f, pivotY, 0.0f);
                matrices.method_22907(class_7833.field_40714.rotation(roll));
                matrices.method_46416(0.0f, -pivotY, 0.0f);
                this.crystallvisual$narutoInvisPushed = true;
            }
        }
    }

    @Inject(method = "render(Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;ILnet/minecraft/client/render/entity/state/BipedEntityRenderState;FF)V", at = @At("RETURN"))
    private void crystallvisual$clearArmorState(class_4587 matrices, class_4597 vertexConsumers, int light, S state, float limbAngle, float limbDistance, CallbackInfo ci) {
        // Rests on RenderOffsets.primaryActive still having the value it had at HEAD; otherwise the
        // matrix stack is left unbalanced.
        if (RenderOffsets.primaryActive || this.crystallvisual$narutoInvisPushed) {
            matrices.method_22909();
        }
        this.crystallvisual$narutoInvisPushed = false;
        // Clearing here keeps the state stored at HEAD from leaking into rendering after this
        // armor pass.
        RenderContextHolder.clear();
    }

    @Inject(at = @At("HEAD"), method = "renderArmor", cancellable = true)
    public void renderArmor(class_4587 matrices, class_4597 vertexConsumers, class_1799 stack, class_1304 armorSlot, int light, A model, CallbackInfo ci) {
        // The module is looked up for each armor piece; if it is missing or disabled, drawing goes
        // ahead unchanged.
        CosmeticToggles toggle = (CosmeticToggles) CrystallVisual.getInstance().getModuleManager().getModule(CosmeticToggles.class);
        if (toggle != null && toggle.isEnabled() && ((Boolean) toggle.seventhToggle.getValue()).booleanValue()) {
            ci.cancel();
        }
    }
}
