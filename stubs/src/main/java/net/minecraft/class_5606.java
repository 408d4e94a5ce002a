// Stand-in for the host (Minecraft): model part builder; collects cuboids with their texture offsets.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5606 {
    private final List<Cuboid> cuboids = new ArrayList<>();
    private int textureU;
    private int textureV;
    private boolean mirror;

    public static class_5606 method_32108() {
        return new class_5606();
    }

    public class_5606 method_32101(int u, int v) {
        this.textureU = u;
        this.textureV = v;
        return this;
    }

    public class_5606 method_32096() {
        this.mirror = true;
        return this;
    }

    public class_5606 method_32097(float x, float y, float z, float sizeX, float sizeY, float sizeZ) {
        cuboids.add(new Cuboid(textureU, textureV, x, y, z, sizeX, sizeY, sizeZ, mirror));
        return this;
    }

    public List<Cuboid> cuboids() {
        return cuboids;
    }

    public record Cuboid(int u, int v, float x, float y, float z, float sizeX, float sizeY, float sizeZ, boolean mirror) {
    }
}
