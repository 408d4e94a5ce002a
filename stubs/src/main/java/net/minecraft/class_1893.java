// Stand-in for the host (Minecraft): keys of the enchantments the mod looks up.
package net.minecraft;

public final class class_1893 {
    public static final class_5321<?> field_9104 = key("riptide");
    public static final class_5321<?> field_9108 = key("multishot");
    public static final class_5321<?> field_9120 = key("loyalty");

    private class_1893() {
    }

    private static class_5321<?> key(String path) {
        return class_5321.method_29179(class_7924.field_41265, class_2960.method_60656(path));
    }
}
