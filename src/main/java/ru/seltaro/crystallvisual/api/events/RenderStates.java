/*
 * Groups two nested Toggle types and adds no members of its own. CameraState carries a camera, a
 * Matrix4f and a delta tracker; MatrixState mirrors RenderMatrixState's fields and constructor
 * order.
 */
package ru.seltaro.crystallvisual.api.events;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_9779;

import org.joml.Matrix4f;

public class RenderStates extends Toggle {

    @AllArgsConstructor
    public static class CameraState extends Toggle {
        @Getter
        private final class_4184 camera;

        @Getter
        private final Matrix4f matrix;

        @Getter
        private final class_9779 deltaTracker;
    }

    @AllArgsConstructor
    public static class MatrixState extends Toggle {
        @Getter
        private final class_9779 deltaTracker;
        @Getter
        private final class_4587 matrices;
    }

}
