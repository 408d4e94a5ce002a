/*
 * Immutable node of a cosmetic model tree, holding ring geometry values, baked cubes and child
 * nodes.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.List;

public final class CosmeticNode {

    public CosmeticNode(String name, float startAngle, float endAngle, float innerRadius,
                        float outerRadius, float thickness, float spin,
                        List<BakedModelCube> slots, List<CosmeticNode> children) {
        this.name = name;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        this.thickness = thickness;
        this.spin = spin;
        // Null lists become empty ones; List.copyOf makes unmodifiable copies and rejects null
        // elements.
        this.slots = slots == null ? List.of() : List.copyOf(slots);
        this.children = children == null ? List.of() : List.copyOf(children);
    }

    public final String name;

    public final float startAngle, endAngle, innerRadius, outerRadius, thickness, spin;

    public final List<BakedModelCube> slots;

    public final List<CosmeticNode> children;
}
