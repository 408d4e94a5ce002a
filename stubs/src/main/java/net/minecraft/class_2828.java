// Stand-in for the host (Minecraft): player move packet; holds position and look when it carries them.
package net.minecraft;

public class class_2828 implements class_2596<Object> {
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;
    private final boolean onGround;
    private final boolean fallFlying;
    private final boolean changePosition;
    private final boolean changeLook;

    public class_2828(double x, double y, double z, float yaw, float pitch, boolean onGround,
                      boolean fallFlying, boolean changePosition, boolean changeLook) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.onGround = onGround;
        this.fallFlying = fallFlying;
        this.changePosition = changePosition;
        this.changeLook = changeLook;
    }

    public boolean method_36171() {
        return changePosition;
    }

    public boolean method_36172() {
        return changeLook;
    }

    public double method_12269(double current) {
        return changePosition ? x : current;
    }

    public double method_12268(double current) {
        return changePosition ? y : current;
    }

    public double method_12274(double current) {
        return changePosition ? z : current;
    }

    public float method_12271(float current) {
        return changeLook ? yaw : current;
    }

    public float method_12270(float current) {
        return changeLook ? pitch : current;
    }

    public boolean method_12273() {
        return onGround;
    }

    public boolean method_61225() {
        return fallFlying;
    }
}
