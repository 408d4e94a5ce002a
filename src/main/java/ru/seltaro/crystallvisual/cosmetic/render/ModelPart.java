/*
 * Mutable tree node for a parsed bone. Its fields are fixed at construction, but the children list
 * grows through addChild as the parser links bones together.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.ArrayList;
import java.util.List;

/**
 * One bone of a parsed cosmetic model as the JSON gives it: pivot, rotation, its unbaked cubes
 * and the child bones that CosmeticModelParser attaches once every bone is read.
 */
public final class ModelPart {
    public final String name;
    public final float pivotX;
    public final float pivotY;
    public final float pivotZ;
    public final float rotationX;
    public final float rotationY;
    public final float rotationZ;
    public final List<BedrockCubeDefinition> cubes;
    /**
     * Public and mutable, so the hierarchy can be wired after construction. addChild checks for
     * neither duplicates nor cycles.
     */
    public final List<ModelPart> children = new ArrayList<>();

    public ModelPart(String name, float pivotX, float pivotY, float pivotZ,
                     float rotationX, float rotationY, float rotationZ,
                     List<BedrockCubeDefinition> cubes) {
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.rotationZ = rotationZ;
        // The cubes are stored as an immutable snapshot; a null list becomes empty.
        this.cubes = cubes == null ? List.of() : List.copyOf(cubes);
    }

    public void addChild(ModelPart child) {
        children.add(child);
    }
}
