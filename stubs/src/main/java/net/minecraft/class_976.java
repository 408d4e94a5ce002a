// Stand-in for the host (Minecraft): the head layer; only the helper that moves the stack to the head item's place.
package net.minecraft;

public class class_976 {
    public static void method_32798(class_4587 matrices, class_9994 transformation) {
        matrices.method_46416(0.0F, transformation.yOffset(), 0.0F);
        matrices.method_22905(transformation.scale(), transformation.scale(), transformation.scale());
    }

    /** Where a head item sits: vertical offset and scale. */
    public record class_9994(float yOffset, float scale) {
        public static final class_9994 field_53212 = new class_9994(0.0F, 1.0F);
    }
}
