// Stand-in for the host (Minecraft): camera; holds position, rotation and its direction vectors.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private static final Vector3f field_52123 = new Vector3f(0.0F, 0.0F, -1.0F);
    private static final Vector3f field_52124 = new Vector3f(0.0F, 1.0F, 0.0F);
    private static final Vector3f field_52125 = new Vector3f(-1.0F, 0.0F, 0.0F);

    private class_243 field_18712 = new class_243(0.0, 0.0, 0.0);
    private final Quaternionf field_21518 = new Quaternionf();
    private final Vector3f field_18714 = new Vector3f(field_52123);
    private final Vector3f field_18715 = new Vector3f(field_52124);
    private final Vector3f field_18716 = new Vector3f(field_52125);
    private class_1297 field_18711;
    private float pitch;
    private float yaw;

    public class_243 method_19326() {
        return field_18712;
    }

    protected void method_19322(class_243 pos) {
        this.field_18712 = pos;
    }

    public float method_19329() {
        return pitch;
    }

    public float method_19330() {
        return yaw;
    }

    public Quaternionf method_23767() {
        return field_21518;
    }

    /** The direction the camera looks along. */
    public Vector3f method_19335() {
        // Never turned in this stub, so it stays along negative z, unlike Minecraft's camera,
        // which rotates it on each update.
        return field_18714;
    }
}
