// Stand-in for the host (Minecraft): a sprite in an atlas; holds its id and UV bounds.
package net.minecraft;

public class class_1058 {
    private final class_2960 id;
    private final float minU;
    private final float maxU;
    private final float minV;
    private final float maxV;

    public class_1058(class_2960 id, float minU, float maxU, float minV, float maxV) {
        this.id = id;
        this.minU = minU;
        this.maxU = maxU;
        this.minV = minV;
        this.maxV = maxV;
    }

    public float method_4594() {
        return minU;
    }

    public float method_4577() {
        return maxU;
    }

    public float method_4593() {
        return minV;
    }

    public float method_4575() {
        return maxV;
    }

    public float method_4580(float fraction) {
        return minU + (maxU - minU) * fraction;
    }

    public float method_4570(float fraction) {
        return minV + (maxV - minV) * fraction;
    }
}
