// Stand-in for the host (Minecraft): equipment renderer; holds its model loader, draws nothing.
package net.minecraft;

public class class_10197 {
    private final class_10201 equipmentModelLoader;

    public class_10197(class_10201 equipmentModelLoader) {
        this.equipmentModelLoader = equipmentModelLoader;
    }
}
