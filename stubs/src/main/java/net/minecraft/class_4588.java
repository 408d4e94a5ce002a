// Stand-in for the host (Minecraft): vertex consumer; a positioned vertex is transformed by its matrix and
// handed to method_22912, which an implementation overrides to keep it; draws nothing.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4588 {
    default class_4588 method_22912(float x, float y, float z) {
        return this;
    }

    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f position = matrix.transformPosition(x, y, z, new Vector3f());
        return method_22912(position.x, position.y, position.z);
    }

    default class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) {
        return method_22918(pose.method_23761(), x, y, z);
    }

    default class_4588 method_22913(float u, float v) {
        return this;
    }

    default class_4588 method_39415(int argb) {
        return this;
    }

    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return this;
    }

    default class_4588 method_1336(int red, int green, int blue, int alpha) {
        return this;
    }

    default class_4588 method_22922(int overlay) {
        return this;
    }

    default class_4588 method_60803(int light) {
        return this;
    }

    default class_4588 method_22914(float x, float y, float z) {
        return this;
    }

    /**
     * Ignores the pose and its arguments, unlike the game, which transforms the normal by the pose
     * and passes it to method_22914.
     */
    default class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) {
        return this;
    }
}
