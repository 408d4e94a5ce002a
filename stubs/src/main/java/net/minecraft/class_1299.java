// Stand-in for the host (Minecraft): entity type; creates its entity through a factory, nothing else.
package net.minecraft;

import java.util.function.BiFunction;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1420> field_6108 = new class_1299<>(class_1420::new);
    public static final class_1299<class_1453> field_6104 = new class_1299<>(class_1453::new);
    public static final class_1299<class_7298> field_38384 = new class_1299<>(class_7298::new);
    public static final class_1299<class_4466> field_20346 = new class_1299<>(class_4466::new);
    public static final class_1299<class_1634> field_6059 = new class_1299<>(class_1634::new);
    public static final class_1299<class_4019> field_17943 = new class_1299<>(class_4019::new);
    public static final class_1299<class_1452> field_6093 = new class_1299<>(class_1452::new);
    public static final class_1299<class_7102> field_37419 = new class_1299<>(class_7102::new);
    public static final class_1299<class_1454> field_6062 = new class_1299<>(class_1454::new);
    public static final class_1299<class_1621> field_6069 = new class_1299<>(class_1621::new);
    public static final class_1299<class_1688> field_6096 = new class_1299<>((type, world) -> new class_1688(type, world) { });

    private final BiFunction<class_1299<T>, class_1937, T> factory;

    public class_1299(BiFunction<class_1299<T>, class_1937, T> factory) {
        this.factory = factory;
    }

    /**
     * The spawn reason is ignored here, and the result is never null, unlike the host, which gives
     * null for a type not enabled in the world.
     */
    public T method_5883(class_1937 world, class_3730 reason) {
        return factory.apply(this, world);
    }
}
