/*
 * Immutable data for one cube of a model: origin, size, pivot and rotation on each axis, a mirror
 * flag, and one UV region for each of the six faces.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import ru.seltaro.crystallvisual.hud2.UvRegion;

public record BedrockCubeDefinition(
        float originX,
        float originY,
        float originZ,
        float sizeX,
        float sizeY,
        float sizeZ,
        float pivotX,
        float pivotY,
        float pivotZ,
        float rotationX,
        float rotationY,
        float rotationZ,
        boolean mirror,
        UvRegion north,
        UvRegion east,
        UvRegion south,
        UvRegion west,
        UvRegion up,
        UvRegion down
) {
}
