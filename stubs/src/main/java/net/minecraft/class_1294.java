// Stand-in for the host (Minecraft): the status effects the mod names, as registry entries.
package net.minecraft;

public final class class_1294 {
    private static final class_5321<class_2378<class_1291>> REGISTRY = class_5321.ofRegistry(class_2960.method_60656("mob_effect"));

    public static final class_6880<class_1291> field_5904 = register("speed", class_4081.field_18271);
    public static final class_6880<class_1291> field_5910 = register("strength", class_4081.field_18271);
    public static final class_6880<class_1291> field_5918 = register("fire_resistance", class_4081.field_18271);
    public static final class_6880<class_1291> field_5905 = register("invisibility", class_4081.field_18271);
    public static final class_6880<class_1291> field_5919 = register("blindness", class_4081.field_18272);
    public static final class_6880<class_1291> field_5903 = register("hunger", class_4081.field_18272);
    public static final class_6880<class_1291> field_5899 = register("poison", class_4081.field_18272);
    public static final class_6880<class_1291> field_5920 = register("wither", class_4081.field_18272);

    private class_1294() {
    }

    private static class_6880<class_1291> register(String path, class_4081 category) {
        class_2960 id = class_2960.method_60656(path);
        // Each entry is built directly, not registered as in Minecraft's status effect registry.
        return new class_6880.class_6883<>(class_5321.method_29179(REGISTRY, id), new class_1291(category, "effect.minecraft." + path));
    }
}
