// Stand-in for the host (Minecraft): shader uniform; keeps the last values set, uploads nothing.
package net.minecraft;

public class class_284 {
    private final String name;
    private final float[] values = new float[16];

    public class_284(String name) {
        this.name = name;
    }

    public void method_1251(float a) {
        values[0] = a;
    }

    public void method_1253(float[] v) {
        System.arraycopy(v, 0, values, 0, Math.min(v.length, values.length));
    }

    public void method_1255(float a, float b) {
        values[0] = a;
        values[1] = b;
    }

    public void method_35657(float a, float b, float c, float d) {
        values[0] = a;
        values[1] = b;
        values[2] = c;
        values[3] = d;
    }
}
