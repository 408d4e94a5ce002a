// Stand-in for the host (Minecraft): the six directions with their unit offsets.
package net.minecraft;

public enum class_2350 {
    /**
     * Down and up give a yaw of 0 here, but in Minecraft their horizontal index of -1 gives 270.
     */
    field_11033(0, -1, 0, 0.0F),
    field_11036(0, 1, 0, 0.0F),
    field_11043(0, 0, -1, 180.0F),
    field_11035(0, 0, 1, 0.0F),
    field_11039(-1, 0, 0, 90.0F),
    field_11034(1, 0, 0, 270.0F);

    private final int offsetX;
    private final int offsetY;
    private final int offsetZ;
    private final float yaw;

    class_2350(int offsetX, int offsetY, int offsetZ, float yaw) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.yaw = yaw;
    }

    public int method_10148() {
        return offsetX;
    }

    public int method_10164() {
        return offsetY;
    }

    public int method_10165() {
        return offsetZ;
    }

    public float method_10144() {
        return yaw;
    }

    public enum class_2351 {
        field_11048,
        field_11052,
        field_11051
    }
}
