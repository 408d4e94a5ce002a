// Stand-in for Fabric API: what a world render callback is given.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;

public interface WorldRenderContext {
    class_638 world();

    class_4597 consumers();

    class_4587 matrixStack();

    interface BlockOutlineContext {
        class_2338 blockPos();

        class_2680 blockState();

        class_1297 entity();

        double cameraX();

        double cameraY();

        double cameraZ();
    }
}
