// Stand-in for the host (Minecraft): entity status effect packet; holds entity, effect, amplifier and duration.
package net.minecraft;

public class class_2783 implements class_2596<Object> {
    private final int entityId;
    private final class_6880<class_1291> effect;
    private final int amplifier;
    private final int duration;

    public class_2783(int entityId, class_6880<class_1291> effect, int amplifier, int duration) {
        this.entityId = entityId;
        this.effect = effect;
        this.amplifier = amplifier;
        this.duration = duration;
    }

    public int method_11943() {
        return entityId;
    }

    public class_6880<class_1291> method_11946() {
        return effect;
    }

    public int method_11945() {
        return amplifier;
    }

    public int method_11944() {
        return duration;
    }
}
