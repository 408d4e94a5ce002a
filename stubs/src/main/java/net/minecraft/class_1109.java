// Stand-in for the host (Minecraft): a sound with a fixed position, volume and pitch.
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_2960 id;
    private final float volume;
    private final float pitch;
    private final double x;
    private final double y;
    private final double z;

    public class_1109(class_2960 id, float volume, float pitch, double x, double y, double z) {
        this.id = id;
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** A non-positional interface sound. */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        // This stub keeps no sound category or attenuation; the game builds a master-category
        // sound with no attenuation here.
        return new class_1109(sound.method_14833(), volume, pitch, 0.0, 0.0, 0.0);
    }

    public static class_1109 method_4758(class_3414 sound, float pitch) {
        return method_4757(sound, pitch, 0.25F);
    }

    @Override
    public class_2960 method_4775() {
        return id;
    }

    @Override
    public double method_4784() {
        return x;
    }

    @Override
    public double method_4779() {
        return y;
    }

    @Override
    public double method_4778() {
        return z;
    }
}
