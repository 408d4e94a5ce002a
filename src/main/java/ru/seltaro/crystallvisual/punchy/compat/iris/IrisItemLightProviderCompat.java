/*
 * Contract that reports, per player and item stack, an int light emission and a Vector3f light
 * colour.
 */
package ru.seltaro.crystallvisual.punchy.compat.iris;

import net.minecraft.class_1657;
import net.minecraft.class_1799;

import org.joml.Vector3f;

public interface IrisItemLightProviderCompat {
    int getLightEmission(class_1657 player, class_1799 stack);

    Vector3f getLightColor(class_1657 player, class_1799 stack);
}
