/*
 * Mixin invoker on class_759 that lets outside code call its renderArmHoldingItem and
 * renderFirstPersonMap methods through the punchy$ methods.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client.accessor;

import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_759.class)
public interface ItemInHandRendererInvoker {

    /**
     * Parameter types and order follow the target method's signature, since Mixin forwards each
     * call to the named method as declared.
     */
    @Invoker("renderArmHoldingItem")
    void punchy$renderPlayerArm(class_4587 matrices,
                                class_4597 vertexConsumers,
                                int light,
                                float equipProgress,
                                float swingProgress,
                                class_1306 arm);

    @Invoker("renderFirstPersonMap")
    void punchy$renderMap(class_4587 matrices,
                          class_4597 vertexConsumers,
                          int light,
                          class_1799 stack);
}
