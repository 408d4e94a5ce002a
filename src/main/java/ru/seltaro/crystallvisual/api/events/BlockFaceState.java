/*
 * A Toggle carrying a block position and a face, both final and passed to the generated
 * constructor in that order.
 */
package ru.seltaro.crystallvisual.api.events;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.minecraft.class_2338;
import net.minecraft.class_2350;

@RequiredArgsConstructor
public class BlockFaceState extends Toggle {

    @Getter
    private final class_2338 pos;

    @Getter
    private final class_2350 face;

}
