// Stand-in for the host (Minecraft): item pickup packet; holds the picked and the collecting entity ids.
package net.minecraft;

public class class_2775 implements class_2596<Object> {
    private final int entityId;
    private final int collectorId;

    public class_2775(int entityId, int collectorId) {
        this.entityId = entityId;
        this.collectorId = collectorId;
    }

    public int method_11915() {
        return entityId;
    }

    public int method_11912() {
        return collectorId;
    }
}
