/*
 * Replaces item entity rendering with a custom stacked layout when the ItemSpinModule is enabled.
 * updateRenderState copies motion values from the entity into the render state through
 * EntityMotionAccess and hands them to the module; render then reads them back, builds the
 * transform for each copy itself, calls the base EntityRenderer render and cancels the vanilla
 * body. Shadow radius and opacity pass through the module's filters whenever the module exists,
 * enabled or not.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_10039;
import net.minecraft.class_10444;
import net.minecraft.class_1542;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_5819;
import net.minecraft.class_7833;
import net.minecraft.class_897;
import net.minecraft.class_916;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.EntityMotionAccess;
import ru.seltaro.crystallvisual.api.mixins.accessors.IEntityRendererShadow;
import ru.seltaro.crystallvisual.combat.hitfeedback.ItemSpinModule;

@Mixin(class_916.class)
public abstract class ItemEntityRendererMixin extends class_897<class_1542, class_10039> {

    protected ItemEntityRendererMixin(class_5617.class_5618 context) {
        super(context);
    }

    /**
     * Renderer's random source, reseeded from the state's field_55312 at each custom render, so
     * the scatter of flat copies depends only on that value.
     */
    @Shadow
    @Final
    private class_5819 field_4725;

    @Unique
    private ItemSpinModule crystallvisual$getItemPhysics() {
        CrystallVisual client = CrystallVisual.getInstance();
        if (client == null || client.getModuleManager() == null) {
            return null;
        }
        return client.getModuleManager().getModule(ItemSpinModule.class);
    }

    @Inject(method = "updateRenderState", at = @At("TAIL"))
    private void crystallvisual$capturePhysicsState(class_1542 itemEntity, class_10039 itemEntityRenderState, float tickDelta, CallbackInfo ci) {
        EntityMotionAccess motion = (EntityMotionAccess) itemEntityRenderState;
        ItemSpinModule physic = crystallvisual$getItemPhysics();
        // Runs at TAIL so the vanilla state is already filled; the motion fields are written
        // whether or not the module is enabled, and only the animateItem call depends on it.
        motion.crystallvisual$setOnGround(itemEntity.method_24828());
        // Horizontal speed is the hypotenuse of the first and third velocity components, so
        // components 0.3 and 0.4 give 0.5.
        motion.crystallvisual$setHorizontalSpeed((float) Math.hypot(itemEntity.method_18798().field_1352, itemEntity.method_18798().field_1350));
        motion.crystallvisual$setVerticalSpeed((float) itemEntity.method_18798().field_1351);
        // The yaw is stored in radians because the rotation call in the render step takes radians.
        motion.crystallvisual$setYRotation((float) Math.toRadians(itemEntity.method_36454()));
        motion.crystallvisual$setAdditionalOffset(false);
        if (physic != null && physic.isEnabled()) {
            physic.animateItem(itemEntity, itemEntityRenderState, motion);
        }
    }

    @Inject(method = "render(Lnet/minecraft/client/render/entity/state/ItemEntityRenderState;Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V", at = @At("HEAD"), cancellable = true)
    private void crystallvisual$renderItemPhysic(class_10039 itemEntityRenderState, class_4587 matrices, class_4597 vertexConsumerProvider, int i, CallbackInfo ci) {
        ItemSpinModule physic = crystallvisual$getItemPhysics();
        if (physic == null || !physic.isEnabled()) {
            return;
        }
        // Falls back to vanilla rendering when method_65606 is true on the item render state.
        if (itemEntityRenderState.field_55310.method_65606()) {
            return;
        }
        // Also falls back while field_53328 is below 1.
        if (itemEntityRenderState.field_53328 < 1.0f) {
            return;
        }
        EntityMotionAccess motion = (EntityMotionAccess) itemEntityRenderState;
        // The custom stack is drawn first, then super.method_3936 runs the base EntityRenderer
        // part, and only then is the item renderer's own body cancelled.
        crystallvisual$renderItemPhysicStack(itemEntityRenderState, matrices, vertexConsumerProvider, i, motion, physic);
        super.method_3936(itemEntityRenderState, matrices, vertexConsumerProvider, i);
        ci.cancel();
    }

    @Unique
    private void crystallvisual$renderItemPhysicStack(class_10039 itemEntityRenderState, class_4587 matrices, class_4597 vertexConsumerProvider, int i, EntityMotionAccess motion, ItemSpinModule physic) {
        // Every push in this method has a matching pop: the outer one at the end and one per copy
        // inside the loop.
        matrices.method_22903();
        this.field_4725.method_43052(itemEntityRenderState.field_55312);
        int integer = itemEntityRenderState.field_55311;
        class_10444 itemRenderState = itemEntityRenderState.field_55310;
        boolean isFlat = itemRenderState.method_65607();
        // A quarter turn (1.5707964 radians, 90 degrees) about field_40714 comes first, then the
        // stored yaw about field_40718.
        matrices.method_22907(class_7833.field_40714.rotation(1.5707964F));
        matrices.method_22907(class_7833.field_40718.rotation(motion.crystallvisual$getYRotation()));
        if (itemEntityRenderState.field_53328 != 0) {
            matrices.method_22904(0, physic.getBaseOffset(itemEntityRenderState), physic.getYOffset(itemEntityRenderState, motion));
            // Flat items are shifted up 0.2 before the X rotation and back down after, so they
            // pivot around a point 0.2 above the origin instead of at it.
            if (isFlat) {
                matrices.method_22904(0.0, 0.2f, 0.0);
            }
            matrices.method_22907(class_7833.field_40716.rotation(motion.crystallvisual$getXRotation()));
            if (isFlat) {
                matrices.method_22904(0.0, -0.2f, 0.0);
            }
        }
        physic.applyScale(matrices, itemEntityRenderState, motion);
        float p = itemRenderState.method_65609().field_4285.z();
        // Non-flat copies are centered along z: with 3 copies and p of 1 the start is -0.09375 * 2
        // * 0.5 = -0.09375, and the later steps of 0.09375 place them at -0.09375, 0 and 0.09375.
        if (!isFlat) {
            float o = -0.09375f * (float) (integer - 1) * 0.5f * p;
            matrices.method_46416(0.0f, 0.0f, o);
        }
        for (int m = 0; m < integer; ++m) {
            matrices.method_22903();
            // The first copy always sits at the base position; only later copies can be scattered.
            if (m > 0) {
                if (isFlat) {
                    // Each value from method_43057 is mapped by times 2 minus 1, times 0.15, so a
                    // value in [0, 1) becomes an offset in [-0.15, 0.15) on each axis.
                    float o = (this.field_4725.method_43057() * 2.0f - 1.0f) * 0.15f;
                    float n = (this.field_4725.method_43057() * 2.0f - 1.0f) * 0.15f;
                    float o2 = (this.field_4725.method_43057() * 2.0f - 1.0f) * 0.15f;
                    matrices.method_46416(o, n, o2);
                }
            }
            itemRenderState.method_65604(matrices, vertexConsumerProvider, i, class_4608.field_21444);
            matrices.method_22909();
            if (!isFlat) {
                // The step comes after the pop, so it accumulates on the outer matrix instead of
                // being undone with the copy's own transform.
                matrices.method_46416(0.0f, 0.0f, 0.09375f * p);
            }
        }
        matrices.method_22909();
    }

    /**
     * The value from getShadowRadiusValue passes through filterXOffset whenever the module exists,
     * even when it is disabled.
     */
    @Override
    protected float method_55831(class_10039 itemEntityRenderState) {
        ItemSpinModule physic = crystallvisual$getItemPhysics();
        float base = ((IEntityRendererShadow) this).getShadowRadiusValue();
        if (physic == null) {
            return base;
        }
        return physic.filterXOffset(base);
    }

    /**
     * The value from getShadowOpacityValue passes through filterYOffset under the same rule: only
     * a missing module returns it unchanged.
     */
    @Override
    protected float method_65247(class_10039 itemEntityRenderState) {
        ItemSpinModule physic = crystallvisual$getItemPhysics();
        float base = ((IEntityRendererShadow) this).getShadowOpacityValue();
        if (physic == null) {
            return base;
        }
        return physic.filterYOffset(base);
    }


}
