// Stand-in for the host (Minecraft): limb swing animation state of a living entity.
package net.minecraft;

public class class_8080 {
    private float speed;
    private float pos;

    public void method_48568(float speed, float multiplier, float scale) {
        this.speed += (speed - this.speed) * multiplier;
        this.pos += this.speed * scale;
    }

    public float method_48566() {
        return speed;
    }

    public void method_48567(float speed) {
        this.speed = speed;
    }
}
