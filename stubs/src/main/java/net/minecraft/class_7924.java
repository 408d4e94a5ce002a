// Stand-in for the host (Minecraft): keys of the registries the code looks up.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_2378<class_2248>> field_41254 = class_5321.ofRegistry(class_2960.method_60656("block"));
    public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.ofRegistry(class_2960.method_60656("item"));
    public static final class_5321<class_2378<class_1959>> field_41236 = class_5321.ofRegistry(class_2960.method_60656("worldgen/biome"));
    /**
     * Typed with Object here and on the next line; the real keys name their entry class.
     */
    public static final class_5321<class_2378<Object>> field_41265 = class_5321.ofRegistry(class_2960.method_60656("enchantment"));
    public static final class_5321<class_2378<Object>> field_41272 = class_5321.ofRegistry(class_2960.method_60656("frog_variant"));

    private class_7924() {
    }
}
