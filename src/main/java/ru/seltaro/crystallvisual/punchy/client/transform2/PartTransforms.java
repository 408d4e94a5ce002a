/*
 * Returns a part's transform as a fresh matrix: a copy of its explicit transform when it has one
 * through PoseTransformAccess, otherwise one built from its fields.
 */
package ru.seltaro.crystallvisual.punchy.client.transform2;

import net.minecraft.class_630;

import org.joml.Matrix4f;

import ru.seltaro.crystallvisual.punchy.client.transform.PoseTransformAccess;

public final class PartTransforms {
    private PartTransforms() {
    }

    public static Matrix4f computeTransform(class_630 part) {
        if (part == null) {
            return null;
        }
        if (part instanceof PoseTransformAccess access) {
            Matrix4f explicit = access.punchy$getExplicitTransform();
            if (explicit != null) {
                return new Matrix4f(explicit);
            }
        }
        // Built as translate, rotateZ, rotateY, rotateX, scale, so points are scaled and turned
        // about X before Y and Z.
        return new Matrix4f()
                .translate(part.field_3657, part.field_3656, part.field_3655)
                .rotateZ(part.field_3674)
                .rotateY(part.field_3675)
                .rotateX(part.field_3654)
                .scale(part.field_37938, part.field_37939, part.field_37940);
    }
}
