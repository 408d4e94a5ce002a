/*
 * A stateless class_10515 singleton that draws nothing and yields a null state for any stack.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import net.minecraft.class_10515;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;

public final class EmptyItemRenderer implements class_10515<Object> {
    public static final EmptyItemRenderer INSTANCE = new EmptyItemRenderer();

    private EmptyItemRenderer() {
    }

    /**
     * Ignores every argument, leaving the pose stack and buffers untouched.
     */
    public void method_65694(Object state, class_811 mode, class_4587 poseStack, class_4597 buffer, int light, int overlay, boolean leftHand) {
    }

    public Object method_65695(class_1799 stack) {
        return null;
    }
}
