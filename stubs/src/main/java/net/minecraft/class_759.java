// Stand-in for the host (Minecraft): the first-person item renderer; holds the shown stacks and equip progress, draws nothing.
package net.minecraft;

public class class_759 {
    private final class_310 field_4050;
    private class_1799 field_4047 = class_1799.field_8037;
    private class_1799 field_4048 = class_1799.field_8037;
    private float field_4043;
    private float field_4053;
    private float field_4051;
    private float field_4052;

    public class_759(class_310 client) {
        this.field_4050 = client;
    }

    /**
     * Draws nothing; the game renders the stack here.
     */
    public void method_3233(class_1309 entity, class_1799 stack, class_811 displayContext, boolean leftHanded,
            class_4587 matrices, class_4597 vertexConsumers, int light) {
    }

    private void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress,
            class_1799 item, float equipProgress, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }

    private void method_65816(float swingProgress, float equipProgress, class_4587 matrices, int armX, class_1306 arm) {
    }
}
