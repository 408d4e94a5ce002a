/*
 * Pairs a class_1657 player with a class_1297 entity, both final and passed to the generated
 * constructor in that order.
 */
package ru.seltaro.crystallvisual.api.events;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

@RequiredArgsConstructor
public class PlayerEntityPair extends Toggle {

    @Getter
    private final class_1657 player;

    @Getter
    private final class_1297 entity;

}
