// Stand-in for the host (Minecraft): fluid tag keys.
package net.minecraft;

public final class class_3486 {
    public static final class_6862<class_3611> field_15517 = class_6862.method_40092(
            class_5321.<class_3611>ofRegistry(class_2960.method_60656("fluid")), class_2960.method_60656("water"));

    private class_3486() {
    }
}
