// Stand-in for the host (Minecraft): keys of the frog variants.
package net.minecraft;

public final class class_7106 {
    public static final class_5321<Object> field_37463 = class_5321.method_29179(class_7924.field_41272, class_2960.method_60656("temperate"));

    private class_7106() {
    }
}
