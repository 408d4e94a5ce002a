// Stand-in for the host (Minecraft): a winged mob entity kind; holds its colour variant and wing flap state.
package net.minecraft;

public class class_1453 extends class_1308 {
    public float field_6818;
    public float field_6819;
    public float field_6827;
    public float field_6829;
    private class_7989 variant = class_7989.method_47850(0);

    public class_1453(class_1299<? extends class_1453> type, class_1937 world) {
        super(type, world);
    }

    public void method_47848(class_7989 variant) {
        this.variant = variant;
    }

    public static final class class_7989 {
        private final int index;

        private class_7989(int index) {
            this.index = index;
        }

        /**
         * Each call makes a new object and accepts any index; the host returns fixed enum
         * constants.
         */
        public static class_7989 method_47850(int index) {
            return new class_7989(index);
        }
    }
}
