// Stand-in for the host (Minecraft): block tag keys.
package net.minecraft;

public final class class_3481 {
    public static final class_6862<class_2248> field_15493 = of("buttons");
    public static final class_6862<class_2248> field_24076 = of("pressure_plates");
    public static final class_6862<class_2248> field_15503 = of("leaves");

    private class_3481() {
    }

    private static class_6862<class_2248> of(String path) {
        return class_6862.method_40092(class_7924.field_41254, class_2960.method_60656(path));
    }
}
