// Stand-in for the host (Minecraft): entity status packet; holds entity id and status.
package net.minecraft;

public class class_2663 implements class_2596<Object> {
    private final int entityId;
    private final byte status;

    public class_2663(int entityId, byte status) {
        this.entityId = entityId;
        this.status = status;
    }

    public byte method_11470() {
        return status;
    }

    /** The entity the packet names, looked up in the given world. */
    public class_1297 method_11469(class_1937 world) {
        return world.method_8469(entityId);
    }
}
