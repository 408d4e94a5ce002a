// Stand-in for the host (Minecraft): world; holds time, weather and one biome, and no blocks (every position is air).
package net.minecraft;

public abstract class class_1937 implements class_1922 {
    private final class_6880<class_1959> biome = new class_6880.class_6883<>(
            class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("plains")), new class_1959());
    private final class_5455 registryManager = new class_5455() {
    };
    private long time;
    private long timeOfDay;
    private boolean raining;
    private boolean thundering;
    private int bottomY = -64;
    private int height = 384;

    protected class_1937() {
    }

    /**
     * Every position reads as air's default state here, while Minecraft reads the state stored in
     * the loaded chunk.
     */
    public class_2680 method_8320(class_2338 pos) {
        return class_2246.field_10124.method_9564();
    }

    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    public boolean method_22347(class_2338 pos) {
        return method_8320(pos).method_26215();
    }

    public abstract class_1297 method_8469(int id);

    public class_3965 method_17742(class_3959 context) {
        class_243 end = context.method_17747();
        return new class_3965(end, class_2350.field_11036, class_2338.method_49637(end.field_1352, end.field_1351, end.field_1350), true);
    }

    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch,
            boolean useDistance) {
    }

    public class_5455 method_30349() {
        return registryManager;
    }

    /**
     * Gives the same plains biome for any position, while Minecraft returns the biome stored at
     * that position.
     */
    public class_6880<class_1959> method_23753(class_2338 pos) {
        return biome;
    }

    public class_5321<class_1937> method_27983() {
        return class_5321.method_29179(class_5321.ofRegistry(class_2960.method_60656("dimension")), class_2960.method_60656("overworld"));
    }

    /** The first free height above the heightmap; with no blocks that is the bottom of the world. */
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        return method_31607();
    }

    public long method_8510() {
        return time;
    }

    public long method_8532() {
        return timeOfDay;
    }

    public boolean method_8419() {
        return raining;
    }

    public boolean method_8546() {
        return thundering;
    }

    /**
     * Ignores the position and gives the raining flag alone; Minecraft also requires open sky
     * there and a biome that rains.
     */
    public boolean method_8520(class_2338 pos) {
        return raining;
    }

    public int method_31607() {
        return bottomY;
    }

    public int method_31605() {
        return height;
    }
}
