// Stand-in for the host (Minecraft): fox entity; holds its variant and pose flags.
package net.minecraft;

public class class_4019 extends class_1308 {
    private class_4039 variant;
    private boolean sitting;
    private boolean headRolling;
    private boolean crouching;

    public class_4019(class_1299<? extends class_4019> type, class_1937 world) {
        super(type, world);
    }

    public void method_47844(class_4039 variant) {
        this.variant = variant;
    }

    /**
     * Kept as a plain field in this stub, unlike Minecraft's fox, which stores these flags in
     * tracked entity data.
     */
    public void method_18294(boolean sitting) {
        this.sitting = sitting;
    }

    public void method_18297(boolean headRolling) {
        this.headRolling = headRolling;
    }

    public void method_18299(boolean crouching) {
        this.crouching = crouching;
    }

    public enum class_4039 {
        field_17997
    }
}
