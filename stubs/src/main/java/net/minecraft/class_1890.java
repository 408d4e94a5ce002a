// Stand-in for the host (Minecraft): enchantment look-ups on item stacks.
package net.minecraft;

public final class class_1890 {
    private class_1890() {
    }

    public static int method_8225(class_6880<?> enchantment, class_1799 stack) {
        return stack.method_58657().method_57536(enchantment);
    }
}
