// Stand-in for the host (Minecraft): the local player; holds its connection, input and what was last sent.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public final class_634 field_3944;
    protected final class_310 field_3937;
    private double field_3926;
    private double field_3940;
    private double field_3924;
    private float field_3941;
    private float field_3925;
    private boolean field_3920;
    private boolean field_53040;
    private boolean field_3927;
    private int field_3923;
    private float underwaterVisibility;

    public class_746(class_310 client, class_638 world, class_634 networkHandler, GameProfile profile) {
        super(world, profile);
        this.field_3937 = client;
        this.field_3944 = networkHandler;
    }

    protected boolean method_3134() {
        // Always true here; the game checks whether this player is the camera entity.
        return true;
    }

    private void method_46742() {
        field_3927 = method_5624();
    }

    public float method_3151() {
        return underwaterVisibility;
    }
}
