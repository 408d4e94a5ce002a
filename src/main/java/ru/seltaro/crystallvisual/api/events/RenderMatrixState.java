/*
 * Holds a class_9779 delta tracker and a class_4587 named matrices, both final; the constructor
 * takes them in that order.
 */
package ru.seltaro.crystallvisual.api.events;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.minecraft.class_4587;
import net.minecraft.class_9779;

@AllArgsConstructor
public class RenderMatrixState extends Toggle {

    @Getter
    private final class_9779 deltaTracker;
    @Getter
    private final class_4587 matrices;

}
