// Stand-in for the host (Minecraft): shape context; holds the entity the shape is asked for, if any.
package net.minecraft;

public final class class_3726 {
    private static final class_3726 ABSENT = new class_3726(null);

    private final class_1297 entity;

    private class_3726(class_1297 entity) {
        this.entity = entity;
    }

    /** The context with no entity. */
    public static class_3726 method_16194() {
        return ABSENT;
    }

    public static class_3726 method_16195(class_1297 entity) {
        return new class_3726(entity);
    }
}
