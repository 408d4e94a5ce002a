/*
 * Carries one class_1657 player, final and set by the generated constructor.
 */
package ru.seltaro.crystallvisual.api.events;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.minecraft.class_1657;

@RequiredArgsConstructor
public class PlayerHolder extends Toggle {

    @Getter
    private final class_1657 player;

}
