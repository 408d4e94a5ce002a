// Stand-in for the host (Minecraft): item model manager; with no item models loaded it leaves the state empty.
package net.minecraft;

public class class_10442 {
    public void method_65597(class_10444 state, class_1799 stack, class_811 mode, boolean leftHanded, class_1309 entity) {
        state.clear();
    }
}
