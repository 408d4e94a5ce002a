/*
 * Passes every argument of a held-item render call straight to
 * ItemModelRenderer.renderItemModelWithHand and returns its boolean result unchanged.
 */
package ru.seltaro.crystallvisual.punchy.client.dispatch;

import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_746;

import ru.seltaro.crystallvisual.punchy.client.hand.ItemModelRenderer;

final class HeldItemRenderDelegate {
    /**
     * Parameter order matches the renderer's call, so reordering parameters here must be mirrored
     * in the forwarded call.
     */
    boolean renderHeld(class_1799 stack, class_746 player, class_1306 hand, class_4587 matrices,
                       class_4597 vertexConsumers, int light, float tickDelta, boolean firstPerson) {
        return ItemModelRenderer.renderItemModelWithHand(stack, player, hand, matrices, vertexConsumers,
            light, tickDelta, firstPerson);
    }
}
