/*
 * Adjusts first-person held-item rendering from two modules. Just before each item is drawn, the
 * matrix stack is translated and scaled from HandTransform settings, with one set of values for
 * the field_5808 hand and another for the other hand, mirrored on X when the player's main arm is
 * field_6182. The third swingArm call in the render method is replaced so SwingAnimationModule can
 * draw its own swing for the main arm, while other arms keep the vanilla swing.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1812;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_759;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.combat.hitfeedback.HandTransform;
import ru.seltaro.crystallvisual.combat.hitfeedback.SwingAnimationModule;

@Mixin(class_759.class)
public abstract class HeldItemRendererMixin implements ClientAccess {
    @Shadow @Final private class_310 field_4050;

    @Shadow private class_1799 field_4047;

    @Shadow private float field_4043;
    @Shadow private float field_4053;
    @Shadow private float field_4051;
    @Shadow private float field_4052;
    @Shadow private class_1799 field_4048;

    @Shadow protected abstract void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress, class_1799 item, float equipProgress, class_4587 matrices, class_4597 vertexConsumers, int light);

    @Shadow protected abstract void method_65816(float swingProgress, float equipProgress, class_4587 matrices, int armX, class_1306 side);

    /**
     * Injected right before renderItem, so the translate and scale apply on top of whatever the
     * matrix stack holds at that point.
     */
    @Inject(method = "renderFirstPersonItem",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/render/item/HeldItemRenderer;renderItem(Lnet/minecraft/entity/LivingEntity;Lnet/minecraft/item/ItemStack;Lnet/minecraft/item/ModelTransformationMode;ZLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V"))
    public void renderFirstPersonItem(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress, class_1799 item, float equipProgress, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
        HandTransform handTransform = CrystallVisual.getInstance().getModuleManager().getModule(HandTransform.class);

        if (handTransform == null || !handTransform.isEnabled())
            return;

        // sameItem compares item types only, so any stack of the same item as the one in use
        // matches; together with isFood it finds a food or class_1812 item that is being used.
        boolean sameItem = field_4050.field_1724.method_6030().method_7909() == item.method_7909();
        boolean isFood = item.method_57826(class_9334.field_50075) || item.method_7909() instanceof class_1812;

        if (hand == class_1268.field_5808) {
            // Example: offsetX 0.3 gives x = -0.3, and for a field_6182 main arm the flip below
            // turns it back to 0.3.
            float x = -handTransform.offsetX.getValue().floatValue();
            float z = handTransform.offsetZ.getValue().floatValue();

            // Items being eaten or drunk stay centred so the use animation is not shifted
            if (isFood && sameItem) {
                x = 0;
                z = 0;
            }

            if (field_4050.field_1724.method_6068() == class_1306.field_6182)
                x = -x;

            // Translate comes before scale, so the offsets are not multiplied by the scale values.
            matrices.method_46416(x, handTransform.offsetY.getValue().floatValue(), z);
            matrices.method_22905(handTransform.scaleX.getValue().floatValue(), handTransform.scaleY.getValue().floatValue(), handTransform.scaleZ.getValue().floatValue());
        } else {
            // The other hand uses the rotation settings as translation amounts and the size
            // settings as scale factors, with the same food reset and mirroring.
            float x = handTransform.rotationX.getValue().floatValue();
            float z = handTransform.rotationZ.getValue().floatValue();

            if (isFood && sameItem) {
                x = 0;
                z = 0;
            }

            if (field_4050.field_1724.method_6068() == class_1306.field_6182)
                x = -x;

            matrices.method_46416(x, handTransform.rotationY.getValue().floatValue(), z);
            matrices.method_22905(handTransform.sizeX.getValue().floatValue(), handTransform.sizeY.getValue().floatValue(), handTransform.sizeZ.getValue().floatValue());
        }
    }

    /**
     * ordinal = 2 selects the third swingArm call inside renderFirstPersonItem, and the other
     * calls are left alone.
     */
    @Redirect(method = "renderFirstPersonItem",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/render/item/HeldItemRenderer;swingArm(FFLnet/minecraft/client/util/math/MatrixStack;ILnet/minecraft/util/Arm;)V",
                    ordinal = 2))
    private void crystallvisual$applySwingAnimation(class_759 instance, float swingProgress, float equipProgress, class_4587 matrices, int light, class_1306 arm) {
        SwingAnimationModule swingModule = CrystallVisual.getInstance().getModuleManager().getModule(SwingAnimationModule.class);
        // Falls back to field_6183 when there is no player, so the arm comparison below still has
        // a value to test.
        class_1306 mainArm = field_4050.field_1724 != null ? field_4050.field_1724.method_6068() : class_1306.field_6183;

        // Only the main arm gets the custom swing; everything else uses the vanilla one
        if (swingModule != null && swingModule.isEnabled() && arm == mainArm) {
            swingModule.applySwing(matrices, swingProgress, equipProgress, arm);
        } else {
            // Calls the shadowed swingArm with the same arguments, doing the call this redirect
            // replaced.
            method_65816(swingProgress, equipProgress, matrices, light, arm);
        }
    }
}
